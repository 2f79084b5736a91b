/*
 * A simple alert dialog with an optional title, an optional message and an OK button that cancels
 * it, drawn from a custom layout in place of the stock dialog frame.
 */
package net.dravafen.papertrell.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.dravafen.papertrell.baselibrary.R;

public class ShowMessage extends AlertDialog {

	private PTextView tvTitle;
	private PTextView tvMsg;
	private PTextView btnOk;
	private Context mContext;
	private String title;
	private String message;


	public ShowMessage(Context aCxt,String aTitle,String aMessage) {
		super(aCxt);
		mContext=aCxt;
		title=aTitle;
		message=aMessage;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, so it comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmessage);
		init();
	}

	private void init() {
		tvTitle = (PTextView) findViewById(R.id.txtTitle);
		tvMsg = (PTextView) findViewById(R.id.txtMessage);
		btnOk = (PTextView) findViewById(R.id.btnOk);
		btnOk.setTypeFace(10);
		// A null or empty title or message hides its view with GONE, so it takes no space.
		if(title!=null&&!title.equals("")){
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
			tvTitle.setTypeFace(10);	
		}else{
			tvTitle.setVisibility(View.GONE);	
		}
		if(message!=null&&!message.equals("")){
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(message);
		}else{
			tvMsg.setVisibility(View.GONE);

		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

	}

	@Override
	public void show() {
		// BadTokenException, thrown when the window token is no longer valid, is caught, and the
		// dialog is then simply not shown.
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}

}
