/*
 * Draws page dots for a ViewPager and redraws when the selected page changes. setViewPager
 * registers a page-change listener that only invalidates the view. onDraw reads the adapter count
 * and current item on each pass, so adding pages needs only a redraw.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of circles under a ViewPager, one a page, centred; the current page's circle is filled
 * white, the others half transparent. With showIndexNo(true) each circle carries its page number.
 */
public class CirclePageIndicator extends View {

	/** Radius of a circle in pixels (8 dp). */
	public static final int CIRCLE_PAGER_INDICATOR_RADIUS = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private boolean showIndexNo = false;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text size is the radius in pixels, so the number scales with the same 8 dp.
		textPaint.setTextSize(CIRCLE_PAGER_INDICATOR_RADIUS);
	}

	public void showIndexNo(boolean showIndexNo) {
		this.showIndexNo = showIndexNo;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// The listener only invalidates; onDraw asks the pager for the current item itself.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		int current = viewPager.getCurrentItem();
		float radius = CIRCLE_PAGER_INDICATOR_RADIUS;
		// One radius of space between neighbouring circles.
		float step = radius * 3;
		// Centres the row: with 3 pages, an 8 px radius and a 200 px wide view, step is 24 and the
		// first centre is (200 - 48) / 2 = 76, so the centres fall at 76, 100 and 124.
		float x = (getWidth() - (count - 1) * step) / 2;
		// Only the top padding is used, so the view needs at least paddingTop plus two radii of
		// height.
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++, x += step) {
			fillPaint.setColor(i == current ? Color.WHITE : 0x80ffffff);
			canvas.drawCircle(x, y, radius, fillPaint);
			if (showIndexNo) {
				// Ascent is negative, so subtracting half of ascent plus descent centres the
				// glyphs vertically on y.
				canvas.drawText(String.valueOf(i + 1), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
			}
		}
	}
}
