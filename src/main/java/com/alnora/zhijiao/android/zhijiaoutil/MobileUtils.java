package com.alnora.zhijiao.android.zhijiaoutil;

import java.util.regex.Pattern;

public class MobileUtils {

    /** 11 digits starting with 1. */
    private static final Pattern CELLPHONE = Pattern.compile("1[0-9]{10}");
    /** Any top-level domain of two or more letters (.museum, .example), or an IP address. */
    private static final Pattern EMAIL = Pattern.compile(
            "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");

    public static boolean isCellphone(String str) {
        return str != null && CELLPHONE.matcher(str).matches();
    }

    public static boolean isEmail(String email) {
        // The local part allows only letters, digits, "_", "-" and ".", so an address with "+"
        // fails.
        return email != null && EMAIL.matcher(email).matches();
    }
}
