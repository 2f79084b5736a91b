/*
 * Shows a change-password dialog with a header, a message, new and confirm password fields and an
 * email field, and hands validated input to a ChangePasswordListener. The constructor only stores
 * its arguments, and initDialog finds and fills the views once onCreate has run. Tapping Done
 * checks all three fields, marks each bad one with an error, and calls onBtnDoneClick only when
 * every check passes. Any dismissal of the dialog, including through cancelDialog, reports
 * onBtnCancelClick with an empty string.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.Utils;

public class BookShelfChangePassword extends AlertDialog
{

	/**
	 * Used as a view id: initDialog gives btnDone this id so the shared click handler can tell it
	 * apart, and any other id falls to the cancel branch.
	 */
	private static final int BTN_DONE = 0;
	private static final int BTN_CANCEL = 1;

	private String title;
	private PTextView tvHeader;
	private PTextView btnDone;

	private ChangePasswordListener listener = null;

	private EditText etnewPassword;
	private EditText etconfirmPassword;
	private EditText etEmail;

	private String msg;
	/**
	 * When non-empty, it is shown in the email field and the field is locked so it cannot be
	 * edited.
	 */
	private String email;
	private Context mContext;

	public BookShelfChangePassword(Context context, String title, String msg,
			String emailID, ChangePasswordListener listener)
	{
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.title = title;
		this.email = emailID;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDialog();
	}

	private View.OnClickListener onalertButtonsClicked = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String newpasstext = etnewPassword.getText().toString();
			String confirmpasstext = etconfirmPassword.getText().toString();
			String emailIdtext = etEmail.getText().toString();
			switch (v.getId())
			{
				case BTN_DONE:
				{
					// With no listener nothing is validated and Done does nothing.
					if (listener != null)
					{
						// Clears errors left from an earlier tap so that only the current failures
						// show.
						etEmail.setError(null);
						etnewPassword.setError(null);
						etconfirmPassword.setError(null);

						// Every check runs even after one fails, so all bad fields are marked at
						// once; for example, a 4-character password that the confirm field does
						// not repeat gets two errors.
						boolean validationSuccess = true;

						String emailErroMsg = Utils.loginValidation(emailIdtext);
						if (newpasstext.length() < 6)
						{
							etnewPassword.setError(mContext.getResources().getString(
									R.string.bs_password_min_characters_err_msg));
							validationSuccess = false;
						}

						if (!confirmpasstext.equals(newpasstext))
						{
							etconfirmPassword.setError(mContext.getResources().getString(
									R.string.bs_passwords_donot_match_msg));
							validationSuccess = false;
						}

						// An empty message from Utils.loginValidation counts as a valid email.
						if (!emailErroMsg.equals(""))
						{
							etEmail.setError(emailErroMsg);
							validationSuccess = false;
						}
						if (validationSuccess)
						{
							// The dialog is not dismissed here, so closing it after a successful
							// Done is left to the caller.
							listener.onBtnDoneClick(confirmpasstext, emailIdtext);
						}
					}

				}
					break;
				case BTN_CANCEL:
				default:
					cancelDialog();
					break;
			}
		}

	};

	@SuppressLint("NewApi")
	private void initDialog()
	{

		setContentView(R.layout.bookshelf_change_password);

		// Allow the soft keyboard to show for the edit fields
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		int padding = (int) (5 * PapyrusConst.DISPLAY_DENSITY);

		tvHeader = (PTextView) this.findViewById(R.id.txtHeader);
		etnewPassword = (EditText) this.findViewById(R.id.etnewpassword);
		etconfirmPassword = (EditText) this.findViewById(R.id.etconfirmpassword);
		btnDone = (PTextView) this.findViewById(R.id.btnDone);

		btnDone.setTypeFace(10);
		tvHeader.setTypeFace(10);
		tvHeader.setText(title);
		PTextView message = (PTextView) this.findViewById(R.id.txtMessage);
		message.setText(msg);

		btnDone.setId(BTN_DONE);

		etEmail = (EditText) this.findViewById(R.id.etEmail);
		if (email != null && !email.equals(""))
		{
			etEmail.setText(email);
			etEmail.setEnabled(false);
		}
		else
		{
			etEmail.setEnabled(true);
		}

		btnDone.setOnClickListener(onalertButtonsClicked);
		// Fires on every dismissal, so a cancel reaches the listener through here rather than from
		// the cancel branch itself.
		this.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				listener.onBtnCancelClick("");

			}
		});

	}

	public void setEditTextsetInputType(int inputType)
	{

	}

	private void cancelDialog()
	{
		this.cancel();
		this.dismiss();
	}

	/**
	 * The Done call receives the confirmed password and the email text, and the cancel call is
	 * always given an empty string by this class.
	 */
	public interface ChangePasswordListener
	{
		boolean onBtnDoneClick(String newPassword, String Email);

		void onBtnCancelClick(String newPassword);
	}

}
