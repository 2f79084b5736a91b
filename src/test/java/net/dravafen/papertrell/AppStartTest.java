/*
 * Drives the app under Robolectric with the main looper stepped by hand: start builds the launcher
 * activity, then settles and builds each activity started next. settle and waitFor mix 100 ms of
 * looper time with short real sleeps, since AsyncTasks run on real threads and post back to the
 * looper. The helpers are public and static for reuse by other tests.
 */
package net.dravafen.papertrell;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.PapyrusLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.Callable;

/**
 * Starts the app as a user would: the launcher PapyrusLogin with the manifest's Application, following each
 * screen it starts, then leaves a PNG of the screen reached (target/screen.png) and prints its texts.
 * The assets folder chooses the mode: mvn test -Dtest=AppStartTest -Dassets=&lt;folder&gt;
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

	/**
	 * Runs the main looper (and its delayed messages) for the given time, then on until the app's background work
	 * (its AsyncTasks) has finished and handed back its result: a busy machine takes longer, not a different path.
	 */
	public static void settle(long millis) {
		// Looper time moves in 100 ms steps, rounded up: settle(50) runs one step, settle(250)
		// three, settle(0) none.
		for (long t = 0; t < millis; t += 100) step();
		waitFor("the app's background work", AppStartTest::quiet);
	}

	/** Runs the main looper until the condition holds; fails, naming what it waited for, after two minutes. */
	public static void waitFor(String what, Callable<Boolean> done) {
		// A wall-clock deadline, since the wait is for real threads, not looper time.
		long end = System.currentTimeMillis() + 120_000;
		while (!call(done)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("waited two minutes for " + what);
			step();
		}
	}

	private static boolean call(Callable<Boolean> done) {
		try {
			return done.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The real sleep gives background threads time to run; an interrupt is recorded again
		// rather than lost.
		try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	/** No AsyncTask runs or waits, and the main looper has nothing due. */
	static boolean quiet() {
		// Only AsyncTask's shared pool is inspected; work on other executors or plain threads is
		// not counted.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Starts the launcher and follows the activities started after it; returns the last one. */
	public static Activity start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(PapyrusLogin.class, intent).setup().get();
		// At most eight hops, so screens that keep starting each other cannot loop forever; after
		// the eighth, the activity is returned without a settle.
		for (int hop = 0; hop < 8; hop++) {
			settle(3000);
			// getNextStartedActivity removes the intent it returns, so each start is followed
			// once, oldest first.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) break;
			activity = launch(next).get();
		}
		return activity;
	}

	/** Builds the activity the intent names and takes it to the front, as Android would. */
	public static ActivityController<? extends Activity> launch(Intent intent) {
		try {
			// Only the component's class name is used, so the intent must name its component
			// explicitly.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void texts(View v, StringBuilder out) {
		// A view that is not visible hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons and EditTexts are TextViews too; texts come depth first, one per line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Draws the screen at the size of the device it was laid out for (a picture of another size lays it out anew, and
	 * lists bind their rows again). A still picture has no frames: the window's drawing clock is moved past the
	 * animations that the first drawing starts (the home grid's layout animation), as a phone's later frames would.
	 */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The qualifiers give 360dp by 640dp at xxhdpi, a factor of 3, so 1080 by 1920 pixels.
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// getDrawingTime reads mDrawingTime from this hidden attach state, and animations take it
		// as the current time.
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		// The first pass at the current time starts the animations; the later ones, 60 s on, draw
		// them past their end onto the same bitmap.
		for (long later : new long[] {0, 60000, 60000}) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis() + later);
			root.draw(new Canvas(bmp));
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void startReachesAScreen() throws Exception {
		// Only reaching an activity is asserted; the printed texts and the PNG are for looking at.
		Activity activity = start();
		assertNotNull(activity);
		StringBuilder texts = new StringBuilder();
		texts(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getName() + "\n" + texts);
		screenshot(activity, new File("target/screen.png"));
	}
}
