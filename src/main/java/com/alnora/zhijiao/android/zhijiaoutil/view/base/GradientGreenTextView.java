package com.alnora.zhijiao.android.zhijiaoutil.view.base;

import android.content.Context;

import com.alnora.zhijiao.android.view.GradientTextView;

/**
 * Time label builder of the green countdown view: a light green fill.
 */
public class GradientGreenTextView extends GradientTextView {

    public GradientGreenTextView(Context context) {
        // The fill colour is six hex digits in RRGGBB order, with no leading '#'.
        super(context, "E7F8F1");
    }
}
