/*
 * Tests the push and analytics paths under Robolectric. RemoteMessage objects go straight into
 * PapertrellMessagingService, and the test reads the notifications it posts from the shadow
 * NotificationManager, along with the intents behind them and the screens they lead to. A new
 * token is looked for in the server's journal.tsv under ServerTest's runtime directory. Analytics
 * calls are checked through ShadowLog and TagManager's data layer.
 */
package net.dravafen.papertrell.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.ServerTest;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.pushnotification.PapertrellMessagingService;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.CustomWebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** Push notifications and analytics, with the app started from its launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest extends ServerTest {

	static List<Notification> posted() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** Starts what the intent resolves to and follows the activities it starts; returns the last one. */
	static Activity open(Intent intent) throws Exception {
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// Fails with the intent's action named when no activity answers the intent.
		assertNotNull("nothing answers " + intent.getAction(), target);
		// The class is loaded by its resolved name, so whatever activity the manifest maps the
		// intent to can be built.
		Activity activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		// Follows at most 8 starts, for example splash, shelf, then title details. Each hop
		// settles first so the current screen can queue the next one; a screen that queues nothing
		// ends the loop.
		for (int hop = 0; hop < 8; hop++) {
			AppStartTest.settle(3000);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) break;
			activity = AppStartTest.launch(next).get();
		}
		return activity;
	}

	static String logged(String tag) {
		StringBuilder b = new StringBuilder();
		// Writes one line per message; a tag with nothing logged gives an empty string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) b.append(item.msg).append('\n');
		return b.toString();
	}

	@Test
	public void pushWithADeepLinkPostsANotificationThatOpensTheLinkedTitle() throws Exception {
		AppStartTest.start();
		Map<String, String> data = new HashMap<>();
		data.put("deeplink", "papertrell://navigatetotitle/8110001");
		data.put("is_background", "false");
		data.put("image", "");
		data.put("timestamp", "2026-12-13 20:00:00");
		Robolectric.setupService(PapertrellMessagingService.class).onMessageReceived(new RemoteMessage(data, "New this week", "Read it now"));

		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("New this week", shadowOf(n).getContentTitle());
		// getSavedIntent reads the intent inside the PendingIntent without sending it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The tap goes to this shelf action with the splash flag and the deep link as a Uri extra,
		// not straight to the details screen.
		assertEquals("app.intent.action.shelfb1221a847a3a4a9aaa06c01b6ebede8b", tap.getAction());
		assertTrue(tap.getBooleanExtra("showSplashScreen", false));
		assertEquals(Uri.parse("papertrell://navigatetotitle/8110001"), tap.getParcelableExtra(PapyrusConst.NAVIGATION_URL));
		Activity reached = open(tap);
		assertEquals("net.dravafen.papertrell.bookshelf.BookDetailActivity", reached.getClass().getName());
		// Only the start is checked, so anything after the id passes.
		assertTrue(reached.getIntent().getBundleExtra("BundleExtra").getString("bookToDisplay").startsWith("8110001"));
	}

	@Test
	public void flurryAndUnusableMessagesPostNoAppNotification() {
		AppStartTest.start();
		PapertrellMessagingService service = Robolectric.setupService(PapertrellMessagingService.class);
		Map<String, String> flurry = new HashMap<>();
		flurry.put("fl.Data", "{\"deeplink\":\"papertrell://navigatetotitle/8110002\"}");
		service.onMessageReceived(new RemoteMessage(flurry, "Flurry says", "hello"));
		// The log itself is the failure message, so a failed run shows what was logged.
		assertTrue(logged("FlurryMessaging"), logged("FlurryMessaging").contains("8110002"));
		// no title: nothing is shown by the app
		Map<String, String> data = new HashMap<>();
		data.put("deeplink", "papertrell://navigatetotitle/8110001");
		// Counted here rather than assumed to be zero, so the check holds whatever the Flurry
		// message did.
		int before = posted().size();
		// An empty title posts nothing, even with a deep link in the data.
		service.onMessageReceived(new RemoteMessage(data, "", "no title"));
		assertEquals(before, posted().size());
	}

	@Test
	public void aNewTokenIsRegisteredWithTheServerForTheSignedInUser() throws Exception {
		Activity store = AppStartTest.start();
		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		Robolectric.setupService(PapertrellMessagingService.class).onNewToken("ignored");
		// the server records the device's token (the stand-in FirebaseInstanceId's) for the signed-in user
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		File journal = new File(runtime, "journal.tsv");
		// The token may reach the journal after onNewToken returns, so the test polls. The pattern
		// then wants a pns line, one tab-free field and the token, for example "pns\t42\t<token>",
		// anywhere in the file, since (?s) lets .* cross lines.
		AppStartTest.waitFor("the token in the server's journal", () -> new String(Files.readAllBytes(journal.toPath())).contains(token));
		assertTrue(new String(Files.readAllBytes(journal.toPath())).matches("(?s).*pns\\t[^\\t]+\\t" + token + ".*"));
	}

	@Test
	public void trackEventAndTrackeventLinksReachTheAnalyticsStandIns() {
		Activity store = AppStartTest.start();
		// Drops the start-up logs so only what follows is checked.
		ShadowLog.clear();
		Map<String, String> params = new HashMap<>();
		params.put("ff1", "Chapter 1");
		PapyrusBaseLibraryActivity.TrackEvent(params, store);
		assertTrue(logged("Analytics"), logged("Analytics").contains("Chapter 1"));
		// The data layer's event value ends with the parameter values in brackets, here "[Chapter
		// 1]".
		assertTrue(String.valueOf(TagManager.getInstance(store).getDataLayer().get("event")).endsWith("[Chapter 1]"));
		// The link's query names the tracker type, screen, event key and value; the settle gives
		// the app time to handle it.
		CustomWebClient.getInstance().processUrl(store, "papertrell://trackevent?type=google&screenname=Store&eventkey=Banner&eventValue=Opened", null, null);
		AppStartTest.settle(1000);
		assertTrue(logged("Analytics"), logged("Analytics").contains("Banner"));
		assertTrue(logged("Analytics"), logged("Analytics").contains("Store"));
	}
}
