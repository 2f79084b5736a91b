/*
 * Shows a fill-in-the-blanks question in a WebView and grades the text the user typed into its
 * input fields. The question HTML is loaded with a script prepended, and a JavaScript bridge
 * object is registered on the WebView. getResults runs that script, which collects every input's
 * id and value into one string and passes it back through JSInterface.getTextvalue. The callback
 * moves to the UI thread, and validateAnswer then parses the pairs and grades them against the
 * option answers. It records the result through QuizUtils and finally notifies the listener, with
 * the score, the per-blank JSON and the field map kept in fields between these steps.
 */
package net.dravafen.papertrell.components.quiz;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizQuestions;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillInBlanks {

	// user input arrives as id`*value:` pairs, one per input field
	public static final String SPLIT_CHARS = ":`";
	/**
	 * Separates a field id from its value inside one pair, so "city`*Paris:`" means field "city"
	 * holds "Paris".
	 */
	public static final String NAME_VALUE_SPLIT_CHARS = "`*";
	private Context mContext;
	private WebView wvQuestion;
	private FillInBlanksListener fillInListener = null;
	private HashMap<String, String> mapTextFieldValues = null;
	private int position;
	private QuizQuestions currentQuestion;
	private String rightAnswer = "";
	private QuizProperties quizProperties;
	private float currentScore;
	private JSONObject jsIds;
	private JSInterface jsInterface;

	/**
	 * With isSkipped true every value is sent empty, but each field id is still listed, so the
	 * answer string always has one pair per input.
	 */
	private static final String jsScript = "<script type='text/javascript'>" + "function getUserEnteredValue(isSkipped) {"
			+ "var jsonData = {'firstName': 'name'};"
			+ "var inputFields =document.getElementsByTagName('input');" + "var userEnteredValue ='';"
			+ "for (var i =0; i <inputFields.length; i++) {"

			+ "userEnteredValue += inputFields[i].id +'`*' + (isSkipped?'':inputFields[i].value) +':`';"
			+ "}" + "JSInterface.getTextvalue(userEnteredValue)" + "}"
			+ "</script>";

	public FillInBlanks(Context context, WebView wvQuestion, QuizQuestions currentQuestion,
			FillInBlanksListener fillInListener) {

		this.wvQuestion = wvQuestion;
		mContext = context;
		this.fillInListener = fillInListener;

		quizProperties = (QuizProperties) QuizConst.quizCommonProperties;

		jsInterface = new JSInterface();
		// The bridge is registered before the page loads so that the injected script's JSInterface
		// call can resolve.
		wvQuestion.addJavascriptInterface(jsInterface, "JSInterface");
		loadQuestion(currentQuestion);

	}

	public void loadQuestion(QuizQuestions currentQuestion) {
		this.currentQuestion = currentQuestion;
		// The position is read from QZ01's static field when the question loads, not when it is
		// graded.
		position = QZ01.currentQuestionPosition;
		// The content path serves as the base URL so that relative resources in the question HTML
		// resolve.
		wvQuestion.loadDataWithBaseURL(FileUtils.getContentPath(mContext, QZ01.xmlUrl), jsScript + currentQuestion.getQtitle(),
				"text/html", null, null);
	}

	private void callJavascriptOnEnterclicked(boolean isskipped) {
		// No value is returned here; the collected answer arrives later through
		// JSInterface.getTextvalue.
		wvQuestion.loadUrl("javascript:getUserEnteredValue(" + isskipped + ");");
	}

	private void validateAnswer(String userAnswer) {

		mapTextFieldValues = new HashMap<String, String>();
		try {
			// split treats ":`" as a regex with no special characters and drops trailing empty
			// strings, so "a`*x:`b`*y:`" yields two pairs.
			String[] arrValues = userAnswer.split(SPLIT_CHARS);

			boolean isCorrect;
			// If the field count differs from the option count, the answer is marked wrong without
			// grading; the typed values are still stored.
			if (currentQuestion.getOptionsList().size() != arrValues.length) {
				setTextFieldValues(arrValues);
				isCorrect = false;
			}
			else {
				isCorrect = checkCurrentAnswer(arrValues);
			}
			addSelectedOptions(isCorrect, userAnswer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setTextFieldValues(String[] arrValues) {
		for (int i = 0; i < arrValues.length; i++) {

			String currValue = arrValues[i];
			// A piece without "`*" makes indexOf return -1, so substring throws and the catch in
			// validateAnswer takes over.
			final String txtFieldName = currValue.substring(0, currValue.indexOf(NAME_VALUE_SPLIT_CHARS)).trim();
			final String txtFieldValue = currValue.substring(
					currValue.indexOf(NAME_VALUE_SPLIT_CHARS) + NAME_VALUE_SPLIT_CHARS.length()).trim();

			mapTextFieldValues.put(txtFieldName, txtFieldValue);
		}
	}

	private void addSelectedOptions(boolean isCorrect, String userAnswer) {
		String question = currentQuestion.getQtitle();
		
		// jsIds stays null when checkCurrentAnswer has never run, and in that case "{}" is
		// recorded.
		if(jsIds==null){
			jsIds = new JSONObject();			
		}
		UserSelectedData selectedData = new UserSelectedData(isCorrect, position, question,
				jsIds.toString(), "QuestionType-FillInTheBlanks",
				currentQuestion.getOptionsList(), userAnswer, currentScore, null);

		QuizUtils.addUserSelectedData(selectedData, null, currentQuestion.getQnumber(), mapTextFieldValues, currentQuestion.getQIndex());
		fillInListener.onFillInScoreCalculated();

	}

	/**
	 * For each field, finds the options whose answerId matches the field id ignoring case, and
	 * tests the typed value against each alternative in that option's answer. Each match adds {id,
	 * userAnswer, rightAnswer, correct} to jsIds under "ids" and sets currentScore.
	 */
	private boolean checkCurrentAnswer(String[] arrValues) {
		jsIds = new JSONObject();
		JSONArray jsArr = new JSONArray();
		Boolean[] arrUserAnswer = new Boolean[arrValues.length];
		boolean isAnswerCorrect = true;
		int trueCount = 0;
		currentScore = 0;
		for (int i = 0; i < arrValues.length; i++) {
			String currValue = arrValues[i];
			final String txtFieldName = currValue.substring(0, currValue.indexOf(NAME_VALUE_SPLIT_CHARS)).trim();
			final String txtFieldValue = currValue.substring(
					currValue.indexOf(NAME_VALUE_SPLIT_CHARS) + NAME_VALUE_SPLIT_CHARS.length()).trim();
			Utils.Logd("txtFieldName !" + txtFieldName + "! txtFieldValue  !" + txtFieldValue + "!", "logquizv");
			mapTextFieldValues.put(txtFieldName, txtFieldValue);

			for (int j = 0; j < currentQuestion.getOptionsList().size(); j++) {
				HashMap<String, String> nameValuePair = currentQuestion.getOptionsList().get(j).propertylist.get(0);
				if (isValueEqual(nameValuePair.get("answerId"),
						txtFieldName)) {
					// The pipe is escaped because split takes a regex; an answer "Paris|Lutetia"
					// accepts either word, so "paris" counts as correct.
					String[] answersArr = nameValuePair.get("answer").split("\\|");
					boolean containValue = false;

					JSONObject jsInnerObj = new JSONObject();
					try { 
							jsInnerObj.put("id", txtFieldName);
							jsInnerObj.put("userAnswer", txtFieldValue.trim());
							jsInnerObj.put("rightAnswer",nameValuePair.get("answer"));
						
					}
					catch (JSONException e) {
					}
					
					for (int k = 0; k < answersArr.length; k++) {
						if (isValueEqual(answersArr[k].trim(), txtFieldValue.trim())) {
							containValue = true;
							break;
						}
					}
					
					try {
						jsInnerObj.put("correct", containValue);
						jsArr.put(jsInnerObj);
						
					}
					catch (JSONException e) {
					}					
					
					// A field that matches no option leaves its slot null and changes neither
					// trueCount nor isAnswerCorrect.
					if (!containValue) {
						arrUserAnswer[i] = false;
						isAnswerCorrect = false;
					}
					else {
						trueCount++;
						arrUserAnswer[i] = true;
					}

				}
			}			
		}
		
		try {
			jsIds.put("ids", jsArr);
		}
		catch (Exception e) {
		
		}

		// With fractional scoring, 2 correct blanks out of 3 fields give 0.6667; otherwise the
		// score is 1 only when every field is correct.
		if (quizProperties.allowFractionalScore) {
			currentScore = ((float) trueCount / (float) arrUserAnswer.length);
			Utils.Logd("score", "score" + currentScore);
		}
		else {
			currentScore = trueCount == arrUserAnswer.length ? 1 : 0;
		}
		return isAnswerCorrect;
	}

	private boolean isValueEqual(String arg1, String arg2) {
		return arg1.equalsIgnoreCase(arg2);
	}

	/**
	 * Appends every option's answerId and answer to rightAnswer in the same id`*answer:` format,
	 * then asks the page for the typed values.
	 */
	public void getResults(boolean isskipped) {
		ArrayList<QuizOptionData> optionData = currentQuestion.getOptionsList();

		for (int i = 0; i < optionData.size(); i++) {
			rightAnswer += optionData.get(i).propertylist.get(0).get("answerId") + NAME_VALUE_SPLIT_CHARS
					+ optionData.get(i).propertylist.get(0).get("answer") + SPLIT_CHARS;
		}
		callJavascriptOnEnterclicked(isskipped);
	}

	interface FillInBlanksListener {

		public void onFillInScoreCalculated();

	}

	public class JSInterface {

		@JavascriptInterface
		public void getTextvalue(final String userEnteredValue) {
			Utils.Logd("comes here " + userEnteredValue, "quiz type");
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					validateAnswer(userEnteredValue);
				}
			});
		}
	}
}
