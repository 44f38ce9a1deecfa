package org.videolan.vlc.gui;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.alnora.zhijiao.android.activity.BookResByUnitActivity;

import org.videolan.vlc.PlaybackService;

/**
 * An activity bound to the player while it is started.
 */
public class PlaybackServiceActivity extends AppCompatActivity implements PlaybackService.Client.Callback {

    /**
     * Binds while the activity is started. This activity is both the context and the callback.
     */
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
        // Set between onStart and onStop while bound; null otherwise.
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    /**
     * Holds one player binding for an activity and passes its connection to the activity and to
     * the fragments registered with it (the unit screen's helper, under the name the screens use).
     */
    public static class Helper extends BookResByUnitActivity.Helper {
        public Helper(Context context, PlaybackService.Client.Callback activityCallback) {
            super(context, activityCallback);
        }
    }
}
