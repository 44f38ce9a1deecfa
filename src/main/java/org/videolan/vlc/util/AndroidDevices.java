/*
 * Tells phones from tablets by telephony support and the screen size class.
 */
package org.videolan.vlc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import org.videolan.vlc.MainApplication;

public class AndroidDevices {

    /**
     * True on a phone: a device with telephony and not a large-screen tablet.
     */
    public static boolean isPhone() {
        Context context = MainApplication.getAppContext();
        // With no app context the device counts as a phone.
        if (context == null)
            return true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean telephony = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        // Small and normal layouts pass, so a large tablet with telephony still returns false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return telephony && size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
