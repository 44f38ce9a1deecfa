/*
 * Drives the QR scan flow under Robolectric against a local backend: a code handed to
 * ScanActivity.handleResult starts the screen the backend's answer selects, and the tests check
 * that screen, its playback, following and the collection list. Setup marks Wi-Fi as connected,
 * gives each shadow MediaPlayer a 60000 ms item so no track ends during a test, binds the
 * downloader in this process and registers a camera for the scan screen; teardown pauses and
 * unbinds the downloader. Most tests go through started, which consumes one started intent per
 * scan, and scanned, which builds that screen; playing moves the main clock each time it checks
 * the player.
 */
package com.alnora.zhijiao.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnora.entity.Books;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.zhijiao.android.activity.AudioPlayerActivity;
import com.alnora.zhijiao.android.activity.MineConcellActivity;
import com.alnora.zhijiao.android.activity.NMediaPlayerActivity;
import com.alnora.zhijiao.android.activity.NotNetWorkActivity;
import com.alnora.zhijiao.android.activity.QrWebViewActivity;
import com.alnora.zhijiao.android.activity.WebViewActivitys;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.domain.ViewItem;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.vlc.MainApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localbackend.LocalBackend;
import obmevia.QrCodeResultActivity;
import obmevia.ScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrTest extends AppTest {

    @Before
    public void wifiAndMedia() {
        // Connected Wi-Fi for every test; signedOutAndOfflinePaths switches it to disconnected.
        network(ConnectivityManager.TYPE_WIFI, true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        downloaderInThisProcess();
        MainApplication.is4gDownload = false;
        // Camera 0 gives the scan screen a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void unbind() {
        // Downloads started by the players would otherwise run on into the next test.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    /** Each kind of code opens its screen; an unknown code lists the books to scan. */
    @Test
    public void scanOpensTheScreenOfTheCodesResource() {
        signIn("13800000001", "secret01");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // One scan screen serves every code, since each scan consumes only the intent it started.
        AudioPlayerActivity audio = scan(scan, "QR101A1", AudioPlayerActivity.class);
        waitUntil("audio title", () -> texts(audio.getWindow().getDecorView()).contains("Track 1 Hello"));
        NMediaPlayerActivity video = scan(scan, "QR101V1", NMediaPlayerActivity.class);
        assertTrue(texts(video.getWindow().getDecorView()).contains("Video First day"));
        WebViewActivitys page = scan(scan, "QR101W1", WebViewActivitys.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains("Reading Culture note"));
        // The web code's page loads from the backend's pages path, built from the code.
        assertEquals("http://api.app.example/pages/qr/QR101W1.html",
                shadowOf((WebView) page.findViewById(R.id.pay_pal_webview)).getLastLoadedUrl());
        // A code the backend does not know opens the result screen, which shows the code and the
        // books to scan.
        QrCodeResultActivity unknown = scan(scan, "NOT-A-BOOK-CODE", QrCodeResultActivity.class);
        List<String> shown = texts(unknown.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("扫码资源", "NOT-A-BOOK-CODE", "New Horizon English 1")));
    }

    /** The scanned track plays; another track of the series is picked from the title list and followed, then unfollowed. */
    @Test
    public void playAQrTrackPickFromTheSeriesAndFollowIt() throws Exception {
        signIn("13800000001", "secret01");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ActivityController<AudioPlayerActivity> screen = scanned(scan, "QR101A1", AudioPlayerActivity.class);
        AudioPlayerActivity player = screen.get();
        // playing advances the clock on each poll, so this wait also lets the player's delayed
        // start run.
        waitUntil("first track playing", () -> playing(player, "QR101A1.wav"));
        DownloadResourceHelper downloads = DownloadResourceHelper.getInstance();
        // The launched track's id and download path, kept to check that picking another track
        // leaves them unchanged.
        String launchId = player.getIntent().getStringExtra("RESOUREID");
        String launchPath = downloads.getDownloadInfo(app(), launchId).getLocalFilePath();
        // The title opens a popup that lists the series' tracks.
        player.findViewById(R.id.tv_poptitle).performClick();
        ListView series = (ListView) shadowOf(app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        waitUntil("series listed", () -> series.getAdapter() != null);
        // Index of the row whose address holds track 2's title; it stays -1 until a row matches.
        int track2 = -1;
        for (int i = 0; i < series.getCount(); i++) {
            if ("Track 2 Good morning".equals(((ViewItem) series.getItemAtPosition(i)).address)) track2 = i;
        }
        // Clicks the row with its own view, position and id, as a user tap would.
        series.performItemClick(series.getAdapter().getView(track2, null, series), track2, track2);
        waitUntil("second track playing", () -> playing(player, "QR101A2.wav"));
        assertTrue(texts(player.getWindow().getDecorView()).contains("Track 2 Good morning"));
        // each track's download is kept under its own id
        assertEquals(launchPath, downloads.getDownloadInfo(app(), launchId).getLocalFilePath());
        // The picked track's download is looked up by its resource_id and must not share the
        // launched track's path.
        String pickedPath = downloads.getDownloadInfo(app(), "" + ((ViewItem) series.getItemAtPosition(track2)).resource_id).getLocalFilePath();
        assertNotEquals(launchPath, pickedPath);
        // Kept to prove that the lifecycle round trip below reuses this player instead of creating
        // a new one.
        MediaPlayer picked = ReflectionHelpers.getField(player, "mediaPlayer");
        screen.pause().stop().restart().start().resume(); // back on the screen, the pick plays on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500); // the player is prepared off the main thread
        assertSame(picked, ReflectionHelpers.getField(player, "mediaPlayer"));
        assertTrue(playing(player, "QR101A2.wav"));
        CheckBox follow = (CheckBox) player.findViewById(R.id.btn_guanzhu);
        // The first click follows, as the toast and the backend's collected codes, now only
        // QR101A2, confirm; the second click undoes both and leaves the box unchecked.
        follow.performClick();
        waitUntil("followed", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("QR101A2"), LocalBackend.collectedQrCodes("13800000001"));
        follow.performClick();
        waitUntil("unfollowed", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LocalBackend.collectedQrCodes("13800000001").isEmpty());
        assertFalse(follow.isChecked());
    }

    /** A followed video is listed under 我的收藏 and opens in the video player from there. */
    @Test
    public void myCollectionListsAFollowedVideoAndOpensIt() {
        signIn("13800000001", "secret01");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        NMediaPlayerActivity video = scan(scan, "QR101V1", NMediaPlayerActivity.class);
        // Follows the video; the wait below checks that the backend recorded it.
        video.findViewById(R.id.btn_guanzhu).performClick();
        waitUntil("followed", () -> LocalBackend.collectedQrCodes("13800000001").contains("QR101V1"));
        scan.findViewById(R.id.btn_mine_cell).performClick();
        MineConcellActivity mine = next(scan, MineConcellActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rl_mine_concell);
        waitUntil("collection listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes unspecified sizes, and the layout then gives the list 480 by 800 so
        // its single row becomes child 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("Video First day", "来自《New Horizon English 1》")));
        list.getChildAt(0).performClick();
        NMediaPlayerActivity opened = next(mine, NMediaPlayerActivity.class);
        // The row opens the video player with the followed code, and its follow box starts
        // checked.
        assertEquals("QR101V1", opened.getIntent().getStringExtra("QRCODE"));
        assertTrue(((CheckBox) opened.findViewById(R.id.btn_guanzhu)).isChecked());
    }

    /** validate_qrcode's other answers: withdrawn (101), book to activate (104), resource to buy (105), outside code (106); an owned book's code plays. */
    @Test
    public void scanAnswersBesidesAResource() {
        signIn("13800000001", "secret01");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Calls handleResult directly rather than started, because this code starts no screen.
        scan.handleResult(new Result("QR-OLD-1", null, null, BarcodeFormat.QR_CODE));
        waitUntil("withdrawn code told", () -> "该资源已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scan).getNextStartedActivity());
        // QR101A3 belongs to a book the user does not own yet, so activation opens and carries the
        // code in a Books extra.
        Intent activate = started(scan, "QR101A3");
        assertEquals(ZhijiaoBookActiveitActivity.class.getName(), activate.getComponent().getClassName());
        assertEquals("QR101A3", ((Books) activate.getSerializableExtra("data")).qr_code);
        Intent pay = started(scan, "QR102A1");
        assertEquals(ZhijiaoBookPayConfirmActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("QR102A1", pay.getStringExtra("code"));
        QrWebViewActivity outside = scan(scan, "QR-EXT-1", QrWebViewActivity.class);
        assertTrue(texts(outside.getWindow().getDecorView()).contains("QR-EXT-1"));
        // Once the backend grants book 101, the same code opens the audio player with the track
        // title in BFNAME.
        LocalBackend.grantBook("13800000001", "101");
        AudioPlayerActivity owned = scan(scan, "QR101A3", AudioPlayerActivity.class);
        assertEquals("Track 3 The library", owned.getIntent().getStringExtra("BFNAME"));
    }

    /** Signed out, a scan asks to sign in; offline, scanning, the player and the collection say so and send nothing. */
    @Test
    public void signedOutAndOfflinePaths() {
        // Signed out, a scan shows a toast and leads to the login screen.
        AccountManager.userLogout();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.handleResult(new Result("QR101A1", null, null, BarcodeFormat.QR_CODE));
        assertEquals("登录失效，需要重新登录", ShadowToast.getTextOfLatestToast());
        next(scan, ZhijiaoLoginActivity.class);

        signIn("13800000001", "secret01");
        // The player's intent is taken while still online so it can be replayed offline.
        Intent toPlayer = started(scan, "QR101A1");
        // The network info still exists but reports disconnected.
        network(ConnectivityManager.TYPE_WIFI, false);
        // A new scan screen created offline shows the bad-network toast.
        Robolectric.buildActivity(ScanActivity.class).setup();
        assertEquals("网络情况不佳，请检查网络连接", ShadowToast.getTextOfLatestToast());
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, toPlayer).setup().get();
        // Offline, the player starts the no-network screen.
        next(player, NotNetWorkActivity.class);
        player.findViewById(R.id.btn_guanzhu).performClick();
        // Following offline shows a dialog instead of reaching the backend.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络不可用，请检查网络连接"));
        MineConcellActivity mine = Robolectric.buildActivity(MineConcellActivity.class).setup().get();
        mine.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_no_net).getVisibility());
        // Nothing reached the backend, so no codes are collected.
        assertTrue(LocalBackend.collectedQrCodes("13800000001").isEmpty());
    }

    /** Hands the code to the scan screen as the scanner would and returns the screen it then starts. */
    private static Intent started(ScanActivity scan, String code) {
        // The code is wrapped as the scanner's QR_CODE Result, with no raw bytes or points.
        scan.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Peeking leaves the intent in place while polling; getNext then removes it, so the next
        // scan sees only its own screen.
        waitUntil("a screen for " + code, () -> shadowOf(scan).peekNextStartedActivity() != null);
        return shadowOf(scan).getNextStartedActivity();
    }

    private static <T extends Activity> T scan(ScanActivity scan, String code, Class<T> type) {
        // Returns just the activity, for tests that never leave the screen.
        return scanned(scan, code, type).get();
    }

    /** The screen a scanned code starts, kept by its controller so that a test can leave and return. */
    private static <T extends Activity> ActivityController<T> scanned(ScanActivity scan, String code, Class<T> type) {
        Intent intent = started(scan, code);
        // Fails at once if the code opened some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The player starts 500 ms after it is asked to, so the clock moves on while waiting. */
    private static boolean playing(AudioPlayerActivity player, String file) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Read by reflection from the activity's field; it is null before the player exists.
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        // True only when the player has started and its data source is the URL the backend serves
        // for that file under its qr path.
        return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(mp).getDataSource().equals(DataSource.toDataSource("http://api.app.example/media/qr/" + file));
    }

    private static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike the helper in PlaybackTest, this never clears the network; it sets one in the
        // connected or disconnected state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
