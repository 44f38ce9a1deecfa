/*
 * Drives a book's unit screen under Robolectric against a local backend. It checks that tapping a
 * row fills the player service's list and starts playback, that downloads pause, resume and
 * delete, that mobile data and offline states gate streaming, and that the sleep timer pauses.
 * Setup binds the real PlaybackService and the downloader in this process, makes every shadow
 * MediaPlayer report a 4000 ms item, and resets the app's statics and stored download records,
 * since those outlive a test. Tests reach screens through openUnit, find rows through row and tap,
 * and read results from the service, the pane and the paths that local gives.
 */
package com.alnora.zhijiao.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.alnora.Tishi;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.util.EasySharePreference;
import com.alnora.util.FucUtil;
import com.alnora.zhijiao.android.activity.BookRegionActivity;
import com.alnora.zhijiao.android.activity.BookResByUnitActivity;
import com.alnora.zhijiao.android.activity.BookResByZoneActivity;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import localbackend.LocalBackend;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.video.TimerCounter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a book's audio and video, downloading and deleting it, the sleep timer. */
public class PlaybackTest extends AppTest {

    /**
     * Every media URL the tests expect starts here; local and served append the file name, so the
     * Hello row maps to BASE + "10111.wav".
     */
    private static final String BASE = "http://api.app.example/media/book/101/";
    /**
     * Set up fresh before each test; its binder is what the app receives when it binds
     * PlaybackService.
     */
    private PlaybackService service;
    /**
     * The most recently created MediaPlayer, filled in by the create listener set in bindServices;
     * assertPicture reads its surface holder.
     */
    private MediaPlayer player;
    /**
     * Static so that openUnit, a static helper, can hand the controller back; tests use it to
     * pause, stop and resume the same screen.
     */
    private static ActivityController<BookResByUnitActivity> unitScreen;

