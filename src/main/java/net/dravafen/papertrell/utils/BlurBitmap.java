/*
 * Box blur on an ARGB copy. The pixels are read into an array, blurred row by row with a sliding
 * window in two passes that transpose the array each time, and then written back.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur done on the pixels in Java (no RenderScript).
 */
public class BlurBitmap {

    /**
     * Returns a blurred copy: every pixel becomes the average of the (2 * radius + 1) square
     * around it, edges repeated. The given bitmap is left as it is.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius, Context context) {
        // The mutable ARGB_8888 copy gives the 8-bit channel layout that the shifts below rely on,
        // and leaves the argument untouched.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each array holds w * h ints, and both arrays are needed at the same time.
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them turned into columns, so two passes blur both
        // ways and put the pixels back in place.
        blurRows(pixels, turned, w, h, radius);
        blurRows(turned, pixels, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        // Radius 8 gives a 17-pixel window, and each sum is divided by 17. Radius 0 copies the
        // pixels unchanged.
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // The first window is centred on x = 0, and indices below 0 clamp to the first pixel.
            // With radius 2, that pixel is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // >>> keeps alpha unsigned; >> would make any alpha above 127 negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writing to x * h + y transposes the data: row y of the input becomes column y of
                // the output, whose rows are h long.
                out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one pixel: the next pixel comes in, the first one goes out.
                int pIn = in[row + Math.min(x + radius + 1, w - 1)];
                // Both ends clamp, so the window keeps 2 * radius + 1 samples up to the end of the
                // row, and each channel sum stays at most 255 * div.
                int pOut = in[row + Math.max(x - radius, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
