/*
 * Returns a local identifier made from a random UUID with dashes turned into underscores. It is
 * created on the first call with nothing stored, saved through SharePCach, and returned on later
 * calls while that store keeps it.
 */
package com.alnora.util;

import android.text.TextUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.util.UUID;

public class UUIDUtil {
    public static final String LOCAL_UUID = "local_uuid";

    private static String generate() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "_");
        return uuid;
    }

    public static String getLocalUUID() {
        String localUUID = SharePCach.loadStringCach(LOCAL_UUID);
        if (TextUtils.isEmpty(localUUID)) {
            localUUID = generate();
            SharePCach.saveStringCach(LOCAL_UUID, localUUID);
        }
        return localUUID;
    }
}
