/*
 * Draws the ImageView's own image and then a ring over it, with a progress arc on top of the ring.
 * setProgress clamps the value to 0..MAX and schedules a redraw. onDraw turns the value into an
 * arc length.
 */
package com.alnora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Download button with a progress ring: its image (pause or start icon) is drawn in the middle and
 * the download progress, 0 to 100, as an arc around it.
 */
public class CircleProgress extends ImageView {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mRingColor = 0xFFDDDDDD;
    private final int mProgressColor = 0xFF13BDB1;
    private final float mRingWidth;
    private int mProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The stroke width is 2 dp converted to pixels, so on a density-3 screen it is 6 px.
        mRingWidth = 2 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate only schedules a redraw, and unlike invalidate it may be called off the
        // UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the ring and arc paint over it.
        super.onDraw(canvas);
        // The stroke is centred on the path, so the radius is inset by half the stroke to keep the
        // ring inside the view. For example, a 48x40 view with a 6 px stroke gives 20 - 3 = 17.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingWidth / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(mRingColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mProgress > 0) {
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setColor(mProgressColor);
            // A start angle of -90 is twelve o'clock, and the sweep runs clockwise. A progress of
            // 25 gives 360 * 25 / 100 = 90 degrees, ending at three o'clock.
            canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
        }
    }
}
