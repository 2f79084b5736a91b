/*
 * Image button that opens a sliding menu panel. initMenu must be called before the first tap,
 * because onClick uses the menu and panel it stores. initMenu also adds a full-size, hidden,
 * transparent overlay to the container and passes it, with the panel, to the menu.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SlideMenuButton extends ImageButton implements View.OnClickListener {
	private Context mContext;
	private CustomSlidingPanel mSlidingLayout;
	private FrameLayout flLightBox;
	private BookStoreSlideMenu.SlideViewListener slideViewListener;
	private Bitmap bmpBGCurrent = null, bmpBGNext = null;
	private BookStoreSlideMenu slideMenu;

	public SlideMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	void initMenu(CustomSlidingPanel mSlidingLayout,
			final BookStoreSlideMenu slideMenu, RelativeLayout containerView,
			boolean isSignedIn, BookStoreSlideMenu.SlideViewListener slideViewListener) {
		this.slideMenu = slideMenu;
		this.slideViewListener = slideViewListener;
		this.mSlidingLayout = mSlidingLayout;

		RelativeLayout.LayoutParams lightBoxParam = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Starts invisible and non-clickable, so it neither shows nor takes touches when added.
		flLightBox = new FrameLayout(mContext);
		flLightBox.setLayoutParams(lightBoxParam);
		flLightBox.setVisibility(View.INVISIBLE);
		flLightBox.setClickable(false);
		flLightBox.setBackgroundColor(0);
		containerView.addView(flLightBox);

		slideMenu.setContainerLayout(mSlidingLayout, containerView, flLightBox,
				isSignedIn, slideViewListener);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// On each tap, the menu's adapter is set before the pane opens.
		slideMenu.setAdapter();
		mSlidingLayout.openPane();
	}
}
