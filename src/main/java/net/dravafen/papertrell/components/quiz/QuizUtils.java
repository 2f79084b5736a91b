/*
 * Renders a quiz question's options through a mustache template, and records the user's answers
 * into a JSON copy of the quiz result. setCurrQuizJsonObj must run first: it parses the result
 * document into QZ01.jsonCurrentQuizData and keeps the static jsonQuestionArray pointing at its
 * Quiz.Question array. addUserSelectedData then edits that shared array in place. Its private
 * helpers append "Selected" or "userAnswer" properties to each option of one question. Every
 * failure is printed or ignored, and none reaches the caller.
 */
package net.dravafen.papertrell.components.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.mustache.Template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizUtils {

	/**
	 * Builds the template model from the question, fixed asset paths, a type string and one entry
	 * per option, and returns the rendered text. It returns null if rendering or model building
	 * throws.
	 */
	public static String GetSingleSelectData(Context mContext,
			ArrayList<QuizOptionData> arrQuizOptions, Template template,
			String question , boolean allowMultiSelect) {
		String data = null;
		Map<String, Object> mapKeyValue = new HashMap<String, Object>();

		try {

			mapKeyValue.put("Question", question);
			mapKeyValue.put("JquerySrc",
					"file:///android_asset/quiz/jquery.min.js");
			mapKeyValue
					.put("DefaultQuizJSSrc",
							"file:///android_asset/quiz/DefaultQuizTemplate.js");
			mapKeyValue.put("QuestionType", allowMultiSelect?"MultiSelect":"SingleSelect");

			List<Object> optionsList = new ArrayList<Object>();

			mapKeyValue.put("Options", optionsList);

			// Starts at 1, so element 0 of arrQuizOptions is never rendered. OptionPosition is
			// zero-based among the rendered options: with 4 entries, elements 1..3 get positions
			// 0, 1 and 2.
			for (int i = 1; i < arrQuizOptions.size(); i++) {
				// Only the first property map of each option is read.
				HashMap<String, String> propertyList = arrQuizOptions.get(i).propertylist
						.get(0);
				Map<String, Object> optionsMap = new HashMap<String, Object>();
				optionsList.add(optionsMap);
				optionsMap.put("OptionNo", propertyList.get("Number"));
				optionsMap.put("OptionPosition", (i - 1));
				optionsMap.put("OptionText", propertyList.get("OptionTitle"));
			}

			data = template.execute(mapKeyValue);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;

	}

	/**
	 * Shared by every call. It stays null until setCurrQuizJsonObj succeeds, and
	 * addUserSelectedData then fails inside its catch.
	 */
	private static JSONArray jsonQuestionArray = null;

	public static void addUserSelectedData(UserSelectedData selectedData,
			Map<Integer, Integer> userSelectedData, int currQNo,
			HashMap<String, String> mapTextFieldValues, int qIndex) {

		selectedData.setQIndex(qIndex);
		// Runs before any JSON work, so the answer is listed even when the JSON update below
		// fails.
		QZ01.userSelectedList.add(selectedData);
		try {
			// currQNo is one-based: question 3 reads index 2. An index out of range throws
			// JSONException, which the catch below swallows.
			JSONObject currQJsonObj = jsonQuestionArray
					.getJSONObject(currQNo - 1);
			currQJsonObj.put("timeTaken",
					QuizOptionsFooterLayout.getCurrentQTimeTaken());

			// Types other than these two only get timeTaken. A null questionType throws after
			// timeTaken is already written.
			if (selectedData.questionType
					.equalsIgnoreCase("QuestionType-FillInTheBlanks")) {
				addFillInBlanksData(currQJsonObj, selectedData,
						mapTextFieldValues);
			}
			else if( selectedData.questionType.equalsIgnoreCase( "QuestionType-SingleSelect")) {
				//SingleSelectQuestion
				addSingleSelectData(currQJsonObj, selectedData,
						userSelectedData);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a "Selected" property to every option of the question. It is true when
	 * userSelectedData has the option's zero-based index as a key, so keys {0, 2} mark the first
	 * and third options. A null map marks every option false.
	 */
	private static void addSingleSelectData(JSONObject currQJsonObj,
			UserSelectedData selectedData,
			Map<Integer, Integer> userSelectedData) {

		ArrayList<QuizOptionData> quizOptionDataList = selectedData.quizOptionData;
		int quizOptListSize = quizOptionDataList.size();
		try {
			JSONArray arrOptionsJson = currQJsonObj.getJSONObject("options")
					.getJSONArray("option");
			for (int i=0; i < arrOptionsJson.length() ; i++) {
				JSONObject currOption = arrOptionsJson.getJSONObject(i);
				JSONObject jsonPropertyItem = new JSONObject();
				jsonPropertyItem.put("name", "Selected");
				jsonPropertyItem.put("value", userSelectedData == null?false:userSelectedData.containsKey(i));
				JSONArray arrPropertyJson = currOption.getJSONObject(
						"properties").getJSONArray("property");
				arrPropertyJson.put(jsonPropertyItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each option, finds its "answerId" property by a case-insensitive name match. It looks
	 * that id up in mapTextFieldValues and appends the result as a "userAnswer" property.
	 */
	private static void addFillInBlanksData(JSONObject currQJsonObj,
			UserSelectedData selectedData, HashMap<String, String> mapTextFieldValues) {

		ArrayList<QuizOptionData> quizOptionData = selectedData.quizOptionData;

		try {
			JSONArray jsonArrOptions = currQJsonObj.getJSONObject("options")
					.getJSONArray("option");

			//iterate options and push property "userAnswer" and it's value
			int size = jsonArrOptions.length();
			for (int i = 0; i < size; i++) {

				JSONObject objCurrOption = jsonArrOptions.getJSONObject(i);
				JSONObject objCurrProps = (JSONObject)objCurrOption.get("properties");
				JSONArray jsonArrProperty = objCurrProps.getJSONArray("property");
				// Stays at this default when an option has no answerId property, and the lookup
				// below then uses it as the key.
				String textFieldID = "";
				for( int j=0; j<jsonArrProperty.length(); j++) {
					JSONObject objCurrPropertyItem = jsonArrProperty.getJSONObject(j);
					if( objCurrPropertyItem.getString("name").equalsIgnoreCase( "answerId")) {
						textFieldID = objCurrPropertyItem.getString("value");
						break;
					}
				}

				JSONObject jsonUserAnswer = new JSONObject();
				jsonUserAnswer.put("name", "userAnswer");
				// When the map has no value for the id, put with null leaves the item with only
				// its name.
				jsonUserAnswer.put("value", mapTextFieldValues.get(textFieldID));
				jsonArrProperty.put( jsonUserAnswer);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one option object per QuizOptionData. It turns each entry of the option's first
	 * property map into a name/value item, whose order follows HashMap iteration. When
	 * userSelectedData is given, it adds a "Selected" item keyed by the zero-based index.
	 */
	private static final void setOptionsDetails(JSONArray jsonArrOptions,
			ArrayList<QuizOptionData> quizOptionDataList,
			Map<Integer, Integer> userSelectedData) {
		Iterator entries;
		try {

			int maxNo = quizOptionDataList.size();
			for (int i = 0; i < maxNo; i++) {
				JSONObject jsonOption = new JSONObject();
				jsonArrOptions.put(jsonOption);

				HashMap<String, String> mapOptions = quizOptionDataList.get(i).propertylist
						.get(0);
				// Writes into the caller's map, so "order" stays in it afterwards. If Number is
				// absent, order maps to null.
				mapOptions.put("order", mapOptions.get("Number"));
				JSONObject jsonProperties = new JSONObject();
				jsonOption.put("properties", jsonProperties);
				JSONArray jsonArrProperties = new JSONArray();
				jsonProperties.put("property", jsonArrProperties);
				entries = mapOptions.entrySet().iterator();

				while (entries.hasNext()) {
					Entry<String, String> propertyMap = (Entry<String, String>) entries
							.next();
					JSONObject jsonPropertyItem = new JSONObject();
					jsonPropertyItem.put("name", propertyMap.getKey());
					jsonPropertyItem.put("value", propertyMap.getValue());
					jsonArrProperties.put(jsonPropertyItem);
				}

				// if user had selected the option
				if (userSelectedData != null) {
					JSONObject jsonPropertyItem = new JSONObject();
					jsonPropertyItem.put("name", "Selected");
					jsonPropertyItem.put("value",
							userSelectedData.containsKey(i));
					jsonArrProperties.put(jsonPropertyItem);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the footer layout's total seconds as Quiz.totalTime. A JSONException is ignored
	 * silently.
	 */
	public static void addQuizTotalTime(String timeTaken) {
		try {
			((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz")).put("totalTime",
					QuizOptionsFooterLayout.getTotTimeInSecs());

		} catch (JSONException e) {

		}
	}

	/**
	 * If parsing throws, the previous quiz data and question array stay in place.
	 */
	public static void setCurrQuizJsonObj(String jsonQuizResult, int maxQuestions) {
		try {
			QZ01.jsonCurrentQuizData = new JSONObject(jsonQuizResult);

			// With a single question the document may hold Question as a plain object. Wrapping it
			// in an array lets getJSONArray below work the same way for every count.
			if (maxQuestions == 1) {

				//if question is not array then converting to array
				JSONObject objQuestion = (JSONObject) ((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz")).optJSONObject("Question");
				// optJSONObject gives null when Question is already an array or absent, and the
				// document is then left unchanged.
				if(objQuestion!= null) {

					JSONArray jsonarrayObjQuestion = new JSONArray();
					jsonarrayObjQuestion.put(objQuestion);

					((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz")).put("Question", jsonarrayObjQuestion);

				}

			}
			// This is the same array object held inside jsonCurrentQuizData, so later edits
			// through jsonQuestionArray show up in the quiz data. If Question is not an array
			// here, this throws, and jsonQuestionArray keeps its old value.
			jsonQuestionArray = ((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz"))
					.getJSONArray("Question");

			((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz")).put(
					"totalQuestion", maxQuestions);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

}
