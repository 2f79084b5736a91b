/*
 * Shows a splash image for splashWait milliseconds and then opens BookStoreActivity and finishes.
 * Tapping the image skips the wait. A recreated instance with saved state finishes straight away,
 * and Back is ignored while the splash is shown.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class BookShelfSplashScreen extends Activity {

	private Context mContext;
	private Handler splashHandler;
	private int splashWait = 2000;
	private ImageView ivSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		splashHandler = new Handler();

		// On recreation with saved state the activity finishes without scheduling anything, so
		// BookStoreActivity is not started a second time.
		if (savedInstanceState != null) {
			finish();
		} else {
			overridePendingTransition(R.animator.fadein, R.animator.fadein);
			setContentView(R.layout.book_shelf_splash_screen);
			mContext = this;

			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			DisplayUtils.setCurrentScreenDimension(mContext);

			ivSplash = (ImageView) findViewById(R.id.ivSplash);
			ivSplash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});

			// If the image is tapped first, finishActivity cancels this delayed callback.
			splashHandler.postDelayed(splashRunnble, splashWait);
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Runnable splashRunnble = new Runnable() {
		@Override
		public void run() {
			finishActivity();
		}
	};

	private void finishActivity() {
		// Removing the pending runnable and clearing the click listener stop a tap and the timer
		// from each launching BookStoreActivity, which would otherwise start it twice.
		if (splashHandler != null)
			splashHandler.removeCallbacks(splashRunnble);

		ivSplash.setOnClickListener(null);
		Intent intent = new Intent(mContext, BookStoreActivity.class);
		overridePendingTransition(R.animator.fadein, R.animator.fadein);
		startActivity(intent);
		finish();
	}
}
