/*
 * Plain settings holder for a quiz: backgrounds, colours and header text, question order and
 * limit, the template choice, and which answer details and timer to show. Every field is public
 * and keeps the Java default until set, so strings start null, ints 0 and flags false.
 */
package net.dravafen.papertrell.components.quiz;

/**
 * The ComponentProperties of a QZ01 component, filled by QZ01 and shared with the quiz screens
 * through QuizConst.quizCommonProperties.
 */
public class QuizProperties {

	public String bgImage;
	public String headerBackground;
	public String headerText;
	public int headerTextColor;
	public String topicCellBackground;
	public int buttonTextColor;
	public String footerBackground;
	public String quizOrder;
	public int maxQuestions;
	public String content;

	/** Template file of a question page; from the assets when isQuestionDefaultTemplate. */
	public String quizTemplate;
	public boolean isQuestionDefaultTemplate;

	/** Template file of the result page; from the assets when isDefaultTemplate. */
	public String resultTemplate;
	public boolean isDefaultTemplate;

	public boolean showCorrectAnswer;
	public boolean showDescription;
	public boolean showMyAnswer;
	public boolean allowFractionalScore;
	public boolean showHeaderText;
	public boolean showTimer;

	public String enterButtonBg;
	public String answerRightBg;
	public String answerWrongBg;
}
