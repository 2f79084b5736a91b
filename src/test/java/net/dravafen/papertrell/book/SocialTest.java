package net.dravafen.papertrell.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.sociallayer.CommentsAdapter;
import net.dravafen.papertrell.sociallayer.CommentsHome;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBRegister;
import net.dravafen.papertrell.sociallayer.MBRegisterHome;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.PostComment;
import net.dravafen.papertrell.sociallayer.SocialNetworkSettings;
import net.dravafen.papertrell.utils.CustomWebClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * Likes and comments on the bundled book (title 8110001) from its home screen's social button, against the
 * stand-in server, on a 1080x1920 phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

	private static StandInServer server;
	private static File runtime;

	@BeforeClass
	public static void startServer() throws Exception {
		runtime = Files.createTempDirectory("social").toFile();
		server = StandInServer.start(0, new File("stubs/server/data"), runtime);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the app on the stand-in server, signs in (email null: nobody) and opens the social screen. */
	private static CommentsHome openSocial(String email, String password) {
		String base = server.baseUrl();
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", 0).edit()
				.putString("server", base + "Applications/").putString("mblurbService", base)
				.putString("mblurbRegister", base).commit();
		Activity home = AppStartTest.start();
		MBlurbUtils.updateUserSharedpref(home, "");
		if (email != null) {
			assertTrue((Boolean) MBlurbUtils.loginMerge(home, email, password)[0]);
		}
		home.findViewById(R.id.btnMblurb).performClick();
		return (CommentsHome) next(home);
	}

	/** The controller of the activity next() built last (to bring it back to the front). */
	private static ActivityController<? extends Activity> last;

	/** Builds the activity the given one started last, and lets its loading finish. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		last = AppStartTest.launch(intent);
		Activity a = last.get();
		AppStartTest.settle(3000);
		return a;
	}

	private static String texts(Activity a) throws Exception {
		StringBuilder out = new StringBuilder();
		texts(BookRun.laidOut(a), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The count a view shows, once it shows the expected one. */
	private static String count(Activity a, int id, String expected) {
		AppStartTest.waitFor("the count " + expected, () -> ((TextView) a.findViewById(id)).getText().toString().equals(expected));
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types a comment on the comment tab and posts it; returns the composer. */
	private static PostComment comment(CommentsHome social, String text) {
		social.findViewById(R.id.llComment).performClick();
		AppStartTest.settle(2000);
		find(social.getWindow().getDecorView(), EditText.class).performClick(); // the comment box (its id is reset)
		return post((PostComment) next(social), text);
	}

	/** Types the text in the composer and taps Post. */
	private static PostComment post(PostComment post, String text) {
		((EditText) post.findViewById(R.id.etBookmarkDescription)).setText(text);
		withText(post.getWindow().getDecorView(), "Post").performClick();
		AppStartTest.settle(3000);
		return post;
	}

	@Test
	public void aLikeAndACommentReachTheNextReader() throws Exception {
		CommentsHome social = openSocial("demo@example.com", "demo1234");
		social.findViewById(R.id.ivtoggle).performClick();
		assertEquals("1", count(social, R.id.tvLikeCount, "1"));

		PostComment post = comment(social, "A storm worth reading twice");
		assertTrue(post.isFinishing());

		CommentsHome second = openSocial("second.reader@example.com", "second123");
		assertEquals("1", count(second, R.id.tvLikeCount, "1"));
		second.findViewById(R.id.llComment).performClick();
		assertEquals("1", count(second, R.id.tvCommentCount, "1"));
		AppStartTest.waitFor("the first reader's comment", () -> texts(second).contains("A storm worth reading twice"));
		second.getWindow().getDecorView().findViewById(R.id.tvReplyButton).performClick();
		assertTrue(post((PostComment) next(second), "So did I").isFinishing());
		assertEquals(1, requests("InstanceParentId="));
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AppStartTest.settle(3000);
		ListView list = find(BookRun.laidOut(second).findViewById(R.id.lvComments), ListView.class);
		assertEquals(2, list.getChildCount()); // the comment and the reply, each whole on the phone's screen
		assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
	}

	/** The server's times are 24-hour: a comment made at 12:30 is half an hour old at 13:00. */
	@Test
	public void aCommentMadeAtNoonShowsItsAge() {
		assertEquals("30 minutes ago", CommentsAdapter.getDisplayTime(RuntimeEnvironment.getApplication(),
				"2026-05-04T12:30:00", "2026-05-04T13:00:00"));
	}

	private static long requests(String path) throws Exception {
		return Files.readAllLines(new File(runtime, "requests.log").toPath()).stream().filter(l -> l.contains(path)).count();
	}

	@Test
	public void emptyCommentsAndSignedOutActionsAreRefused() throws Exception {
		CommentsHome social = openSocial("demo@example.com", "demo1234");
		long before = requests("instance/create/comment");
		PostComment post = comment(social, "   ");
		assertFalse(post.isFinishing());
		assertEquals(before, requests("instance/create/comment"));

		CommentsHome signedOut = openSocial(null, null);
		long likes = requests("instance/create/like");
		signedOut.findViewById(R.id.ivtoggle).performClick();
		AppStartTest.settle(3000);
		Intent signIn = shadowOf(signedOut).getNextStartedActivity();
		assertEquals(MBRegisterHome.class.getName(), signIn.getComponent().getClassName());
		assertEquals(likes, requests("instance/create/like"));
	}

	/** The controllers of the social screen and the sign-in screen registerScreen() went through. */
	private static ActivityController<? extends Activity> socialScreen, signInScreen;

	/** From the book's social screen, signed out: a like asks for sign-in (MBRegisterHome), whose Sign Up opens MBRegister. */
	private static MBRegister registerScreen() {
		MBConst.IS_LOGGED_IN = false; // as a fresh start of the app has it (an earlier test in this JVM may have signed in)
		CommentsHome social = openSocial(null, null);
		socialScreen = last;
		social.findViewById(R.id.ivtoggle).performClick();
		AppStartTest.settle(3000);
		MBRegisterHome signIn = (MBRegisterHome) next(social);
		signInScreen = last;
		((EditText) signIn.findViewById(R.id.etUsername)).setText("Night Owl");
		signIn.findViewById(3).performClick(); // Sign Up (the screen gives the button id 3)
		return (MBRegister) next(signIn);
	}

	/** Fills the sign-up form (the display name only when given: the sign-in screen hands on its own) and taps Register. */
	private static void signUp(MBRegister register, String name, String email, String password) {
		if (name != null) ((EditText) register.findViewById(R.id.etSignUpDisplayName)).setText(name);
		((EditText) register.findViewById(R.id.etSignUpEmail)).setText(email);
		((EditText) register.findViewById(R.id.etSignUpPassword)).setText(password);
		((EditText) register.findViewById(R.id.etSignUpCfrmPassword)).setText(password);
		withText(register.getWindow().getDecorView(), "Register").performClick();
		AppStartTest.settle(3000);
	}

	/**
	 * From the book: a signed-out reader's like asks for sign-in; the reader types a name there and signs up on
	 * the register screen, the like goes through, and the social screen's Settings shows the new user.
	 */
	@Test
	public void aSignedOutReaderSignsUpFromTheBookAndSettingsShowThem() throws Exception {
		long likes = requests("instance/create/like");
		MBRegister register = registerScreen();
		signUp(register, null, "night.owl@example.com", "owl12345");
		assertTrue(register.isFinishing());

		signInScreen.pause().resume();
		AppStartTest.settle(3000);
		assertTrue(signInScreen.get().isFinishing());
		assertEquals(likes + 1, requests("instance/create/like"));

		CommentsHome social = (CommentsHome) socialScreen.get();
		shadowOf(social).receiveResult(shadowOf(social).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		socialScreen.pause().resume();
		social.findViewById(R.id.btnAction).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (View row = withText(menu, "Settings"); row != null; row = (View) row.getParent()) {
			if (row.hasOnClickListeners()) {
				row.performClick();
				break;
			}
		}
		String settings = texts(next(social));
		assertTrue(settings, settings.contains("Night Owl") && settings.contains("night.owl@example.com"));
	}

	/** The book's register screen opened to sign up a Twitter user (login type 3) shows the profile picture's view. */
	@Test
	public void aSignUpFromTwitterShowsThePicture() {
		AppStartTest.start();
		Bundle extras = new Bundle();
		extras.putBoolean(MBRegister.SHOW_SIGNUP_SCREEN, true);
		extras.putInt(MBRegister.SIGN_UP_TYPE_KEY, 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBRegister.class).putExtra(MBRegister.BUNDLE_EXTRA_KEY, extras);
		MBRegister register = Robolectric.buildActivity(MBRegister.class, intent).setup().get();
		assertEquals(View.VISIBLE, register.findViewById(R.id.ivImage).getVisibility());
	}

	/** A taken e-mail on the book's register screen offers to sign in with it; the right password then signs in. */
	@Test
	public void registeringATakenEmailFromTheBookOffersToSignIn() {
		MBRegister register = registerScreen();
		signUp(register, "Someone", "demo@example.com", "another1");
		assertFalse(register.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(500);
		assertEquals("demo@example.com", ((EditText) register.findViewById(R.id.etSignInEmail)).getText().toString());
		((EditText) register.findViewById(R.id.etSignInPassword)).setText("demo1234");
		withText(register.getWindow().getDecorView(), "Log in").performClick();
		AppStartTest.settle(3000);
		assertTrue(register.isFinishing());
		assertTrue(MBlurbUtils.isLoggedInWithEmail(register));
	}

	/**
	 * In the bundled book, an app of the standalone kind: the composer's Facebook switch asks to sign in there and
	 * opens SocialNetworkSettings (Facebook's sign-in is a stand-in that refuses), which shows the reader, changes the
	 * display name on the server and signs out.
	 */
	@Test
	public void theStandaloneSettingsChangeTheNameAndSignOut() throws Exception {
		CommentsHome social = openSocial("demo@example.com", "demo1234");
		social.findViewById(R.id.llComment).performClick();
		AppStartTest.settle(2000);
		find(social.getWindow().getDecorView(), EditText.class).performClick();
		PostComment post = (PostComment) next(social);
		((ToggleButton) post.findViewById(2)).setChecked(true); // Facebook (the composer gives it id 2)
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(500);
		Activity settings = next(post);
		assertEquals(SocialNetworkSettings.class, settings.getClass());
		assertFalse(((ToggleButton) settings.findViewById(0)).isChecked()); // Facebook (id 0): refused, so off
		String shown = texts(settings);
		assertTrue(shown, shown.contains("Demo Reader") && shown.contains("demo@example.com"));

		settings.findViewById(R.id.tvSettingsDisplayName).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.etDisplayName)).setText("Lamp Keeper");
		edit.findViewById(0x00FF0022).performClick(); // Done
		AppStartTest.settle(3000);
		assertEquals("Lamp Keeper", ((TextView) settings.findViewById(R.id.tvSettingsDisplayName)).getText().toString());
		assertEquals(1, requests("user/update/displayname"));

		settings.findViewById(2).performClick(); // the sign-out row (id 2)
		assertTrue(settings.isFinishing());
		assertFalse(MBlurbUtils.isLoggedInWithEmail(settings));
	}

	@Test
	public void aShareLinkGoesOutThroughTheAndroidShareIntent() {
		Activity home = AppStartTest.start();
		CustomWebClient.getInstance().processUrl(home,
				"papertrell://mblurb/create?type=share&text=Night%20at%20the%20lighthouse&shareurl=http://example.com/8110001", null, null);
		AppStartTest.settle(1000);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Night at the lighthouse\nhttp://example.com/8110001", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
