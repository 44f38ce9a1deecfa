/*
 * Robolectric tests that drive the side menu inside HomeActivity against LocalBackend and check
 * the screens, toasts, dialogs, stored preferences and backend records that each tap produces.
 * menu() must run before home(), because it builds the controller that home() reads. Most tests
 * tap a menu row, poll with waitUntil until an activity has been started, take it with next, and
 * check its title and, for web pages, the HTML served at the URL it loaded. The update tests map
 * the ApkDownloadService bind intent to a real binder through the shadow application, so
 * NotificationUpdateActivity can connect to the service.
 */
package com.alnora.zhijiao.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.ApkDownloadService;
import com.alnora.DownloadThread;
import com.alnora.NotificationUpdateActivity;
import com.alnora.zhijiao.android.activity.AboutUsActivity;
import com.alnora.zhijiao.android.activity.ChannelActivity;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.WebViewActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFeedBackActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import localbackend.LocalBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's jobs (MenuFragment inside HomeActivity): report, messages, FAQ, feedback, about/update, languages, share. */
public class MenuTest extends AppTest {

    /**
     * Set by menu(); home() returns its activity, so it is only usable after menu() has run in the
     * same test.
     */
    private ActivityController<HomeActivity> controller;

    /** The home screen with its menu; returns the menu's view. */
    private View menu() {
        // setup() takes the activity through create, start and resume, so the fragment tagged
        // "menu" already has a view.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get().getSupportFragmentManager().findFragmentByTag("menu").getView();
    }

    private HomeActivity home() {
        return controller.get();
    }

