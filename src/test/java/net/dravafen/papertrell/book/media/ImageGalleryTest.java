/*
 * Walks the sample book's Photos screen from the folder list to the paged viewer of one folder. It
 * moves to the next page with the button, picks the first photo again from the thumbnail grid, and
 * zooms a photo to twice its size. Each new screen is taken from the activity the previous one
 * asked to start. The thumbnail screen's result is handed back by hand, because Robolectric does
 * not deliver it.
 */
package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.mediagallery.ImageGallery;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.ZoomActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sample book's photos: folders, the paged viewer, the thumbnail grid and the zoom. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

	@Test
	public void folderPagesThumbnailsAndZoom() throws Exception {
		Activity folders = Screens.open("Photos");
		assertTrue(Screens.texts(folders).contains("The Tower"));
		Screens.click(folders, "The Shore");
		Activity gallery = Screens.next();
		assertTrue(gallery instanceof ImageGallery);
		// The page counter reads current/total, so two photos are expected.
		assertTrue(Screens.texts(gallery).contains("1/2"));
		android.view.View caption = Screens.find(gallery.getWindow().getDecorView(), "Rocks");
		android.graphics.Rect shown = new android.graphics.Rect();
		// The caption counts as fully on the page only if its visible rectangle is as tall as the
		// view, so no part of it is clipped.
		assertTrue("caption on the page", caption.getGlobalVisibleRect(shown) && shown.height() == caption.getHeight());

		Screens.clickView(gallery.findViewById(0));                 // ImageGallery numbers its buttons: 0 is next
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(Screens.texts(gallery).contains("2/2"));

		Screens.clickView(gallery.findViewById(R.id.btnShowThumbnails));
		// The thumbnails button opens a pop-up menu, found as the latest PopupWindow shown by the
		// app.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Screens.click(menu.getContentView(), "Show Thumbnails");
		Activity thumbnails = Screens.next();
		Screens.clickRow(thumbnails, R.id.lazygrid, 0);
		// Tapping a thumbnail makes the grid finish with a result.
		assertTrue(thumbnails.isFinishing());
		// The gallery's pending request intent and the grid's result code are passed back to the
		// gallery, which then shows the chosen photo.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, shadowOf(thumbnails).getResultCode(), null);
		AppStartTest.settle(500);
		assertTrue(Screens.texts(gallery).contains("1/2"));

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		Screens.clickView(pager.getChildAt(pager.getChildCount() - 1));
		Activity zoom = Screens.next();
		assertTrue(zoom instanceof ZoomActivity);
		ImageViewTouch image = (ImageViewTouch) Screens.first(zoom.getWindow().getDecorView(), ImageViewTouch.class);
		assertNotNull(image.getDrawable());
		// A zero duration applies the scale without animation; the settle lets the view update
		// before its scale is read.
		image.zoomTo(2f, 0);
		AppStartTest.settle(300);
		assertEquals(2f, image.getScale(), 0.01f);
	}
}
