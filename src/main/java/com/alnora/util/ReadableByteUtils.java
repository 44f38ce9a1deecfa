/*
 * Formats a byte count as megabytes to two decimals: 1572864 bytes gives 1.50M.
 */
package com.alnora.util;

import java.util.Locale;

public class ReadableByteUtils {

    public static String getMib(long byteSize) {
        double mb = byteSize / 1024 / 1024.0;
        return String.format(Locale.getDefault(), "%.2fM", mb);
    }
}
