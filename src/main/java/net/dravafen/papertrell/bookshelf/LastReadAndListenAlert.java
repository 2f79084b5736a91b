/*
 * Shows a small dialog in one of two layouts, chosen by a static flag set through setAlertListener
 * before the view is built: a read/listen prompt whose body bolds the title name, or a star rating
 * form with a feedback box. Both layouts share Accept and Cancel buttons, which report to the
 * static AlertListener and then dismiss. Any other dismissal, such as a tap outside or the back
 * key, reaches onDismiss and calls onReject. The flag closedByButton keeps a button press from
 * being reported twice.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.Utils;

@SuppressWarnings("deprecation")
public class LastReadAndListenAlert extends DialogFragment {

	interface AlertListener {
		void onAccept();
		void onSubmit(int rating, String feedback);
		void onReject();
	}

	/**
	 * Static, so one listener and one layout flag are shared by every instance of this dialog.
	 */
	private static AlertListener alertListener;

	private static boolean isFromRatingDialog;
	private static final int ACCEPT = 0;
	private static final int CANCEL = 1;

	String alertHeader;
	String alertBody;
	String titleName;

	PTextView tvStatus;
	PTextView tvHeader;
	PTextView tvBody;
	PTextView tvAccept, tvCancel;

	View view;
	EditText etfeedback;
	RatingBar ratingBar;

	int userRating;

	private boolean closedByButton;

	Context mContext;

	/**
	 * Call this before show(). onCreateView reads isFromRatingDialog to pick the layout.
	 */
	public void setAlertListener(AlertListener alertListener, boolean isFromRatingDialog, Context context) {
		this.alertListener = alertListener;
		this.isFromRatingDialog = isFromRatingDialog;
		this.mContext = context;
	}

	public void setRating(int userRating) {
		this.userRating = userRating;
	}

	public static LastReadAndListenAlert newInstance() {
		LastReadAndListenAlert downlaodCancelRetry = new LastReadAndListenAlert();
		Bundle args = new Bundle();
		downlaodCancelRetry.setArguments(args);
		return downlaodCancelRetry;
	}
	@Override
	public void onAttach(Context arg0) {
		super.onAttach(arg0);
	}

	/**
	 * Adds the dialog through a transaction that it commits itself. An IllegalStateException from
	 * the commit, such as one thrown after the host has saved its state, is logged and the dialog
	 * is simply not shown.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
		} catch (IllegalStateException e) {
			Utils.Logd(LastReadAndListenAlert.class.getCanonicalName(), "Exception", e);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The title feature has to be requested before any content is added to the dialog window,
		// so it is done here, before inflating.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Touching outside or pressing back dismisses the dialog without a button, so onDismiss
		// reports it as onReject.
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setCancelable(true);

		if (!isFromRatingDialog) {
			view = inflater.inflate(R.layout.read_listen_alert, container);
		}
		else{
			view = inflater.inflate(R.layout.rating_dialog, container);
		}
		tvCancel = (PTextView) view.findViewById(R.id.tvCancel);
		tvAccept = (PTextView) view.findViewById(R.id.tvAccept);

		if (!isFromRatingDialog) {
			Bundle bundle = getArguments();

			// Each key is optional, and a missing key leaves its field null. The prompt layout
			// needs alertBody set, because the span code below reads it.
			if (bundle != null) {
				if (bundle.containsKey("alert_header")) {
					this.alertHeader = bundle.getString("alert_header");
				}
				if (bundle.containsKey("alert_body")) {
					this.alertBody = bundle.getString("alert_body");
				}
				if (bundle.containsKey("title_name")) {
					this.titleName = bundle.getString("title_name");
				}
			}

			tvHeader = (PTextView) view.findViewById(R.id.tvHeader);
			tvBody = (PTextView) view.findViewById(R.id.tvBody);

			if (PapyrusConst.IS_TABLET) {
				tvHeader.setTextSize(24.0f);
				tvBody.setTextSize(20.0f);
				tvCancel.setTextSize(20.0f);
				tvAccept.setTextSize(20);

			}

			tvHeader.setText(alertHeader);
			// Bold the title name where it appears in the body text
			int START = 0;
			int END = 0;
			// START and END stay 0 when there is no title name, so the bold span covers nothing.
			// If the title is missing from the body, nothing is bolded.
			if (titleName != null && !titleName.equalsIgnoreCase("")) {
				START = alertBody.indexOf(titleName);
				if (START < 0) {
					START = 0;
				}
				END = alertBody.indexOf(titleName) < 0 ? 0 : START + titleName.length();
				if (END < 0) {
					END = 0;
				}
			}

			Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-SemiBold.otf");
			SpannableStringBuilder alertContent = new SpannableStringBuilder(alertBody);
			// END stays within the body length, since it is only set past 0 when the title is found.
			alertContent.setSpan(new StyleSpan(Typeface.BOLD), START, END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvBody.setText(alertContent);

		} else {

			etfeedback = (EditText) view.findViewById(R.id.etfeedback);
			ratingBar = (RatingBar) view.findViewById(R.id.MyRatingbar);
			tvStatus = (PTextView) view.findViewById(R.id.tvStatus);

			// userRating comes from setRating and must be set before the view is created. At 0 or
			// below, the bar keeps its default look and no status text is set.
			if (userRating > 0) {
				LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
				// Tints the layer at index 2 of the bar's progress drawable with a fixed colour.
				stars.getDrawable(2).setColorFilter(Color.parseColor("#CBB24B"), PorterDuff.Mode.SRC_ATOP);
				ratingBar.setRating(userRating);
				setStatus(userRating);
			}

			if (PapyrusConst.IS_TABLET) {
				ratingBar.setScaleX(1.2f);
				ratingBar.setScaleY(1.2f);
			} else {
				ratingBar.setScaleX(0.7f);
				ratingBar.setScaleY(0.7f);
			}

			// Returning false lets the RatingBar still handle the touch and move its rating.
			// Math.round turns a partial star into a whole one, so 3.4 becomes 3.
			ratingBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
					stars.getDrawable(2).setColorFilter(Color.parseColor("#CBB24B"), PorterDuff.Mode.SRC_ATOP);
					int ratingValue = Math.round(ratingBar.getRating());
					setStatus(ratingValue);
					return false;
				}
			});

		}

		tvAccept.setTypeFace(13);
		tvCancel.setTypeFace(13);

		// Swaps the layout ids for the constants 0 and 1, which is what the shared click listener
		// switches on.
		tvAccept.setId(ACCEPT);
		tvCancel.setId(CANCEL);

		tvCancel.setOnClickListener(onClick);
		tvAccept.setOnClickListener(onClick);

		return view;
	}

	/**
	 * 2 or less gives "Not good!", 3 gives "Good!", and 4 or more gives "Loved it!".
	 */
	private void setStatus(int ratingValue) {
		if (ratingValue <= 2) {
			tvStatus.setText("Not good!");
		} else if (ratingValue > 2 && ratingValue <= 3) {
			tvStatus.setText("Good!");
		} else if (ratingValue >= 4) {
			tvStatus.setText("Loved it!");
		}
	}

	/**
	 * A dismissal not caused by the Accept or Cancel buttons calls onReject. The buttons report
	 * to the listener themselves.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (alertListener != null && !closedByButton) {
			alertListener.onReject();
		}
		super.onDismiss(dialog);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View sender) {
			switch (sender.getId()) {
				case ACCEPT:
					if(!isFromRatingDialog) {
						if (alertListener != null) {
							alertListener.onAccept();
						}
					}
					else {
						// The rating is rounded to whole stars, and the feedback is passed as
						// typed, which may be empty.
						alertListener.onSubmit(Math.round(ratingBar.getRating()),etfeedback.getText().toString());
					}
					// Set before dismiss(), because dismiss() leads to onDismiss, which skips
					// onReject only while this flag is true.
					closedByButton = true;
					dismiss();
					break;
				case CANCEL:
					if (alertListener != null) {
						alertListener.onReject();
					}
					closedByButton = true;
					dismiss();
					break;
			}
		}
	};

	/**
	 * Sizes the window on each resume to 95% of the display width and lets the content set the
	 * height. A display 1080 px wide gives a width of 1026.
	 */
	@Override
	public void onResume() {
		int width = 0;
		Window window = getDialog().getWindow();
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		if (width == 0) {
			width = (int) (size.x * 0.95);
		}
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
