/*
 * Draws a horizontal page-seek track centred on the display, with a highlighted part and a
 * draggable thumb, and maps the touch position to a zero-based page index. initSeekBar must run
 * before the view is drawn or touched, because it sets the paints, thumb bitmaps, track ends and
 * per-page block width that onDraw, onTouchEvent and setSeekProgress all read. Dragging moves
 * currXPos and reports page changes to a SeekBarListener as they happen and again on release,
 * while setSeekProgress and onConfigChanged move the thumb from code.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class SeekView extends View {

	private Paint paintLine;
	private Paint paintHighlightedLine; /* Paint for the Line */
	private Paint paintThumbNormal;
	private Paint paintThumbSelected; /* Normal and Selected Paint for Thumb */

	private Bitmap bmpThumbNormal, bmpThumbSelected; /* Thumb Bitmap */

	private SeekBarListener seekListener;

	private int LINE_START_X;
	private int LINE_END_X;
	/**
	 * The track is drawn at a fixed y of 45 pixels, and both ends share that y so the line is
	 * horizontal.
	 */
	private int LINE_START_Y = 45;
	private int LINE_END_Y = 45;
	private int seek_width;

	private float currXPos = 0;
	private float thumbYPos;
	private boolean dragStarted = false;

	private Resources res;
	private Context mContext;
	private int line_original_end_x;
	private int thumbHalfWidth;
	private int prevPageIndex;
	private int MAX_PROGRESS = 5; // no_of_pages
	/**
	 * Width in pixels of one page's slice of the track: seek_width divided by MAX_PROGRESS.
	 */
	private float no_of_blocks;

	public interface SeekBarListener {

		void onProgressChanged(int progress);

		void onStopProgress(int progress);
	}

	public void initSeekBar(int seekWidth, int maxProgress,
			SeekBarListener seekListener) {

		MAX_PROGRESS = maxProgress;
		this.seekListener = seekListener;
		prevPageIndex = 0;

		// Centres the track: on a 1080-pixel display with a 600-pixel seekWidth it runs from 240
		// to 840.
		LINE_START_X = (DisplayUtils.CURRENT_DISPLAY_WIDTH - seekWidth) / 2;

		LINE_END_X = LINE_START_X + seekWidth;

		line_original_end_x = LINE_START_X + LINE_END_X;

		currXPos = LINE_START_X;

		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStyle(Paint.Style.FILL);
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.parseColor("#a38aaf"));
		paintLine.setStrokeWidth(3);

		paintHighlightedLine = new Paint();
		paintHighlightedLine.setAntiAlias(true);
		paintHighlightedLine.setStyle(Paint.Style.FILL);
		paintHighlightedLine.setAntiAlias(true);
		paintHighlightedLine.setColor(Color.parseColor("#ffffaf"));
		paintHighlightedLine.setStrokeWidth(5);

		paintThumbNormal = new Paint();
		paintThumbSelected = new Paint();

		res = this.getResources();

		bmpThumbNormal = BitmapFactory.decodeResource(res,
				R.drawable.slide_point);
		bmpThumbSelected = BitmapFactory.decodeResource(res,
				R.drawable.slide_point_ontouch);

		thumbYPos = LINE_START_Y - (bmpThumbNormal.getHeight() / 2);

		thumbHalfWidth = bmpThumbNormal.getWidth() / 2;

		seek_width = LINE_END_X - LINE_START_X;

		no_of_blocks = ((float) seek_width / (float) MAX_PROGRESS);

		Utils.Logd("seek cwidth ", "seek cwidth :" + seek_width);
		Utils.Logd("seek cno_of_blocks ", "seek cno_of_blocks :" + no_of_blocks);
		Utils.Logd("seek cMAX_PROGRESS ", "seek cMAX_PROGRESS :"
				+ MAX_PROGRESS);

	}

	public SeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(LINE_START_X, LINE_START_Y, LINE_END_X, LINE_END_Y,
				paintLine);

		canvas.drawLine(LINE_START_X, LINE_START_Y, currXPos, LINE_END_Y,
				paintHighlightedLine);

		// The selected bitmap is shown while a drag is in progress; drawing errors are caught, so
		// the thumb is just skipped for that frame.
		if (dragStarted) {
			try {
				if (bmpThumbSelected != null && !bmpThumbSelected.isRecycled()) {
					canvas.drawBitmap(bmpThumbSelected, currXPos
							- (thumbHalfWidth), thumbYPos, paintThumbSelected);

				}
			} catch (IllegalStateException e) {

			} catch (Exception e) {

			}

		} else {
			try {
				if (bmpThumbNormal != null && !bmpThumbNormal.isRecycled()) {
					canvas.drawBitmap(bmpThumbNormal, currXPos
							- (thumbHalfWidth), thumbYPos, paintThumbNormal);

				}
			} catch (IllegalStateException e) {

			} catch (Exception e) {

			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float xPos;
		float yPos;

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			xPos = event.getX();
			yPos = event.getY();

			// A drag starts only when the press lands inside the track ends, up to half a thumb
			// past the right end, and, with the track at y 45, between y 35 and 80.
			if (xPos > LINE_START_X
					&& xPos < LINE_END_X + (thumbHalfWidth)
					&& (yPos >= LINE_START_Y - 10 && yPos < LINE_START_Y
							+ LINE_END_Y - 10)) {
				dragStarted = true;

				currXPos = xPos;

				invalidate();

			} else {
				dragStarted = false;
			}
			Utils.Logd("seek downpos ", "seek downpos :xpos:" + xPos
					+ " :yPos:" + yPos);
			break;

		case MotionEvent.ACTION_MOVE:

			// When the press did not start a drag, returning false declines the move event.
			if (dragStarted) {

				xPos = event.getX();
				yPos = event.getY();

				Utils.Logd("seek movepos ", "seek movepos :xpos:" + xPos
						+ " :yPos:" + yPos);

				if (xPos > seek_width + LINE_START_X
						|| xPos < LINE_START_X) {
					// outside the seek track
				} else {
					int cPageIndex = 0;
					int xPosInSeek = (int) (xPos - LINE_START_X);

					// Float division and then ceiling map the x offset to a one-based page: with
					// 100-pixel blocks, offset 250 gives ceil(2.5) = 3, which is index 2; offset 0
					// gives 0, which is raised to 1 below.
					cPageIndex = (int) Math.ceil(xPosInSeek / no_of_blocks);

					if (cPageIndex == 0) {
						cPageIndex = 1;
					}

					// Clamps to the last page so the reported index never reaches MAX_PROGRESS.
					if ((cPageIndex - 1) >= MAX_PROGRESS) {
						cPageIndex = MAX_PROGRESS;
					}

					// The listener hears only when the page changes, not on every move within the
					// same block.
					if ((cPageIndex - 1) != prevPageIndex) {

						if (seekListener != null) {
							seekListener.onProgressChanged(cPageIndex - 1);
						}

						Utils.Logd("seek currIndex ", "seek currIndex:"
								+ (cPageIndex - 1) + ":xPosInSeek:"
								+ xPosInSeek);
					}

					prevPageIndex = cPageIndex - 1;

					currXPos = xPos;

					invalidate();
				}

			} else {
				return false;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Release reports the last page reached, but only when the gesture started a drag;
			// either way the thumb redraws with its normal bitmap.
			if (dragStarted) {

				if (seekListener != null) {
					seekListener.onStopProgress(prevPageIndex);
				}

				Utils.Logd("seek ACTION_UP ", "seek ACTION_UP :");

			}

			dragStarted = false;

			invalidate();
			break;

		default:
			break;
		}

		return true;
	}

	public void setSeekProgress(int pageIndex) {

		// The thumb goes to the start of the page's block, the last page snaps to the track end,
		// and middle pages shift right by half a thumb width: with the track at 270, width 500 and
		// 5 pages, page 2 lands at 470 plus half the thumb, and page 4 lands at 770.
		currXPos = LINE_START_X + (pageIndex * no_of_blocks);

		if (pageIndex == MAX_PROGRESS - 1) {
			currXPos = seek_width + LINE_START_X;
		} else if (pageIndex == 0) {
		} else {
			currXPos = currXPos + thumbHalfWidth;

		}

		Utils.Logd("seek csetSeekProgress", "seek csetSeekProgress :"
				+ pageIndex + " : currXPos:" + currXPos);

		invalidate();
	}

	public void onConfigChanged(int currSeekWidth) {
		// Recomputes the centred track and block width for the new width, then puts the thumb back
		// on the last page reached.
		LINE_START_X = (DisplayUtils.CURRENT_DISPLAY_WIDTH - currSeekWidth) / 2;

		LINE_END_X = LINE_START_X + currSeekWidth;

		seek_width = LINE_END_X - LINE_START_X;
		no_of_blocks = ((float) seek_width / MAX_PROGRESS);

		line_original_end_x = LINE_START_X + LINE_END_X;
		setSeekProgress(prevPageIndex);

	}

}
