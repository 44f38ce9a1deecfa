/*
 * Hosts a player pane over the bottom of an activity's content and keeps it in step with a
 * PlaybackService reached through a helper, which is started in onStart and stopped in onStop.
 * Once connected, the activity subscribes mPlayerCallback, so each service update and progress
 * tick redraws the pane. Every change of pane state goes through setState. setState shows the
 * expanded part and the video surface, and hands the surface to the service only once that surface
 * exists. initAudioPlayerContainerActivity must run after setContentView; until then mPane is null
 * and every update returns early.
 */
package org.videolan.vlc.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;

import java.util.Locale;

/**
 * A screen with the player pane at its bottom: hidden, collapsed to a bar with the title and the
 * buttons, or opened with the position bar and the video.
 */
public class AudioPlayerContainerActivity extends AppCompatActivity {

    /**
     * These are the three values held in mState and returned by getSlidingPaneState.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_OPENED = 2;

    /** kind of the resources shown ("test" screens have no player) */
    protected String type;
    protected PlaybackService mService;

    /**
     * This callback goes to the helper. On connect it stores the service, subscribes the player
     * callback and redraws. On disconnect it unsubscribes and clears mService, so every click
     * handler and update after that sees null and does nothing.
     */
    private final PlaybackService.Client.Callback mConnection = new PlaybackService.Client.Callback() {
        @Override
        public void onConnected(PlaybackService service) {
            mService = service;
            service.addCallback(mPlayerCallback);
            updatePane();
        }

        @Override
        public void onDisconnected() {
            if (mService != null)
                mService.removeCallback(mPlayerCallback);
            mService = null;
        }
    };

    private final PlaybackService.Callback mPlayerCallback = new PlaybackService.Callback() {
        @Override
        public void update() {
            updatePane();
        }

        @Override
        public void updateProgress() {
            updatePaneProgress();
        }
    };

    /**
     * The helper is built during field initialization with mConnection. It is declared after that
     * field so the callback already exists when the helper is constructed.
     */
    private final PlaybackServiceActivity.Helper mHelper = new PlaybackServiceActivity.Helper(this, mConnection);

    private View mPane;
    private View mExpanded;
    private SurfaceView mVideo;
    private TextView mTitle;
    private TextView mTime;
    private SeekBar mSeek;
    private ImageButton mPlayPause;
    /**
     * setState stores the state even while mPane is null, but it applies the state to views only
     * after initialization.
     */
    private int mState = STATE_HIDDEN;
    /**
     * hideAudioPlayer sets this. While it is true, updatePane and hidePane both choose
     * STATE_HIDDEN, whatever the service is playing.
     */
    private boolean mPlayerHidden;
    /**
     * This follows the SurfaceHolder lifecycle. setState hands the holder to the service only
     * while it is true; otherwise surfaceCreated attaches the holder later.
     */
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
    protected void onPause() {
        // a video on screen goes on as sound; coming back shows it again
        if (mService != null && mService.isVideoShown()) {
            MainApplication.video_tag = true;
            mService.setVideoDisplay(null);
        }
        super.onPause();
    }

    public PlaybackServiceActivity.Helper getHelper() {
        return mHelper;
    }

