/*
 * Alert-style dialog with a themed header, a message and a row of equally wide buttons built from
 * a string array. Each button's id is its index in that array, so the listener learns which label
 * was pressed and, through its return value, whether the dialog cancels. onCreate requests the
 * no-title feature before setting the content view. It then finds the views, builds the buttons
 * and prepares animation sets. The fade-out set dismisses the dialog when it ends.
 */
package net.dravafen.papertrell.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.GetAnimation;

public class CustomDialog extends AlertDialog {
	private Context mContext;
	/**
	 * Reused for every button created, so after setButtons it refers to the last one.
	 */
	private Button btn;
	private AlphaAnimation alphaIn;
	private AlphaAnimation alphaOut;
	private Animation dialogFadeIn;
	private Animation dialogFadeOut;
	private AnimationSet animSetIn;
	private AnimationSet animSetOut;

	private ImageView bookIcon;
	private PTextView bookTitle;
	private PTextView exitText;
	private RelativeLayout rlMainContent;
	private LinearLayout llBtnContainer;
	private LinearLayout llHeader;

	private CustomDialogListener dialogListener;
	private String[] arrButtons;
	private String title;

	private String message;

	public CustomDialog(Context context, String[] buttons, String title,
			String message, CustomDialogListener listener) {
		super(context);
		
		this.mContext = context;
		this.arrButtons = buttons;
		this.dialogListener = listener;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);

		init();
		setButtons();
		initAnimations();
	}

	private void setButtons() {
		int count = arrButtons.length;
		// weightSum equals the count and each button has weight 1, so three labels give each
		// button a third of the row. An empty array adds no buttons.
		llBtnContainer.setWeightSum(count);
		
		for (int i = 0; i < count; i++) {
			
			btn = new Button(mContext);
			btn.setText(arrButtons[i]);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1f;
			params.gravity = Gravity.CENTER;
			// Margins are in pixels: 5 on the left, top and right, and 12 below.
			params.setMargins(5, 5, 5, 12);
			
			btn.setTextSize(16f);
			btn.setLayoutParams(params);
			
			btn.setBackgroundColor(Color.parseColor("#C0C4C5"));
			
			btn.setId(i);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a listener every button cancels. With one, a false return keeps the
					// dialog open.
					boolean dismiss = true;
					if(dialogListener != null){
						dismiss = dialogListener.onBtnClicked(v.getId());	
					}
					if(dismiss){
						cancel();
					}
					
				}
			});
			
			llBtnContainer.addView(btn);
		}

	}

	private void init() {
		bookTitle = (PTextView) findViewById(R.id.book_title);
		bookTitle.setText(title);

		bookIcon = (ImageView) findViewById(R.id.book_icon);

		exitText = (PTextView) findViewById(R.id.exitText);
		exitText.setText(message);
		exitText.setTypeFace(9);
		exitText.setTextColor(Color.DKGRAY);
		
		rlMainContent = (RelativeLayout) findViewById(R.id.rlmaincontent);
		llBtnContainer = (LinearLayout) findViewById(R.id.llbtncontainer);
		llHeader = (LinearLayout) findViewById(R.id.dialog_header);
		
		// -1 means no theme colour, which leaves the layout's own header background.
		if(BookShelfTheme.BOOKSHELF_THEME_COLOUR != -1){
			llHeader.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}
		
		if(BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE != null){
			bookIcon.setVisibility(View.GONE);
		}

	}

	private void initAnimations() {
		// false lets each animation in the set keep its own interpolator instead of sharing the
		// set's.
		animSetIn = new AnimationSet(false);
		animSetOut = new AnimationSet(false);

		// Each set pairs a 300 ms alpha change between 0.3 and 1.0 with a resource animation whose
		// start offset is forced to 0, so the two run together.
		alphaIn = GetAnimation.getAlphaAnimation(0.3f, 1.0f, 300);
		alphaOut = GetAnimation.getAlphaAnimation(1.0f, 0.3f, 300);

		dialogFadeIn = AnimationUtils.loadAnimation(mContext,
				R.anim.custom_dialog_fade_in);
		dialogFadeIn.setStartOffset(0);

		dialogFadeOut = AnimationUtils.loadAnimation(mContext,
				R.anim.custom_dialog_fade_out);
		dialogFadeOut.setStartOffset(0);

		animSetIn.addAnimation(alphaIn);
		animSetIn.addAnimation(dialogFadeIn);
		animSetOut.addAnimation(alphaOut);
		animSetOut.addAnimation(dialogFadeOut);

		animSetOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});

	}

	@Override
	public void show() {
		
		try {
			
			// BadTokenException is thrown when the window's owner is no longer valid. Here it is
			// caught and logged, so a failed show does not crash the app.
			super.show();
			
		} catch (WindowManager.BadTokenException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	public interface CustomDialogListener {
		/**
		 * Receives the index of the pressed button. Returning true cancels the dialog.
		 */
		public boolean onBtnClicked(int btn_ID);
	}

}
