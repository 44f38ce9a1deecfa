/*
 * Reports screen on, screen off and user unlock (USER_PRESENT) to a single listener by registering
 * a broadcast receiver on the given context. requestScreenStateUpdate stores the listener,
 * registers the receiver once, and then reports the current state straight away.
 * stopScreenStateUpdate unregisters the receiver and drops the listener, so the two calls must be
 * paired on the same context.
 */
package com.alnora.zhijiao.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells a listener when the screen goes on or off and when the user unlocks the device.
 */
public class ScreenObserver {

    private final Context mContext;
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private boolean registered;

    public ScreenObserver(Context context) {
        mContext = context;
    }

    /**
     * Starts listening and reports the current screen state at once.
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        // The listener is set before the state is read, so that firstGetScreenState has a target;
        // a second call replaces the listener but keeps the existing registration.
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();
        firstGetScreenState();
    }

    /**
     * Stops listening.
     */
    public void stopScreenStateUpdate() {
        if (registered) {
            mContext.unregisterReceiver(mScreenReceiver);
            registered = false;
        }
        // Cleared even when no receiver was registered, so any broadcast still on its way is
        // ignored by onReceive.
        mScreenStateListener = null;
    }

    @SuppressWarnings("deprecation")
    private void firstGetScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (mScreenStateListener == null) {
            return;
        }
        // If the PowerManager cannot be obtained, the screen is assumed to be on.
        if (manager == null || manager.isScreenOn()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    private void startScreenBroadcastReceiver() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts are only delivered to receivers registered in code like
        // this, not to receivers declared in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
        registered = true;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast that arrives after stopScreenStateUpdate, or that has no action, is
            // dropped.
            if (mScreenStateListener == null || action == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * Screen state callbacks.
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
