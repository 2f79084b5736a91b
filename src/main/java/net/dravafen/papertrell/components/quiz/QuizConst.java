/*
 * Static holder for quiz data shared across quiz screens, plus the question-type strings that
 * callers compare against.
 */
package net.dravafen.papertrell.components.quiz;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizQuestions;

public class QuizConst
{
	public static HashMap<String, ArrayList<HashMap<String, String>>> questionTypes = null;

	public static ArrayList<ArrayList<HashMap<String, String>>> quizResultsProperties = null;

	/**
	 * Typed as Object; QuizOptionsFooterLayout casts it to QuizProperties and needs it set before
	 * it is constructed.
	 */
	public static Object quizCommonProperties = null;

	public static ArrayList<QuizQuestions> quizQuestions = null;

	public static final String questionTypeSingle = "QuestionType-SingleSelect";

	public static final String questionTypeJumble = "QuestionType-WordJumble";

	public static final String questionFillInBlanks = "QuestionType-FillInTheBlanks";

}
