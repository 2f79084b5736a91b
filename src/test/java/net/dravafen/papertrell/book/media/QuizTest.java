package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Rect;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.quiz.FillInBlanks;
import net.dravafen.papertrell.components.quiz.R;
import net.dravafen.papertrell.components.quiz.QZ01;
import net.dravafen.papertrell.components.quiz.QuizResult;
import net.dravafen.papertrell.components.quiz.QuizResultMain;
import net.dravafen.papertrell.components.quiz.QuizReview;
import net.dravafen.papertrell.components.quiz.QuizUtils;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizParser;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizQuestions;

import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;

/** The quiz of the sample book, from its home screen tile to the result and the review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public class QuizTest {

	/** The page's own link for a tapped option (WebView runs no script here). */
	private static void tapOption(Activity quiz, int position) {
		// Positions are zero based, so 0 is option A and 1 is B, and settle lets the quiz handle
		// the link.
		WebView page = Screens.first(quiz.getWindow().getDecorView(), WebView.class);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "papertrell://onClick/quiz?optionPosition=" + position);
		AppStartTest.settle(300);
	}

	@Test
	public void answersGiveScoreGradeAndReview() throws Exception {
		Activity quiz = Screens.open("Quiz");
		Screens.click(quiz, "The Light");
		quiz = Screens.next();
		// The counter reads current question over total, so 1/3 is the first of three.
		assertTrue(Screens.texts(quiz).contains("1/3"));
		LinearLayout options = (LinearLayout) quiz.findViewById(R.id.frmOptionNo);
		Rect shown = new Rect();
		// getGlobalVisibleRect is false for an option wholly off screen, and a visible width
		// narrower than the view means it is clipped.
		for (int i = 0; i < options.getChildCount(); i++)   // every option whole on the screen, none cut or scrolled out
			assertTrue("option " + i, options.getChildAt(i).getGlobalVisibleRect(shown) && shown.width() == options.getChildAt(i).getWidth());

		Screens.click(quiz, "Enter");                     // nothing chosen: refused, same question
		assertEquals("Select an option to continue", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(quiz).contains("1/3"));

		tapOption(quiz, 1);                               // B, right
		Screens.click(quiz, "Enter");
		assertTrue(Screens.texts(quiz).contains("2/3"));
		// Two taps leave two options chosen; with C wrong the question counts as wrong, as the
		// review later shows in red.
		tapOption(quiz, 0);                               // A (right) and C (wrong) of two right answers
		tapOption(quiz, 2);
		Screens.click(quiz, "Enter");
		assertTrue(Screens.texts(quiz).contains("3/3"));

		Screens.click(quiz, "Enter");                     // the page answers through its bridge: one blank left empty
		WebView page = Screens.first(quiz.getWindow().getDecorView(), WebView.class);
		FillInBlanks.JSInterface bridge = (FillInBlanks.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
		// Blank b1 gets Clockwork with spaces around it and b2 nothing; the review below marks b1
		// right, so the match ignores case and surrounding spaces.
		bridge.getTextvalue("b1`* Clockwork :`b2`*:`");

		// The result is a tab activity; each tab's activity is built here from the content intent
		// the shadow TabHost holds for it.
		TabActivity result = (TabActivity) Screens.next();
		assertTrue(result instanceof QuizResultMain);
		TabHostShadow tabs = Shadow.extract(result.findViewById(android.R.id.tabhost));
		Activity score = Robolectric.buildActivity(QuizResult.class, tabs.content(0)).setup().get();
		AppStartTest.settle(500);
		// Only the first question counts: the second mixes in a wrong option and the third leaves
		// a blank empty.
		assertTrue(Screens.texts(score), Screens.texts(score).contains("1 out of 3"));
		JSONObject json = QZ01.jsonCurrentQuizData.getJSONObject("Quiz");
		// One right of three scores 33 within 0.01, not 33.33, and takes the low grade image.
		assertEquals(33.0, json.getDouble("totalScore"), 0.01);
		assertEquals(1, json.getInt("noOfCorrectAnswers"));
		assertEquals("../images/grade-low.png", json.getJSONArray("Grade").getJSONObject(0).getString("GradeImage"));

		// Tapping the Quiz Answers tab must switch the host to tab 1, the review.
		Screens.click(result, "Quiz Answers");
		assertEquals(1, ((android.widget.TabHost) result.findViewById(android.R.id.tabhost)).getCurrentTab());
		Activity review = Robolectric.buildActivity(QuizReview.class, tabs.content(1)).setup().get();
		AppStartTest.settle(500);
		assertTrue(Screens.texts(review).contains("1/3"));
		// Each entry is letter and text colour: for question 1, B chosen and right is green while
		// A and C stay white.
		assertEquals("A:ffffff B:00cc66 C:ffffff", colours(review));
		Screens.clickView(review.findViewById(R.id.btnNext));
		assertTrue(Screens.texts(review).contains("2/3"));
		// Question 2: A chosen right and B missed right are both green, C chosen wrong is red.
		assertEquals("A:00cc66 B:00cc66 C:ff3300", colours(review));
		// The third answer's rightAnswer is JSON listing each blank's accepted answers, joined by
		// a bar, and whether the entry matched.
		JSONObject blanks = new JSONObject(QZ01.userSelectedList.get(2).rightAnswer);
		assertEquals("clockwork|a clockwork true, weight false", blanks.getJSONArray("ids").getJSONObject(0).getString("rightAnswer") + " "
				+ blanks.getJSONArray("ids").getJSONObject(0).getBoolean("correct") + ", " + blanks.getJSONArray("ids").getJSONObject(1).getString("rightAnswer") + " "
				+ blanks.getJSONArray("ids").getJSONObject(1).getBoolean("correct"));
	}

	/** All three answered right: the score is 100, though 100 doesn't divide by three. */
	@Test
	public void allRightScoresAHundred() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		Activity quiz = Screens.open("Quiz");
		Screens.click(quiz, "The Light");
		quiz = Screens.next();
		// B; then A and B; then both blanks filled, every answer right.
		tapOption(quiz, 1);
		Screens.click(quiz, "Enter");
		tapOption(quiz, 0);
		tapOption(quiz, 1);
		Screens.click(quiz, "Enter");
		Screens.click(quiz, "Enter");
		WebView page = Screens.first(quiz.getWindow().getDecorView(), WebView.class);
		((FillInBlanks.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).getTextvalue("b1`*clockwork:`b2`*weight:`");
		TabHostShadow tabs = Shadow.extract(Screens.next().findViewById(android.R.id.tabhost));
		Activity score = Robolectric.buildActivity(QuizResult.class, tabs.content(0)).setup().get();
		AppStartTest.settle(500);
		assertTrue(Screens.texts(score), Screens.texts(score).contains("3 out of 3"));
		// Must reach 100 within 0.01, where three shares of 33 would sum to only 99.
		assertEquals(100.0, QZ01.jsonCurrentQuizData.getJSONObject("Quiz").getDouble("totalScore"), 0.01);
	}

	/** A quiz whose properties set no MaxQuestions asks, and keeps for its result, every question of the topic. */
	@Test
	public void withoutMaxQuestionsAllAreAsked() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		Activity home = AppStartTest.start();
		((org.dom4j.Node) PapyrusConst.APP_XML_PARSER.parse("//component[@instanceId='qz01']//property[@name='MaxQuestions']", XPathConstants.NODE)).detach();
		Screens.click(home, "Quiz");
		Screens.click(Screens.next(), "The Light");
		Activity quiz = Screens.next();
		assertTrue(Screens.texts(quiz), Screens.texts(quiz).contains("1/3"));
		// All three questions of the topic are kept in the current quiz data for the result.
		assertEquals(3, QZ01.jsonCurrentQuizData.getJSONObject("Quiz").getJSONArray("Question").length());
	}

	/** A topic's XML: numbered questions in order, their types, and every option marked right (two make a multiple choice). */
	@Test
	public void topicParsesQuestionsAndRightOptions() throws Exception {
		// Parses the stub book's topic file directly, with no screen involved.
		ArrayList<QuizQuestions> questions = new QuizParser().parseQuizQuestions(
				new SAXReader().read(new File("stubs/book/src/quiz/topic1.xml")).getRootElement());
		assertEquals(3, questions.size());
		// Question numbers start at 1 while answer positions are zero based: [1] is option B.
		assertEquals("QuestionType-SingleSelect 1 [1]", questions.get(0).getType() + " " + questions.get(0).getQnumber() + " " + questions.get(0).getCorrectAnswerPositionList());
		// The single correct position reads 0, the first of the list [0, 1].
		assertEquals("[0, 1] 0", questions.get(1).getCorrectAnswerPositionList() + " " + questions.get(1).getCorrectAnswerPosition());
		// Blanks are options whose property list holds each blank's answerId and its answer.
		assertEquals("QuestionType-FillInTheBlanks b2 weight", questions.get(2).getType() + " "
				+ questions.get(2).getOptionsList().get(1).propertylist.get(0).get("answerId") + " " + questions.get(2).getOptionsList().get(1).propertylist.get(0).get("answer"));
		// The title keeps its HTML inputs, one per blank id.
		assertTrue(questions.get(2).getQtitle().contains("<input id=\"b1\""));
	}

	/** A quiz of one question still gives the result page a question list, and the count asked. */
	@Test
	public void oneQuestionQuizKeepsAQuestionList() throws Exception {
		// The single question comes as an object rather than an array; the second argument is the
		// count asked.
		QuizUtils.setCurrQuizJsonObj("{\"Quiz\":{\"Question\":{\"number\":1}}}", 1);
		JSONObject quiz = QZ01.jsonCurrentQuizData.getJSONObject("Quiz");
		// The object must come back as a one-element Question array, which the result page reads
		// as a list.
		assertEquals(1, quiz.getJSONArray("Question").getJSONObject(0).getInt("number"));
		assertEquals(1, quiz.getInt("totalQuestion"));
	}

	/** Text colour of each option button in the review footer: green right or missed, red wrong, white not chosen. */
	private static String colours(Activity review) {
		// Returns entries such as A:ffffff, one per option button in order.
		LinearLayout options = (LinearLayout) review.findViewById(R.id.frmOptionNo);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < options.getChildCount(); i++) {
			Button b = (Button) options.getChildAt(i);
			// Masking drops the alpha byte and six hex digits are printed, e.g. opaque white
			// 0xffffffff gives ffffff.
			sb.append(i == 0 ? "" : " ").append(b.getText()).append(':').append(String.format("%06x", b.getCurrentTextColor() & 0xffffff));
		}
		return sb.toString();
	}
}
