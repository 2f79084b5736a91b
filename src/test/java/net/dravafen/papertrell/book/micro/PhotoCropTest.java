/*
 * Runs MA11 from the book's Photo page. The page's link opens a source dialog; choosing the camera
 * starts a capture intent, whose bitmap result the test supplies. The crop popup is confirmed, and
 * the test then checks that the cropped file is saved, that its relative path is stored under the
 * link's filesavekey, and that a GlobalVariables/get link passes the path back to the page's
 * JavaScript callback.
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

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.GlobalVariableProcessor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** MA11 from the book's Photo page: a photo taken through its link is cropped, saved under UserData/MA11, and its path handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTest {

	/**
	 * Returns the first Button found depth first, or null if there is none.
	 */
	static Button firstButton(View v) {
		if (v instanceof Button) return (Button) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = firstButton(((ViewGroup) v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}

	@Test
	public void aTakenPhotoIsCroppedSavedAndShownOnItsPage() {
		Activity home = AppStartTest.start();
		// The camera permission is granted before the link is followed, so choosing the camera
		// goes straight to the capture intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity page = Micro.tap(home, "Photo");
		WebView web = page.findViewById(net.dravafen.papertrell.components.freeflowcontent.R.id.wvFreeFlowContentView);
		// filesavekey names the global variable under which the saved path is stored and later
		// read.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "papertrell://executeInComponent/ma11?filesavekey=keeperPhoto");
		AppStartTest.settle(500);
		assertEquals("Select Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Item 0 of the "Select Photo" dialog is the camera choice, as the ACTION_IMAGE_CAPTURE
		// check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStartTest.settle(500);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries a 300x200 bitmap in the "data" extra, the extra in which a capture
		// intent without an output file returns its image.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		AppStartTest.settle(500);
		PopupWindow crop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first button in the crop popup confirms the crop.
		firstButton(crop.getContentView()).performClick();
		AppStartTest.settle(3000);
		String path = new GlobalVariableProcessor(home, "keeperPhoto", null).getKeyValue();
		// The stored path is relative and may be URI-encoded; once decoded, it reads like
		// UserData/MA11/cropped123456.png.
		assertTrue(path, android.net.Uri.decode(path).matches("UserData/MA11/cropped\\d{6}\\.png"));
		// The relative path is resolved under the base directory and the current book's id, and
		// the file must not be empty.
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + android.net.Uri.decode(path)).length() > 0);
		// the page's "Show my photo" link hands the saved path back to its script
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "papertrell://GlobalVariables/get?key=keeperPhoto&callback=showPhoto");
		// The callback gets the key and the path exactly as stored, still encoded.
		assertEquals("javascript:showPhoto('keeperPhoto','" + path + "')", shadowOf(web).getLastEvaluatedJavascript());
	}
}
