/*
 * setProgress and setCurrProgressType only store a value and call invalidate, and onDraw reads the
 * fields. In the installing type, onDraw moves startAngle and schedules its own next redraw, so
 * the spinner runs by itself.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Circular download progress: a ring of the given diameter and stroke width, with the done part
 * drawn over the track from the top, clockwise. The view needs diameter + strokeWidth of room.
 * Progress type 3 (download finished, installing) turns a quarter arc until the view is removed.
 */
public class LoaderView extends View {

    private static final int PROGRESS_TYPE_INSTALLING = 3;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int strokeWidth;
    private final int diameter;
    private int progress = 0;
    private int currProgressType = 0;
    private float startAngle = 0;

    /**
     * trackMargin is the stroke width and width the diameter; progress is white on a white track
     * at alpha 80 of 255, with no fill.
     */
    public LoaderView(Context context, int trackMargin, int width) {
        this(context, trackMargin, width, Color.WHITE, Color.argb(80, 255, 255, 255), Color.TRANSPARENT);
    }

    /**
     * progressColor draws the done part, trackColor the rest of the ring and fillColor the inside.
     */
    public LoaderView(Context context, int strokeWidth, int diameter, int progressColor, int trackColor, int fillColor) {
        super(context);
        this.strokeWidth = strokeWidth;
        this.diameter = diameter;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);
        fillPaint.setColor(fillColor);
    }

    /**
     * progress is a percentage, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Same as setProgress; only the int parameter sets it apart from View.invalidate().
     */
    public void invalidate(int progress) {
        setProgress(progress);
    }

    public void setCurrProgressType(int type) {
        currProgressType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the box is inset by half of it: stroke 8 and
        // diameter 100 give the box 4 to 104, and the ring's outer edge reaches 108.
        float inset = strokeWidth / 2f;
        oval.set(inset, inset, inset + diameter, inset + diameter);
        // Fill first, so the track and the arc are painted over it.
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, trackPaint);
        if (currProgressType == PROGRESS_TYPE_INSTALLING) {
            canvas.drawArc(oval, startAngle, 90, false, progressPaint);
            // 10 degrees per 30 ms frame: a full turn takes 36 frames, about 1.1 s.
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(30);
        } else {
            // -90 is twelve o'clock; the sweep is progress * 3.6 degrees, so 25 gives 90, a
            // quarter ring.
            canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
        }
    }
}
