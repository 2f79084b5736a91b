/*
 * Derives the player colours from the album art. getColorsFromBitmap averages a shrunken copy of
 * the art and picks black or white text by the brightness of that average. It stores the results
 * in static fields and then asks the MG03 screen to repaint.
 */
package net.dravafen.papertrell.components.mediagallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import net.dravafen.papertrell.components.mediagallery.MG03;

/**
 * Colours of the player taken from the album art: the average colour of the picture, and a title
 * and body text colour that read on it (white on dark art, black on light art).
 */
public class BitmapPalette {

    /**
     * These defaults hold until art has been processed: dark grey background with white and light
     * grey text.
     */
    public static int dominantRGBColor = Color.DKGRAY;
    public static int dominantTitleTextColor = Color.WHITE;
    public static int dominantBodyTextColor = Color.LTGRAY;

    /**
     * Stores the colours of the bitmap and repaints the player; context is the MG03 screen that
     * loaded the art.
     */
    public static void getColorsFromBitmap(Context context, Bitmap bitmap) {
        // The average of a 16 x 16 copy stands for the whole picture.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        int red = 0, green = 0, blue = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                int pixel = small.getPixel(x, y);
                // The sums stay small: at most 256 pixels times 255, or 65280 per channel.
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
            }
        }
        // Dividing by the 256 sampled pixels gives the mean; for example, a half-white, half-black
        // picture gives 32640 / 256 = 127 per channel.
        dominantRGBColor = Color.rgb(red / 256, green / 256, blue / 256);
        // Weighted brightness from 0 to 1, with green counting most; a grey of 128 gives about
        // 0.502.
        double luminance = (0.299 * Color.red(dominantRGBColor) + 0.587 * Color.green(dominantRGBColor)
                + 0.114 * Color.blue(dominantRGBColor)) / 255;
        // A value above 0.5, such as that 0.502, takes dark text; 0.5 or less takes light text.
        if (luminance > 0.5) {
            dominantTitleTextColor = Color.BLACK;
            dominantBodyTextColor = Color.DKGRAY;
        } else {
            dominantTitleTextColor = Color.WHITE;
            dominantBodyTextColor = Color.LTGRAY;
        }
        ((MG03) context).updateUIColors();
    }
}
