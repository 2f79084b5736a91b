/*
 * Each test gets a freshly started server reading stubs/server/data and writing into a new
 * temporary runtime folder, and the app's SharedPreference file points at its base URL; @After
 * stops it.
 */
package net.dravafen.papertrell;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.StandInServer;

/** Starts the stand-in server on 127.0.0.1 before each test and points the app's service URLs at it. */
public abstract class ServerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	protected StandInServer server;
	protected File runtime;
	/** One port for the whole class: the app keeps its service URLs in statics from one test to the next. */
	static int port;

	@Before
	public void pointAtServer() throws Exception {
		runtime = tmp.newFolder("runtime");
		// The first test passes the field's default, 0; later ones pass the port the first server
		// reported.
		server = StandInServer.start(port, new File("stubs/server/data"), runtime);
		port = server.port();
		// commit writes synchronously, so the URLs are stored before the test body runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", Context.MODE_PRIVATE).edit()
				.putString("server", server.baseUrl() + "Applications/")
				.putString("mblurbService", server.baseUrl())
				.putString("mblurbRegister", server.baseUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
