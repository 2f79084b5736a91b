/*
 * Shows a full-screen loading popup inflated from a layout, with an optional heading and message
 * filled in at construction. Every constructor stores the context and calls init. init reads the
 * display size, inflates the popup content, creates a focusable PopupWindow sized from
 * PapyrusConst values, looks up the text views and copies any non-empty heading and message into
 * them. showPopup posts the actual display onto a Handler 50 ms later, and hidePopUp removes that
 * pending post before dismissing.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.Utils;

public class CustomLoaderView extends LinearLayout{

	Context mContext ;
	/**
	 * Screen size in pixels, read in init; the popup window itself is sized from the PapyrusConst
	 * values, not from these.
	 */
	int height,width;
	PopupWindow popupWindow;
	View popupView;
	Handler mHandler;

	PTextView ptHeading,ptMessage,ptHoldmessage;
	/**
	 * Empty by default, so initValues keeps the layout's own text unless the heading and message
	 * constructor supplied values.
	 */
	String viewHeading="",viewMessage="";

	public CustomLoaderView(Context context) {
		super(context,null);
		mContext =context;
		init();
	}

	public CustomLoaderView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext =context;
		init();
	}

	public CustomLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		mContext =context;
		init();

	}

	/**
	 * Heading and message must be assigned before init, because initValues runs inside init and
	 * reads them only once.
	 */
	public CustomLoaderView(Context context,String heading, String Message) {
		super(context,null);
		mContext =context;
		viewHeading = heading;
		viewMessage = Message;
		init();

	}

	private void init(){
		width = mContext.getResources().getDisplayMetrics().widthPixels;
		height = mContext.getResources().getDisplayMetrics().heightPixels;
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.custom_loader_view, null);
		// The final true makes the popup focusable, which the delayed show in showPopup checks
		// before displaying it.
		popupWindow = new PopupWindow(popupView, PapyrusConst.SCREEN_WIDTH, PapyrusConst.SCREEN_HEIGHT,true);
		// setUI must run first, since initValues writes into the text views that it looks up.
		setUI();
		initValues();
	}

	private void setUI() {
		ptHeading = (PTextView)popupView.findViewById(R.id.ptHeading);
		ptMessage = (PTextView)popupView.findViewById(R.id.ptMessage);
		ptHoldmessage = (PTextView)popupView.findViewById(R.id.ptLoadingmessage);
	}
	private void initValues() {
		if(!TextUtils.isEmpty(viewHeading)){
			ptHeading.setText(viewHeading);
		}
		if(!TextUtils.isEmpty(viewMessage)){
			ptMessage.setText(viewMessage);
		}
	}

	public void showPopup() {

		try{
		      // The Handler is created lazily with the calling thread's Looper, so the first call
		      // must come from a thread that has one, normally the UI thread.
		      if (mHandler == null) {
		    	  mHandler = new Handler();
		      }
		      // Display is deferred by 50 ms; while it is still pending, hidePopUp can cancel it.
		      mHandler.postDelayed(new Runnable() {

		    	  public void run() {

		    		  try {
		    			  if (popupWindow != null && popupWindow.isFocusable()) {
		    				  popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		    				  popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		    			  }

		    		  } catch (final Exception e) {
		    			  e.printStackTrace();
		    			  Utils.Logv("CustomLoaderView", e.getMessage()+"");
		    		  }

		    	  }
		      }, 50);

	}catch (Exception e) {
		Utils.Loge("", "VIEW ERROR "+ e.getLocalizedMessage());
	}

    	
}
	
	/**
	 * Can run before the delayed show fires; the pending show is then cancelled so the popup does
	 * not appear.
	 */
	public void hidePopUp(){
		if (mHandler != null) {
			// A null token removes every pending callback and message on this handler, including
			// any queued show.
			mHandler.removeCallbacksAndMessages(null);
		}
		popupWindow.dismiss();
	}
	
}
