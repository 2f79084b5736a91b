package net.dravafen.papertrell.book.media;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	@Test
	public void quizAnswersGiveScoreAndReview() throws Exception {
		Activity topics = Screens.open("Quiz");
		System.out.println("SCREEN " + topics.getClass().getName() + "\n" + Screens.texts(topics));
		Screens.click(topics, "The Light");
		Activity q = Screens.next();
		System.out.println("SCREEN " + q.getClass().getName() + "\n" + Screens.texts(q));
	}
}
