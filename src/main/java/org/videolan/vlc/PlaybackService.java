/*
 * Plays the books' audio and video in the background from its own copy of a play list, keeping the
 * selected position in mCurrentIndex and mirroring it to MainApplication. open() releases any
 * earlier MediaPlayer, builds a new one for the current item and prepares it asynchronously;
 * onPrepared starts it when mPlayWhenPrepared is set, and completion goes to onMediaEnd, which
 * picks a repeat, the next item or a stop from MainApplication.mRepeating and the network state.
 * Registered Callbacks get update() after each state change and updateProgress() every 500 ms
 * while playing, while other screens are told through EventBus events. Each stretch between start
 * and pause or release is written to the signed-in user's study log. Screens reach the service
 * through Client, which both starts and binds it, so it keeps running after unbinding until stop()
 * calls stopSelf.
 */
package org.videolan.vlc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alnora.Tishi;
import com.alnora.entity.BookDetail;
import com.alnora.entity.EventClosePlayer;
import com.alnora.entity.EventDownloadResource;
import com.alnora.entity.EventPlayerPause;
import com.alnora.entity.EventRefreshList;
import com.alnora.entity.EventShowNetworkErrorDialog;
import com.alnora.entity.UserLog;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.domain.StudyInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The background player of the books' audio and video: holds the play list, plays it with
 * {@link MediaPlayer}, and tells the screens about changes. Screens reach it through
 * {@link Client}.
 */
public class PlaybackService extends Service {

    /** pauses playback (sleep timer, scanner, QR players) */
    public static final String ACTION_REMOTE_PAUSE = "org.videolan.vlc.remote.Pause";
    /** stops playback and forgets the list (sign out) */
    public static final String ACTION_REMOTE_STOP = "org.videolan.vlc.remote.Stop";

    /**
     * Delay in ms between progress ticks while playing, so listeners get two updateProgress calls
     * per second.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Read from MainApplication.mRepeating: None stops at the end of the list, Once replays a
     * finished audio item, and All wraps from the last item back to the first in next() and
     * onMediaEnd.
     */
    public enum RepeatType {
        None, Once, All
    }

    /**
     * Listener of the player's state (item, playing/paused) and of its position.
     */
    public interface Callback {
        /**
         * Called through notifyUpdate after item, play/pause, seek or list changes.
         */
        void update();

        /**
         * Called once on each notifyUpdate and then every PROGRESS_INTERVAL ms for as long as
         * isPlaying() holds.
         */
        void updateProgress();
    }

    /**
     * onBind hands this out, and Client accepts only this binder type, so the service object is
     * reachable only from inside the process.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Bound to the main looper, so progress ticks run on the main thread whichever thread called
     * notifyUpdate.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Iterated over copies, so a callback may add or remove listeners during a notification
     * without a ConcurrentModificationException.
     */
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * Filled by copying the caller's list, so later changes to that list do not reach the player.
     */
    private final List<MediaWrapper> mMediaList = new ArrayList<MediaWrapper>();

    /**
     * A fresh player is made for each item and is null between releasePlayer and the next open;
     * the listeners compare their mp against it to drop events from a player already replaced.
     */
    private MediaPlayer mPlayer;
    /**
     * -1 means no item is selected; otherwise an index into mMediaList, also saved through
     * MainApplication.setPlayIndex.
     */
    private int mCurrentIndex = -1;
    /**
     * Set only in onPrepared of the current player; getTime, getLength, seek and play check it
     * because those MediaPlayer calls need a prepared player.
     */
    private boolean mPrepared;
    /**
     * True between prepareAsync and onPrepared, so play() in that gap only asks for an automatic
     * start instead of opening the item again.
     */
    private boolean mPreparing;
    /**
     * Decides whether onPrepared starts playback; pause() clears it, so pausing while preparing
     * keeps the item paused once it is ready.
     */
    private boolean mPlayWhenPrepared;
    /**
     * Whether the current video is drawn on mDisplay; open and setVideoDisplay give the player the
     * surface only when it is set.
     */
    private boolean mVideoShown;
    /**
     * Kept even while no video is shown, so switchToVideo can attach the surface the pane already
     * gave.
     */
    private SurfaceHolder mDisplay;
    /** start of the stretch being played (elapsed ms, -1 when none) and its epoch seconds */
    private long mStudyStart = -1;
    /**
     * Wall-clock seconds go into the record, while the length comes from elapsedRealtime, so
     * changing the clock does not alter it.
     */
    private long mStudyStamp;

