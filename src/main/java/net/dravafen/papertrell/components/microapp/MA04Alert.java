/*
 * Shows a short status message with an icon after a checklist action, then closes after three
 * seconds, on a tap or on back. The action name comes from the "BundleExtra" bundle under
 * ALERT_MESSAGE_KEY and is matched ignoring case to pick the text and drawable. The timer, the tap
 * and back all go through finishActivity, which clears the pending callback and the handler so
 * only the first of them finishes the activity.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA04Alert extends Activity {
	public static final String ALERT_MESSAGE_KEY = "Alert_Message";
	private static final int ALERT_DURATION = 3000;

	TextView tvMsg;
	ImageView ivImg;
	RelativeLayout llLayout;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This default stays when the action name matches none of the known names.
		String alertmsg = "Added";
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(this);
		overridePendingTransition(R.animator.scale_fade_in, R.animator.scale_fade_out);

		setContentView(R.layout.ma04_alert);

		String methodname = getIntent().getBundleExtra("BundleExtra").getString(ALERT_MESSAGE_KEY);

		tvMsg = (TextView) findViewById(R.id.tvMessage);
		ivImg = (ImageView) findViewById(R.id.ivimage);
		llLayout = (RelativeLayout) findViewById(R.id.lllayout);

		llLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// The timer is posted before the message is chosen; finishActivity removes it if the alert
		// is closed earlier.
		mHandler.postDelayed(ma04Alertbox, ALERT_DURATION);
		if (methodname.equalsIgnoreCase(MA04AddNew.ADD_GROUP)) {
			alertmsg = "Added";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.add_checklist));
		} else if (methodname.equalsIgnoreCase("updateGroup")) {
			alertmsg = "Updated";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.add_checklist));
		} else if (methodname.equalsIgnoreCase("addItem")) {
			alertmsg = "Added";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.add_checklist));
		} else if (methodname.equalsIgnoreCase("updateItem")) {
			alertmsg = "Updated";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.add_checklist));
		} else if (methodname.equalsIgnoreCase("bookmarkAdded")) {
			alertmsg = "Added";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.add_checklist));
		} else if (methodname.equalsIgnoreCase("checkItem")) {
			// checkItem, uncheckItem and bookmarkRemoved get their own icons, while the add and
			// update actions share the add icon.
			alertmsg = "Checked";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.check_item));
		} else if (methodname.equalsIgnoreCase("uncheckItem")) {
			alertmsg = "Unchecked";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.uncheck_item));
		} else if (methodname.equalsIgnoreCase("bookmarkRemoved")) {
			alertmsg = "Removed";
			ivImg.setImageDrawable(getResources().getDrawable(R.drawable.remove_checklist));
		}
		tvMsg.setText(alertmsg);
	}

	@Override
	public void onBackPressed() {
		finishActivity();

	}

	private Runnable ma04Alertbox = new Runnable() {
		@Override
		public void run() {
			finishActivity();
		}
	};

	private void finishActivity() {
		// the handler is cleared on the first call so the alert closes only once
		if (mHandler != null) {
			mHandler.removeCallbacks(ma04Alertbox);
			mHandler = null;
			finish();
			// The exit animation is set right after finish so it replaces the default closing
			// transition.
			overridePendingTransition(R.animator.fadein, R.animator.fadeout);
		}
	}
}
