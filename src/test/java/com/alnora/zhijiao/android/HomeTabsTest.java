/*
 * Tests the home screen's three tabs against LocalBackend, starting each time signed out with two
 * static settings reset. Several tabs hold a ListView with the id listview, so visibleList
 * searches the whole view tree for the one that is shown. ids reads the Books in its adapter, so
 * waits can compare book ids. The my-courses test signs in through the real login screen and hands
 * its result back to the home screen by hand.
 */
package com.alnora.zhijiao.android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.entity.Books;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.zaldenix.headlinelibrary.ui.activity.HeadlinesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.vlc.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs: recommended courses, my courses, 爱语吧. */
public class HomeTabsTest extends AppTest {

    @Before
    public void signedOutHome() {
        AccountManager.userLogout();
        // These statics are set here so each test starts from the same values, whatever ran
        // before.
        ZhijiaoConstants.setCurrentItem = 0;
        MainApplication.checkversion = true;
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static ListView visibleList(HomeActivity home) {
        // Returns the first shown view with id listview, or null while none is shown; ids treats
        // null as an empty list.
        for (View v : all(home.getWindow().getDecorView())) {
            if (v.getId() == R.id.listview && v.isShown()) return (ListView) v;
        }
        return null;
    }

    /**
     * Depth-first, root first, over the whole tree.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // An unloaded list gives an empty id list, so a wait simply keeps checking until the
        // expected ids appear.
        if (list == null || list.getAdapter() == null) return ids;
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Books) list.getAdapter().getItem(i)).getBookID());
        return ids;
    }

    @Test
    public void recommendedListFollowsTheLanguageSwitches() {
        HomeActivity home = home();
        waitUntil("the recommended books", () -> ids(visibleList(home)).equals(Arrays.asList("101", "102", "103")));
        ViewGroup languages = (ViewGroup) home.findViewById(R.id.ll_group_languages);
        // There are two language chips, English first and Japanese second.
        assertEquals(2, languages.getChildCount());
        View english = languages.getChildAt(0), japanese = languages.getChildAt(1);
        assertEquals("英语", ((TextView) english.findViewById(R.id.title)).getText().toString());

        english.performClick();
        waitUntil("Japanese books only", () -> ids(visibleList(home)).equals(Arrays.asList("103")));
        assertTrue(texts(home.getWindow().getDecorView()).contains("Japanese for Beginners"));

        // the last selected language can't be switched off
        japanese.performClick();
        assertEquals(Arrays.asList("103"), ids(visibleList(home)));
        english.performClick();
        // Turning English back on restores the full list: 101, 102, 103.
        assertEquals(Arrays.asList("101", "102", "103"), ids(visibleList(home)));
    }

    @Test
    public void myCoursesAskForSignInThenListTheCollectionAndDeleteOne() {
        LocalBackend.collectBook("13800000001", "101");
        LocalBackend.collectBook("13800000001", "103");
        HomeActivity home = home();
        home.findViewById(R.id.m_book_group).performClick();
        // peek leaves the intent in the queue, so next() can still take the login screen; the
        // intent is kept to pass back with the result.
        Intent toLogin = shadowOf(home).peekNextStartedActivityForResult().intent;
        ZhijiaoLoginActivity login = next(home, ZhijiaoLoginActivity.class);
        ((TextView) login.findViewById(R.id.login_user_mobile)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_user_pwd)).setText("secret01");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("signed in", login::isFinishing);
        // The login result goes back to the home screen by hand through receiveResult, with the
        // finished login screen's result code.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);

        // 101 was collected before 103, and the list shows the newest first: 103, 101.
        waitUntil("my courses listed", () -> ids(visibleList(home)).equals(Arrays.asList("103", "101")));
        ListView list = visibleList(home);
        // A long press on row 0 asks to delete that book; tv_remind names it and tv_complete
        // confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除\"Japanese for Beginners\"吗？",
                ((TextView) confirm.findViewById(R.id.tv_remind)).getText().toString());
        confirm.findViewById(R.id.tv_complete).performClick();
        waitUntil("deleted", () -> ids(visibleList(home)).equals(Arrays.asList("101")));
        assertEquals(Arrays.asList("101"), LocalBackend.collectedBooks("13800000001"));
    }

    @Test
    public void emptyMyCoursesOpenTheMarket() {
        signIn("13800000002", "secret02");
        HomeActivity home = home();
        home.findViewById(R.id.m_book_group).performClick();
        waitUntil("empty text shown", () -> {
            for (View v : all(home.getWindow().getDecorView())) {
                // The click happens inside the wait, at the first moment the empty text is shown.
                if (v.getId() == R.id.tv_empty && v.isShown() && "还没有课程，点击去添加".equals(((TextView) v).getText().toString())) {
                    v.performClick();
                    return true;
                }
            }
            return false;
        });
        next(home, ZhijiaoMoreBookActivity.class);
    }

    @Test
    public void aybTabShowsTheProducts() {
        HomeActivity home = home();
        home.findViewById(R.id.m_ayb_group).performClick();
        waitUntil("products shown", () -> texts(home.getWindow().getDecorView())
                .containsAll(Arrays.asList("VOA English", "CSVOA Slow English", "English News")));
        // The second product slot opens the headline list with headline_type "csvoa".
        home.findViewById(R.id.tv_voa1).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(HeadlinesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("csvoa", list.getStringExtra("headline_type"));
    }
}
