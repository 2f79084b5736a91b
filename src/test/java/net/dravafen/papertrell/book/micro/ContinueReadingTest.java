package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J40: MA09 opens again the page a book's link recorded through executeInComponent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinueReadingTest {

	@Test
	public void theRecordedPageOpensAgain() throws Exception {
		Activity home = AppStartTest.start();
		Micro.link(home, "papertrell://executeInComponent/ma09?method=lastread&type=add&contextkey="
				+ java.net.URLEncoder.encode("papertrell://navigatetocomponent/ff02", "utf-8"));
		Activity page = Micro.follow(Micro.tap(home, "Continue"));
		assertEquals("FF02", page.getClass().getSimpleName());
	}
}
