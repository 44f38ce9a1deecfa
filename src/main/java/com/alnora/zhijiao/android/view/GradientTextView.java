/*
 * Builder-style helper that assembles a label. The constructor creates the TextView and its
 * rectangle drawable, the setters change them and return this for chaining, and build attaches the
 * drawable as the background and returns the TextView. Every call works on the same two objects,
 * so repeated build calls return the same TextView.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds a time label: a centred TextView on a rounded, outlined GradientDrawable. Colours are hex
 * strings such as "13BDB1" (a leading "#" is accepted too).
 */
public class GradientTextView {

    private final TextView mTextView;
    private final GradientDrawable mDrawable;
    private final int mStrokeWidth;

    public GradientTextView(Context context) {
        this(context, "FFFFFF");
    }

    /**
     * @param backgroundColor fill colour of the label
     */
    protected GradientTextView(Context context, String backgroundColor) {
        float density = context.getResources().getDisplayMetrics().density;
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        // Dip values become pixels by density, rounded to nearest. For example, density 2.0 gives
        // (int)8.5 = 8 px left and right and (int)2.5 = 2 px top and bottom.
        int padH = (int) (4 * density + 0.5f);
        int padV = (int) (1 * density + 0.5f);
        mTextView.setPadding(padH, padV, padH, padV);
        mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setCornerRadius(3 * density);
        mDrawable.setColor(parseColor(backgroundColor));
        // Kept for setStrokeColor. Density 1.5 gives (int)2.0 = 2 px, and Math.max keeps the
        // outline at least 1 px wide.
        mStrokeWidth = Math.max(1, (int) (density + 0.5f));
    }

    private static int parseColor(String color) {
        // Color.parseColor needs the '#', so it is added when missing, turning "13BDB1" into
        // "#13BDB1". A malformed string makes Color.parseColor throw IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public GradientTextView setTextColor(String color) {
        mTextView.setTextColor(parseColor(color));
        return this;
    }

    public GradientTextView setStrokeColor(String color) {
        // Without this call the label has no outline.
        mDrawable.setStroke(mStrokeWidth, parseColor(color));
        return this;
    }

    /**
     * @param size text size in pixels
     */
    public GradientTextView setTextSize(int size) {
        // COMPLEX_UNIT_PX means the size is not scaled by density or by the user's font scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public TextView build() {
        mTextView.setBackgroundDrawable(mDrawable);
        return mTextView;
    }
}
