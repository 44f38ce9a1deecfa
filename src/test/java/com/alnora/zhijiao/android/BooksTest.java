/*
 * Robolectric tests of the book market, a book's unit list and its zones, run against
 * LocalBackend. Each test starts signed out, and tests that need an account call signIn first.
 * openBook builds a fresh BookUnitActivity and returns only once the unit list has an adapter.
 * unitRow, locked and marked build a new row from that adapter on every call, so they always read
 * the current lock and new-unit state. Launches are checked through the shadow's queue of started
 * intents, and screen text through texts() on the window's decor view.
 */
package com.alnora.zhijiao.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.zhijiao.android.activity.BookRegionActivity;
import com.alnora.zhijiao.android.activity.BookResByUnitActivity;
import com.alnora.zhijiao.android.activity.BookResByZoneActivity;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 400dp by 1600dp window lets long lists and grids lay out more of their rows as children; the
 * market tests reach grid cells with getChildAt.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class BooksTest extends AppTest {

    /**
     * Unit locks, the login redirect and the collect buttons all depend on the account, so every
     * test begins with no user.
     */
    @Before
    public void signedOut() {
        AccountManager.userLogout();
    }

    /**
     * Joins every text found under the decor view into one string, so a contains() check matches
     * any label on the screen.
     */
    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * With no active network info, the app's connectivity checks see no connection for the rest of
     * the test, and screens must fall back to what they cached.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Every call creates a new activity, which is how the tests reopen a book after the backend,
     * cache or network changes. The wait ends once the list adapter is set, which is taken to mean
     * the units have loaded.
     */
    private static BookUnitActivity openBook(String id, String name) {
        Intent i = new Intent(app(), BookUnitActivity.class).putExtra("book_id", id).putExtra("book_name", name);
        BookUnitActivity a = Robolectric.buildActivity(BookUnitActivity.class, i).setup().get();
        waitUntil("units of " + name, () -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
        return a;
    }

    /**
     * The row comes from the adapter, not from a laid-out child, so positions off screen work too;
     * the position doubles as the item id.
     */
    private static void tapUnit(BookUnitActivity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A null convertView makes the adapter inflate a new row, so each call reflects the adapter's
     * state at that moment.
     */
    private static View unitRow(BookUnitActivity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** Lets answers still on their way arrive (a screen that loads twice). */
    private static void settle() {
        // The condition only becomes true once the wall clock passes end, so this waits about one
        // second.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so a second call returns the next
     * launch or null.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void marketListsBooksByCategoryAndLanguageAndOpensABook() {
        ZhijiaoMoreBookActivity market = Robolectric.buildActivity(ZhijiaoMoreBookActivity.class).setup().get();
        waitUntil("categories shown", () -> shown(market).contains("日语入门"));
        String all = shown(market);
        assertTrue(all, all.contains("大学英语") && all.contains("New Horizon English 1") && all.contains("Japanese Conversation"));
        assertTrue(all, all.contains("英语") && all.contains("日语"));

        // tapping the "英语" chip deselects English: the market reloads with Japanese books only
        ((ViewGroup) market.findViewById(R.id.ll_group_languages)).getChildAt(0).performClick();
        waitUntil("English left out", () -> !shown(market).contains("大学英语"));
        assertTrue(shown(market).contains("Japanese for Beginners"));

        ExpandableListView list = market.findViewById(R.id.listView);
        AdapterView<?> grid = list.getChildAt(1).findViewById(R.id.menu_grid);
        grid.getChildAt(1).findViewById(R.id.tv_active).performClick(); // 激活/购买 while signed out
        // Still signed out, so tapping activate in the grid leads to the login screen rather than
        // to activation.
        assertEquals(ZhijiaoLoginActivity.class.getName(), startedName(market));
        // A tap on the first cell opens the book; next() takes the started BookUnitActivity from
        // the market's launch queue.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BookUnitActivity unit = next(market, BookUnitActivity.class);
        waitUntil("units shown", () -> shown(unit).contains("第2課 数字"));
        assertTrue(shown(unit).contains("Japanese for Beginners"));
    }

    @Test
    public void searchShowsMatchingBooksAndTheirIntro() {
        ZhijiaoMoreBookActivity market = Robolectric.buildActivity(ZhijiaoMoreBookActivity.class).setup().get();
        waitUntil("market shown", () -> shown(market).contains("日语入门"));
        settle(); // onCreate and onResume both load the market
        EditText search = market.findViewById(R.id.et_search);

        // With the box empty the click only shows a toast, and no search runs.
        market.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search.setText("practical");
        market.findViewById(R.id.iv_search).performClick();
        // Results appear in menu_grid, which is visible only while search results are shown.
        waitUntil("search result", () -> market.findViewById(R.id.menu_grid).getVisibility() == View.VISIBLE);
        String found = shown(market);
        assertTrue(found, found.contains("Practical English Listening") && !found.contains("New Horizon English 1"));

        AdapterView<?> grid = market.findViewById(R.id.menu_grid);
        // The tip icon on a result opens a dialog with the book's introduction.
        grid.getChildAt(0).findViewById(R.id.iv_tip).performClick();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(texts(intro.getWindow().getDecorView()).toString().contains("Short listening tasks for daily life."));

        search.setText("no such book");
        market.findViewById(R.id.iv_search).performClick();
        waitUntil("nothing found", () -> shown(market).contains("未搜索到相关资源"));
    }

    /**
     * A unit counts as locked while its lock icon iv_suo is visible.
     */
    private static boolean locked(BookUnitActivity a, int position) {
        return unitRow(a, position).findViewById(R.id.iv_suo).getVisibility() == View.VISIBLE;
    }

    /**
     * A unit counts as new or changed while its red circle is visible.
     */
    private static boolean marked(BookUnitActivity a, int position) {
        return unitRow(a, position).findViewById(R.id.iv_red_clrcle).getVisibility() == View.VISIBLE;
    }

    private static String startedName(Activity from) {
        Intent i = started(from);
        // Returns null when nothing was launched, so assertEquals reports the mismatch instead of
        // throwing a NullPointerException.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void bookShowsItsUnitsAndAFreeUnitOpens() {
        BookUnitActivity a = openBook("101", "New Horizon English 1");
        String all = shown(a);
        assertTrue(all, all.contains("Unit 1 Greetings") && all.contains("Unit 2 Campus Life") && all.contains("Unit 3 Hobbies"));
        assertFalse(locked(a, 0));
        assertTrue(locked(a, 1) && locked(a, 2));
        tapUnit(a, 0);
        assertEquals(BookResByUnitActivity.class.getName(), startedName(a));
    }

    @Test
    public void lockedUnitLeadsToSignInActivationOrPurchase() {
        BookUnitActivity a = openBook("101", "New Horizon English 1");
        tapUnit(a, 1);
        assertEquals(ZhijiaoLoginActivity.class.getName(), startedName(a));

        signIn("13800000001", "secret01");
        a = openBook("101", "New Horizon English 1");
        tapUnit(a, 1);
        assertEquals(ZhijiaoBookActiveitActivity.class.getName(), startedName(a));

        BookUnitActivity pay = openBook("102", "Practical English Listening");
        tapUnit(pay, 1);
        assertEquals(ZhijiaoBookPayConfirmActivity.class.getName(), startedName(pay));

        // User id "1" is the account signed in as 13800000001, as FoundationTest shows.
        LocalBackend.grantBook("1", "101");
        BookUnitActivity owned = openBook("101", "New Horizon English 1");
        assertFalse(locked(owned, 2));
        // Once the book is owned, the activate button tv_jihuo is disabled.
        assertFalse(owned.findViewById(R.id.tv_jihuo).isEnabled());
        tapUnit(owned, 2);
        assertEquals(BookResByUnitActivity.class.getName(), startedName(owned));
    }

    @Test
    public void collectAddsTheBookToMyBooksAndReopeningBumpsIt() {
        signIn("13800000001", "secret01");
        BookUnitActivity free = openBook("103", "Japanese for Beginners");
        // Book 103 is free, so there is nothing to activate and tv_jihuo is hidden.
        assertEquals(View.GONE, free.findViewById(R.id.tv_jihuo).getVisibility());
        free.findViewById(R.id.tv_ganxingqu).performClick();
        // The collect button tv_ganxingqu is disabled once the book is in the collection.
        waitUntil("collected", () -> !free.findViewById(R.id.tv_ganxingqu).isEnabled());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已添加到我的教材"));
        assertEquals(Arrays.asList("103"), LocalBackend.collectedBooks("1"));

        BookUnitActivity other = openBook("101", "New Horizon English 1");
        other.findViewById(R.id.tv_ganxingqu).performClick();
        waitUntil("second collected", () -> LocalBackend.collectedBooks("1").size() == 2);
        assertEquals(Arrays.asList("101", "103"), LocalBackend.collectedBooks("1"));

        BookUnitActivity again = openBook("103", "Japanese for Beginners");
        // Reopening a collected book shows the collect button disabled straight away.
        assertFalse(again.findViewById(R.id.tv_ganxingqu).isEnabled());
        waitUntil("collect time bumped", () -> LocalBackend.collectedBooks("1").get(0).equals("103"));
    }

    @Test
    public void newUnitsAreMarkedUntilOpenedAndTheBookOpensOfflineFromCache() {
        // The first open stores the unit list under the cache key MUnit101.
        openBook("101", "New Horizon English 1");
        // as if the last visit saw unit 1 at an older version and no unit 3
        com.google.gson.JsonArray cached = com.google.gson.JsonParser.parseString(SharePCach.loadStringCach("MUnit101")).getAsJsonArray();
        // Dropping entry 2 hides unit 3 from the cache, and setting unit 1 to version "1" makes it
        // differ from the backend. The next online open should then mark rows 0 and 2, and leave
        // row 1 unmarked.
        cached.remove(2);
        cached.get(0).getAsJsonObject().addProperty("version", "1");
        SharePCach.saveStringCach("MUnit101", cached.toString());

        BookUnitActivity a = openBook("101", "New Horizon English 1");
        // Marks are set only after the fresh list is compared with the cache, so the test waits
        // for them.
        waitUntil("marks", () -> marked(a, 2));
        assertTrue(marked(a, 0));
        assertFalse(marked(a, 1));
        // Opening unit 3 clears its mark; the offline reopen below shows row 2 unmarked.
        tapUnit(a, 2); // opening a unit clears its mark

        offline();
        // Offline, the units come from MUnit101: unit 3 is listed, row 0 is still marked and row 1
        // stays locked.
        BookUnitActivity off = openBook("101", "New Horizon English 1");
        assertTrue(shown(off).contains("Unit 3 Hobbies"));
        assertTrue(marked(off, 0));
        assertFalse(marked(off, 2));
        assertTrue(locked(off, 1));
        tapUnit(off, 0); // opening a marked unit offline keeps the cached units
        BookUnitActivity again = openBook("101", "New Horizon English 1");
        assertTrue(shown(again).contains("Unit 3 Hobbies"));
        // The offline tap on row 0 cleared its mark too, while the cached list still shows all
        // three units.
        assertFalse(marked(again, 0));
    }

    @Test
    public void updatebookBroadcastReloadsTheUnits() {
        signIn("13800000001", "secret01");
        BookUnitActivity a = openBook("101", "New Horizon English 1");
        assertTrue(locked(a, 1));
        LocalBackend.grantBook("1", "101");
        app().sendBroadcast(new Intent(BookUnitActivity.UPDATEBOOKR));
        waitUntil("unlocked", () -> !locked(a, 1));
        assertFalse(a.findViewById(R.id.tv_jihuo).isEnabled());
    }

    @Test
    public void zonesOfABookOpenWithTheirItems() {
        signIn("13800000001", "secret01");
        BookUnitActivity unit = openBook("101", "New Horizon English 1");
        unit.findViewById(R.id.right_label).performClick();
        BookRegionActivity zones = next(unit, BookRegionActivity.class);
        waitUntil("zones shown", () -> zones.findViewById(R.id.rl_pron).getVisibility() == View.VISIBLE);
        String all = shown(zones);
        assertTrue(all, all.contains("听力专区") && all.contains("视频专区") && all.contains("口语训练"));

        zones.findViewById(R.id.rl_listen).performClick();
        BookResByZoneActivity listen = next(zones, BookResByZoneActivity.class);
        waitUntil("listening items", () -> shown(listen).contains("1.2 Good morning"));
        assertTrue(shown(listen).contains("3.1 My hobby"));
        // The listening zone holds only the items of that zone: 1.2 and 3.1 are listed, 1.3 is
        // not.
        assertFalse(shown(listen).contains("1.3 First day"));
    }

    @Test
    public void collectFromZonesIsKeptForAnOfflineReopen() {
        signIn("13800000001", "secret01");
        // BookRegionActivity takes its extras as "bookname" and "bookId", not as the "book_id" and
        // "book_name" that BookUnitActivity reads.
        Intent i = new Intent(app(), BookRegionActivity.class).putExtra("bookname", "Japanese Conversation").putExtra("bookId", "104");
        BookRegionActivity zones = Robolectric.buildActivity(BookRegionActivity.class, i).setup().get();
        waitUntil("zones shown", () -> zones.findViewById(R.id.tv_ganxingqu).getVisibility() == View.VISIBLE);
        zones.findViewById(R.id.tv_ganxingqu).performClick();
        waitUntil("collected", () -> !zones.findViewById(R.id.tv_ganxingqu).isEnabled());
        assertEquals(Arrays.asList("104"), LocalBackend.collectedBooks("1"));

        offline();
        // Offline, the zones and the disabled collect button appear right after setup with no
        // waiting, so both come from what the first open stored.
        BookRegionActivity off = Robolectric.buildActivity(BookRegionActivity.class, i).setup().get();
        assertEquals(View.VISIBLE, off.findViewById(R.id.rl_listen).getVisibility());
        assertFalse(off.findViewById(R.id.tv_ganxingqu).isEnabled());
    }
}
