/*
 * Builds and immediately shows an alert with a positive and an optional negative button. The
 * constructor stores the texts and listener, configures the builder in showAlert and keeps the
 * dialog that show() returns. Button presses go to the optional ShowAlertListener, and cancelling
 * the dialog is reported as a negative press.
 */
package net.dravafen.papertrell.baselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShowAlert extends AlertDialog.Builder {

	private Context mContext;
	private String message;
	private String positiveButton;
	private String negativeButton;
	private String title;
	private AlertDialog alertDialog;

	public ShowAlert(Context context, String message, String positiveButton, String negativeButton, String title, ShowAlertListener listener) {
		super(context);
		this.mContext = context;
		this.message = message;
		this.positiveButton = positiveButton;
		this.negativeButton = negativeButton;
		this.title = title;
		this.listener = listener;
		showAlert();
		// The shown dialog is kept so the cancel handler, hide and dismissDialog can close it.
		alertDialog = show();
	}

	private void showAlert() {

		// A null or empty title leaves the dialog without a title.
		if (title != null && !title.equals("")) {
			setTitle(title);
		}
		setMessage(message);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				if (listener != null) {
					listener.onNegativeBtnClicked();
				}
				alertDialog.dismiss();
			}
		});
		
		setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onPositiveBtnClicked();
				}
			}
		});

		// With a null negative label, only the positive button appears.
		if (negativeButton != null) {
			setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onNegativeBtnClicked();
						dialog.dismiss();
					}
				}
			});
		}
	}

	public interface ShowAlertListener {
		public void onPositiveBtnClicked();

		public void onNegativeBtnClicked();
	}

	private ShowAlertListener listener;

	public void hide() {
		alertDialog.dismiss();
	}

	public void dismissDialog() {
		alertDialog.dismiss();
	}

}
