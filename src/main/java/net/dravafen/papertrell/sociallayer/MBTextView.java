/*
 * Provides a TextView that applies the Museo fonts from the app's assets, a device-dependent text
 * size and a white shadow. Inflated from XML it starts at size 28 in Museo 500; the overridden
 * setTextSize halves every size on phones, so that becomes 14 there. setTypeFace lets callers
 * switch between the three weights.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class MBTextView extends TextView{

    private Context context;
    
    private final String museo300="fonts/Museo300-Regular.otf";
    private final String museo500="fonts/Museo500-Regular.otf";
    private final String museo700="fonts/Museo700-Regular.otf";
    
    public static final int TF_MUSEO_300=0, TF_MUSEO_500=1, TF_MUSEO_700=2; 
    
    public MBTextView(Context context) {
        super(context);
        this.context = context;
        
    }
    
    public MBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        
        // Edit mode (the layout preview) skips the size and font setup.
        if (!isInEditMode()) {

            if (PapyrusConst.IS_TABLET) {
                // Extra-high-resolution tablets get 15, other tablets 28.
                setTextSize(PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 15 : 28);
            } else {
                setTextSize(28);
            }

            init();
        }

    }

    private void init() {
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                museo500);
        setTypeface(font);
        
    }
    
    private void setFont(String fontName){
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                fontName);
        setTypeface(font);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    /**
     * Codes 0, 1 and 2 pick the 300, 500 and 700 weights; any other code falls back to 300.
     */
    public void setTypeFace(int type) {
    	
        switch (type) {
            case TF_MUSEO_300:
                setFont(museo300);
                break;
            case TF_MUSEO_500:
                setFont(museo500);
                break;
            case TF_MUSEO_700:
                setFont(museo700);
                break;
            default:
                setFont(museo300);
                break;
        }
    }

    @Override
    public void setTextSize(float size) {
        // Every size set through this method is halved on phones, the constructor's own calls
        // included.
        super.setTextSize(PapyrusConst.IS_TABLET ? size : size/2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The white shadow (radius 1, one pixel down) is set again before each draw.
        setShadowLayer(1, 0, 1, Color.WHITE);
        super.onDraw(canvas);
    }
}
