/*
 * Walks through a save in the MA02 form: the add button starts the template activity for a result,
 * the test builds that activity from the captured intent, sends the save URL to its WebViewClient,
 * and then hands the result code back to MA02. Robolectric starts no activity on its own, so each
 * step of the hand-off is done here.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

/** MA02: the book's form, filled and saved from its page, is listed as a record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormRecordsTest {

	@Test
	public void aSavedFormIsListed() throws Exception {
		Activity ma02 = Micro.open("Visitor Log");
		ma02.findViewById(R.id.btnAddNew).performClick();
		AppStartTest.settle(1000);
		// The form is started for a result, so it is found among the activities started for result
		// and not in the plain list of started activities.
		Intent form = shadowOf(ma02).getNextStartedActivityForResult().intent;
		Activity template = org.robolectric.Robolectric.buildActivity(
				Class.forName(form.getComponent().getClassName()).asSubclass(Activity.class), form).setup().get();
		AppStartTest.settle(1500);
		WebView page = template.findViewById(R.id.wvTemplate);
		// the page's save button navigates to its own URL with the form's values (WebView runs no script here)
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///forms/visitor.html?action=save&formData="
				+ java.net.URLEncoder.encode("{\"name\":\"Ada Marlow\",\"ship\":\"Gull\"}", "utf-8") + "&title=Ada%20Marlow");
		AppStartTest.settle(1000);
		// Saving has to close the template before its result is passed back.
		assertTrue(template.isFinishing());
		// The template's own result code is returned to MA02, just as the system would return it
		// when the form closes.
		shadowOf(ma02).receiveResult(form, shadowOf(template).getResultCode(), null);
		AppStartTest.settle(1000);
		assertTrue(Micro.texts(ma02), Micro.texts(ma02).contains("Ada Marlow"));
	}
}
