/*
 * An AutoCompleteTextView that reports back presses and emptied text to a listener. onKeyPreIme
 * sees the back key before the keyboard does, so the listener gets it even while the keyboard is
 * up, and onTextChanged asks for the history whenever the text is cleared.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * Search field with a history drop-down. The back key leaves through the listener even while the
 * keyboard is open, and clearing the text asks the listener to show the whole history again.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public interface BackPressListener {
		void backButtonClickEvent();

		void showHistory();
	}

	private BackPressListener listener;

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(BackPressListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up is handled, so the listener runs once per press; the key-down still goes
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& listener != null) {
			listener.backButtonClickEvent();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Below the threshold the field closes its drop-down, so an emptied field shows the
		// history itself.
		if (listener != null && text.length() == 0 && lengthBefore > 0) {
			listener.showHistory();
		}
	}
}
