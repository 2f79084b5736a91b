/*
 * An image button that switches between checked and unchecked drawables and reports each tap to a
 * listener together with the CheckListData bound to it. init stores the listener and data that the
 * click handler passes on and sets the starting state from the data's isChecked string, compared
 * ignoring case.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class MA04CheckButton extends ImageButton {
	private Drawable selectedBG;
	private Drawable normalBG;
	private CheckListData ckData;
	private boolean isChecked;
	private Context mContext;
	private MA04CheckButtonListener listener;

	public interface MA04CheckButtonListener {
		void onButtonClicked(boolean isChecked, MA04CheckButton ckButton, CheckListData ckData);
	}

	public MA04CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		configUI();
	}

	private void configUI() {
		selectedBG = mContext.getResources().getDrawable(R.drawable.checked);
		normalBG = mContext.getResources().getDrawable(R.drawable.unchecked);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap flips the state, redraws the image, then notifies the listener with the
				// new state, this button and the bound data.
				isChecked = !isChecked;
				setChecked(isChecked);
				listener.onButtonClicked(isChecked, MA04CheckButton.this, ckData);
			}
		});
	}

	public void init(CheckListData ckData, MA04CheckButtonListener listener) {
		this.listener = listener;
		this.ckData = ckData;
		setChecked(ckData.isChecked.equalsIgnoreCase("true"));
	}

	@SuppressLint("NewApi")
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		setImageDrawable(isChecked ? selectedBG : normalBG);
	}

	public boolean isChecked() {
		return isChecked;
	}
}
