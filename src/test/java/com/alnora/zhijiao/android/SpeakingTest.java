/*
 * Drives the speaking features end to end, from a unit's item list to the scored sentences, the
 * score log and its upload. The helpers share the static app state: `network` sets the
 * connectivity that `tap` is checked against, `openUnit` signs in or out before opening book 101,
 * and `speak` must be called before `record`, because each new AudioRecord takes the next queued
 * take when it is first read. Scores and colours come from the app and the local backend, and the
 * tests only compare them with fixed values.
 */
package com.alnora.zhijiao.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.DialoguePlayActivity;
import com.alnora.DialogueReportActivity;
import com.alnora.DialogueResultActivity;
import com.alnora.Index1;
import com.alnora.TestReportActivity;
import com.alnora.zhijiao.android.activity.BookResByUnitActivity;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.FileScoreUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.MainApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speaking practice and role-play, from the unit's item to the scores. */
public class SpeakingTest extends AppTest {

    /**
     * A negative type clears the active network, so the app sees no connection; any other type is
     * reported as a connected network of that kind.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Book 101 (English) on Wi-Fi, its first unit opened, by user 1 or nobody signed in. */
    private static BookResByUnitActivity openUnit(boolean signedIn) {
        // The unit list is fetched online and Wi-Fi avoids the mobile-data warning, so this is set
        // before the unit screen is opened.
        network(ConnectivityManager.TYPE_WIFI);
        if (signedIn) {
            signIn("13800000001", "secret01");
        } else {
            AccountManager.userLogout();
        }
        // A flag left true by an earlier test would change how the unit behaves, so it is reset
        // here.
        MainApplication.is4gplay = false;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookUnitActivity.invoke(home, "101", "", "New Horizon English 1", "0", "1");
        BookUnitActivity units = next(home, BookUnitActivity.class);
        ListView list = (ListView) units.findViewById(R.id.listview);
        // The adapter is filled asynchronously, so the first row can only be clicked once at least
        // one unit is listed.
        waitUntil("units listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(units, BookResByUnitActivity.class);
    }

    /**
     * Finds the first item whose texts contain the name and clicks its inner ll_item view, not the
     * row itself.
     */
    private static void tap(BookResByUnitActivity res, String name) {
        RecyclerView rv = (RecyclerView) res.findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand at 480×4000 px so that the RecyclerView binds
        // children; only items within that height are searched.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        for (int c = 0; c < rv.getChildCount(); c++) {
            if (texts(rv.getChildAt(c)).toString().contains(name)) {
                rv.getChildAt(c).findViewById(R.id.ll_item).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + name + " in " + texts(rv));
    }

    /** Each next recording hears a loud tone for the given milliseconds, then silence. */
    private static void speak(int... ms) {
        // Takes are consumed first in, first out: speak(1000, 600) gives the first recording 1000
        // ms of tone and the second 600 ms.
        final Deque<Integer> takes = new ArrayDeque<>();
        for (int m : ms) takes.add(m);
        // Keyed by identity so that each AudioRecord instance keeps one source and pulls exactly
        // one take, however many reads it makes.
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            // Audio is 16-bit mono at 16 kHz, so 32 bytes per millisecond, and 1000 ms is 32000
            // voiced bytes. With no take left the count is 0, which gives pure silence.
            final int voicedBytes = takes.isEmpty() ? 0 : takes.poll() * 32;
            int at;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Fills whole 16-bit samples, and `at` counts bytes across reads, so the tone
                // continues where the last read ended.
                for (int k = off; k + 1 < off + size; k += 2, at += 2) {
                    // at / 2 is the sample index; the value is a 440 Hz sine of amplitude 8000 for
                    // the voiced part, then zero.
                    short v = at < voicedBytes ? (short) (8000 * Math.sin(at / 2 * 2 * Math.PI * 440 / 16000)) : 0;
                    // The sample is written little-endian, low byte first.
                    buf[k] = (byte) v;
                    buf[k + 1] = (byte) (v >> 8);
                }
                return size;
            }
        }));
    }

    /** Records the sentence of row i (selecting it first) and waits for its score. */
    private static TextView record(LinearLayout rows, int i) {
        rows.getChildAt(i).performClick();
        rows.getChildAt(i).findViewById(R.id.iv_hf).performClick();
        // The score view becomes visible only once scoring has finished, so the wait covers both
        // the recording and the server round trip.
        waitUntil("score of sentence " + i,
                () -> rows.getChildAt(i).findViewById(R.id.tv_result_pron).getVisibility() == View.VISIBLE);
        return (TextView) rows.getChildAt(i).findViewById(R.id.tv_result_pron);
    }

    /** Text colour of each coloured span of the sentence in row i. */
    private static String spanColours(LinearLayout rows, int i) {
        Spanned text = (Spanned) ((TextView) rows.getChildAt(i).findViewById(R.id.tv_eng_title)).getText();
        StringBuilder out = new StringBuilder();
        for (TextAppearanceSpan s : text.getSpans(0, text.length(), TextAppearanceSpan.class)) {
            // The alpha is masked off so that only six hex digits remain; 0xFF43A047 becomes
            // "43A047".
            out.append(String.format("%06X ", s.getTextColor().getDefaultColor() & 0xFFFFFF));
        }
        return out.toString().trim();
    }

    private static List<String> scoreLog() throws Exception {
        // The log of the current day is named score_ followed by the date from getYMDTime. Its
        // lines end in CRLF.
        File f = new File(FileScoreUtils.getScoreLogFilePath(), "score_" + FileScoreUtils.getYMDTime(System.currentTimeMillis()) + ".txt");
        return Arrays.asList(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r\n"));
    }

    @Test
    public void readSentencesGetScoredAndTheLogIsUploaded() throws Exception {
        // Every played clip reports a 300 ms duration, so playback ends within the 400 ms idle
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        BookResByUnitActivity res = openUnit(true);
        tap(res, "Repeat after me");
        TestReportActivity test = next(res, TestReportActivity.class);
        LinearLayout rows = (LinearLayout) test.findViewById(R.id.listview);
        waitUntil("sentences shown", () -> rows.getChildCount() == 2);
        assertTrue(texts(rows).containsAll(Arrays.asList("How are you?", "你好吗？", "I am fine, thank you.")));

        // the original is played, then the user reads each sentence: fully, then too short
        View play = rows.getChildAt(0).findViewById(R.id.iv_bf);
        play.performClick();
        waitUntil("original playing", () -> play.getVisibility() == View.GONE);
        // Idling past the 300 ms clip lets it finish, which shows the play button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, play.getVisibility());
        // The first sentence hears a full 1000 ms take and the second a 600 ms take, which scores
        // lower.
        speak(1000, 600);
        assertEquals("100", record(rows, 0).getText().toString());
        assertEquals("67", record(rows, 1).getText().toString());
        assertEquals("43A047 43A047 43A047", spanColours(rows, 0));
        assertEquals("FB8C00 FB8C00 FB8C00 FB8C00 FB8C00", spanColours(rows, 1));

        // each take is kept for playback, and the scores are logged
        assertTrue(new File(SharePCach.loadStringCach("10114_s1.wav")).length() > 44);
        List<String> log = scoreLog();
        assertEquals(2, log.size());
        // Each line starts with the signed-in user's field, 1, followed by the recording URL, the
        // score and 3.
        assertTrue(log.get(0), log.get(0).matches("1,http://[^,]+/10114_s0\\.wav,100,3,.*"));
        assertTrue(log.get(1), log.get(1).matches("1,http://[^,]+/10114_s1\\.wav,67,3,.*"));

        // a day later the splash uploads the log and deletes it
        File today = new File(FileScoreUtils.getScoreLogFilePath(), "score_" + FileScoreUtils.getYMDTime(System.currentTimeMillis()) + ".txt");
        File yesterday = new File(FileScoreUtils.getScoreLogFilePath(), "score_" + FileScoreUtils.getYMDTime(System.currentTimeMillis() - 86400000L) + ".txt");
        // Moving the file to yesterday's name turns it into an earlier day's log, the kind the
        // splash uploads.
        assertTrue(today.renameTo(yesterday));
        Robolectric.buildActivity(Index1.class).setup();
        waitUntil("log uploaded", () -> !LocalBackend.scoreLogs().isEmpty() && !yesterday.exists());
        // The backend receives the lines joined by CRLF with a trailing CRLF, matching the file.
        assertEquals(String.join("\r\n", log) + "\r\n", LocalBackend.scoreLogs().get(0));
    }

    @Test
    public void rolePlayADialogueAndShareTheScore() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Role-play is tested signed out.
        BookResByUnitActivity res = openUnit(false);
        tap(res, "Meeting a friend");
        DialogueReportActivity report = next(res, DialogueReportActivity.class);
        assertTrue(texts(report.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Tom：Hi Lucy, how are you?", "Lucy：Fine, thanks. And you?", "Tom：Very well.")));

        // no role chosen yet
        report.findViewById(R.id.tv_start).performClick();
        // Starting without a role only shows this toast and opens no screen.
        assertEquals("请选择角色", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).peekNextStartedActivity());

        LinearLayout roles = (LinearLayout) report.findViewById(R.id.ll_roles);
        for (int c = 0; c < roles.getChildCount(); c++) {
            // Clicks every role row that mentions Tom, so his lines become the ones to record.
            if (texts(roles.getChildAt(c)).contains("Tom")) roles.getChildAt(c).performClick();
        }
        // Tom has two lines, so two takes are queued: 1000 ms and 400 ms.
        speak(1000, 400);
        report.findViewById(R.id.tv_start).performClick();
        waitUntil("lines downloaded", () -> shadowOf(report).peekNextStartedActivity() != null);
        DialoguePlayActivity play = next(report, DialoguePlayActivity.class);
        // The counter shows the number of the user's own lines, here two.
        assertEquals("/2", ((TextView) play.findViewById(R.id.tv_all_size)).getText().toString());
        // Tom's lines are recorded, Lucy's line is played in between
        waitUntil("dialogue done", () -> {
            // Each poll advances the main looper by 50 ms so that playback of the other role's
            // line and the timed recordings move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(play).peekNextStartedActivity() != null;
        });
        DialogueResultActivity result = next(play, DialogueResultActivity.class);
        // The overall score 92 is shown with its praise text. The two line scores below, 95 and
        // 89, average to it.
        assertTrue(texts(result.findViewById(R.id.group_en_ll)).containsAll(Arrays.asList("92", "WOW~好棒的语音语调！ ")));
        ListView lines = (ListView) result.findViewById(R.id.listview);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(Arrays.asList("Hi Lucy, how are you?", "95"), texts(lines.getAdapter().getView(0, null, lines)));
        assertEquals(Arrays.asList("Very well.", "89"), texts(lines.getAdapter().getView(1, null, lines)));

        result.findViewById(R.id.right_icon).performClick();
        // The first item of the share dialog is chosen, and idling lets the share callback post
        // its toast.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The shared text carries the overall score.
        assertTrue(ShareAction.lastShare.text.contains("RolePlay获得92分"));
    }

    @Test
    public void speakingNeedsANetworkWarnsOnMobileDataAndScoresSilenceZero() throws Exception {
        BookResByUnitActivity res = openUnit(false);
        // With no network, tapping the item only shows the toast and opens nothing.
        network(-1);
        tap(res, "Repeat after me");
        assertEquals("英语课程联网状态下才能使用口语练习功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(res).peekNextStartedActivity());

        // On mobile data a warning dialog is shown instead, and the screen opens only after its
        // positive button.
        network(ConnectivityManager.TYPE_MOBILE);
        tap(res, "Repeat after me");
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("2G/3G/4G网络情况下会产生较多流量，建议在wifi网络下使用", shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(res).peekNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestReportActivity test = next(res, TestReportActivity.class);
        LinearLayout rows = (LinearLayout) test.findViewById(R.id.listview);
        waitUntil("sentences shown", () -> rows.getChildCount() == 2);

        // No takes are queued, so every recording is silence.
        speak(); // the user says nothing
        assertEquals("0", record(rows, 0).getText().toString());
        TextView sentence = (TextView) rows.getChildAt(0).findViewById(R.id.tv_eng_title);
        // A zero score paints the whole sentence in one colour with no per-word spans.
        assertEquals(Color.parseColor("#FA4B49"), sentence.getCurrentTextColor());
        assertFalse(sentence.getText() instanceof Spanned && ((Spanned) sentence.getText()).getSpans(0, 1, TextAppearanceSpan.class).length > 0);
        // The line starts with an empty user field because nobody is signed in.
        assertTrue(scoreLog().get(0).matches(",http://[^,]+/10114_s0\\.wav,0,3,.*"));
    }
}
