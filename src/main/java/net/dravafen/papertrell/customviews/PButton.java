/*
 * Button that renders its label in Museo typefaces loaded from the app's font assets; new buttons
 * start with the 500 weight, and setTypeFace switches to a weight chosen by one of the TF_ ids,
 * caching each loaded Typeface per asset path.
 */
package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;

@SuppressLint("AppCompatCustomView")
public class PButton extends Button {

    private Context context;
    /**
     * Static, so every PButton shares one Typeface per asset path instead of reading the font file
     * again.
     */
    private static HashMap<String, Typeface> mapCreatedTypeFace = new HashMap<>();
    private final String museo300 = "fonts/Museo300-Regular.otf";
    private final String museo500 = "fonts/Museo500-Regular.otf";
    private final String museo700 = "fonts/Museo700-Regular.otf";
    public static final int TF_MUSEO_300 = 0;
    public static final int TF_MUSEO_500 = 1;
    public static final int TF_MUSEO_700 = 2;

    public PButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Loads the 500 weight straight from the assets for each new button, outside the shared
        // map.
        Typeface font = Typeface.createFromAsset(context.getAssets(), this.museo500);
        setTypeface(font);
    }

    private void setFont(String fontName) {
        Typeface font = mapCreatedTypeFace.get(fontName);
        if (font == null) {
            font = Typeface.createFromAsset(this.context.getAssets(), fontName);
            mapCreatedTypeFace.put(fontName, font);
        }
        setTypeface(font);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    /**
     * Maps a TF_ id to its asset path; any unknown id, such as 7, falls back to the 300 weight.
     */
    public void setTypeFace(int type) {
        switch (type) {
            case PButton.TF_MUSEO_300:
                setFont(this.museo300);
                break;
            case PButton.TF_MUSEO_500:
                setFont(this.museo500);
                break;
            case PButton.TF_MUSEO_700:
                setFont(this.museo700);
                break;
            default:
                setFont(this.museo300);
                break;
        }
    }
}
