package com.alnora.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion from the display metrics.
 */
public enum UIUtil {
    INSTANCE;

    private DisplayMetrics metrics() {
        // The system resources need no Context, so this works before any activity exists.
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public int getmScreenWidth() {
        return metrics().widthPixels;
    }

    /** dp to pixels, rounded. */
    public int DipToPixels(int dp) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * metrics().density + 0.5f);
    }
}
