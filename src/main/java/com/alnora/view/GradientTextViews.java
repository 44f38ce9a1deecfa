package com.alnora.view;

import android.content.Context;

import com.alnora.zhijiao.android.view.GradientTextView;

/**
 * Time label builder of BaseCountDownTimerViews; the same label as GradientTextView.
 */
public class GradientTextViews extends GradientTextView {

    public GradientTextViews(Context context) {
        // Adds nothing; only the class name differs from GradientTextView.
        super(context);
    }
}
