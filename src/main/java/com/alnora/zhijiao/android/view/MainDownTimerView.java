/*
 * Subclass of BaseCountDownTimerView that only supplies its look, through overridden getters: a
 * white fill, 13BDB1 for both outline and text, a corner value of 3 and a text size of 12. The
 * colours are hex strings without '#', and how the values are applied is up to the base class.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Countdown (mm:ss) of the sleep timer screen, in the app's green on white.
 */
public class MainDownTimerView extends BaseCountDownTimerView {

    public MainDownTimerView(Context context) {
        super(context);
    }

    public MainDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDownTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getBackgroundColor() {
        return "FFFFFF";
    }

    @Override
    protected String getStrokeColor() {
        return "13BDB1";
    }

    @Override
    protected String getTextColor() {
        return "13BDB1";
    }

    @Override
    protected int getCornerRadius() {
        return 3;
    }

    @Override
    protected int getTextSize() {
        return 12;
    }
}
