/*
 * Subclasses the support library's SwipeRefreshLayout without adding behaviour, handing the
 * context and optional XML attributes straight to its constructors.
 */
package org.videolan.vlc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of the lists.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
