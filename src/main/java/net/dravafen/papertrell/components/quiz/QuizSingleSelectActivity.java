package net.dravafen.papertrell.components.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizQuestions;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.mustache.Mustache;
import net.dravafen.papertrell.mustache.Template;
import net.dravafen.papertrell.utils.CustomWebChromeClient;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class QuizSingleSelectActivity extends Activity implements
		QuizOptionsFooterLayout.QuizOptionsLayoutListener,
		FillInBlanks.FillInBlanksListener {

	/**
	 * Values passed to the footer's setEnterButtonState to turn the Enter button on or off.
	 */
	private final int BUTTON_STATE_ACTIVE = 0;
	private final int BUTTON_STATE_INACTIVE = 1;
	private Context mContext = null;
	private LinearLayout llContent = null;
	private LinearLayout llFooterContent = null;
	private PTextView txtHeader = null;
	private String selectedTopicTitle = null;
	private ImageView ivHeaderBG = null;
	/**
	 * Number of questions that can be shown. onCreate sets it to the list size, and
	 * setMaxQuestions then caps it.
	 */
	private int questioncount = -1;
	/**
	 * Index of the next question to show. It is incremented as soon as a question is displayed, so
	 * while the user answers it is one past the shown question.
	 */
	private int position = 0;
	/**
	 * Index of the last selected option, or -1 when nothing is selected. onEnterClicked refuses to
	 * score a single-select question while it is -1.
	 */
	private int selectedOptionPostion = -1;
	private QuizOptionsFooterLayout quizoptionsFooterLayout = null;
	private Template template = null;
	private boolean allowMultiSelect = false;
	private int correctOptionPosition = 0;
	private static final String userAnswerOptionHtml = "<p><span style='color:#ff0000;font-weight:bold;background-color:#000000;'>Option : ";
	private static final String rightAnswerOptionHtml = "<p><span style='color:#00ff00;font-weight:bold;background-color:#000000;'>Option : ";
	private ImageView ivheaderShadow = null;
	private int displayWidth = 0;
	private int displayHeight = 0;

	private ImageView ivBG = null;
	private QuizProperties quizProperties = null;
	private WebView wvOptions = null;

	/**
	 * This method is called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance is closed at once and not rebuilt, so the quiz never restarts from
		// restored state.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.quizmain);
			DisplayUtils.setScreenConfiguration(this);
			mContext = this;
			init();
			setCurrentDimensions();
			initListener();
			configUI();
			setLayoutParams();
			// Overrides the "position" intent extra read in init(), so progress comes from the
			// shared QZ01 value.
			position = QZ01.currentQuestionPosition;

			questionIndex = position;
			questioncount = QuizConst.quizQuestions.size();
			setMaxQuestions();
			setCurrentQuestion();

		}
	}

	/**
	 * Shows the question at position and enables the buttons again. The position increment is
	 * skipped for any question type other than the two handled here, so such a question is shown
	 * again on the next call.
	 */
	private void setCurrentQuestion() {
		wvOptions.setVisibility(View.INVISIBLE);
		if (QuizConst.quizQuestions == null)
			return;
		disableButtonClick = false;
		currentQuestion = QuizConst.quizQuestions.get(position);
		if (currentQuestion != null
				&& currentQuestion.getType().equalsIgnoreCase(
						"QuestionType-SingleSelect")) {

			displayQuestion();

			// Advance past the question just shown and store it, so later code and a new instance
			// both see the next index.
			QZ01.currentQuestionPosition = ++position;
			questionIndex++;

		} else if (currentQuestion != null
				&& currentQuestion.getType().equalsIgnoreCase(
						"QuestionType-FillInTheBlanks")) {
			displayFillIblanks();
		}
	}

	private void setCurrentDimensions() {
		DisplayUtils.setCurrentScreenDimension(mContext);
		displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
		displayHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
	}

	/**
	 * Caps the count at the configured maximum. For example, maxQuestions 10 with 6 loaded
	 * questions leaves questioncount at 6.
	 */
	private void setMaxQuestions() {
		int maxNoQuestions = quizProperties.maxQuestions;
		if (maxNoQuestions > questioncount) {
			maxNoQuestions = questioncount;
		}
		questioncount = maxNoQuestions;
	}

	/**
	 * Creates the footer once and reuses it for later questions, because it keeps the running
	 * timer used for the total time.
	 */
	private void resetFooter(ArrayList<QuizOptionData> optionDataList) {
		if (quizoptionsFooterLayout == null) {
			quizoptionsFooterLayout = new QuizOptionsFooterLayout(mContext,
					optionDataList, this, allowMultiSelect,
					currentQuestion.getType());
			llFooterContent.addView(quizoptionsFooterLayout);
		} else {
			quizoptionsFooterLayout.goToQuestion(optionDataList,
					allowMultiSelect, currentQuestion.getType());
		}
	}

	private void displayFillIblanks() {
		quizFillInBlanks = new FillInBlanks(mContext, wvOptions,
				currentQuestion, this);
		resetFooter(null);
		// position has not been incremented yet, so position + 1 is the 1-based number of the
		// question shown, e.g. 1 for the first.
		quizoptionsFooterLayout.setQuestionCount((position + 1), questioncount);
		quizoptionsFooterLayout.hideOptions();
		QZ01.currentQuestionPosition = ++position;
		questionIndex++;
	}

	private void displayQuestion() {

		// Each question starts with no selection. The map is used as a set of selected option
		// positions, with key equal to value.
		selectedOptionsList = new HashMap<Integer, Integer>();
		ArrayList<QuizOptionData> optionDataList = new ArrayList<QuizOptionData>();
		// A placeholder entry flagged isQuestion is put first so the template and footer get the
		// question as item 0, ahead of the options.
		QuizOptionData option = new QuizOptionData();
		option.isQuestion = true;
		optionDataList.add(option);
		optionDataList.addAll(currentQuestion.getOptionsList());

		// Counts the options marked Correct "true" and stops at two. Two or more correct options
		// make the question multi-select.
		int trueCount = 0;
		for (int i = 0; i < optionDataList.size(); i++) {
			QuizOptionData optionData = optionDataList.get(i);
			if (!optionData.isQuestion) {
				if ("true".equalsIgnoreCase(optionData.propertylist.get(0).get("Correct"))) {
					trueCount++;
				}
				if (trueCount > 1)
					break;
			}
		}
		allowMultiSelect = trueCount > 1;
		loadQAndOptions(optionDataList);
		resetFooter(optionDataList);
		quizoptionsFooterLayout.setQuestionCount((position + 1), questioncount);
	}

	private void loadQAndOptions(ArrayList<QuizOptionData> arrQuizOptions) {
		try {
			// The template is compiled once and cached. If compiling fails, it stays null and is
			// tried again on the next question.
			if (template == null)
				template = Mustache.compiler().escapeHTML(false)
						.compile(QZ01.TEMPLATE1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setWebView();
		String dataToLoad = QuizUtils.GetSingleSelectData(mContext,
				arrQuizOptions, template, currentQuestion.getQtitle(),
				allowMultiSelect);
		// The base URL is the quiz content path, so relative resources in the generated HTML
		// resolve against the quiz files.
		wvOptions.loadDataWithBaseURL(
				FileUtils.getContentPath(mContext, QZ01.xmlUrl), dataToLoad,
				"text/html", "UTF-8", null);
	}

	private void init() {
		position = this.getIntent().getIntExtra("position", 0);
		selectedTopicTitle = this.getIntent().getStringExtra("TxtTitle");

		quizProperties = (QuizProperties) QuizConst.quizCommonProperties;

		if (quizProperties != null)
			Utils.Logd("quiz property : " + quizProperties.headerBackground,
					"logquiz");
		ivBG = (ImageView) findViewById(R.id.ivBG);
		ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
		txtHeader = (PTextView) findViewById(R.id.tvHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		llFooterContent = (LinearLayout) findViewById(R.id.llFooterContent);
		wvOptions = (WebView) findViewById(R.id.wvOptions);
		wvOptions.setWebChromeClient(new WebChromeClient() {
		});
		wvOptions
				.setWebViewClient(new CustomWebClient(mContext, true, null,
						webClientListener));
		setWebSettings(wvOptions);
		llContent = (LinearLayout) findViewById(R.id.llContent);
	}

	/**
	 * JavaScript must be on for onOptionClicked's javascript:setSelectOption call. A background
	 * colour of 0 is fully transparent, so ivBG shows through the page.
	 */
	private void setWebSettings(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setBackgroundColor(0);
		ws.setPluginState(PluginState.ON);

		wv.setVerticalScrollBarEnabled(false);
		wv.setDrawingCacheEnabled(false);
	}

	/**
	 * Builds a fresh WebView for each question. The footer is removed and added again after it so
	 * it stays below the page, and weight 1 lets the page fill the space that is left.
	 */
	private void setWebView() {

		llContent.removeView(wvOptions);
		llContent.removeView(llFooterContent);
		System.gc();
		wvOptions = new WebView(mContext);
		llContent.addView(wvOptions);
		llContent.addView(llFooterContent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wvOptions
				.getLayoutParams();
		params.weight = 1;

		wvOptions.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
		// Stays hidden until onCustomPageFinished fades it in, so a half-loaded page is never
		// shown.
		wvOptions.setVisibility(View.INVISIBLE);
		wvOptions.setWebViewClient(new CustomWebClient(mContext, true, null,
				webClientListener));
		setWebSettings(wvOptions);

	}

	private void initListener() {
	}

	private void setLayoutParams() {
		FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights
						.getTopBarHeight());
		ivHeaderBG.setLayoutParams(mParam);
	}

	@SuppressWarnings("deprecation")
	private void configUI() {

		if (quizProperties != null) {
			Bundle budnle = new Bundle();
			budnle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH + 50);
			GlideUtils glideUtils = new GlideUtils();
			glideUtils.setBackgroundImage(mContext, quizProperties.bgImage,
					ivBG, null);
			glideUtils.setHeaderImage(mContext, quizProperties.headerBackground, ivHeaderBG,
					null);
			if (quizProperties.showHeaderText) {
				txtHeader.setText(quizProperties.headerText);
			}
		}
		txtHeader
				.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
		txtHeader.setTextColor(quizProperties.headerTextColor);

	}

	private void resetOnConfigChanged() {
		if (quizoptionsFooterLayout != null)
			quizoptionsFooterLayout.calculateOptionViewWidth();
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void stopFooterTimer() {
		if (quizoptionsFooterLayout != null)
			quizoptionsFooterLayout.onFinish();
	}

	/**
	 * The timer is stopped before the total time is read, so the stored time and the time passed
	 * to the results screen are the same.
	 */
	private void startResultActivity() {
		stopFooterTimer();
		QuizUtils.addQuizTotalTime(quizoptionsFooterLayout.getTotalTime());
		Intent intent = new Intent(mContext, QuizResultMain.class);
		intent.putExtra("TotalTaken", quizoptionsFooterLayout.getTotalTime());
		intent.putExtra("TxtTitle", selectedTopicTitle);
		startActivity(intent);
		finish();
	}

	/**
	 * Scores the answered question in one of three ways: fractional for multi-select when allowed,
	 * all-or-nothing for multi-select, or by one correct option. A non-null isRightAnswer replaces
	 * the computed result in the last two ways.
	 */
	private void addSelectedOptions(QuizQuestions oldQuestion,
			Boolean isRightAnswer) {
		int position = this.position;

		float multiSelectScore = 0;
		boolean isCorrect = false;
		String rightAnswer = "";
		String userEnteredAnswers = getUserEnteredAnswer(oldQuestion
				.getOptionsList());

		Utils.Logd("userEnteredAnswers ", "userEnteredAnswers "
				+ userEnteredAnswers);

		// In fractional mode isCorrect stays false, and the score alone carries the result.
		if (allowMultiSelect && quizProperties.allowFractionalScore) {
			multiSelectScore = getFractionalScore(oldQuestion.getOptionsList());
			rightAnswer = getRightAnswers(oldQuestion);
		} else if (allowMultiSelect) {
			if (isRightAnswer == null)
				isCorrect = isAnswerCorrectInMultiSelect(oldQuestion
						.getCorrectAnswerPositionList());
			else
				isCorrect = isRightAnswer;

			rightAnswer = getRightAnswers(oldQuestion);
			multiSelectScore = isCorrect ? 1 : 0;
		} else {

			correctOptionPosition = oldQuestion.getCorrectAnswerPosition();

			if (isRightAnswer == null)
				isCorrect = isAnswerCorrectInSingleSelect(oldQuestion);
			else
				isCorrect = isRightAnswer;
			multiSelectScore = isCorrect ? 1 : 0;
			String option = "";
			try {
				option = oldQuestion.getOptionsList().get(correctOptionPosition).propertylist
						.get(0).get("Number");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Builds the highlighted correct-answer block. If the option lookup fails, the Number
			// part is left empty.
			rightAnswer += rightAnswerOptionHtml + option + "</span><br/>"
					+ getCorrectAnswer(oldQuestion, correctOptionPosition)
					+ "</p>";
		}

		String question = oldQuestion.getQtitle();

		// this.position already points past the answered question, so for the first question this
		// records 1.
		UserSelectedData selectedData = new UserSelectedData(isCorrect,
				this.position, question, rightAnswer,
				"QuestionType-SingleSelect", oldQuestion.getOptionsList(),
				userEnteredAnswers, multiSelectScore, selectedOptionsList);
		QuizUtils.addUserSelectedData(selectedData, selectedOptionsList,
				oldQuestion.getQnumber(), null, oldQuestion.getQIndex());

	}

	/**
	 * Builds one highlighted HTML block per option in the correct-answer list.
	 */
	private String getRightAnswers(QuizQuestions oldQuestion) {
		String rightAnswer = "";
		ArrayList<Integer> answerCorrectPositionList = oldQuestion
				.getCorrectAnswerPositionList();
		for (int i = 0; i < answerCorrectPositionList.size(); i++) {
			String option = oldQuestion.getOptionsList().get(answerCorrectPositionList.get(i)).propertylist
					.get(0).get("Number");
			rightAnswer += rightAnswerOptionHtml + option + "</span><br/>"
					+ getCorrectAnswer(oldQuestion, answerCorrectPositionList.get(i)) + "</p>";

		}
		return rightAnswer;
	}

	/**
	 * In multi-select the blocks follow the map's iteration order, not the order of tapping. In
	 * single-select the method needs selectedOptionPostion to be a valid index.
	 */
	private String getUserEnteredAnswer(ArrayList<QuizOptionData> optionData) {
		String enteredAnswer = "";

		if (allowMultiSelect) {
			for (Map.Entry<Integer, Integer> quizOptionData : selectedOptionsList
					.entrySet()) {
				String option;
				option = optionData.get(quizOptionData.getKey()).propertylist
						.get(0).get("Number");
				option = userAnswerOptionHtml + option + "</span><br/>";
				enteredAnswer += option
						+ optionData.get(quizOptionData.getKey()).propertylist
								.get(0).get("OptionTitle") + "</p>";
			}
		} else {
			enteredAnswer = userAnswerOptionHtml
					+ optionData.get(selectedOptionPostion).propertylist.get(0)
							.get("Number")
					+ "</span><br/>"
					+ optionData.get(selectedOptionPostion).propertylist.get(0)
							.get("OptionTitle") + "</p>";

		}

		return enteredAnswer;
	}

	/**
	 * Counts the options where the user's choice agrees with correctness, then divides by the list
	 * size, which includes any isQuestion entries. Example: options A and B correct, C and D
	 * wrong, user picks A and C: A and D agree, so the score is 2/4 = 0.5.
	 */
	private float getFractionalScore(ArrayList<QuizOptionData> optionData) {
		Boolean[] arrUserAnswer = new Boolean[optionData.size()];

		int trueCount = 0;

		for (int i = 0; i < optionData.size(); i++) {
			QuizOptionData quizOptionData = optionData.get(i);
			if (!quizOptionData.isQuestion) {
				ArrayList<HashMap<String, String>> propertylist = quizOptionData.propertylist;
				boolean isCorrectOption = TextUtils
						.parseStringToBoolean(propertylist.get(0).get("Correct"));
				if (selectedOptionsList.containsKey(i)) {
					if (isCorrectOption) {
						trueCount++;
						arrUserAnswer[i] = true;
					} else
						arrUserAnswer[i] = false;
				} else {
					if (isCorrectOption)
						arrUserAnswer[i] = false;
					else {
						trueCount++;
						arrUserAnswer[i] = true;
					}
				}
			}

		}

		float score;
		score = (float) trueCount / arrUserAnswer.length;
		Utils.Logd("trueCount " + trueCount + " score " + score, "trueCount");
		return score;

	}

	/**
	 * True only for an exact match: the same number of selections as correct options, and every
	 * correct position selected. Example: correct {1,3} with selected {1,2} fails at 3.
	 */
	private boolean isAnswerCorrectInMultiSelect(
			ArrayList<Integer> answerCorrectPositionList) {
		boolean isCorrect = false;

		if (answerCorrectPositionList.size() == selectedOptionsList.size()) {
			for (int i = 0; i < answerCorrectPositionList.size(); i++) {
				if (!selectedOptionsList.containsKey(answerCorrectPositionList
						.get(i)))
					return isCorrect;
			}
			isCorrect = true;
		}
		return isCorrect;

	}

	private boolean isAnswerCorrectInSingleSelect(QuizQuestions question) {
		int correctOptionPosition = question.getCorrectAnswerPosition();
		boolean isCorrect;
		// A negative correct position means no option is marked correct, so any answer is wrong.
		if (correctOptionPosition < 0) {
			isCorrect = false;
		} else {
			String correctAnswer = question.getOptionsList()
					.get(correctOptionPosition).propertylist.get(0)
					.get("Number");
			String selectedAnswer = question.getOptionsList()
					.get(selectedOptionPostion).propertylist.get(0)
					.get("Number");
			// Correctness is decided by comparing the options' Number values, ignoring case, not
			// their indices.
			isCorrect = correctAnswer.equalsIgnoreCase(selectedAnswer);
		}
		return isCorrect;
	}

	/**
	 * Returns an empty string when the lookup fails, for example on an out-of-range position.
	 */
	private String getCorrectAnswer(QuizQuestions question, int position) {
		String answer = "";
		try {
			answer = question.getOptionsList().get(position).propertylist
					.get(0).get("OptionTitle");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return answer;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (quizoptionsFooterLayout != null) {
			quizoptionsFooterLayout.onDestory();
		}
		stopFooterTimer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes matter only when rotation is allowed. The header text is then fitted to
		// the new width minus 150.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {

			setCurrentDimensions();
			resetOnConfigChanged();
			if (quizProperties.showHeaderText)
				TextUtils.setTVValue(txtHeader, quizProperties.headerText,
						DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
		}
	}

	@Override
	public void onOptionDeselected(int position) {

		Utils.Logd("onoptions deselected " + position, "logquiz");
		if (selectedOptionsList.containsKey(position)) {
			selectedOptionsList.remove(position);
		}
		// When no selections are left, the Enter button is disabled so an empty answer cannot be
		// submitted.
		if (selectedOptionsList.size() == 0) {
			selectedOptionPostion = -1;
			quizoptionsFooterLayout.setEnterButtonState(BUTTON_STATE_INACTIVE);
		}

	}

	@Override
	public void onOptionSelected(int position, boolean allowMultiSelect) {

		selectedOptionPostion = position;
		quizoptionsFooterLayout.setEnterButtonState(BUTTON_STATE_ACTIVE);
		if (allowMultiSelect) {
			selectedOptionsList.put(position, position);
		} else {
			// Single-select keeps one entry: the earlier choice is cleared before the new one is
			// stored.
			selectedOptionsList.clear();
			selectedOptionsList.put(position, position);
		}
		Utils.Logd("selectedOptionPostion " + selectedOptionPostion
				+ " allowMultiSelect " + allowMultiSelect, "logquiz");

	}

	@Override
	public void onOptionClicked(int position) {
		// Passes the footer's choice into the page script so the page shows the same selection.
		wvOptions.loadUrl("javascript:setSelectOption(" + position + ");");
	}

	@Override
	public void onBackPressed() {
		// The timer stops even when the press only closes a playing video and the activity stays
		// open.
		stopFooterTimer();
		if (!CustomWebChromeClient.hideVideoOnVisible()) {
			Utils.Logd("hiding pressed", "hiding back pressed");
			super.onBackPressed();
		}
	}

	private CustomWebClient.WebClientListener webClientListener = new CustomWebClient.WebClientListener() {

		@Override
		public String getInternalLink() {

			return null;
		}

		@Override
		public void onCustomPageFinished(WebView view, String url) {
			// Fades the page in over 200 ms once loading ends.
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(200);
			view.startAnimation(anim);
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onCustomOverrideUrl(WebView view, String url) {

			// papertrell://onClick/quiz links forward the tapped option to the footer
			URI mUri = URI.create(url);
			String scheme = mUri.getScheme();
			String host = mUri.getHost();
			System.gc();

			if (scheme.equalsIgnoreCase("papertrell") && host != null) {

				if (host.equalsIgnoreCase("onClick")) {

					// A path such as "/quiz" splits into "" and "quiz", so the segment to check is
					// at index 1.
					String[] arrUrlsData = mUri.getPath().split("/");
					if (arrUrlsData != null && arrUrlsData.length >= 2) {

						if (arrUrlsData[1].equalsIgnoreCase("quiz")
								&& quizoptionsFooterLayout != null) {

							Map<String, String> map = MapUtils.convertToMap(mUri);

							if (map.containsKey("optionPosition")) {
								quizoptionsFooterLayout.onOptionClicked(Integer
										.parseInt(map.get("optionPosition")));
							}

						}
					}
					return true;
				}

			}

			return false;
		}

		@Override
		public String getContextName() {
			return null;
		}

		@Override
		public WebView getWebView() {
			// Returns the current field, which setWebView replaces for each question.
			return wvOptions;
		}

	};

	private int questionIndex = 0;
	private FillInBlanks quizFillInBlanks = null;
	private Map<Integer, Integer> selectedOptionsList = new HashMap<Integer, Integer>();

	private QuizQuestions currentQuestion = null;
	/**
	 * Starts true so no button works before the first question is shown. Enter and Skip set it
	 * again to block repeated taps until setCurrentQuestion clears it.
	 */
	private boolean disableButtonClick = true;

	/**
	 * A skipped choice question is recorded as wrong, with score 0, an empty answer and no
	 * selections. Fill-in questions are passed to FillInBlanks with isskipped true instead.
	 */
	@Override
	public void onSkipClicked() {
		
		if (disableButtonClick )
			return;

		if (position < questioncount || questionIndex >= questioncount) {
			if (!addIfFillInBlanks(true)) {
				
				disableButtonClick = true;
				String question = currentQuestion.getQtitle();
				selectedOptionsList.clear();
				UserSelectedData selectedData = new UserSelectedData(false, position,
						question, getRightAnswers(currentQuestion),
						"QuestionType-SingleSelect", currentQuestion.getOptionsList(),
						"", 0, selectedOptionsList);
				QuizUtils.addUserSelectedData(selectedData, selectedOptionsList, currentQuestion.getQnumber(), null,
						currentQuestion.getQIndex());
				// questionIndex already counts the shown question, so reaching questioncount means
				// it was the last one.
				if (questionIndex >= questioncount){
					startResultActivity();
				}
				else {
					setCurrentQuestion();
					selectedOptionPostion = -1;
				}
			}
		}
	}
	private boolean expanded = true;

	@Override
	public void onEnterClicked() {

		if (disableButtonClick)
			return;
		// Fill-in questions need no option selection, so only choice questions are stopped here.
		if (selectedOptionPostion == -1 && !currentQuestion.getType().equalsIgnoreCase("QuestionType-FillInTheBlanks")) {
			showToast("Select an option to continue");
		} else if (position < questioncount) {
			disableButtonClick = true;
			CustomWebClient.releaseAudio();
			expanded =true;
			if (!addIfFillInBlanks(false)) {
				addSelectedOptions(currentQuestion, null);

				currentQuestion = QuizConst.quizQuestions.get(position);

				quizoptionsFooterLayout
						.setEnterButtonState(BUTTON_STATE_INACTIVE);
				setCurrentQuestion();
				selectedOptionPostion = -1;
			}
		} else if (questionIndex >= questioncount) {
			disableButtonClick = true;
			CustomWebClient.releaseAudio();
			if (!addIfFillInBlanks(false)) {
				addSelectedOptions(currentQuestion, null);
				startResultActivity();
			}

		}
	}

	/**
	 * Hands fill-in questions to FillInBlanks for scoring and reports true so the caller skips the
	 * choice scoring. Moving on then happens in onFillInScoreCalculated.
	 */
	private boolean addIfFillInBlanks(boolean isskipped) {
		boolean handled = false;
		if (currentQuestion.getType().equalsIgnoreCase(
				"QuestionType-FillInTheBlanks")) {
			quizFillInBlanks.getResults(isskipped);
			handled = true;
		}
		return handled;
	}

	/**
	 * Moves on after a fill-in question is scored, using the same checks on position and
	 * questionIndex as onEnterClicked.
	 */
	@Override
	public void onFillInScoreCalculated() {
		if (position < questioncount) {
			setCurrentQuestion();
			selectedOptionPostion = -1;
		} else if (questionIndex >= questioncount) {
			startResultActivity();
		}

	}

}
