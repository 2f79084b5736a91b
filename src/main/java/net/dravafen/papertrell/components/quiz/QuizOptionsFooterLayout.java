/*
 * Builds the footer shown under a quiz question: a question counter, an elapsed-time label, Skip
 * and Enter buttons, and a row of numbered option buttons. The constructor records a shared start
 * time, inflates the views, wires the buttons, starts a one-second Timer, and then lays out the
 * first question through goToQuestion, which callers reuse for later questions. Option taps go to
 * the listener and then to onOptionClicked, which tracks single or multiple selection and turns
 * Enter on or off. Enter and Skip stamp a static end time, so each question's duration can be read
 * statically. Timer ticks run off the UI thread and reach the time label through a Handler.
 */
package net.dravafen.papertrell.components.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint("ViewConstructor")
public class QuizOptionsFooterLayout extends LinearLayout implements Runnable,
		OnTouchListener
{

	private LinearLayout llOptionsHolder, llfooterView, llOptionContent;
	private ImageView ivFooterBG;
	private PButton btnSkip;
	/**
	 * Static, and reassigned by every init, so setEnterButtonState always styles the button of the
	 * most recently built footer.
	 */
	public static PButton enterButton;
	private ArrayList<QuizOptionData> arrQuizOptions;
	private int noOfOptions;
	private Context mContext;
	private PTextView txtQuestionCount;
	private int optionWidth;
	private PTextView txtTimer;
	/**
	 * -1 means unset. The first footer built fills it in and later footers keep it, so the timer
	 * counts from the first one; nothing here resets it.
	 */
	public static long startTime = -1;
	private Timer myTimer;

	private QuizProperties quizProperties;

	private boolean allowMultiSelect;

	/**
	 * Ids given to Enter and Skip so onBtnClicked can tell them apart with getId.
	 */
	private final int BTN_ENTER = 0;
	private final int BTN_SKIP = 1;
	private String currQuestionType;

	/**
	 * Codes accepted by setEnterButtonState and setOptionButtonState; any other value leaves the
	 * button unchanged.
	 */
	private final int BUTTON_STATE_ACTIVE = 3;
	private final int BUTTON_STATE_INACTIVE = 4;
	private ArrayList<PButton> arrItmes = new ArrayList<PButton>();

	private static long currQStartTime;

	private static long currQEndTime;

	private int optionLeftMargin = 15;

	private static final int ACTIVTE_BTN_COLOR = Color
			.parseColor("#000000");
	private static final int IN_ACTIVTE_BTN_COLOR = Color
			.parseColor("#ffffff");

	interface QuizOptionsLayoutListener
	{
		public void onSkipClicked();

		public void onEnterClicked();

		public void onOptionSelected(int optionNum, boolean allowMultiSelect);

		public void onOptionClicked(int currentSelectedQ);

		public void onOptionDeselected(int optionPos);
	}

	private QuizOptionsLayoutListener optionsFooterListener;

	public QuizOptionsFooterLayout(Context context,
			ArrayList<QuizOptionData> arrQuizOptions,
			QuizOptionsLayoutListener optionsListener, boolean allowMultiSelect,
			String questionType)
	{
		super(context);
		this.mContext = context;
		this.optionsFooterListener = optionsListener;
		if (startTime == -1)
			startTime = System.currentTimeMillis();
		// init must come first: it creates the buttons and Timer used by initListener, and
		// llOptionContent used by goToQuestion.
		init();
		initListener();
		goToQuestion(arrQuizOptions, allowMultiSelect, questionType);
	}

	public void goToQuestion(ArrayList<QuizOptionData> arrQuizOptions,
			boolean allowMultiSelect, String questionType)
	{
		// Selections and buttons from the previous question are dropped, and Enter starts inactive
		// until an option is picked.
		this.mapSelectedViews.clear();
		llOptionContent.setVisibility(View.VISIBLE);
		llOptionContent.removeAllViews();
		this.arrQuizOptions = arrQuizOptions;
		this.allowMultiSelect = allowMultiSelect;
		this.currQuestionType = questionType;
		this.setEnterButtonState(BUTTON_STATE_INACTIVE);

		if (!questionType
				.equalsIgnoreCase(QuizConst.questionFillInBlanks))
		{
			// Fill-in-the-blanks questions get no option buttons and Enter is enabled at once;
			// other types get one button per non-question entry.
			noOfOptions = arrQuizOptions.size() - 1;
			createOptionViews();
		}
		else
		{
			this.setEnterButtonState(BUTTON_STATE_ACTIVE);
		}

		// Start stamp for getCurrentQTimeTaken; the matching end stamp is taken when Enter or Skip
		// is pressed.
		currQStartTime = System.currentTimeMillis();

	}

	public void hideOptions()
	{
		llOptionContent.setVisibility(View.INVISIBLE);
	}

	private void initListener()
	{
		enterButton.setId(BTN_ENTER);
		btnSkip.setId(BTN_SKIP);

		enterButton.setOnClickListener(onBtnClicked);
		btnSkip.setOnClickListener(onBtnClicked);

		// The first tick fires immediately, then one every 1000 ms on the Timer's own thread, so
		// run must not touch views directly.
		this.myTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				TimerMethod();
			}
		}, 0, 1000);
	}

	private View.OnClickListener onBtnClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (optionsFooterListener != null)
			{
				switch (v.getId())
				{
					case BTN_ENTER:
						// The end stamp is taken before the listener runs, so the measured time
						// stops at the press and not after the listener's work.
						currQEndTime = System.currentTimeMillis();
						optionsFooterListener.onEnterClicked();
						break;
					case BTN_SKIP:
						currQEndTime = System.currentTimeMillis();
						optionsFooterListener.onSkipClicked();
						break;
				}
			}
		}
	};

	private void TimerMethod()
	{
		this.run();
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and attached with addView at the end of init.
		llfooterView = (LinearLayout) inflater.inflate(
				R.layout.quizoptionsfooter, null);
		// The shared common properties must already be a QuizProperties; if they are null, the
		// showTimer check below throws.
		quizProperties = (QuizProperties) QuizConst.quizCommonProperties;

		this.myTimer = new Timer();
		this.ivFooterBG = ((ImageView) this.llfooterView
				.findViewById(R.id.ivFooter));
		this.txtQuestionCount = ((PTextView) this.llfooterView
				.findViewById(R.id.tvQuestionCount));
		this.llOptionsHolder = ((LinearLayout) this.llfooterView
				.findViewById(R.id.llOptionsHolder));
		enterButton = ((PButton) this.llfooterView.findViewById(R.id.btnEnter));
		this.txtTimer = ((PTextView) this.llfooterView
				.findViewById(R.id.tvTimer));

		this.btnSkip = ((PButton) this.llfooterView.findViewById(R.id.btnSkip));
		if (!quizProperties.showTimer)
			this.txtTimer.setVisibility(View.INVISIBLE);

		enterButton.setTypeFace(2);
		btnSkip.setTypeFace(2);

		llOptionContent = (LinearLayout) this.llfooterView
				.findViewById(R.id.frmOptionNo);

		// Phones get smaller text and padding on the counter, timer and both buttons.
		if (!PapyrusConst.IS_TABLET)
		{
			this.txtQuestionCount.setTextSize(15);
			this.txtTimer.setTextSize(15);
			this.txtQuestionCount.setPadding(5, 5, 5, 5);
			this.txtTimer.setPadding(5, 5, 5, 5);
			this.btnSkip.setTextSize(15);
			this.enterButton.setTextSize(15);
		}

		this.addView(this.llfooterView);
	}

	public void calculateOptionViewWidth()
	{
		if (arrQuizOptions != null && noOfOptions != 0)
		{
			DisplayUtils.setCurrentScreenDimension(this.mContext);
			// Minimum button width, derived by MathUtils from the display width together with 75
			// and 480.
			int defaultBtnWidth = MathUtils.getRatioOf(
					DisplayUtils.CURRENT_DISPLAY_WIDTH, 75, 480);// 480 is
																	// Screen
																	// width in
																	// Mobiles
			optionWidth = (DisplayUtils.CURRENT_DISPLAY_WIDTH
					- (noOfOptions * optionLeftMargin) - optionLeftMargin)
					/ noOfOptions;
			// When the equal share is narrower than the minimum, buttons keep the minimum width
			// and the row slides in from the left.
			if (optionWidth < defaultBtnWidth)
			{
				optionWidth = defaultBtnWidth;

				Animation anim = AnimationUtils.loadAnimation(mContext,
						android.R.anim.slide_in_left);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setFillAfter(true);
				llOptionContent.setAnimation(anim);
				llOptionContent.startAnimation(anim);

			}

			// Resizes every cached button, including any left over from a question that had more
			// options.
			for (int i = 0; i < arrItmes.size(); i++)
			{
				arrItmes.get(i).setWidth(optionWidth);
			}
		}
	}

	private void createOptionViews()
	{
		
		// The width is computed before the buttons are built so new buttons get it; on the first
		// call the cache may still be empty.
		calculateOptionViewWidth();
		QuizOptionData option;

		PButton btnOption;
		for (int i = 0; i < arrQuizOptions.size(); i++)
		{
			option = arrQuizOptions.get(i);
			if (!option.isQuestion)
			{
				// A cached button is reused when the cache holds more than i buttons; otherwise a
				// new one is created and appended.
				if (arrItmes.size() > i)
				{
					btnOption = arrItmes.get(i);
					Utils.Logd("quiz reusing button", "quiz reusing button");
				}
				else
				{
					btnOption = new PButton(this.mContext);
					arrItmes.add(btnOption);
					btnOption.setTypeFace(2);
					btnOption.setTextSize(24);
				}
				// Option at list index i gets id i - 1; onOptionClicked finds the button again by
				// this id inside llOptionContent.
				btnOption.setId(i - 1);
				btnOption.setText(option.propertylist.get(0).get("Number"));
				btnOption.setPadding(5, 5, 5, 5);

				btnOption.setWidth(optionWidth);

				setOptionButtonState(btnOption, BUTTON_STATE_INACTIVE);
				btnOption.setOnClickListener(onOptionsSelected);

				llOptionContent.addView(btnOption);
				// Layout params exist only after addView, so the margins (15 left, 10 top and
				// bottom) are set afterwards.
				LinearLayout.LayoutParams llOptionContentparams = (LinearLayout.LayoutParams) btnOption
						.getLayoutParams();

				llOptionContentparams
						.setMargins(optionLeftMargin, 10, 0, 10);
				btnOption.setLayoutParams(llOptionContentparams);

			}

		}
	}

	public void setQuestionCount(int currentPos, int totQuesCount)
	{
		this.txtQuestionCount.setText(currentPos + "/" + totQuesCount);
	}

	private void configUI()
	{
		if (this.quizProperties != null)
		{
		}

	}

	public void setEnterButtonState(int STATE)
	{
		switch (STATE)
		{
			case BUTTON_STATE_ACTIVE:
				enterButton.setBackgroundResource(R.drawable.enterbtn_active);
				enterButton.setTextColor(Color.parseColor("#ffffff"));
				break;
			case BUTTON_STATE_INACTIVE:
				enterButton.setBackgroundResource(R.drawable.enterbtn_normal);
				enterButton.setTextColor(Color.parseColor("#BD8794"));
				break;
		}
	}

	/**
	 * Holds the selected buttons by id in multi-select mode; prevOptionView tracks the one
	 * selected button in single-select mode.
	 */
	private HashMap<Integer, Button> mapSelectedViews = new HashMap<Integer, Button>();
	private Button prevOptionView = null;

	private View.OnClickListener onOptionsSelected = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The listener gets the raw id first, then local selection state and styling are
			// updated.
			if (optionsFooterListener != null)
				optionsFooterListener.onOptionClicked(v.getId());
			onOptionClicked(v.getId());

		}
	};

	/**
	 * Public so the listener can also drive selection. Multi-select toggles: deselecting the last
	 * chosen option turns Enter inactive. Single-select always selects, so tapping the same option
	 * again keeps it selected while the previous choice is cleared. The Boolean tag records
	 * selection for onTouch.
	 */
	public void onOptionClicked(int btnID)
	{
		Button optionBtn = ((Button) this.llOptionContent.findViewById(btnID));
		if (optionBtn != null)
		{
			int viewId = optionBtn.getId();
			if (allowMultiSelect)
			{
				if (mapSelectedViews.containsKey(viewId))
				{
					this.setOptionButtonState(optionBtn,
							BUTTON_STATE_INACTIVE);
					mapSelectedViews.remove(viewId);
					optionBtn.setTag(false);
					if (mapSelectedViews.size() <= 0)
						this.setEnterButtonState(BUTTON_STATE_INACTIVE);
					if (optionsFooterListener != null)
						optionsFooterListener.onOptionDeselected(viewId);
				}
				else
				{
					optionBtn.setTag(true);
					if (optionsFooterListener != null)
						optionsFooterListener.onOptionSelected(viewId,
								allowMultiSelect);
					mapSelectedViews.put(viewId, optionBtn);
					this.setEnterButtonState(BUTTON_STATE_ACTIVE);
					this.setOptionButtonState(optionBtn,
							BUTTON_STATE_ACTIVE);
				}
			}
			else

			{
				if (optionsFooterListener != null)
					optionsFooterListener.onOptionSelected(viewId,
							allowMultiSelect);
				optionBtn.setTag(true);
				if (prevOptionView != null && !(allowMultiSelect))
				{
					prevOptionView.setTag(false);
					this.setOptionButtonState(prevOptionView,
							BUTTON_STATE_INACTIVE);
				}
				this.setEnterButtonState(BUTTON_STATE_ACTIVE);
				this.setOptionButtonState(optionBtn,
						BUTTON_STATE_ACTIVE);
				prevOptionView = optionBtn;
			}
		}

	};

	private void setOptionButtonState(Button btn, int STATE)
	{
		switch (STATE)
		{
			case BUTTON_STATE_ACTIVE:
				btn.setBackgroundResource(R.drawable.optionbtn_active);
				btn.setTextColor(ACTIVTE_BTN_COLOR);
				break;
			case BUTTON_STATE_INACTIVE:
				btn.setBackgroundResource(R.drawable.optionbtnnormal_selector);
				btn.setTextColor(IN_ACTIVTE_BTN_COLOR);
				break;
		}
	}

	// Posts the elapsed quiz time as "HH:MM:SS" to the UI thread; hours stay 0
	@Override
	public void run()
	{
		Message msg = new Message();
		long millis = System.currentTimeMillis() - startTime;
		int hours = 0;
		// Minutes are not wrapped at 60: 3,725,000 ms gives 3725 s, 62 minutes and 5 seconds,
		// shown as "00:62:05".
		int seconds = (int) (millis / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		String textTochange = (hours >= 10 ? "" + hours : "0" + hours) + ":"
				+ (minutes >= 10 ? "" + minutes : "0" + minutes) + ":"
				+ (seconds >= 10 ? "" + seconds : "0" + seconds);
		msg.obj = textTochange;

		mHandler.sendMessage(msg);
	}

	/**
	 * A Handler made without a Looper binds to the thread that builds this layout, so
	 * handleMessage updates the label there.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String timeText = (String) msg.obj;
			if (QuizOptionsFooterLayout.this.txtTimer != null)
				QuizOptionsFooterLayout.this.txtTimer.setText(timeText);
		}
	};

	/**
	 * Returns the label's last posted text, so it can trail the real elapsed time by up to one
	 * tick.
	 */
	public String getTotalTime()
	{
		return txtTimer.getText().toString().trim();
	}

	public static int getTotTimeInSecs()
	{
		// Whole seconds since the shared startTime; the millisecond difference is cast to int
		// before dividing.
		return (int) (System.currentTimeMillis() - startTime) / 1000;
	}

	public static int getCurrentQTimeTaken()
	{
		// Meaningful only after Enter or Skip has been pressed for the current question, since it
		// uses the last end stamp.
		return (int) (currQEndTime - currQStartTime) / 1000;
	}

	/**
	 * Cancels and discards the Timer for good; nothing here schedules a new one, so the time label
	 * stops updating.
	 */
	public void onFinish()
	{
		if (myTimer != null)
		{
			myTimer.cancel();
			myTimer.purge();
			myTimer = null;

		}
	}

	public void onDestory()
	{
		arrItmes.clear();
		// This is the list the caller passed in, so clearing it also empties it for any other code
		// holding the same list.
		if (arrQuizOptions != null)
			arrQuizOptions.clear();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// On press, the button shows its touch look. On release or cancel, the Boolean tag
		// restores its selected or unselected style. Down, up and cancel return false so the click
		// still fires, and other actions return true.
		PButton btn = ((PButton) v);
		boolean retVal = false;
		Boolean isActive = ((Boolean) (btn.getTag()));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				btn.setBackgroundResource(R.drawable.btntouch_state);
				btn.setTextColor(Color.BLACK);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (isActive != null && isActive)
					this.setOptionButtonState(btn, BUTTON_STATE_ACTIVE);
				else
					this.setOptionButtonState(btn, BUTTON_STATE_INACTIVE);
				break;
			default:
				retVal = true;
		}

		return retVal;
	}
}