    /**
     * Puts the player pane over the bottom of the screen; call it after setContentView.
     */
    public void initAudioPlayerContainerActivity() {
        // A repeated call returns here, so the pane is never inflated or added twice.
        if (mPane != null)
            return;
        // The platform content FrameLayout holds what setContentView installed. Adding the pane
        // there with BOTTOM gravity lays it over the bottom of that content.
        FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
        mPane = LayoutInflater.from(this).inflate(R.layout.audio_player_pane, root, false);
        root.addView(mPane, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        mExpanded = mPane.findViewById(R.id.player_expanded);
        mVideo = (SurfaceView) mPane.findViewById(R.id.player_video);
        mTitle = (TextView) mPane.findViewById(R.id.player_title);
        mTime = (TextView) mPane.findViewById(R.id.player_time);
        mSeek = (SeekBar) mPane.findViewById(R.id.player_seek);
        mPlayPause = (ImageButton) mPane.findViewById(R.id.player_play_pause);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpOrDownAudioPlayer();
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService == null)
                    return;
                if (mService.isPlaying())
                    mService.pause();
                else
                    mService.play();
            }
        });
        mPane.findViewById(R.id.player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null)
                    mService.next();
            }
        });
        mPane.findViewById(R.id.player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null)
                    mService.previous();
            }
        });
        // Only drags by the user seek. The setProgress calls in updatePaneProgress also fire
        // onProgressChanged with fromUser false, and seeking on those would echo every progress
        // tick back to the service.
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mService != null)
                    mService.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // When the surface is created, video is attached if the service is showing it. When the
        // surface is destroyed, the display is detached so the service stops using a surface that
        // no longer exists.
        mVideo.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (mService != null && mService.isVideoShown())
                    mService.setVideoDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mService != null)
                    mService.setVideoDisplay(null);
            }
        });
        // The first draw picks a state from what the service already plays. If the service is not
        // connected yet, the pane stays hidden.
        updatePane();
    }

    /** 0 hidden, 1 collapsed, 2 opened */
    public int getSlidingPaneState() {
        return mState;
    }

    private void setState(int state) {
        mState = state;
        if (mPane == null)
            return;
        mPane.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        mExpanded.setVisibility(state == STATE_OPENED ? View.VISIBLE : View.GONE);
        // For example, opening with video while the surface is not yet created makes the
        // SurfaceView visible without attaching it; surfaceCreated then performs the attach.
        boolean video = state == STATE_OPENED && mService != null && mService.isVideoShown();
        mVideo.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video && mSurfaceReady)
            mService.setVideoDisplay(mVideo.getHolder());
    }

    /**
     * The screen has no player: the pane stays hidden.
     */
    public void hideAudioPlayer() {
        mPlayerHidden = true;
        setState(STATE_HIDDEN);
    }

    public void showAudioPlayer() {
        mPlayerHidden = false;
        updatePane();
    }

    /** opens a collapsed pane, collapses an opened one */
    public void slideUpOrDownAudioPlayer() {
        // A hidden pane is left unchanged; only updatePane, through showAudioPlayer or a service
        // update, can bring it back.
        if (mState == STATE_OPENED)
            setState(STATE_COLLAPSED);
        else if (mState == STATE_COLLAPSED)
            setState(STATE_OPENED);
    }

    public void slideDownAudioPlayer() {
        if (mState == STATE_OPENED)
            setState(STATE_COLLAPSED);
    }

    /**
     * Folds the pane down to its bar (or hides it when nothing is loaded).
     */
    public void hidePane() {
        // Unlike updatePane, this checks hasMedia and collapses even when video is shown.
        boolean media = mService != null && mService.hasMedia();
        setState(media && !mPlayerHidden ? STATE_COLLAPSED : STATE_HIDDEN);
    }

    private void updatePane() {
        if (mPane == null)
            return;
        MediaWrapper media = mService != null ? mService.getCurrentMediaWrapper() : null;
        // Having no current media or a hidden player wins over every other rule, and the title and
        // buttons are not refreshed in that case.
        if (media == null || mPlayerHidden) {
            setState(STATE_HIDDEN);
            return;
        }
        // Video forces the pane open. Otherwise a hidden pane becomes collapsed, and a collapsed
        // or opened pane keeps its state. setState(mState) re-applies the current state so video
        // visibility follows the service.
        if (mService.isVideoShown())
            setState(STATE_OPENED);
        else if (mState == STATE_HIDDEN)
            setState(STATE_COLLAPSED);
        else
            setState(mState);
        mTitle.setText(media.getTitle() == null ? "" : media.getTitle());
        mPlayPause.setImageResource(mService.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        updatePaneProgress();
    }

    private void updatePaneProgress() {
        if (mPane == null || mService == null)
            return;
        int length = mService.getLength();
        int time = mService.getTime();
        // The service values are clamped at 0 for the SeekBar; for example, a length of -1 gives a
        // max of 0.
        mSeek.setMax(Math.max(length, 0));
        mSeek.setProgress(Math.max(time, 0));
        mTime.setText(millisToString(time) + "/" + millisToString(length));
    }

    private static String millisToString(int ms) {
        // Negative times show as 00:00. Minutes are not wrapped into hours: 125000 ms gives s =
        // 125 and "02:05", and 3725000 ms gives "62:05".
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