    /** The page a WebViewActivity shows: its URL must be the one loaded; returns the HTML the backend serves there. */
    private static String page(WebViewActivity web) throws Exception {
        // Robolectric's WebView renders nothing, so the page is checked in two steps: the last URL
        // the shadow recorded must equal the intent's EXTRA_URL, and then the same URL is fetched
        // directly.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(web.getIntent().getStringExtra(WebViewActivity.EXTRA_URL), url);
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    private static byte[] fetch(String url) throws Exception {
        // A status of 400 or above makes getInputStream throw, which fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in chunks of up to 8192 bytes until read returns -1; a 20000-byte body
            // arrives as 8192, 8192 and 3616.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static String title(android.app.Activity a) {
        // Reads the title from the text_sourcename TextView of the given screen.
        return ((TextView) a.findViewById(R.id.text_sourcename)).getText().toString();
    }

    /** Plays the item for the given seconds, then pauses. */
    private static void listen(PlaybackService player, int seconds) {
        // Loads a one-item audio queue at index 0 and waits until the player reports that it is
        // playing.
        player.load(Collections.singletonList(new MediaWrapper("10111", "Hello",
                "http://api.app.example/media/book/101/10111.wav", null, false, MediaWrapper.TYPE_AUDIO)), 0);
        waitUntil("playing", player::isPlaying);
        // Advances the main looper's clock by exactly the given seconds; this is the listening
        // time the study log records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        player.pause();
    }

    @Test
    public void studyReportUploadsTheTimeListenedAndShowsIt() throws Exception {
        PlaybackService player = Robolectric.setupService(PlaybackService.class);
        // Every media source reports 600000 ms (ten minutes) of duration and no preparation delay,
        // so 30 and 42 seconds of play fit inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        AccountManager.userLogout();
        listen(player, 30); // signed out: nothing is recorded
        signIn("13800000001", "secret01");
        listen(player, 42);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the parts are not zero-padded, so month 3, day
        // 5 gives year-3-5, the form the stored log is searched for.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
        // Inserts an older 120-second record at the front of the stored JSON array by replacing
        // its opening bracket, so the log holds two records before the report opens.
        SharePCach.saveStringCach("study_log-1", SharePCach.loadStringCach("study_log-1")
                .replace("[", "[{\"date\":\"2019-1-2\",\"timestamp\":1546400000,\"realTime\":120},"));
        menu().findViewById(R.id.ll_account_study_blogs).performClick();
        waitUntil("report opened", () -> shadowOf(home()).peekNextStartedActivity() != null);
        WebViewActivity web = next(home(), WebViewActivity.class);
        assertEquals("学习报告", title(web));
        List<String> sent = LocalBackend.studyLog("1");
        // The two uploads are the injected record and today's; the 30 seconds played while signed
        // out do not appear, and the second upload ends with 42.
        assertEquals(2, sent.size());
        assertTrue(sent.toString(), sent.get(1).endsWith(",42"));
        // 162 seconds is 120 + 42, and the count of 2 matches the two records.
        assertTrue(page(web).contains("学习次数: 2") && page(web).contains("学习时长: 162 秒"));
        // only today's records stay on the device
        assertFalse(SharePCach.loadStringCach("study_log-1").contains("2019-1-2"));
        assertTrue(SharePCach.loadStringCach("study_log-1").contains(today));
    }

    @Test
    public void messagesShowARedDotAndOpenTheMessagePage() throws Exception {
        signIn("13800000001", "secret01");
        // Adds the message for user id "1", the id this account has, as OlderScreensTest also
        // asserts.
        LocalBackend.addMessage("1", "新课上线", "New Horizon English 2 is out.");
        View menu = menu();
        View dot = menu.findViewById(R.id.iv_hongdian);
        // The dot turns visible only after the menu's message check returns, hence the wait.
        waitUntil("red dot", () -> dot.getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.ll_account_message).performClick();
        waitUntil("messages opened", () -> shadowOf(home()).peekNextStartedActivity() != null);
        // Opening the messages hides the dot as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        WebViewActivity web = next(home(), WebViewActivity.class);
        assertEquals("我的消息", title(web));
        String html = page(web);
        assertTrue(html.contains("新课上线") && html.contains("New Horizon English 2 is out."));
    }

    @Test
    public void faqOpensTheHelpPage() throws Exception {
        // Signed out on purpose: the FAQ page opens without an account.
        AccountManager.userLogout();
        menu().findViewById(R.id.ll_account_problems).performClick();
        waitUntil("FAQ opened", () -> shadowOf(home()).peekNextStartedActivity() != null);
        WebViewActivity web = next(home(), WebViewActivity.class);
        assertEquals("常见问题", title(web));
        assertTrue(page(web).contains("How do I activate a book?"));
    }

    @Test
    public void feedbackIsSentAndStored() {
        signIn("13800000001", "secret01");
        menu().findViewById(R.id.ll_account_fankui).performClick();
        ZhijiaoFeedBackActivity fb = next(home(), ZhijiaoFeedBackActivity.class);
        ((TextView) fb.findViewById(R.id.edit_feedback)).setText("  The audio of unit 3 is too quiet.  ");
        fb.findViewById(R.id.commit).performClick();
        // The screen finishes after the send completes, so finishing marks the end of the request.
        waitUntil("feedback sent", fb::isFinishing);
        assertEquals("反馈意见已提交！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("The audio of unit 3 is too quiet."), LocalBackend.feedback());
    }

    @Test
    public void feedbackNeedsTextAndASignedInUser() {
        AccountManager.userLogout();
        View menu = menu();
        menu.findViewById(R.id.ll_account_fankui).performClick();
        // When signed out, the feedback row leads to the login screen instead of the feedback
        // form.
        next(home(), ZhijiaoLoginActivity.class);

        signIn("13800000002", "secret02");
        // After signing in, the home screen goes through pause and resume before the same menu
        // view is tapped again.
        controller.pause().resume();
        menu.findViewById(R.id.ll_account_fankui).performClick();
        ZhijiaoFeedBackActivity fb = next(home(), ZhijiaoFeedBackActivity.class);
        ((TextView) fb.findViewById(R.id.edit_feedback)).setText("   ");
        fb.findViewById(R.id.commit).performClick();
        assertEquals("还没把你的心里话说给我听呢...", ShadowToast.getTextOfLatestToast());
        assertFalse(fb.isFinishing());
        assertTrue(LocalBackend.feedback().isEmpty());
    }

    @Test
    public void aboutShowsTheNewVersionAndDownloadsAndInstallsIt() throws Exception {
        menu().findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = next(home(), AboutUsActivity.class);
        // Collects every text in the window and looks for the version label.
        assertTrue(texts(about.getWindow().getDecorView()).toString().contains("V2.1.3"));
        // The new-version dot appears only after the version check answers.
        waitUntil("new-version dot", () -> about.findViewById(R.id.iv_new_remind).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.rl_about_app).performClick();
        waitUntil("about page opened", () -> shadowOf(about).peekNextStartedActivity() != null);
        WebViewActivity web = next(about, WebViewActivity.class);
        assertEquals("关于", title(web));
        assertTrue(page(web).contains("Zhijiao for Android."));

        // Reset so that the wait below sees only the dialog this tap opens.
        ShadowAlertDialog.reset();
        about.findViewById(R.id.rl_app_version).performClick();
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本2.2.0", shadowOf(dialog).getTitle().toString());
        // Idling the main looper runs the work the positive button posts, which starts
        // NotificationUpdateActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationUpdateActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not create bound services on its own; this hands the bind intent a real
        // ApkDownloadService binder, so onServiceConnected runs when the activity binds.
        Intent bind = new Intent(app(), ApkDownloadService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), ApkDownloadService.class),
                Robolectric.setupService(ApkDownloadService.class).onBind(bind));
        // Built from the captured intent; setup() reaches onCreate, which binds to the service and
        // so starts the download.
        NotificationUpdateActivity update = Robolectric.buildActivity(NotificationUpdateActivity.class, intent).setup().get();
        // The activity finishes when the service sends "finish".
        waitUntil("download finished", update::isFinishing);

        // The install intent views the saved file with the APK MIME type, and the file's bytes
        // must equal a fresh fetch of the application's APK URL.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(fetch(((MainApplication) app()).getApkUrl()), Files.readAllBytes(apk.toPath()));
    }

