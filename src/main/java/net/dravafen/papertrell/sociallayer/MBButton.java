/*
 * A button that sets a font loaded from assets, halves the text size on phones, and draws a white
 * shadow one pixel below its text.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class MBButton extends Button {
	private Context mContext;

	private final String museo500 = "fonts/Museo500-Regular.otf";

	public MBButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Asset font loading is skipped in edit mode, so layout previews still render.
		if (!isInEditMode()) {
			init();
		}
	}

	private void init() {
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-SemiBold.otf");
		setTypeface(tf);
	}

	@Override
	public void setTextSize(float size) {
		// Only this one-argument overload is adjusted. On a phone, setTextSize(20) gives 10; on a
		// tablet it stays 20.
		if(!PapyrusConst.IS_TABLET)
			super.setTextSize(size/2);
		else
			super.setTextSize(size);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		setShadowLayer(1.0f, 0f, 1.0f, 0xffffffff);
		super.onDraw(canvas);
	}
}
