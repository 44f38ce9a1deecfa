// Stand-in for the JPush SDK (not served by any registry). There is no push service here: the
// page hooks have nothing to report to, and the registration id is a stable id for this device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The device's ANDROID_ID, or a random id made once and kept in this app's preferences. */
    public static String getRegistrationID(Context context) {
        // The JPush SDK returns an id assigned by its server, empty until registration completes;
        // this stub returns one at once.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
