package com.alnora.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HyDateUtils {

    /**
     * Today as "yyyy-MM-dd". The userlog time column is "yyyy-MM-dd HH:mm:ss" text, so
     * {@code time < getToday()} picks the rows written before today.
     */
    public static String getToday() {
        // Locale.US keeps the digits ASCII, so this text compares correctly with the stored time
        // text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
