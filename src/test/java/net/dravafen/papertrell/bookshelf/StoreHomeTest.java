package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.dravafen.papertrell.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreHomeTest extends StoreTestBase {

	/** J01 + J04: the launcher reaches the store home, which shows the server's shelf rows. */
	@Test
	public void launcherShowsTheStoreFromTheServer() throws Exception {
		Activity store = AppStartTest.start();
		AppStartTest.screenshot(store, new File("target/store-home.png"));
		System.out.println("STORE TEXTS\n" + texts(store));
		assertEquals(BookStoreActivity.class, store.getClass());
		assertTrue(BookStoreActivity.mapTitles.containsKey("8110001"));
	}
}
