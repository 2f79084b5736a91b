/*
 * TextView that draws its text in a typeface loaded from bundled font assets, chosen by asset path
 * or by a TF_ id, and defaulting to Raleway Regular. Every font goes through setTypeface, which
 * replaces the requested typeface with the app-wide custom font file whenever GlobalProperties
 * reports a non-empty path for one. Loaded typefaces are kept in one static map shared by all
 * instances, keyed by asset path or file path, so each font file is read only on its first use.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.GlobalProperties;

public class PTextView extends TextView {

    private Context context;
    /**
     * Never cleared, so once loaded a typeface stays cached for the life of the class.
     */
    private static HashMap<String, Typeface> mapCreatedTypeFace = new HashMap<>();

    // Museo font-names
    public static final String museo300 = "fonts/Museo300-Regular.otf";
    public static final String museo500 = "fonts/Museo500-Regular.otf";
    public static final String museo700 = "fonts/Museo700-Regular.otf";

    // Aleo font-names
    public static final String aleo_bold = "fonts/Aleo-Bold.otf";
    public static final String aleo_regular = "fonts/Aleo-Regular.otf";

    // Raleway font-names
    public static final String raleway_regular = "fonts/Raleway-Regular.otf";
    public static final String raleway_medium = "fonts/Raleway-Medium.otf";
    public static final String raleway_semibold = "fonts/Raleway-SemiBold.otf";

    public static final String kreon_regular = "fonts/Kreon-Regular.ttf";
    public static final String kreon_bold = "fonts/Kreon-Bold.ttf";

    public static final String raleway_bold = "fonts/Raleway-Bold.otf";
    public static final String proximanova_light = "fonts/ProximaNova-Light.otf";
    public static final String proximanova_regular = "fonts/ProximaNova-Regular.otf";
    public static final String proximanova_semibold = "fonts/ProximaNova-Semibold.otf";
    public static final String proximanova_bold = "fonts/ProximaNova-Bold.otf";

    // Typeface ids for setTypeFace(int)
    public static final int TF_MUSEO_300 = 0;
    public static final int TF_MUSEO_500 = 1;
    public static final int TF_MUSEO_700 = 2;
    public static final int TF_ALEO_BOLD = 3;
    public static final int TF_ALEO_REGULAR = 4;
    public static final int TF_RALEWAY_REGULAR = 5;
    public static final int TF_RALEWAY_MEDIUM = 6;
    public static final int TF_RALEWAY_SEMIBOLD = 7;

    public static final int TF_KREON_BOLD = 8;
    public static final int TF_KREON_REGULAR = 9;
    public static final int TF_RALEWAY_BOLD = 10;

    public static final int TF_PROXIMANOVA_LIGHT = 11;
    public static final int TF_PROXIMANOVA_REGULAR = 12;
    public static final int TF_PROXIMANOVA_SEMIBOLD = 13;
    public static final int TF_PROXIMANOVA_BOLD = 14;

    private static Typeface tfAppThemeFont = null;
    private static String prevAppThemeFontPath = null;

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // In the layout editor preview the default font is skipped; setTypeface ignores calls
        // there as well.
        if (!isInEditMode()) {
            init();
        }


    }

    private void init() {
        this.setFont(PTextView.raleway_regular);
    }

    private void setFont(String fontName) {
        Typeface font = mapCreatedTypeFace.get(fontName);
        if (font == null) {
            font = Typeface.createFromAsset(PTextView.this.context.getAssets(), fontName);
            mapCreatedTypeFace.put(fontName, font);
        }
        this.setTypeface(font);
    }

    /**
     * Public variant that also applies a text style such as Typeface.BOLD through the two-argument
     * setTypeface; the custom app font can still replace the face, but the style is kept.
     */
    public void setFont(String fontName, int textStyle) {
        Typeface font = mapCreatedTypeFace.get(fontName);
        if (font == null) {
            font = Typeface.createFromAsset(PTextView.this.context.getAssets(), fontName);
            mapCreatedTypeFace.put(fontName, font);
        }
        this.setTypeface(font, textStyle);
    }

    /**
     * Applies to every font request, including those from setFont: a non-empty custom font path
     * wins over tf and is loaded with createFromFile once, then served from the cache. In the
     * layout editor the call is dropped entirely, so the view keeps its default face.
     */
    @Override
    public void setTypeface(Typeface tf) {

        if (this.isInEditMode() == false) {
            String path = GlobalProperties.getInstane().getCustomFontPath();
            // Example: a null or empty path leaves tf untouched, so setFont(aleo_bold) shows Aleo
            // Bold; a path to a font file makes every PTextView show that file instead.
            if (path != null && !path.equals("")) {
                tf = mapCreatedTypeFace.get(path);
                if (tf == null) {
                    tf = Typeface.createFromFile(path);
                    mapCreatedTypeFace.put(path, tf);
                }
            }

            super.setTypeface(tf);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {

        // Same substitution as the one-argument version, with the style passed through unchanged.
        if (this.isInEditMode() == false) {
            String path = GlobalProperties.getInstane().getCustomFontPath();
            if (path != null && !path.equals("")) {
                tf = mapCreatedTypeFace.get(path);
                if (tf == null) {
                    tf = Typeface.createFromFile(path);
                    mapCreatedTypeFace.put(path, tf);
                }
            }
            super.setTypeface(tf, style);
        }
    }

    /**
     * Maps a TF_ id to its asset path, e.g. TF_KREON_BOLD (8) loads fonts/Kreon-Bold.ttf; ids
     * outside 0 to 14 fall back to Raleway Regular, the same face init sets.
     */
    public void setTypeFace(int type) {
        switch (type) {
            case PTextView.TF_MUSEO_300:
                setFont(PTextView.museo300);
                break;
            case PTextView.TF_MUSEO_500:
                setFont(PTextView.museo500);
                break;
            case PTextView.TF_MUSEO_700:
                setFont(PTextView.museo700);
                break;
            case PTextView.TF_ALEO_BOLD:
                setFont(PTextView.aleo_bold);
                break;
            case PTextView.TF_ALEO_REGULAR:
                setFont(PTextView.aleo_regular);
                break;
            case PTextView.TF_RALEWAY_REGULAR:
                setFont(PTextView.raleway_regular);
                break;
            case PTextView.TF_RALEWAY_MEDIUM:
                setFont(PTextView.raleway_medium);
                break;
            case PTextView.TF_RALEWAY_SEMIBOLD:
                setFont(PTextView.raleway_semibold);
                break;

            case PTextView.TF_KREON_BOLD:
                setFont(PTextView.kreon_bold);
                break;
            case PTextView.TF_KREON_REGULAR:
                setFont(PTextView.kreon_regular);
                break;

            case PTextView.TF_RALEWAY_BOLD:
                setFont(PTextView.raleway_bold);
                break;

            case PTextView.TF_PROXIMANOVA_LIGHT:
                setFont(PTextView.proximanova_light);
                break;
            case PTextView.TF_PROXIMANOVA_REGULAR:
                setFont(PTextView.proximanova_regular);
                break;
            case PTextView.TF_PROXIMANOVA_SEMIBOLD:
                setFont(PTextView.proximanova_semibold);
                break;
            case PTextView.TF_PROXIMANOVA_BOLD:
                setFont(PTextView.proximanova_bold);
                break;
            default:
                setFont(PTextView.raleway_regular);
                break;
        }
    }
}
