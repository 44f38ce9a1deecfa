/*
 * Splits an Alipay result string into its resultStatus and result values; memo is read only as a
 * boundary. Each value runs from just after its "key={" to the ';' before the next known key, or
 * to the end of the string, and then loses one trailing '}'. A null or empty input leaves both
 * fields null.
 */
package com.alnora.zhijiao.android.domain;

import android.text.TextUtils;

/**
 * Parses the string returned by the Alipay PayTask:
 * resultStatus={...};memo={...};result={...} (fields in any order).
 */
public class PayResult {

    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /** Start of "key={" at the beginning of raw or right after a ';', or -1. */
    private static int indexOfKey(String raw, String key) {
        String token = key + "={";
        int from = 0;
        while (true) {
            int i = raw.indexOf(token, from);
            if (i < 0) {
                return -1;
            }
            // A match counts only at the very start or right after ';', so the same token
            // appearing inside another value's text is skipped and the search resumes one
            // character later.
            if (i == 0 || raw.charAt(i - 1) == ';') {
                return i;
            }
            from = i + 1;
        }
    }

    private static String getValue(String raw, String key) {
        int start = indexOfKey(raw, key);
        if (start < 0) {
            return null;
        }
        // Moves past the key name and the two characters "={".
        start += key.length() + 2;
        int end = raw.length();
        for (String other : KEYS) {
            if (other.equals(key)) {
                continue;
            }
            int o = indexOfKey(raw, other);
            // Only a key that starts after this value can narrow the end. For example, in
            // "resultStatus={9000};memo={};result={ok}" memo starts at 20, so resultStatus ends at
            // the ';' at 19 and substring(14, 19) is "9000}".
            if (o > start && o - 1 < end) {
                end = o - 1; // the ';' before the next key
            }
        }
        String value = raw.substring(start, end).trim();
        // Only one closing brace is removed, so "9000}" becomes "9000"; a value with no trailing
        // '}' is returned unchanged.
        if (value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
