/*
 * Draws a ring inside the padding with the progress arc over it. max and progress are read and
 * written only under this object's lock, so setters on any thread and onDraw on the UI thread see
 * a matching pair.
 */
package com.alnora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a light full circle with the progress drawn over it as an arc clockwise from
 * the top. setMax and setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mRoundColor = 0xFFE5E5E5;
    private final int mProgressColor = 0xFF13BDB1;
    private final float mRoundWidth;

    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRoundWidth = 3 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        // Round caps extend each arc end by half the stroke width.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is taken from the padded area and inset by half the stroke, so the stroke
        // stays inside the padding.
        float radius = Math.min(width, height) / 2f - mRoundWidth / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        int currentMax;
        int currentProgress;
        // Both values are copied under the lock so the ratio uses a pair written together.
        synchronized (this) {
            currentMax = max;
            currentProgress = progress;
        }
        // max 0 is skipped to avoid dividing by zero. For example, max 200 with progress 50 sweeps
        // 90 degrees.
        if (currentMax > 0 && currentProgress > 0) {
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setColor(mProgressColor);
            canvas.drawArc(mOval, -90, 360f * currentProgress / currentMax, false, mPaint);
        }
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and progress is lowered so it never exceeds max. For example,
        // progress 80 with setMax(50) becomes 50.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Progress is clamped to 0..max using the current max, so setMax should come first when
        // both change.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
