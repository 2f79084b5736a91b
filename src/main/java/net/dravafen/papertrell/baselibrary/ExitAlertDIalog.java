/*
 * Builds a two-button CustomDialog titled with the app name. The labels array fixes the button
 * indexes: index 0 is Exit and index 1 is Cancel.
 */
package net.dravafen.papertrell.baselibrary;

import android.app.Activity;
import android.content.Context;

import net.dravafen.papertrell.customviews.CustomDialog;

/**
 * Asks whether to leave a standalone book app, from the back key on its home screen. Exit
 * finishes the activity that shows the dialog; Cancel only closes the dialog.
 */
public class ExitAlertDIalog extends CustomDialog {

	public ExitAlertDIalog(final Context context) {
		super(context,
				new String[]{context.getString(R.string.alert_exit), context.getString(R.string.alert_cancel)},
				PapyrusConst.APP_NAME,
				context.getString(R.string.exit_alert_message),
				new CustomDialogListener() {
					@Override
					public boolean onBtnClicked(int btn_ID) {
						// Index 0 is the first label, alert_exit. The context must be an Activity,
						// or the cast throws ClassCastException.
						if (btn_ID == 0) {
							((Activity) context).finish();
						}
						return true;
					}
				});
	}
}
