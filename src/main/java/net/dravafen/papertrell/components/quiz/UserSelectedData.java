package net.dravafen.papertrell.components.quiz;

import java.util.ArrayList;
import java.util.Map;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;

/** User-selected data. */

public class UserSelectedData {

	/**
	 * Position of the question, set by QuizUtils.addUserSelectedData rather than the constructor.
	 */
	private int qIndex;
	
	/** Flag to indicate whether it is a correct answer. */

	public boolean isCorrect;

	/** Question no. */

	public int questionNo;

	/** Question. */

	public String question;

	/** Right answer. */

	public String rightAnswer;

	/**
	 * Compared case-insensitively with values like "QuestionType-SingleSelect" when answers are
	 * recorded.
	 */
	public String questionType;
	
	public String userEnteredAnswer;

	/**
	 * Holds the reference passed in; the list is not copied.
	 */
	public ArrayList<QuizOptionData> quizOptionData;

	/** List of user-selected options. */
	public Map<Integer, Integer> userSelectedoption;

	/** User's multi-select score for review. */
	
	public float multiSelectScore;

	/**
	 * Instantiates a new user selected data.
	 * 
	 * @param isCorrect
	 *            the is correct
	 * @param questionNo
	 *            the question no
	 * @param question
	 *            the question
	 * @param rightAnswer
	 *            the right answer
	 * @param questionType
	 *            the question type
	 * @param quizOptionData
	 *            the quiz option data
	 * @param userEnteredAnswer
	 *            the user entered answer
	 * @param multiSelectScore
	 *            the multi-select score
	 * @param userSelectedData
	 *            the user-selected options
	 */
	
	public UserSelectedData(boolean isCorrect, int questionNo, String question,
			String rightAnswer, String questionType,
			ArrayList<QuizOptionData> quizOptionData,
			String userEnteredAnswer ,
			float multiSelectScore,
			Map<Integer, Integer> userSelectedData) {
		// Stores every argument as given. The question index is left at 0 until setQIndex is
		// called.
		super();
		this.isCorrect = isCorrect;
		this.questionNo = questionNo;
		this.question = question;
		this.rightAnswer = rightAnswer;
		this.questionType = questionType;
		this.quizOptionData = quizOptionData;
		this.userEnteredAnswer = userEnteredAnswer;
		this.multiSelectScore = multiSelectScore;
		this.userSelectedoption = userSelectedData;
	}
	
	public void setQIndex(int qIndex) {
		this.qIndex = qIndex;
	}
	
	public int getQIndex(){
		return this.qIndex;
	}
}
