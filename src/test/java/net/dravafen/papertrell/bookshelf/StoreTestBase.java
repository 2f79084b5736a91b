package net.dravafen.papertrell.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.sociallayer.MBConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Store-mode setup: the stand-in server (its shelves, with the sample book as title 8110001) and the app pointed at it. */
public abstract class StoreTestBase {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	protected StandInServer server;
	protected File data;

	/** A copy of the server's seed data in the test's folder, with the sample book's zip as title 8110001 when asked. */
	public static File serverData(TemporaryFolder tmp, boolean withZip) throws Exception {
		File data = tmp.newFolder("data");
		Files.copy(new File("stubs/server/data/store.xml").toPath(), new File(data, "store.xml").toPath());
		Files.copy(new File("stubs/server/data/accounts.properties").toPath(), new File(data, "accounts.properties").toPath());
		new File(data, "shelves").mkdirs();
		for (File shelf : new File("stubs/server/data/shelves").listFiles())
			Files.copy(shelf.toPath(), new File(data, "shelves/" + shelf.getName()).toPath());
		new File(data, "books").mkdirs();
		if (withZip) makeBook(tmp, new File(data, "books/8110001.zip"));
		return data;
	}

	/** Writes the sample book's zip (make-book.py, with its options) as the server's copy at the given place. */
	public static void makeBook(TemporaryFolder tmp, File serverCopy, String... options) throws Exception {
		List<String> command = new ArrayList<>(java.util.Arrays.asList("python3", "stubs/book/make-book.py",
				new File(tmp.newFolder(), "Book.zip").getPath(), serverCopy.getPath()));
		command.addAll(java.util.Arrays.asList(options));
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new AssertionError("make-book.py failed");
	}

	@Before
	public void startServer() throws Exception {
		data = serverData(tmp, true);
		server = StandInServer.start(0, data, tmp.newFolder("runtime"));
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", 0).edit()
				.putString("server", server.baseUrl() + "Applications/")
				.putString("mblurbService", server.baseUrl())
				.putString("mblurbRegister", server.baseUrl()).commit();
	}

	/** Replaces the given text of the server's store.xml and restarts the server on its port with it. */
	protected void editStore(String text, String replacement) throws Exception {
		File xml = new File(data, "store.xml");
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
		int port = server.port();
		server.stop();
		server = StandInServer.start(port, data, tmp.newFolder("runtime2"));
	}

	/** Runs the step while the app's web service is a server that answers every call with this body after the delay. */
	protected static void withWebServiceAnswer(String answer, long delay, Runnable step) throws Exception {
		HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answering.createContext("/", ex -> {
			try { Thread.sleep(delay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			byte[] b = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		answering.start();
		String base = MBConst.MBLURB_WEBSERVICE_URL;
		MBConst.MBLURB_WEBSERVICE_URL = "http://127.0.0.1:" + answering.getAddress().getPort() + "/";
		try {
			step.run();
		} finally {
			MBConst.MBLURB_WEBSERVICE_URL = base;
			answering.stop(0);
		}
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts the next activity the app started (or returns null). */
	protected static Activity follow() {
		AppStartTest.settle(3000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		Activity a = AppStartTest.launch(next).get();
		AppStartTest.settle(3000);
		return a;
	}

	/** For the given time, runs the services the app starts (DownloadService) and lets their work go on. */
	protected static void runServices(long millis) {
		for (long t = 0; t < millis; t += 500) {
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				try {
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
							.create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			AppStartTest.settle(500);
		}
	}

	/** Opens the screen's slide menu, picks the item with the given caption and starts the screen it opens. */
	protected static Activity menu(Activity a, String caption) {
		List<SlideMenuButton> buttons = find(a, SlideMenuButton.class);
		if (buttons.isEmpty()) throw new AssertionError("no menu button on " + a.getClass().getSimpleName() + ":\n" + texts(a));
		buttons.get(0).performClick();
		AppStartTest.settle(500);
		for (android.widget.ListView list : find(a, android.widget.ListView.class)) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof SlideMenuItem && caption.equals(((SlideMenuItem) item).getCaption())) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					return follow();
				}
			}
		}
		throw new AssertionError("no menu item " + caption + ":\n" + texts(a));
	}

	/** The shown store tile of a title. */
	protected static BookView tile(Activity a, String titleId) {
		for (BookView v : find(a, BookView.class)) if (v.getTitleObject() != null && titleId.equals(v.getTitleObject().getTitleID())) return v;
		throw new AssertionError("no tile " + titleId + " on " + a.getClass().getSimpleName());
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v) && v.isShown()) out.add((T) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}

	protected static <T extends View> List<T> find(Activity a, Class<T> cls) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
		return find(root, cls, new ArrayList<T>());
	}

	/** The texts shown on the activity's screen, one a line (drawn a few times first, so fade-ins end). */
	protected static String texts(Activity a) {
		for (int i = 0; i < 4; i++) {
			find(a, View.class);
			AppStartTest.settle(200);
		}
		return texts(a.getWindow().getDecorView());
	}

	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		for (TextView t : find(v, TextView.class, new ArrayList<TextView>())) if (t.getText().length() > 0) b.append(t.getText()).append('\n');
		return b.toString();
	}

	/** The shown view whose text is the given one. */
	protected static TextView text(Activity a, String s) {
		for (TextView t : find(a, TextView.class)) if (t.getText().toString().equals(s)) return t;
		throw new AssertionError("no \"" + s + "\" on " + a.getClass().getSimpleName() + ":\n" + texts(a));
	}
}
