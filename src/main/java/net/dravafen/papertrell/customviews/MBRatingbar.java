/*
 * Shows a title's average rating and rating count, and lets the user submit their own rating
 * through a dialog. init inflates the bar into this layout and prepares a dialog holding a second
 * rating bar, which opens on any touch of the displayed bar. Submit copies the rounded dialog
 * rating to the displayed bar and passes it to initRatingComponent, which starts Ratingasync to
 * send it through SocialLayer when it is above zero. The title values arrive through the static
 * initRating, which must be called after an instance exists because it writes into views held in
 * static fields.
 */
package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;

public class MBRatingbar extends RelativeLayout {

	/**
	 * These are static, so every instance shares one set of title values and the views of the most
	 * recently constructed instance; initRating and Ratingasync read and write this shared state.
	 */
	private static String titleid ;
	private static String totalcount;
	private static String titlename;
	private static String createOrupdate;
	private static int userRating;
	private RelativeLayout mbratingbar;
	private static TextView ratingcount;
	private String instanceId;
	private Context mContext;
	private static RatingBar titleratingbar;
	private RatingBar ratingBar1;

	private MBRatingbar ratingbarComponent =null;
	private static SocialLayer socialLayer = new SocialLayer();
	public MBRatingbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		init();
	}

	
	@SuppressLint("NewApi")
	public void init(){
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mbratingbar = (RelativeLayout)inflater.inflate(R.layout.mbratingbar, this);
		LayoutInflater li = LayoutInflater.from(mContext);

		titleratingbar = (RatingBar)mbratingbar.findViewById(R.id.MBRatingbar);
		ratingcount = (TextView)mbratingbar.findViewById(R.id.MBratingcount);

		AlertDialog.Builder alert;

		
		// The themed builder is tried first; a NoSuchMethodError falls back to the plain builder.
		try{
			 alert = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		}catch(java.lang.NoSuchMethodError e){
			alert = new AlertDialog.Builder(mContext);
		}
		
		LinearLayout vv = (LinearLayout) li.inflate(R.layout.ratingbarlayout, null);
		ratingBar1 = (RatingBar)vv.findViewById(R.id.MyRatingbar);

		// Both bars are enlarged only on API levels where setScaleX and setScaleY exist.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
			titleratingbar.setScaleX(1.5f);
			titleratingbar.setScaleY(1.5f);
			ratingBar1.setScaleX(1.4f);
			ratingBar1.setScaleY(1.4f);
		}

		// Display the inflated layout in the dialog
		alert.setView(vv);

		alert.setPositiveButton(
				"Submit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Tints layer 2 of the displayed bar's progress drawable yellow before the
						// new rating is shown.
						LayerDrawable stars = (LayerDrawable) titleratingbar.getProgressDrawable();
						stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
						// Math.round on a float returns an int, so a dialog rating of 3.5 becomes
						// 4, both on screen and in the submission.
						titleratingbar.setRating(Math.round(ratingBar1.getRating()));
						initRatingComponent(Math.round(ratingBar1.getRating()));
						
						dialog.cancel();
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		final AlertDialog alertd = alert.create();

		titleratingbar.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				WindowManager manager = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));

				// Sizes the dialog to the display width each time it opens; the attribute copy
				// below then sets the width to MATCH_PARENT.
				alertd.getWindow().setLayout( manager.getDefaultDisplay().getWidth(), LayoutParams.WRAP_CONTENT);

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				final Window window = alertd.getWindow();
				lp.copyFrom(window.getAttributes());
				//This makes the window big
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				// The dialog bar starts from the stored user rating, which is the last value set
				// by initRating or by a submit.
				ratingBar1.setRating(userRating);
				alertd.show();
				// Returning true consumes the touch, so the displayed bar's rating changes only
				// through Submit or initRating, never by touch.
				return true;
			}

		});

		ratingBar1.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				LayerDrawable stars = (LayerDrawable) ratingBar1.getProgressDrawable();
				stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
				// Returning false lets the dialog's rating bar still handle the touch and update
				// its rating.
				return false;

			}

		});


	}

	/**
	 * rating sets the displayed stars, totalcountval is shown in parentheses, and the other values
	 * are kept for the next submission; for example, 4 and "12" show four stars and (12).
	 */
	public static void initRating(int rating,String totalcountval,int userRatingval,String createorupdateval,String contextkey,String contextname){

		titleratingbar.setRating(rating);
		ratingcount.setText("("+totalcountval+")");	
		titleid = contextkey;
		titlename = contextname;
		userRating = userRatingval;
		createOrupdate = createorupdateval;
		titleratingbar.setRating(rating);

	}
	
	@SuppressLint("NewApi")
	public void initRatingComponent(int userrating){
		
		// Stored before the check, so even a zero rating becomes the value the dialog opens with
		// next time.
		userRating = userrating;
		
		MBlurbUtils.initSocialLayerValues(mContext);
		MBlurbUtils.mbIsUserLoggedIn(mContext);
		// A rating of zero or less is stored but not sent.
		if(userrating > 0){	
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				new Ratingasync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}else{
				new Ratingasync().execute(new Void[0]);
			}
		}
	}
	
	
	public class Ratingasync extends AsyncTask<Void, Void, Void>{

		/**
		 * Runs off the UI thread: it sets PapyrusConst.CURRENT_BOOK_ID to the stored title id,
		 * then sends the title name, user rating and create-or-update flag through the shared
		 * SocialLayer.
		 */
		@Override
		protected Void doInBackground(Void... params) {


			/************************** 
			 *  Submits the user's rating for the current title
			 **************************
			 */
			
			 PapyrusConst.CURRENT_BOOK_ID= titleid;
			
			 socialLayer.createRating(MBlurbUtils.getInstaceId(""), MBConst.ACCESS_TOKEN,titlename,titleid,userRating,createOrupdate,"");
			 
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	}

}
