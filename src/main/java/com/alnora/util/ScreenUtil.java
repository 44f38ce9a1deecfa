/*
 * Returns the height in pixels of the display described by the context's resources.
 */
package com.alnora.util;

import android.content.Context;

public class ScreenUtil {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
