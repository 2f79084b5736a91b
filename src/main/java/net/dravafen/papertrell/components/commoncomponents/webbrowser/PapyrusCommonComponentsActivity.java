package net.dravafen.papertrell.components.commoncomponents.webbrowser;

import android.app.Activity;
import android.os.Bundle;

/**
 * Bare Activity that only calls the superclass in onCreate and has no layout.
 */
public class PapyrusCommonComponentsActivity extends Activity {
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