    /** A download that fails says so, closes its screen and leaves no notification or flag behind. */
    @Test
    public void aFailedUpdateDownloadSaysSo() {
        // Points the download at a file the local backend does not have, so the service reports an
        // Exception.
        MainApplication.setApkUrl("http://api.app.example/media/missing.apk");
        Intent bind = new Intent(app(), ApkDownloadService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), ApkDownloadService.class),
                Robolectric.setupService(ApkDownloadService.class).onBind(bind));
        NotificationUpdateActivity update = Robolectric.buildActivity(NotificationUpdateActivity.class).setup().get();
        waitUntil("download failed", update::isFinishing);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // After the failure, the download flag is cleared, no notification is left and no install
        // screen was started.
        assertFalse(MainApplication.isDownload);
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** DownloadThread saves the whole file, then tells its handler that the transfer has ended. */
    @Test
    public void aDownloadThreadSavesTheFileAndTellsItsHandler() throws Exception {
        List<Integer> told = new ArrayList<>();
        // Runs on the main looper and records each message's what code.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        String url = "http://api.app.example/media/qr/QR101A1.wav";
        // 7 is the code the thread must send back, and the last argument is the name the file is
        // saved under.
        new DownloadThread(handler, url, 7, "QR101A1.wav").execute();
        waitUntil("handler told", () -> told.contains(7));
        // The file is expected in the unipusdownload folder on external storage, and its bytes
        // must equal a direct fetch of the same URL.
        File file = new File(Environment.getExternalStorageDirectory() + "/unipusdownload/QR101A1.wav");
        assertArrayEquals(fetch(url), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void laterPostponesTheOptionalUpdateOnHome() {
        // Clears any stored postponement before the update dialog is opened.
        SharePCach.saveLongCach("next_update_time", 0L);
        menu().findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = next(home(), AboutUsActivity.class);
        about.findViewById(R.id.rl_app_version).performClick();
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Later must push next_update_time more than two days ahead: 2 × 24 × 3600000 ms is
        // 172800000 ms.
        assertTrue(SharePCach.loadLongCach("next_update_time") > System.currentTimeMillis() + 2 * 24 * 3600000L);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the home screen's own check then stays quiet (its answer needs a moment to come back)
        ShadowAlertDialog.reset();
        // Calls the home screen's own check directly, then idles the main looper for 1.5 s of
        // wall-clock time so its asynchronous answer can arrive; no dialog may appear.
        home().checkApkVersion();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void languageChannelSavesTheChosenLanguages() {
        signIn("13800000001", "secret01");
        menu().findViewById(R.id.ll_language).performClick();
        ChannelActivity channel = next(home(), ChannelActivity.class);
        ListView list = (ListView) channel.findViewById(R.id.lv_language);
        // The list loads asynchronously; item 1 starts checked, and tapping it below unchecks it,
        // so only English is saved.
        waitUntil("languages listed", () -> list.getCount() == 2 && list.isItemChecked(1));
        assertEquals("English (英语)", list.getItemAtPosition(0));
        assertEquals("Japanese (日语)", list.getItemAtPosition(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        channel.findViewById(R.id.btn_right).performClick();
        waitUntil("saved", channel::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // opened again: only English is chosen; choosing none is refused
        ChannelActivity again = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.lv_language);
        waitUntil("languages listed again", () -> list2.getCount() == 2 && list2.isItemChecked(0));
        assertFalse(list2.isItemChecked(1));
        // Unchecking English leaves no language chosen; saving is refused with a toast and the
        // screen stays open.
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        again.findViewById(R.id.btn_right).performClick();
        assertEquals("请至少选择一种语言", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // the book market opens with the saved choice; turning 日语 on there shows both
        ZhijiaoMoreBookActivity market = Robolectric.buildActivity(ZhijiaoMoreBookActivity.class).setup().get();
        // Each chip's selection is read from its title colour: 0xff13bdb1 for the saved English
        // chip and 0xff999999 for the Japanese chip, which starts off.
        ViewGroup chips = market.findViewById(R.id.ll_group_languages);
        waitUntil("market shown", () -> texts(market.getWindow().getDecorView()).contains("大学英语") && chips.getChildCount() == 2);
        assertFalse(texts(market.getWindow().getDecorView()).contains("日语入门"));
        assertEquals(0xff13bdb1, ((TextView) chips.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) chips.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        // Tapping the second chip turns it on, and the list then shows books in both languages.
        chips.getChildAt(1).performClick();
        waitUntil("both languages", () -> texts(market.getWindow().getDecorView()).containsAll(Arrays.asList("大学英语", "日语入门")));
    }

    @Test
    public void shareSendsTheAppLinkToTheChosenPlatform() {
        // Clears the last recorded share so that the checks below see only this test's share.
        ShareAction.lastShare = null;
        menu().findViewById(R.id.ll_share).performClick();
        // The share board is an alert dialog shown at once, so no wait is needed.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // Item 0 is expected to share to the WEIXIN platform, with the app's mobile page as the
        // target URL.
        shadowOf(board).clickOnItem(0);
        waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.platform);
        assertEquals("http://www.app.example/index-mobile-z.html", ShareAction.lastShare.targetUrl);
    }
}
