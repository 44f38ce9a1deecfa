package org.videolan.vlc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.audio.BookList;
import org.videolan.vlc.gui.audio.DownLoadDetail;

/**
 * The fragment host of the older book screens (routing in {@link SecondaryActivity1}), bound to
 * the player: its fragments get the player from here, and a change of the playing item is passed
 * on to the page shown.
 */
public class SecondaryActivity extends SecondaryActivity1 {

    private PlaybackService mService;
    private String mPlayingNode;

    /**
     * Fires on any player change, but pages are told only when the playing node id changes to a
     * non-null value. A null item keeps the last node, so the same item coming back is not a
     * change.
     */
    private final PlaybackService.Callback mPlayerCallback = new PlaybackService.Callback() {
        @Override
        public void update() {
            MediaWrapper media = mService != null ? mService.getCurrentMediaWrapper() : null;
            String node = media != null ? media.nodeid : null;
            if (node != null && !node.equals(mPlayingNode)) {
                mPlayingNode = node;
                playChanged();
            }
        }

        @Override
        public void updateProgress() {
        }
    };

    private final PlaybackServiceActivity.Helper mHelper = new PlaybackServiceActivity.Helper(this,
            new PlaybackService.Client.Callback() {
                @Override
                public void onConnected(PlaybackService service) {
                    mService = service;
                    // The node playing at connect time is taken as known, so the first update for
                    // that item does not count as a change.
                    MediaWrapper media = service.getCurrentMediaWrapper();
                    mPlayingNode = media != null ? media.nodeid : null;
                    // Added on connect and removed on disconnect, so the player holds this
                    // callback only while bound.
                    service.addCallback(mPlayerCallback);
                }

                @Override
                public void onDisconnected() {
                    // mService is still null if the binding never connected.
                    if (mService != null)
                        mService.removeCallback(mPlayerCallback);
                    mService = null;
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the page may also come as a plain "fragment" extra
        if (getIntent().getBundleExtra("bundle") == null && getIntent().getStringExtra("fragment") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("fragment", getIntent().getStringExtra("fragment"));
            getIntent().putExtra("bundle", bundle);
        }
        // The intent now carries a "bundle" extra in either form when the base class starts.
        super.onCreate(savedInstanceState);
    }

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

    @Override
    protected void onDestroy() {
        MainApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Besides the unit detail page, the book list and the download list mark the playing row.
     */
    @Override
    public void playChanged() {
        super.playChanged();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (shown instanceof BookList)
            ((BookList) shown).playChanged();
        else if (shown instanceof DownLoadDetail)
            ((DownLoadDetail) shown).playChanged();
    }

    /**
     * PlaybackServiceFragment picks this up, so fragments here share the activity's binding.
     */
    public PlaybackServiceActivity.Helper getHelper() {
        return mHelper;
    }
}
