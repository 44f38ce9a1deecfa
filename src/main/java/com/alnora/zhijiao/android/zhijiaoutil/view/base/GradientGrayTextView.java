package com.alnora.zhijiao.android.zhijiaoutil.view.base;

import android.content.Context;

import com.alnora.zhijiao.android.view.GradientTextView;

/**
 * Time label builder of the gray countdown view: a light gray fill.
 */
public class GradientGrayTextView extends GradientTextView {

    public GradientGrayTextView(Context context) {
        // The fill colour is six hex digits in RRGGBB order, with no leading '#'.
        super(context, "F2F2F2");
    }
}
