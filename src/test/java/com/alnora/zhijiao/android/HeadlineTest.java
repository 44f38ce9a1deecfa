/*
 * Drives the home screen's 爱语吧 tab to one product, then to the headline library's
 * HeadlinesListActivity. AudioPlayerService is bound through the shadow application, and the four
 * headline audio URLs get fake MediaPlayer durations, so playback can run. Tests check the listed
 * rows, playback through the list and the notification, the study records LocalBackend receives,
 * search, and the refusal to stream without Wi-Fi. The list controller is kept in a field so
 * @After can tear down the screen.
 */
package com.alnora.zhijiao.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.zhijiao.android.activity.HomeActivity;
import com.zaldenix.headlinelibrary.service.AudioPlayerService;
import com.zaldenix.headlinelibrary.ui.activity.HeadlinesListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Headline audio news: the 爱语吧 tab's products → the library's headline list → playing and study records. */
public class HeadlineTest extends AppTest {

    /**
     * Audio for headline id N is AUDIO + N + ".wav"; openProduct registers these URLs for ids 6001
     * to 6004.
     */
    private static final String AUDIO = "http://api.app.example/media/headline/";

    /**
     * Set by openProduct; it stays null if a test failed before building the list, and closeList
     * checks for that.
     */
    private ActivityController<HeadlinesListActivity> list;

    @After
    public void closeList() {
        if (list != null) {
            list.pause().stop().destroy();
        }
    }

    /** Home → 爱语吧 tab → the product titled {@code product}: its headline list, once loaded. */
    private HeadlinesListActivity openProduct(int slot, String product, boolean wifi) {
        // Only wifi = true installs a connected Wi-Fi network; with false the default network is
        // left as it is, which the slow-network test relies on.
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        Intent svc = new Intent(app(), AudioPlayerService.class);
        // Makes bindService for this intent return the binder of a real service created by
        // setupService, so the list screen drives an actual AudioPlayerService.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(svc,
                new ComponentName(app(), AudioPlayerService.class), Robolectric.setupService(AudioPlayerService.class).onBind(svc));
        for (String id : new String[]{"6001", "6002", "6003", "6004"}) {
            // MediaInfo(60000, 0) gives each file a 60-second duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + id + ".wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.m_ayb_group).performClick();
        // Runs the work the tab switch posted to the main looper before the product titles are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = (TextView) home.findViewById(slot);
        waitUntil("product titles", () -> product.equals(title.getText().toString()));
        assertEquals(Arrays.asList("VOA English", "CSVOA Slow English", "English News"),
                Arrays.asList(((TextView) home.findViewById(R.id.tv_voa)).getText().toString(),
                        ((TextView) home.findViewById(R.id.tv_voa1)).getText().toString(),
                        ((TextView) home.findViewById(R.id.tv_voa2)).getText().toString()));
        title.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HeadlinesListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(HeadlinesListActivity.class, intent).setup();
        HeadlinesListActivity screen = list.get();
        // && binds tighter than ||: the wait ends when rows exist, or when the empty view is
        // visible and no longer shows the loading text "加载中…".
        waitUntil("headlines listed", () -> ((ListView) screen.findViewById(R.id.headline_list)).getCount() > 0
                || screen.findViewById(R.id.headline_empty).getVisibility() == View.VISIBLE
                && !"加载中…".equals(text(screen, R.id.headline_empty)));
        return screen;
    }

    /** Title and time of each listed headline, as the list's rows show them. */
    private static List<String> rows(HeadlinesListActivity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.headline_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Each entry is "title | time", e.g. "Science in the News | 2019-09-01 08:00:00".
            out.add(text(row, R.id.headline_item_title) + " | " + text(row, R.id.headline_item_time));
        }
        return out;
    }

    private static String text(Object in, int id) {
        // Accepts a View or an Activity; any other argument fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, sends its content PendingIntent and idles the
        // looper so the resulting work runs.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        n.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void productListsHeadlinesAndPlaysOneRecordingTheStudy() throws Exception {
        HeadlinesListActivity screen = openProduct(R.id.tv_voa, "VOA English", true);
        assertEquals("VOA", text(screen, R.id.headline_title));
        assertEquals(Arrays.asList("Science in the News | 2019-09-01 08:00:00",
                "Learning English with Songs | 2019-09-01 08:00:00"), rows(screen));

        ListView lv = (ListView) screen.findViewById(R.id.headline_list);
        lv.performItemClick(null, 0, 0);
        waitUntil("playing with its text", () -> "暂停".equals(text(screen, R.id.headline_play_pause))
                && text(screen, R.id.headline_detail_text).contains("Scientists found a new planet."));
        assertEquals("Science in the News", text(screen, R.id.headline_playing_title));
        assertTrue(text(screen, R.id.headline_detail_text).contains("It is far from the sun."));

        // the notification pauses (the listening so far is uploaded) and resumes
        tapNotification();
        waitUntil("study record uploaded", () -> !LocalBackend.headlineRecords().isEmpty());
        // The exact record string LocalBackend stored for the first pause is compared.
        assertEquals(Arrays.asList("6001 voa 0 11"), LocalBackend.headlineRecords());
        // The notification acts on the service; the button label is read only after the list
        // screen has gone through onPause and onResume.
        list.pause().resume();
        assertEquals("播放", text(screen, R.id.headline_play_pause));
        tapNotification();
        list.pause().resume();
        assertEquals("暂停", text(screen, R.id.headline_play_pause));

        // the play button stops it again: a second record
        screen.findViewById(R.id.headline_play_pause).performClick();
        assertEquals("播放", text(screen, R.id.headline_play_pause));
        waitUntil("second record", () -> LocalBackend.headlineRecords().size() == 2);
    }

    @Test
    public void searchFindsHeadlinesByTheirTextAndSaysWhenNothingMatches() {
        HeadlinesListActivity screen = openProduct(R.id.tv_voa2, "English News", true);
        assertEquals(Arrays.asList("City opens bike lanes | 2019-09-01 08:00:00"), rows(screen));

        ((TextView) screen.findViewById(R.id.headline_search_input)).setText("planet");
        screen.findViewById(R.id.headline_search_button).performClick();
        // Search matches the headline text, not just its title: "planet" finds "Science…", whose
        // text mentions a planet.
        waitUntil("search result", () -> rows(screen).size() == 1 && rows(screen).get(0).startsWith("Science"));

        ((TextView) screen.findViewById(R.id.headline_search_input)).setText("volcano");
        screen.findViewById(R.id.headline_search_button).performClick();
        // With no match the empty view shows "暂无内容" and the list has no rows.
        waitUntil("nothing found", () -> "暂无内容".equals(text(screen, R.id.headline_empty)));
        assertEquals(0, rows(screen).size());
    }

    @Test
    public void aSlowMobileNetworkDoesNotStream() {
        // wifi = false leaves no Wi-Fi connection, so tapping a headline gives the slow-network
        // toast and disables the play button instead of streaming.
        HeadlinesListActivity screen = openProduct(R.id.tv_voa1, "CSVOA Slow English", false);
        assertEquals(Arrays.asList("Slow English: Healthy Food | 2019-09-01 08:00:00"), rows(screen));
        ((ListView) screen.findViewById(R.id.headline_list)).performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网速较慢，暂时无法播放", ShadowToast.getTextOfLatestToast());
        assertEquals("播放", text(screen, R.id.headline_play_pause));
        assertFalse(screen.findViewById(R.id.headline_play_pause).isEnabled());
    }
}
