/*
 * Scales the image to 40 percent and blurs it with radius 8, returning the small blurred bitmap
 * rather than one of the original size.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blurred backdrops: the image is shrunk first, which makes the blur both cheaper and stronger.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;

    public static Bitmap blur(Context context, Bitmap image) {
        // 1000 x 3 becomes 400 x 1. The max keeps tiny images at least one pixel each way, which
        // createScaledBitmap needs.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap smallImage = Bitmap.createScaledBitmap(image, width, height, true);
        return BlurBitmap.fastblur(smallImage, BLUR_RADIUS, context);
    }

    /**
     * Blurs the image file at path; the file itself is not changed.
     */
    public static Bitmap blur(Context context, String path) {
        // decodeFile gives null for a missing or unreadable file, and blur then throws on it, so
        // callers must pass a decodable image.
        return blur(context, BitmapFactory.decodeFile(path));
    }
}
