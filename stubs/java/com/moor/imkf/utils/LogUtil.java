// Stand-in for the 7moor IM SDK's LogUtil (not served by any registry): writes to the platform log.
package com.moor.imkf.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
