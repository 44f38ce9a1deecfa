/*
 * Covers the launch path: the launcher screen hands over to the ad splash after a delay, the
 * splash goes to the first-run guide or straight home, and on a later start it uploads pending
 * action and score logs. An upgrade of the local database from version 3 is also covered. `launch`
 * is shared by the flow tests, and `firstStartOfTheProcess` resets static app flags before each
 * test because they survive from one test to the next in the same process.
 */
package com.alnora.zhijiao.android;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.alnora.Index;
import com.alnora.Index1;
import com.alnora.entity.UserLog;
import com.alnora.data.SqlDatabase;
import com.alnora.service.UploadLogService;
import com.alnora.service.UserService;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.activity.WebViewActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.FileScoreUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.Guide;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, ad splash, first-run guide, home. */
public class StartTest extends AppTest {

    @Before
    public void firstStartOfTheProcess() {
        // Static flags keep their values between tests, so each test starts from a signed-out,
        // first-start state.
        MainApplication.broadcasttag = false;
        AccountManager.userLogout();
        ZhijiaoConstants.setCurrentItem = 0; // a sign-in elsewhere asks the home for the my-courses tab
    }

    /** Index → (1.5 s) → Index1, the ad splash. */
    static Index1 launch() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        // Idling 1600 ms passes the launcher's 1.5 s delay, so it starts the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return next(index, Index1.class);
    }

    /** An update from database version 3 keeps every table the app reads. */
    @Test
    public void anOlderDatabaseIsUpgradedWithAllItsTables() {
        // The file is deleted first so that no database from an earlier test is upgraded.
        app().deleteDatabase("alnora2.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("alnora2.db"), null);
        new SqlDatabase(app()).onCreate(old);
        // The current schema is written under version 3, so the next open through the helper runs
        // its upgrade from 3.
        old.setVersion(3);
        old.close();
        SQLiteDatabase db = new SqlDatabase(app()).getWritableDatabase();
        for (String table : new String[]{"book_detail", "book", "loginUser", "userlog", "download_info"}) {
            // queryNumEntries fails on a missing table, so a count of 0 proves that each table
            // exists after the upgrade.
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
    }

    @Test
    public void firstRunGoesThroughSplashAndGuideToHome() {
        Index1 splash = launch();
        // The splash moves on only after the recommended books are cached, so the wait comes
        // before idling.
        waitUntil("recommended books cached", () -> SharePCach.loadStringCach("topBookzy").contains("New Horizon"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Guide guide = next(splash, Guide.class);
        guide.findViewById(R.id.guide_skip).performClick();
        // Skipping clears the guide flag, so later starts go straight home.
        assertFalse(MainApplication.getGuide());
        HomeActivity home = next(guide, HomeActivity.class);
        waitUntil("recommended books shown", () -> texts(home.getWindow().getDecorView()).toString().contains("New Horizon English 1"));
    }

    @Test
    public void laterStartGoesStraightHomeAndUploadsTheLogs() throws Exception {
        // Marks the guide as already seen.
        MainApplication.setGuide(false);
        signIn("13800000001", "secret01");
        // a user-action row and a score-log file of an earlier day are waiting for upload
        UserLog log = new UserLog();
        log.setEvent("打开教材");
        log.setSourcename("New Horizon English 1");
        log.setSourcetype("book");
        MainApplication.saveLog(log);
        // Back-dating the row makes it an earlier day's entry, which is what is uploaded at start.
        SqlDatabase.getInstance(app()).getWritableDatabase().execSQL("update userlog set time = ?", new Object[]{"2020-01-01 08:00:00"});
        File scores = new File(FileScoreUtils.getScoreLogFilePath() + "score_2020-01-01.txt");
        scores.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(scores)) {
            w.write("1,http://api.app.example/media/a.mp3,88,3,2020-01-01 08:00:00\n");
        }

        Index1 splash = launch();
        android.content.Intent service = shadowOf(splash).getNextStartedService();
        // The splash may start other services first, so they are skipped until the upload service
        // is found.
        while (service != null && !UploadLogService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(splash).getNextStartedService();
        }
        assertTrue("UploadLogService started", service != null);
        // Robolectric does not run started services on its own, so the service is built and
        // started here with the same intent.
        Robolectric.buildService(UploadLogService.class, service).create().startCommand(0, 1);
        // uploaded rows and files are removed on the device once the server took them
        waitUntil("logs uploaded", () -> !scores.exists() && new UserService(app()).findUploadLog().isEmpty());
        assertEquals(1, LocalBackend.actionLogs("13800000001").size());
        assertTrue(LocalBackend.actionLogs("13800000001").get(0).contains("打开教材"));
        assertTrue(LocalBackend.scoreLogs().get(0).contains(",88,"));

        // Five more seconds let the splash finish and open the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomeActivity home = next(splash, HomeActivity.class);
        waitUntil("home shows the books", () -> texts(home.getWindow().getDecorView()).toString().contains("Japanese for Beginners"));
    }

    @Test
    public void splashShowsTheAdWhichOpensItsPageAndSkipAndReloadWork() {
        // Clearing the memory cache means the ad image found below was loaded in this test.
        ImageLoader.getInstance().clearMemoryCache();
        Index1 splash = launch();
        waitUntil("ad image loaded", () -> MainApplication.getAdImg().endsWith("/media/ad/ad.png")
                && ImageLoader.getInstance().getMemoryCache().keys().toString().contains(MainApplication.getAdImg() + "_"));
        splash.findViewById(R.id.index_ad).performClick();
        WebViewActivity page = next(splash, WebViewActivity.class);
        assertEquals("http://api.app.example/pages/ad.html", page.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("New term", page.getIntent().getStringExtra(WebViewActivity.EXTRA_TITLE));

        // the skip button (shown once the books are in)
        waitUntil("skip shown", () -> splash.findViewById(R.id.index_countdown).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.index_countdown).performClick();
        // The guide flag is still set in this test, so skipping leads to the guide.
        next(splash, Guide.class);

        // the first run waits for the books; after 6 s the reload button offers to fetch them again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View reload = splash.findViewById(R.id.reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // The cache is emptied so that refilling it proves the reload fetched the books again.
        SharePCach.saveStringCach("topBookzy", "");
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());
        waitUntil("books fetched again", () -> SharePCach.loadStringCach("topBookzy").contains("New Horizon"));
    }
}
