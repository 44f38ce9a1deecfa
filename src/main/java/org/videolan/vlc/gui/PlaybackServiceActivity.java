package org.videolan.vlc.gui;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.v7.app.AppCompatActivity;

import org.videolan.vlc.PlaybackService;

import java.util.ArrayList;

/**
 * An activity bound to the player while it is started.
 */
public class PlaybackServiceActivity extends AppCompatActivity implements PlaybackService.Client.Callback {

    private final Helper mHelper = new Helper(this, this);
    protected PlaybackService mService;

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    public Helper getHelper() {
        return mHelper;
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    /**
     * Holds one player binding for an activity and passes its connection to the activity and to
     * the fragments registered with it.
     */
    public static class Helper {
        protected PlaybackService mService;
        private final ArrayList<PlaybackService.Client.Callback> mFragmentCallbacks = new ArrayList<PlaybackService.Client.Callback>();
        private final PlaybackService.Client.Callback mActivityCallback;
        private final PlaybackService.Client mClient;

        private final PlaybackService.Client.Callback mClientCallback = new PlaybackService.Client.Callback() {
            @Override
            public void onConnected(PlaybackService service) {
                mService = service;
                mActivityCallback.onConnected(service);
                for (PlaybackService.Client.Callback cb : new ArrayList<PlaybackService.Client.Callback>(mFragmentCallbacks))
                    cb.onConnected(service);
            }

            @Override
            public void onDisconnected() {
                if (mService == null)
                    return;
                mService = null;
                mActivityCallback.onDisconnected();
                for (PlaybackService.Client.Callback cb : new ArrayList<PlaybackService.Client.Callback>(mFragmentCallbacks))
                    cb.onDisconnected();
            }
        };

        public Helper(Context context, PlaybackService.Client.Callback activityCallback) {
            mActivityCallback = activityCallback;
            mClient = new PlaybackService.Client(context, mClientCallback);
        }

        public PlaybackService getService() {
            return mService;
        }

        @MainThread
        public void registerFragment(PlaybackService.Client.Callback connectCb) {
            if (connectCb == null)
                throw new IllegalArgumentException("connectCb can't be null");
            if (!mFragmentCallbacks.contains(connectCb))
                mFragmentCallbacks.add(connectCb);
            if (mService != null)
                connectCb.onConnected(mService);
        }

        @MainThread
        public void unregisterFragment(PlaybackService.Client.Callback connectCb) {
            if (mService != null)
                connectCb.onDisconnected();
            mFragmentCallbacks.remove(connectCb);
        }

        @MainThread
        public void onStart() {
            mClient.connect();
        }

        @MainThread
        public void onStop() {
            mClientCallback.onDisconnected();
            mClient.disconnect();
        }
    }
}
