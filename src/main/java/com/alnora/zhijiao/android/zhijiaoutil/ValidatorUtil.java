/*
 * Validates nicknames with one precompiled pattern; null fails, and each Chinese character counts
 * as one of the 2 to 16.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import java.util.regex.Pattern;

public class ValidatorUtil {

    /** Nickname rule: 2-16 Chinese characters, letters, digits, "-" or "_". */
    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5_-]{2,16}$");

    public static boolean isUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }
}