    /**
     * Registered in onCreate for the two remote actions and unregistered in onDestroy.
     */
    private final BroadcastReceiver mRemoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REMOTE_PAUSE.equals(intent.getAction()))
                pause();
            else if (ACTION_REMOTE_STOP.equals(intent.getAction()))
                stop();
        }
    };

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            for (Callback cb : new ArrayList<Callback>(mCallbacks))
                cb.updateProgress();
            // The tick reschedules itself only while playing; after a pause or an end the loop
            // stops until the next notifyUpdate posts it again.
            if (isPlaying())
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REMOTE_PAUSE);
        filter.addAction(ACTION_REMOTE_STOP);
        // The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33, so older versions
        // use the plain registration.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(mRemoteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mRemoteReceiver, filter);
        // Needed for onEvent(EventPlayerPause) to receive posts; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed the system does not recreate the service, so the play list is
        // not restored here.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Drops pending progress ticks so none runs against a destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mRemoteReceiver);
        EventBus.getDefault().unregister(this);
        // releasePlayer also ends the current study stretch, so time played up to destruction is
        // logged.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * MAIN thread mode makes the pause run on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPlayerPause event) {
        pause();
    }

    /* ---------------- listeners ---------------- */

    public void addCallback(Callback cb) {
        // Null and duplicate listeners are ignored, so a screen that registers twice still gets
        // one update per change.
        if (cb != null && !mCallbacks.contains(cb))
            mCallbacks.add(cb);
    }

    public void removeCallback(Callback cb) {
        mCallbacks.remove(cb);
    }

    private void notifyUpdate() {
        for (Callback cb : new ArrayList<Callback>(mCallbacks))
            cb.update();
        // Removing before posting leaves exactly one pending tick and gives listeners a progress
        // value at once.
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
    }

    /* ---------------- state ---------------- */

    public boolean isPlaying() {
        // Stays false while preparing, since mPrepared is set only in onPrepared.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public boolean hasMedia() {
        return !mMediaList.isEmpty();
    }

    public List<MediaWrapper> getMedias() {
        return new ArrayList<MediaWrapper>(mMediaList);
    }

    public MediaWrapper getCurrentMediaWrapper() {
        if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size())
            return mMediaList.get(mCurrentIndex);
        return null;
    }

    public int getCurrentMediaPosition() {
        return mCurrentIndex;
    }

    /** position in ms */
    public int getTime() {
        // 0 until the current player is prepared.
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** length in ms */
    public int getLength() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public void seek(int position) {
        // Does nothing before prepare; previous() relies on this when it seeks to 0.
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(position);
            notifyUpdate();
        }
    }

    /* ---------------- play list ---------------- */

    /**
     * Takes the list and plays the item at index.
     */
    public void load(List<MediaWrapper> list, int index) {
        setList(list);
        if (mMediaList.isEmpty())
            return;
        // An out-of-range index falls back to the first item, e.g. index 5 in a list of 3 plays
        // item 0.
        if (index < 0 || index >= mMediaList.size())
            index = 0;
        playIndex(index);
    }

    /**
     * Takes the list and selects the item at index without playing it; {@link #play()} starts it.
     */
    public void load1(List<MediaWrapper> list, int index) {
        setList(list);
        // The old item stops here; nothing opens until play(), which, with no player and no
        // prepare running, calls open(true).
        releasePlayer();
        mVideoShown = false;
        if (mMediaList.isEmpty()) {
            mCurrentIndex = -1;
        } else {
            mCurrentIndex = index >= 0 && index < mMediaList.size() ? index : 0;
            MainApplication.setPlayIndex(mCurrentIndex);
        }
        // Lets list screens redraw which item is selected.
        EventBus.getDefault().post(new EventRefreshList());
        notifyUpdate();
    }

    private void setList(List<MediaWrapper> list) {
        mMediaList.clear();
        if (list != null)
            mMediaList.addAll(list);
    }

    /**
     * Adds an item at the end; it starts playing when the list was empty.
     */
    public void append(MediaWrapper media) {
        if (media == null)
            return;
        mMediaList.add(media);
        // A first item added to an empty list starts at once; otherwise only the listeners hear of
        // the new item.
        if (mMediaList.size() == 1)
            playIndex(0);
        else
            notifyUpdate();
    }

    /**
     * Plays the item at index of the current list.
     */
    public void playIndex(int index) {
        // An index outside the list is ignored and leaves all state as it was.
        if (index < 0 || index >= mMediaList.size())
            return;
        mCurrentIndex = index;
        // a video item shows on the pane's surface, an audio item shows none
        mVideoShown = mMediaList.get(index).isVideo();
        // Saving the index lets MainApplication.getCurrentAudio return the same node, which
        // requestDownloadIfRemote compares against.
        MainApplication.setPlayIndex(index);
        open(true);
        EventBus.getDefault().post(new EventRefreshList());
        MediaWrapper media = mMediaList.get(index);
        // One record per selected item, holding the log's event string, the title and "mp4" or
        // "mp3" by isVideo; saveLog adds the device data.
        UserLog log = new UserLog();
        log.setEvent("播放");
        log.setSourcename(media.getTitle());
        log.setSourcetype(media.isVideo() ? "mp4" : "mp3");
        MainApplication.saveLog(log);
    }

    public void play() {
        // Three cases: a prepared player starts now, a running prepare is told to start when
        // ready, and no player at all reopens the current item.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            startStudy();
            notifyUpdate();
        } else if (mPreparing) {
            mPlayWhenPrepared = true;
        } else if (getCurrentMediaWrapper() != null) {
            open(true);
        }
    }

    public void pause() {
        // Cleared before the check, so a pause during preparing also cancels the start that
        // onPrepared would make.
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
            endStudy();
            notifyUpdate();
        }
    }

    public void next() {
        int size = mMediaList.size();
        if (size == 0)
            return;
        // E.g. 3 items with item 2 playing gives 3, which only with All wraps to 0; otherwise
        // nothing changes. Unlike onMediaEnd, no network or consent check is made here.
        int index = mCurrentIndex + 1;
        if (index >= size) {
            if (MainApplication.mRepeating != RepeatType.All)
                return;
            index = 0;
        }
        playIndex(index);
        requestDownloadIfRemote();
    }

    public void previous() {
        // More than 3000 ms played, or the first item, restarts the current item instead of going
        // back.
        if (getTime() > 3000 || mCurrentIndex <= 0) {
            seek(0);
            return;
        }
        playIndex(mCurrentIndex - 1);
    }

    /**
     * Stops playing and forgets the list.
     */
    public void stop() {
        releasePlayer();
        mMediaList.clear();
        mCurrentIndex = -1;
        mVideoShown = false;
        notifyUpdate();
        // Lets the open player screens close themselves.
        EventBus.getDefault().post(new EventClosePlayer());
        // The service ends once no Client is still bound.
        stopSelf();
    }

    /* ---------------- video ---------------- */

    /**
     * True when the current item is a video that is not being shown.
     */
    public boolean canSwitchToVideo() {
        MediaWrapper media = getCurrentMediaWrapper();
        return media != null && media.isVideo() && !mVideoShown;
    }

    /**
     * Shows the current video in the player pane (the pane gives the surface).
     */
    public void switchToVideo() {
        if (!canSwitchToVideo())
            return;
        mVideoShown = true;
        // Without a surface yet, the video attaches later when the pane calls setVideoDisplay.
        if (mPlayer != null && mDisplay != null)
            mPlayer.setDisplay(mDisplay);
        notifyUpdate();
    }

    public boolean isVideoShown() {
        return mVideoShown;
    }

    /**
     * The surface the video is drawn on; null when the pane goes away (the sound goes on).
     */
    public void setVideoDisplay(SurfaceHolder holder) {
        mDisplay = holder;
        // Losing the surface only hides the video; the player is not reset, so the sound goes on.
        if (holder == null)
            mVideoShown = false;
        if (mPlayer != null) {
            try {
                // A player in a state that refuses the surface only logs the exception.
                mPlayer.setDisplay(mVideoShown ? holder : null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /* ---------------- player ---------------- */

    private void open(boolean play) {
        // The item is read before release, and releasePlayer first closes the study stretch of the
        // previous item.
        MediaWrapper media = getCurrentMediaWrapper();
        releasePlayer();
        if (media == null)
            return;
        String location = media.getLocation();
        // With no address nothing is opened; listeners still hear so they can show the idle state.
        if (TextUtils.isEmpty(location)) {
            notifyUpdate();
            return;
        }
        // getAPNType returning -1 means no network, so a streamed item shows the network dialog
        // instead of making a player.
        if (!media.isLocal() && FucUtil.getAPNType(this) == -1) {
            // streaming needs a network
            EventBus.getDefault().post(new EventShowNetworkErrorDialog());
            notifyUpdate();
            return;
        }
        mPlayWhenPrepared = play;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Events from a player already replaced by a later open are ignored.
                if (mp != mPlayer)
                    return;
                mPreparing = false;
                mPrepared = true;
                if (mPlayWhenPrepared) {
                    mp.start();
                    startStudy();
                }
                notifyUpdate();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer)
                    onMediaEnd();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not call
                // onCompletion afterwards and onMediaEnd is not reached.
                if (mp != mPlayer)
                    return true;
                MediaWrapper current = getCurrentMediaWrapper();
                // The current item stays selected, so play() can open it again.
                releasePlayer();
                if (current != null && !current.isLocal())
                    EventBus.getDefault().post(new EventShowNetworkErrorDialog());
                notifyUpdate();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(location);
            // The surface is set before prepare so a shown video draws from its first frame.
            if (mVideoShown && mDisplay != null)
                mPlayer.setDisplay(mDisplay);
            mPreparing = true;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            if (!media.isLocal())
                EventBus.getDefault().post(new EventShowNetworkErrorDialog());
        }
        // Reached on success and on failure alike, so listeners always see the outcome.
        notifyUpdate();
    }

    private void releasePlayer() {
        endStudy();
        mPrepared = false;
        mPreparing = false;
        if (mPlayer != null) {
            // The field is cleared before reset and release so any callback arriving meanwhile
            // fails the mp == mPlayer checks.
            MediaPlayer p = mPlayer;
            mPlayer = null;
            try {
                // reset can throw in some player states; release still runs afterwards.
                p.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            p.release();
        }
    }

    /**
     * End of an item: a video stops there (its screen reloads it), "Once" repeats, otherwise the
     * next item plays; a next item that must be streamed on mobile data without consent waits for
     * the user's answer in {@link Tishi}.
     */
    private void onMediaEnd() {
        MediaWrapper media = getCurrentMediaWrapper();
        if (media == null)
            return;
        endStudy();
        if (media.isVideo()) {
            // The flag lets the video's screen see that its video ended while it was away; the
            // player is not released, so play() can restart it.
            MainApplication.isVideoEnd = 1;
            mVideoShown = false;
            notifyUpdate();
            return;
        }
        if (MainApplication.mRepeating == RepeatType.Once) {
            // Once replays on the same prepared player without a new log record or
            // EventRefreshList.
            mPlayer.seekTo(0);
            mPlayer.start();
            startStudy();
            notifyUpdate();
            return;
        }
        int index = mCurrentIndex + 1;
        if (index >= mMediaList.size()) {
            // Past the last item without All the list ends and the player screens are told to
            // close.
            if (MainApplication.mRepeating != RepeatType.All || mMediaList.isEmpty()) {
                notifyUpdate();
                EventBus.getDefault().post(new EventClosePlayer());
                return;
            }
            index = 0;
        }
        MediaWrapper nextMedia = mMediaList.get(index);
        // Only a streamed next item needs the network and consent checks; a local one plays
        // directly.
        if (!nextMedia.isLocal()) {
            int apn = FucUtil.getAPNType(this);
            if (apn == -1) {
                EventBus.getDefault().post(new EventShowNetworkErrorDialog());
                notifyUpdate();
                return;
            }
            // A network type other than 1 without is4gplay consent stops here, and the answer
            // given in Tishi decides what follows.
            if (apn != 1 && !MainApplication.is4gplay) {
                notifyUpdate();
                Intent intent = new Intent(this, Tishi.class);
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }
        playIndex(index);
        requestDownloadIfRemote();
    }

    private void startStudy() {
        // A second start while a stretch is open keeps the first start, so no time is lost.
        if (mStudyStart < 0) {
            mStudyStart = SystemClock.elapsedRealtime();
            mStudyStamp = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Ends the stretch being played: it goes as one record into the signed-in user's study log,
     * which the side menu's study report sends.
     */
    private void endStudy() {
        if (mStudyStart < 0)
            return;
        // Integer division, e.g. 65400 ms gives 65 seconds; under one second gives 0 and nothing
        // is recorded.
        long seconds = (SystemClock.elapsedRealtime() - mStudyStart) / 1000;
        // Reset before the user check, so a stretch without a signed-in user is dropped, not
        // carried into the next.
        mStudyStart = -1;
        ZhijiaoUserInfo user = AccountManager.getZhijiaoUserInfo();
        if (user == null || seconds <= 0)
            return;
        String key = "study_log-" + user.id;
        String json = SharePCach.loadStringCach(key);
        List<StudyInfo> log = null;
        // A blank or "null" cache is treated as an empty log.
        if (!TextUtils.isEmpty(json.trim()) && !"null".equals(json.toLowerCase()))
            log = GsonUtils.fromJson(json, new TypeToken<List<StudyInfo>>() {
            }.getType());
        if (log == null)
            log = new ArrayList<StudyInfo>();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1; the date parts are not zero-padded. The record
        // also holds the start seconds and the length.
        log.add(new StudyInfo(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DATE), mStudyStamp, seconds));
        SharePCach.saveStringCach(key, GsonUtils.toJson(log));
    }

    /**
     * Asks the resource screens to download the item that is now streamed.
     */
    private void requestDownloadIfRemote() {
        MediaWrapper media = getCurrentMediaWrapper();
        BookDetail detail = MainApplication.getCurrentAudio();
        // A download is requested only when MainApplication's current node is the same node as the
        // playing item, so a stale list does not trigger one for the wrong node.
        if (media != null && !media.isLocal() && detail != null && media.nodeid != null
                && media.nodeid.equals(detail.getId()))
            EventBus.getDefault().post(new EventDownloadResource(detail));
    }

    /**
     * A binding to the service for one screen.
     */
    public static class Client {

        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }

        private final Context mContext;
        private final Callback mCallback;
        private boolean mBound;

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After disconnect() mBound is false, so a connection arriving late is ignored, as
                // is any binder other than LocalBinder.
                if (!mBound || !(binder instanceof LocalBinder))
                    return;
                mCallback.onConnected(((LocalBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // after disconnect() the screen's helper has reported the disconnect itself
                if (mBound)
                    mCallback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            // Both are needed later: the context for binding and the callback for every connect
            // report.
            if (context == null || callback == null)
                throw new IllegalArgumentException("Context and callback can't be null");
            mContext = context;
            mCallback = callback;
        }

        public void connect() {
            if (mBound)
                return;
            Intent intent = new Intent(mContext, PlaybackService.class);
            // Starting before binding keeps the service alive after the last unbind, until stop()
            // calls stopSelf.
            mContext.startService(intent);
            // A failed bind leaves mBound false, so connect() can be tried again.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (!mBound)
                return;
            // Cleared before unbinding so onServiceDisconnected does not report this disconnect a
            // second time.
            mBound = false;
            mContext.unbindService(mConnection);
        }
    }
}
