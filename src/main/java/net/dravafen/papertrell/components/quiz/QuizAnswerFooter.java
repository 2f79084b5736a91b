package net.dravafen.papertrell.components.quiz;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;

/**
 * Review footer with next/previous navigation and, for single-select questions only, one numbered
 * button per option coloured by the user's result.
 */
public class QuizAnswerFooter extends LinearLayout {

	private Context mContext;
	private LinearLayout llFooterContent;
	private ImageView ivFooterBG;
	private LinearLayout llOptionContent;
	private PTextView tvScore;
	private PTextView tvTimer;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private HorizontalScrollView hrsv;
	private ArrayList<PButton> arrItmes = new ArrayList<PButton>();

	private UserSelectedData userOption;
	private int optionLeftMargin = 15;
	private int optionWidth;
	private ArrayList<QuizOptionData> arrQuizOptions;

	// states

	private static final int STATE_SKIP = 1;
	private static final int STATE_WRONG = 2;
	private static final int STATE_CORRECT = 3;
	private static final int STATE_NORMAL = 4;

	private QuizProperties quizProperties;

	private QuizAnswerFooterListener quizanswrfooterlistener;

	private OnClickListener NextClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			quizanswrfooterlistener.onNextBtnClicked();
		}
	};
	private OnClickListener Previousclicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			quizanswrfooterlistener.onPreviousBtnClicked();
		}
	};

	interface QuizAnswerFooterListener {
		public void onNextBtnClicked();

		public void onPreviousBtnClicked();
	}

	public QuizAnswerFooter(Context context, ArrayList<QuizOptionData> arrQuizOptions,
			QuizAnswerFooterListener quizAnswerFooterListener, UserSelectedData userselecteddata,
			String questiontype) {
		super(context);
		quizanswrfooterlistener = quizAnswerFooterListener;
		mContext = context;
		init();
		initListener();
		showOptions(arrQuizOptions, userselecteddata, questiontype);
	}

	public void showOptions(ArrayList<QuizOptionData> arrQuizOptions, UserSelectedData userselecteddata, String questiontype) {
		hrsv.setVisibility(View.VISIBLE);
		arrItmes.clear();
		llOptionContent.removeAllViews();
		this.arrQuizOptions = arrQuizOptions;
		userOption = userselecteddata;
		if (questiontype.equalsIgnoreCase("QuestionType-SingleSelect")) {
			createOptionViews();
		}

	}

	public void hideOptions() {
		hrsv.setVisibility(INVISIBLE);
	}

	// setview

	private void init() {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llFooterContent = (LinearLayout) inflater.inflate(R.layout.quizanswerfooter, null);
		llOptionContent = (LinearLayout) llFooterContent.findViewById(R.id.frmOptionNo);
		ivFooterBG = (ImageView) llFooterContent.findViewById(R.id.ivFooter);
		quizProperties = (QuizProperties) QuizConst.quizCommonProperties;
		btnNext = (ImageButton) llFooterContent.findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) llFooterContent.findViewById(R.id.btnPrevious);
		hrsv = (HorizontalScrollView) llFooterContent.findViewById(R.id.hsvOptions);
		tvTimer = (PTextView) llFooterContent.findViewById(R.id.tvTimer);
		addView(llFooterContent);
	}

	public void calculateOptionViewWidth() {
		if (arrQuizOptions != null) {
			// One entry is taken as the question itself, hence size minus one; a list with only
			// the question makes this zero and the division throws.
			int noOfOptions = arrQuizOptions.size() - 1;
			DisplayUtils.setCurrentScreenDimension(mContext);
			// Minimum width is 75/480 of the screen width, e.g. 150 px on a 960 px screen.
			int minWidth = MathUtils.getRatioOf(DisplayUtils.CURRENT_DISPLAY_WIDTH, 75, 480);
			optionWidth = (DisplayUtils.CURRENT_DISPLAY_WIDTH - (optionLeftMargin * noOfOptions) - optionLeftMargin)
					/ noOfOptions;
			// When options cannot fit at minimum width they overflow into the horizontal scroll,
			// and a slide-in animation hints at that.
			if (optionWidth < minWidth) {
				optionWidth = minWidth;
				Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);

				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setFillAfter(true);
				llOptionContent.setAnimation(anim);
				llOptionContent.startAnimation(anim);

			}
			for (int i = 0; i < arrItmes.size(); i++) {
				arrItmes.get(i).setWidth(optionWidth);
			}

		}
	}

	private void createOptionViews() {
		calculateOptionViewWidth();
		for (int i = 0; i < arrQuizOptions.size(); i++) {
			QuizOptionData option = arrQuizOptions.get(i);
			// exclude question from the option list
			if (!option.isQuestion) {
				ArrayList<HashMap<String, String>> propertylist = option.propertylist;
				boolean isCorrectOption = TextUtils.parseStringToBoolean( propertylist.get(0).get(
						"Correct"));

				PButton btnOption;
				// Buttons are indexed by list position i, including the skipped question slot, so
				// reuse matches only when arrItmes was filled the same way.
				if (arrItmes.size() > i) {
					btnOption = arrItmes.get(i);
				}
				else {
					btnOption = new PButton(mContext);
					arrItmes.add(btnOption);
					btnOption.setTypeFace(2);
					btnOption.setTextSize(24);
				}
				// i - 1 assumes the question is the first entry, so option ids and
				// userSelectedoption keys start at 0.
				btnOption.setId(i - 1);
				btnOption.setTextColor(Color.parseColor("#000000"));
				btnOption.setText(option.propertylist.get(0).get("Number"));
				btnOption.setPadding(5, 5, 5, 5);
				btnOption.setWidth(optionWidth);

				// showOptions removed the previous question's buttons before these are added.
				llOptionContent.addView(btnOption);
				// Layout params exist only after addView, so margins must be set afterwards.
				LinearLayout.LayoutParams llOptionContentparams = (LayoutParams) btnOption.getLayoutParams();
				llOptionContentparams.setMargins(optionLeftMargin, 10, 0, 10);
				btnOption.setLayoutParams(llOptionContentparams);
				// A correct option the user did not select shows as skipped even if other text was
				// entered, because the later call overrides the first.
				if (isCorrectOption) {					
					if (userOption.userEnteredAnswer.equals("")) {
						setButtonState(btnOption, STATE_SKIP);

					}
					else {
						setButtonState(btnOption, STATE_CORRECT);
					}
					if (!userOption.userSelectedoption.containsKey(i - 1))
						setButtonState(btnOption, STATE_SKIP);

				}
				else {
					if (userOption.userSelectedoption.containsKey(i - 1)) {
						setButtonState(btnOption, STATE_WRONG);
					}
					else {
						setButtonState(btnOption, STATE_NORMAL);
					}
				}
			}
		}
	}

	public void onDestory() {
		arrItmes.clear();
		if (arrQuizOptions != null)
			arrQuizOptions.clear();
	}

	private void setButtonState(PButton btnOption, int state) {
		switch (state) {
		case STATE_CORRECT:
			btnOption.setBackgroundResource(R.drawable.correctoption_active);
			btnOption.setTextColor(Color.parseColor("#00cc66"));
			break;

		case STATE_WRONG:
			btnOption.setBackgroundResource(R.drawable.wrongoption);
			btnOption.setTextColor(Color.parseColor("#ff3300"));
			break;

		case STATE_SKIP:
			btnOption.setBackgroundResource(R.drawable.skippedoption);
			btnOption.setTextColor(Color.parseColor("#00cc66"));
			break;

		// No break here; it falls into default, which only breaks, so the result is the same.
		case STATE_NORMAL:
			btnOption.setBackgroundResource(R.drawable.result_optionsnormal);
			btnOption.setTextColor(Color.parseColor("#ffffff"));

		default:
			break;
		}
	}

	private void initListener() {
		btnNext.setOnClickListener(NextClicked);
		btnPrevious.setOnClickListener(Previousclicked);
	}

	public void setScoreText(String text) {
		// tvScore is never looked up in init, so this depends on it being assigned elsewhere.
		tvScore.setText(text);
	}

	public void setTimerText(String text) {
		tvTimer.setText(text);
	}

	public void setQuestionCount(int questionCount, int totalQuestion) {
		// Writes to the timer view, so it replaces any timer text.
		tvTimer.setText(questionCount + "/" + totalQuestion);
	}

	public void setNextBtnEnabled(boolean enabled) {
		btnNext.setEnabled(enabled);
	}

	public void setPrevBtnEnabled(boolean enabled) {
		btnPrevious.setEnabled(enabled);
	}
}
