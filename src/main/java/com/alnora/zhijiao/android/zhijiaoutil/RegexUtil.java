package com.alnora.zhijiao.android.zhijiaoutil;

public class RegexUtil {

    /** True for null, blank text or the text "null". */
    public static boolean isNull(String str) {
        // "NULL" and " null " also count, because case and surrounding blanks are ignored.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
