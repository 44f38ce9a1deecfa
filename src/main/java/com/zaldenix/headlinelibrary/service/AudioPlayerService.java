/*
 * A bound service that owns one player and the current headline, and hands itself to clients
 * through the binder. Clients must call init after binding and before setListener, startPlay or
 * any player use, because init creates the player and requests music audio focus. While a client
 * is bound, a phone state listener pauses playback when a call rings or goes off-hook; it is
 * registered on bind and rebind and removed on unbind and destroy. An audio focus listener pauses
 * on transient loss and resumes on regain only when it made that pause itself; after a permanent
 * loss it pauses without ever resuming.
 */
package com.zaldenix.headlinelibrary.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaldenix.headlinelibrary.R;
import com.zaldenix.headlinelibrary.callback.IPlayerListener;
import com.zaldenix.headlinelibrary.model.Headlines;
import com.zaldenix.headlinelibrary.util.HeadlineNetWorkState;
import com.zaldenix.headlinelibrary.widget.dialog.HeadlineCustomToast;
import com.zaldenix.headlinelibrary.widget.player.HeadlineStandardPlayer;

public class AudioPlayerService extends Service {

    /**
     * This one instance is used both to request focus and to abandon it, so the system matches the
     * two calls.
     */
    private MyOnAudioFocusChangeListener mListener;

    private AudioManager audioManager;

    private MyBinder myBinder = new MyBinder();

    private PhoneStateListener phoneStateListener;

    private HeadlineStandardPlayer player;

    private Headlines curHeadlines;

    /**
     * Set only when a transient focus loss paused the player, so a later focus gain resumes that
     * pause and not one made by the user.
     */
    private boolean mPausedByTransientLossOfFocus;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        registerBoradcastReceiver();
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unRegisterBoradcastReceiver();
        // Returning true makes the system call onRebind on later binds, which re-registers the
        // phone listener there.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        registerBoradcastReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mListener = new MyOnAudioFocusChangeListener();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBoradcastReceiver();
        audioManager.abandonAudioFocus(mListener);
        player.stopPlayback();
        player = null;
    }

    /**
     * Each call replaces the player and the headline with fresh ones; setListener and startPlay
     * must follow it.
     */
    public void init() {
        player = new HeadlineStandardPlayer();
        curHeadlines = new Headlines();
        audioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Forwards the prepare, completion, buffering and error events of the current player to one
     * listener, so it must be called again after init creates a new player.
     */
    public void setListener(IPlayerListener playerListener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerListener.onPrepare();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerListener.onFinish();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                playerListener.onBufferChange(percent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playerListener.onError();
                return false;
            }
        });
    }

    public HeadlineStandardPlayer getPlayer() {
        return player;
    }

    public Headlines getCurHeadlines() {
        return curHeadlines;
    }

    public void setCurHeadlines(Headlines curHeadlines) {
        this.curHeadlines = curHeadlines;
    }

    public boolean isPlaying() {
        // Returns false rather than failing when init has not run or after onDestroy.
        return player != null ? player.isPlaying() : false;
    }

    /**
     * Any path containing "http" anywhere is treated as a network URL. When the network check
     * fails, the player is not reset, so its previous source stays loaded and only a toast is
     * shown.
     */
    public void startPlay(String audioUrl) {
        String playPath = audioUrl;
        // 网络链接
        if (playPath.contains("http")) {
            // 是否可联网
            if (HeadlineNetWorkState.getInstance().isConnectByCondition(2)) {
                // Reset clears the previous source so the player can accept a new path.
                player.reset();
                player.setVideoPath(playPath);
            } else {
                if (HeadlineNetWorkState.getInstance().isConnectByCondition(3)) {
                    HeadlineCustomToast.getInstance().showToast(R.string.net_speed_slow);
                } else
                    HeadlineCustomToast.getInstance().showToast(R.string.no_internet);
            }
        }
        // 本地文件
        else {
            player.reset();
            player.setVideoPath(playPath);
        }
    }

    public void registerBoradcastReceiver() {
        // A new listener is created on each registration, and the field keeps only the latest, so
        // unregistering stops that one; the idle state is ignored, so playback is not resumed
        // after a call.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:/*接电话*/
                    case TelephonyManager.CALL_STATE_RINGING:/*电话等待接听*/
                        if (player == null || !player.isPlaying()) {
                            return;     /*什么都不做*/
                        }
                        // The transient-focus flag is not set here, so a focus gain does not
                        // restart audio paused by a call.
                        player.pause();/*如果收到来电了，则会暂停状态*/
                        break;
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unRegisterBoradcastReceiver() {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            // The field is not cleared afterwards.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);// 不监听电话，即将监听停止
        }
    }


    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Example: a transient loss while playing pauses the player and sets the flag
                    // to true; the next gain starts playback and clears the flag. If the user had
                    // paused first, the flag stays false and the gain does nothing.
                    if (!player.isPlaying() && mPausedByTransientLossOfFocus) {
                        mPausedByTransientLossOfFocus = false;
                        player.start();
                    }
                    break;
                // Ducking is handled like a transient loss: the player pauses instead of lowering
                // its volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂失去焦点
                    if (player.isPlaying()) {
                        player.pause();
                        mPausedByTransientLossOfFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://获取到高优先级
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    // Clearing the flag keeps an earlier transient pause from being resumed by a
                    // later gain.
                    mPausedByTransientLossOfFocus = false;
                    break;
            }
        }
    }

    /**
     * Returns the service object itself, which works only for clients in the same process.
     */
    public class MyBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
}
