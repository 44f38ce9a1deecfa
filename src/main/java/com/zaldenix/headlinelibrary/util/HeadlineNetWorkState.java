/*
 * Answers whether the device's active network meets one of three conditions. isConnectByCondition
 * reads the active NetworkInfo through the application context kept by HeadlinesRuntimeManager and
 * returns false whenever that context, the connectivity service or a connected network is missing.
 * The fast and slow conditions then split on isSlow, which counts only the listed older mobile
 * subtypes as slow.
 */
package com.zaldenix.headlinelibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;

/**
 * Connection state for the library. Conditions: 1 = connected at all, 2 = connected fast enough
 * to stream (Wi-Fi, Ethernet or a 3G-or-better mobile network), 3 = connected but slow (2G mobile).
 */
public class HeadlineNetWorkState
{
    public static final int CONDITION_CONNECTED = 1;
    public static final int CONDITION_FAST = 2;
    public static final int CONDITION_SLOW = 3;

    /**
     * Created on first use; getInstance is synchronized so concurrent callers share one instance.
     */
    private static HeadlineNetWorkState instance;

    private HeadlineNetWorkState()
    {
    }

    public static synchronized HeadlineNetWorkState getInstance()
    {
        if (instance == null)
        {
            instance = new HeadlineNetWorkState();
        }
        return instance;
    }

    public boolean isConnectByCondition(int condition)
    {
        Context context = HeadlinesRuntimeManager.getApplicationContext();
        if (context == null)
        {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected())
        {
            return false;
        }
        // An unknown condition is false. Example: condition 2 on Wi-Fi gives isSlow false, so the
        // result is true.
        switch (condition)
        {
            case CONDITION_CONNECTED:
                return true;
            case CONDITION_FAST:
                return !isSlow(info);
            case CONDITION_SLOW:
                return isSlow(info);
            default:
                return false;
        }
    }

    private boolean isSlow(NetworkInfo info)
    {
        // Wi-Fi, Ethernet and any other non-mobile type are never slow.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
        {
            return false;
        }
        // Subtypes not listed, including unknown ones, count as fast.
        switch (info.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
