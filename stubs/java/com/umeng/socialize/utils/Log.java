// Stand-in for the Umeng share SDK (not served by any registry): its log helper, writing to the platform log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
