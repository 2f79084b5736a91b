/*
 * Builds one BookView per title, in the map's insertion order, each with a small left gap. A
 * one-time global layout listener then passes the row's measured width and height to the listener
 * once the row has a real width.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.interfaces.SetWidthListener;

/**
 * A row of book views, one per title, for a horizontal scroller. After its first layout it
 * reports its size to the width listener, if one is given.
 */
public class HorizontalBookSlideView extends LinearLayout {

	/**
	 * 5 dp in pixels, fixed when the class loads from the density known then; at density 2.0 this
	 * is 10 px.
	 */
	private static final int BOOKVIEW_LEFT_SPACE = (int) (5 * PapyrusConst.DISPLAY_DENSITY);

	public HorizontalBookSlideView(Context context, LinkedHashMap<String, TitleObject> mapTitles,
			final SetWidthListener setWidthListener) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);

		if (mapTitles != null) {
			for (TitleObject titleObject : mapTitles.values()) {
				BookView bookView = new BookView(context);
				bookView.setBookDetails(titleObject, false);
				// Each book is drawn from the download status held in its TitleObject.
				bookView.updateUI(titleObject.getDownloadStatus(), false, true);
				bookView.setPadding(BOOKVIEW_LEFT_SPACE, 0, 0, 0);
				addView(bookView);
			}
		}

		if (setWidthListener != null) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Layout passes that still report width 0 are skipped. The listener removes
					// itself after the first real size, so setDimensions is called once.
					if (getWidth() > 0) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						setWidthListener.setDimensions(getWidth(), getHeight());
					}
				}
			});
		}
	}
}