    /** The player service and FileDownloader's download service, bound in this process. */
    @Before
    public void bindServices() {
        Intent pi = new Intent(app(), PlaybackService.class);
        service = Robolectric.setupService(PlaybackService.class);
        // Without this mapping, the app's bindService call for the player would not reach the
        // instance the tests query.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(pi, new ComponentName(app(), PlaybackService.class), service.onBind(pi));
        downloaderInThisProcess();
        // Each item lasts 4000 ms with no prepare delay, so an item ends once the main looper's
        // clock passes 4 s, as the mobile-data test relies on with its 5 s idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        // Registering free and available blocks on both the files directory's parent and the
        // download path means StatFs queries there see room rather than zero.
        ShadowStatFs.registerStats(app().getFilesDir().getParentFile(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(MainApplication.getDownloadPath1(), 100000, 100000, 100000);
        // These statics keep their values between tests in one JVM, so each test starts with no
        // mobile-data consent, no playlist and no repeat.
        MainApplication.is4gplay = false;
        MainApplication.is4gDownload = false;
        MainApplication.setList(null);
        // the download records live in preferences the app holds in a static field across tests
        EasySharePreference.getEditorInstance(app()).remove("downloadInfo").commit();
        MainApplication.mRepeating = PlaybackService.RepeatType.None;
        // Wi-Fi by default; tests that need mobile data or no network call network again.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void unbind() {
        // Downloads and the sleep timer run past a test's end; pausing, unbinding and cancelling
        // here keeps them from firing into the next test.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        TimerCounter.getInstance().cancel();
    }

    /**
     * A negative type clears the active network, so the connectivity manager reports none; any
     * other type becomes a connected network of that type.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Opens the unit list for book 101, taps its first unit and returns the started unit resources
     * screen, set up and kept in unitScreen. The wait for the list runs at most twice: a first
     * timeout retries with a new screen, and a second rethrows.
     */
    private static BookResByUnitActivity openUnit() {
        Intent i = new Intent(app(), BookUnitActivity.class).putExtra("book_id", "101").putExtra("book_name", "New Horizon English 1");
        for (int tries = 1; ; tries++) { // the first request of a test JVM sometimes gets no answer (see report)
            BookUnitActivity units = Robolectric.buildActivity(BookUnitActivity.class, i).setup().get();
            ListView list = (ListView) units.findViewById(R.id.listview);
            try {
                waitUntil("units listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            } catch (AssertionError e) {
                if (tries == 2) throw e;
                continue;
            }
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent started = shadowOf(units).getNextStartedActivity();
            // The click must start the unit resources screen; its intent is reused so that screen
            // gets the extras the app passed.
            assertEquals(BookResByUnitActivity.class.getName(), started.getComponent().getClassName());
            unitScreen = Robolectric.buildActivity(BookResByUnitActivity.class, started).setup();
            return unitScreen.get();
        }
    }

    /** The row (laid out afresh) whose text contains name. */
    private static View row(android.app.Activity screen, String name) {
        // Runs pending main-thread work so adapter updates land before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Robolectric lays nothing out on its own; a 480 by 4000 pixel box is tall enough for
        // every row of a short unit to become a child that can be searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int c = 0; c < rv.getChildCount(); c++) {
            View v = rv.getChildAt(c);
            // The first row whose texts contain name wins, so a name that is part of another row's
            // text can match that row instead.
            if (texts(v).toString().contains(name)) return v;
        }
        // The message lists every text shown, which makes a missing row easy to diagnose.
        throw new AssertionError("no item " + name + " in " + texts(rv));
    }

    /** waitUntil, letting the main looper's clock run (FileDownloader hands its callbacks over with delays). */
    private static void ticking(String what, java.util.concurrent.Callable<Boolean> condition) {
        // Each poll first advances the main looper's clock by 100 ms, so delayed callbacks run
        // between checks; plain waitUntil polls without moving the clock.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static void tap(android.app.Activity screen, String name) {
        // Clicks the row's ll_item, the area that starts playback, not the download button beside
        // it.
        row(screen, name).findViewById(R.id.ll_item).performClick();
    }

    private static String pane(android.app.Activity screen) {
        View pane = screen.findViewById(R.id.audio_player_pane);
        // An empty string stands for a hidden pane, so a test can tell a hidden pane from one that
        // shows a title.
        return pane.getVisibility() == View.VISIBLE ? ((android.widget.TextView) pane.findViewById(R.id.player_title)).getText().toString() : "";
    }

    private List<String> playList() {
        List<String> out = new ArrayList<>();
        // Titles in the order the service holds them, which is the order next and previous step
        // through.
        for (MediaWrapper m : service.getMedias()) out.add(m.getTitle());
        return out;
    }

    private static File local(String file) {
        // The path where the app stores the download of that URL, derived by the app's own helper
        // so the test and the app agree.
        return new File(FucUtil.getDownloadFilePathNew(BASE + file));
    }

    private static byte[] served(String file) {
        // Fetches the bytes straight from the backend for a byte-for-byte comparison with a
        // downloaded file; any I/O error fails the test.
        try (java.io.InputStream in = new java.net.URL(BASE + file).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] read(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void confirmNotice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicks tv_complete on the latest dialog, the confirmation that download-all and delete
        // actions show first.
        d.findViewById(R.id.tv_complete).performClick();
    }

    /** Whether the pane shows the picture: its surface visible and, once created, given to the player. */
    private void assertPicture(android.app.Activity screen, boolean shown) {
        SurfaceView video = screen.findViewById(R.id.player_video);
        assertEquals(shown, service.isVideoShown());
        assertEquals(shown, video.getVisibility() == View.VISIBLE);
        // Robolectric creates no real surface, so the holder's callbacks are fired by hand; only
        // then does the app hand the holder to the player.
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(video.getHolder());
        // Read by reflection from the MediaPlayer: it is the holder when a picture is shown and
        // null for audio.
        assertEquals(shown ? video.getHolder() : null, ReflectionHelpers.getField(player, "mSurfaceHolder"));
    }

    @Test
    public void playAudioAndVideoWithNextPreviousAndPause() {
        BookResByUnitActivity res = openUnit();
        // Tapping an audio row queues only the unit's audio items, Hello and Good morning, and
        // starts at the tapped one.
        tap(res, "Hello");
        waitUntil("first audio plays", () -> service.isPlaying());
        assertEquals("[Hello, Good morning]", playList().toString());
        assertEquals(BASE + "10111.wav", service.getCurrentMediaWrapper().getUrl());
        assertEquals("Hello", pane(res));
        assertPicture(res, false);

        res.findViewById(R.id.player_next).performClick();
        waitUntil("second audio plays", () -> service.isPlaying());
        assertEquals("Good morning", pane(res));
        res.findViewById(R.id.player_previous).performClick();
        // Position 0 confirms that previous went back to Hello rather than restarting Good
        // morning.
        waitUntil("first audio again", () -> service.isPlaying() && service.getCurrentMediaPosition() == 0);
        assertEquals("Hello", pane(res));
        res.findViewById(R.id.player_play_pause).performClick();
        assertFalse(service.isPlaying());

        // A video row replaces the list with just that video.
        tap(res, "First day");
        waitUntil("video plays", () -> service.isPlaying());
        assertEquals("[First day]", playList().toString());
        assertTrue(service.getCurrentMediaWrapper().isVideo());
        assertEquals("First day", pane(res));
        assertPicture(res, true);
        // leaving the screen and coming back shows the picture again
        unitScreen.pause().stop();
        // Stopping the screen takes the picture away from the service.
        assertFalse(service.isVideoShown());
        unitScreen.restart().resume();
        // The 300 ms let callbacks that resume posts with a delay run before the picture is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertPicture(res, true);
        // each tapped item is downloaded as it plays
        waitUntil("tapped items downloaded", () -> local("10111.wav").isFile() && local("10113.mp4").isFile());
    }

    @Test
    public void offlineOnlyADownloadedItemPlaysFromItsFile() {
        BookResByUnitActivity res = openUnit();
        // The download is started from the row's button, so the file exists before the network
        // goes away.
        row(res, "Hello").findViewById(R.id.iv_download_or_pause_or_resume).performClick();
        waitUntil("downloaded", () -> local("10111.wav").isFile());
        network(-1);

        tap(res, "Good morning");
        // Good morning has no local file, so its tap is refused with this toast and nothing plays.
        assertEquals("当前没有网络", ShadowToast.getTextOfLatestToast());
        assertFalse(service.hasMedia() && service.isPlaying());

        tap(res, "Hello");
        waitUntil("plays offline", () -> service.isPlaying());
        // Hello plays from its downloaded file's path, not from BASE.
        assertEquals(local("10111.wav").getPath(), service.getCurrentMediaWrapper().getLocation());
        assertEquals("Hello", pane(res));
    }

    @Test
    public void onMobileDataPlayingAsksOnceAndTishiAsksBeforeStreamingTheNext() {
        network(ConnectivityManager.TYPE_MOBILE);
        BookResByUnitActivity res = openUnit();
        tap(res, "Hello");
        // On mobile data the first tap shows a dialog and holds playback until the positive button
        // is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资源耗费流量较大，建议在wifi下使用！", shadowOf(ask).getMessage().toString());
        assertFalse(service.isPlaying());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("plays after consent", () -> service.isPlaying());
        // Clearing the shadow's record lets the null check below prove that the second tap showed
        // no dialog.
        ShadowAlertDialog.reset();
        tap(res, "Good morning");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("second plays without asking", () -> service.isPlaying() && service.getCurrentMediaPosition() == 1);

        // a new run of the app has no consent: at the end of an item, Tishi asks before streaming the next
        MainApplication.is4gplay = false;
        service.previous();
        service.seek(0);
        waitUntil("first plays", () -> service.isPlaying() && service.getCurrentMediaPosition() == 0);
        // Removing Good morning's downloaded file forces the next item to stream, which needs
        // consent again.
        local("10112.wav").delete();
        // Five seconds pass the 4000 ms item length, so Hello ends; playback then stops on Hello
        // at position 0 and the Tishi screen starts instead of the next item streaming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, service.getCurrentMediaPosition());
        assertFalse(service.isPlaying());
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(Tishi.class.getName(), i.getComponent().getClassName());
        Tishi tishi = Robolectric.buildActivity(Tishi.class, i).setup().get();
        // Tishi's dialog appears after a delay, so the clock runs for a second before its positive
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("next streams", () -> service.isPlaying() && service.getCurrentMediaPosition() == 1);
        assertTrue(MainApplication.is4gplay);
    }

    @Test
    public void downloadPauseResumeAndDeleteOneAndAll() {
        BookResByUnitActivity res = openUnit();
        // Slows the backend's media so the download can be caught part way.
        LocalBackend.slowMedia(600);
        row(res, "Hello").findViewById(R.id.iv_download_or_pause_or_resume).performClick();
        // The progress button must be shown and progress must be above zero before the pause, so
        // the pause hits a download in flight.
        ticking("progress shown", () -> row(res, "Hello").findViewById(R.id.progressButton).getVisibility() == View.VISIBLE
                && DownloadResourceHelper.getInstance().getDownloadInfo(app(), "10111").getProgress() > 0);
        row(res, "Hello").findViewById(R.id.progressButton).performClick();
        ticking("paused", () -> FileDownloader.getImpl().getStatus(DownloadResourceHelper.getInstance()
                .getDownloadInfo(app(), "10111").getDownloadId(), local("10111.wav").getPath()) == FileDownloadStatus.paused);
        int paused = DownloadResourceHelper.getInstance().getDownloadInfo(app(), "10111").getProgress();
        // While paused, progress lies strictly between 0 and 100 and nothing sits at the final
        // path yet.
        assertTrue(paused > 0 && paused < 100 && !local("10111.wav").exists());
        // Restoring full speed lets the resumed download finish within the wait.
        LocalBackend.slowMedia(0);
        row(res, "Hello").findViewById(R.id.progressButton).performClick();
        ticking("resumed download shown done", () -> local("10111.wav").isFile()
                && row(res, "Hello").findViewById(R.id.iv_download_or_pause_or_resume).getVisibility() == View.VISIBLE);
        // The resumed file must match the served bytes exactly, so resuming continued the data
        // rather than truncating or duplicating it.
        assertArrayEquals(served("10111.wav"), read(local("10111.wav")));

        // A long click asks to delete the row's file, and the confirmation removes it.
        row(res, "Hello").findViewById(R.id.ll_item).performLongClick();
        confirmNotice();
        assertFalse(local("10111.wav").exists());

        // Download-all, once confirmed, fetches all three items of the unit; delete-all then
        // removes every file and reports with a toast.
        res.findViewById(R.id.btn_right_download).performClick();
        confirmNotice();
        waitUntil("all downloaded", () -> local("10111.wav").isFile() && local("10112.wav").isFile() && local("10113.mp4").isFile());
        res.findViewById(R.id.btn_right_delete).performClick();
        confirmNotice();
        assertFalse(local("10111.wav").exists() || local("10112.wav").exists() || local("10113.mp4").exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aZoneItemPlaysWithTheFreeItemsOfItsType() {
        // This screen takes its extras under different keys from the ones the unit list uses.
        Intent i = new Intent(app(), BookRegionActivity.class).putExtra("bookname", "New Horizon English 1").putExtra("bookId", "101");
        BookRegionActivity zones = Robolectric.buildActivity(BookRegionActivity.class, i).setup().get();
        waitUntil("zones shown", () -> zones.findViewById(R.id.rl_listen).getVisibility() == View.VISIBLE);
        zones.findViewById(R.id.rl_listen).performClick();
        BookResByZoneActivity listen = next(zones, BookResByZoneActivity.class);
        tap(listen, "Good morning");
        waitUntil("zone item plays", () -> service.isPlaying());
        // unit 1 is the book's free unit: the locked units' audio stays out of the list
        assertEquals("[Hello, Good morning]", playList().toString());
        assertEquals("Good morning", pane(listen));
        assertPicture(listen, false);
    }

    @Test
    public void sleepTimerPausesPlayback() {
        BookResByUnitActivity res = openUnit();
        tap(res, "Hello");
        waitUntil("plays", () -> service.isPlaying());
        // The timer is set from the home screen while playback runs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_timing).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        // ll_B picks the option that TimerCounter records as type 1.
        timer.findViewById(R.id.ll_B).performClick();
        assertEquals(1, TimerCounter.getInstance().getTimeType());
        timer.show(); // shown again, the dialog still follows the countdown
        waitUntil("marker on 10分钟", () -> timer.findViewById(R.id.ll_control_b).getVisibility() == View.VISIBLE);
        // Cutting the remaining time to 2 makes the countdown end within the wait.
        TimerCounter.getInstance().setRemainTimes(2);
        service.seek(0);
        waitUntil("timer paused playback", () -> !service.isPlaying());
        assertEquals(0, service.getCurrentMediaPosition());
        // When the timer fires, it also closes its dialog.
        assertFalse(timer.isShowing());
    }
}
