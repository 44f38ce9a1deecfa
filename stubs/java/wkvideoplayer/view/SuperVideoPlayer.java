// Stand-in for the wkvideoplayer widget's SuperVideoPlayer (not served by any registry): a plain
// player on the platform's VideoView with the MediaController bar over it. It reports back to its
// host through VideoPlayCallbackImpl. It is inflated from the screen's layout.
package wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Stacks a full-size VideoView with the MediaController bar pinned to the bottom, and routes the
 * bar's events. Play pauses while playing, asks the host through onPauseVideo when no URI is
 * loaded, and resumes otherwise; page and close go straight to the callback. Two runnables on the
 * view's queue share the player's state: the progress refresh reposts itself every 500 ms only
 * while the video plays, and the hide task drops the bar 3 s after showController when auto-hide
 * is on. close clears the URI, so later play presses while stopped go to the host.
 */
public class SuperVideoPlayer extends RelativeLayout {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        /** Play was pressed with no video loaded: the host decides whether to load one. */
        Boolean onPauseVideo();

        void onPlayFinish();
    }

    private static final int HIDE_DELAY_MS = 3000;
    private static final int PROGRESS_INTERVAL_MS = 500;

    private VideoView videoView;
    private MediaController controller;
    private VideoPlayCallbackImpl callback;
    private boolean autoHideController = true;
    private Uri uri;

    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(GONE);
        }
    };

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            controller.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
            if (videoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);

        controller = new MediaController(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controller, barParams);

        controller.setControlListener(new MediaController.ControlListener() {
            @Override
            public void onPlayTurn() {
                if (videoView.isPlaying()) {
                    pausePlay(true);
                } else if (uri == null) {
                    if (callback != null) callback.onPauseVideo();
                } else {
                    goOnPlay();
                }
            }

            @Override
            public void onPageTurn() {
                if (callback != null) callback.onSwitchPageType();
            }

            @Override
            public void onSeekTo(int positionMs) {
                videoView.seekTo(positionMs);
                showController();
            }

            @Override
            public void onClose() {
                if (callback != null) callback.onCloseVideo();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                controller.setProgress(videoView.getCurrentPosition(), videoView.getDuration());
                startProgress();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(updateProgress);
                controller.setPlaying(false);
                controller.setProgress(videoView.getDuration(), videoView.getDuration());
                showController();
                if (callback != null) callback.onPlayFinish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(updateProgress);
                controller.setPlaying(false);
                showController();
                return true;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.getVisibility() == VISIBLE && autoHideController) {
                    controller.setVisibility(GONE);
                } else {
                    showController();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    public void setAutoHideController(boolean autoHide) {
        this.autoHideController = autoHide;
        showController();
    }

    /** Loads the video and plays it from seekTime (ms); the VideoView starts once it is prepared. */
    public void loadAndPlay(Uri uri, int seekTime) {
        if (uri == null) {
            return;
        }
        this.uri = uri;
        videoView.setVideoURI(uri);
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
        videoView.start();
        controller.setPlaying(true);
        showController();
        startProgress();
    }

    public void goOnPlay() {
        if (uri == null) {
            return;
        }
        videoView.start();
        controller.setPlaying(true);
        showController();
        startProgress();
    }

    public void pausePlay(boolean showController) {
        videoView.pause();
        removeCallbacks(updateProgress);
        controller.setPlaying(false);
        if (showController) {
            removeCallbacks(hideController);
            controller.setVisibility(VISIBLE);
        }
    }

    /** Brings the player back when its screen returns: the view and its bar are shown again. */
    public void getResume() {
        setVisibility(VISIBLE);
        videoView.setVisibility(VISIBLE);
        showController();
    }

    /** Stops playback and lets the video go. */
    public void close() {
        removeCallbacks(updateProgress);
        removeCallbacks(hideController);
        videoView.stopPlayback();
        uri = null;
        controller.setPlaying(false);
        controller.setProgress(0, 0);
    }

    public void setPageType(MediaController.PageType pageType) {
        controller.setPageType(pageType);
    }

    /**
     * How far playback has got, in ms. The host keeps this and passes it back to loadAndPlay as
     * the seek time when its screen returns.
     */
    public int getDuration() {
        return videoView.getCurrentPosition();
    }

    private void showController() {
        controller.setVisibility(VISIBLE);
        removeCallbacks(hideController);
        if (autoHideController) {
            postDelayed(hideController, HIDE_DELAY_MS);
        }
    }

    private void startProgress() {
        removeCallbacks(updateProgress);
        post(updateProgress);
    }
}
