/*
 * Robolectric tests for the older screens reached through LoginActivity and MainActivity: the
 * owned-book pager, the unit, zone and item path in SecondaryActivity, downloads through
 * DownLoadSelectActivity and DownloadService, user and system settings, password reset, and the
 * sign-in rules. legacySignIn signs in through the older form and returns the home it opens. Each
 * flow types into fields, taps, polls with waitUntil for asynchronous work and takes the next
 * screen with next. It then checks the results in LocalBackend, in YbjcService's stored rows and
 * in MainApplication's static state.
 */
package com.alnora.zhijiao.android;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alnora.LoginActivity;
import com.alnora.entity.Books;
import com.alnora.entity.Tag;
import com.alnora.service.YbjcService;

import org.junit.Test;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import com.alnora.entity.FileBean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alnora.BookDetailActivity;
import com.alnora.DownLoadSelectActivity;
import com.alnora.DownloadService;
import com.alnora.entity.BookDetail;
import com.alnora.entity.bean.Node;
import com.alnora.RetrievePasswordActivity;
import com.alnora.RetrievePasswordByPhoneActivity;
import com.alnora.ReSetttingPasswordActivity;
import com.alnora.SysSetingActivity;
import com.alnora.SysSetingFeedbackActivity;
import com.alnora.UserSetingActivity;
import com.alnora.UserSetingBindMaiActivity;
import com.alnora.UserSetingBindPhoneActivity;
import com.alnora.UserSetingChangePassActivity;
import com.alnora.UserSetingNicknameActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.Guide;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.videolan.vlc.gui.SecondaryActivity;
import org.videolan.vlc.gui.audio.BookDetailList;
import org.videolan.vlc.gui.audio.BookList;
import org.videolan.vlc.gui.audio.SelectPrefecture;
import org.videolan.vlc.gui.audio.UnitList;

import localbackend.LocalBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OlderScreensTest extends AppTest {

    /** Signs in through the older LoginActivity; returns the older home it opens. */
    private static MainActivity legacySignIn(String user, String password) {
        // Clears any stored user and turns the guide off, so a successful sign-in leads to
        // MainActivity rather than to Guide as in signInRulesAndTheFirstRunGuide.
        MainApplication.setUser(null);
        MainApplication.setGuide(false);
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user_edit)).setText(user);
        ((TextView) login.findViewById(R.id.login_passwd_edit)).setText(password);
        login.findViewById(R.id.login_login_btn1).performClick();
        // The sign-in request is asynchronous, and the login screen finishes once it succeeds.
        waitUntil("older home", login::isFinishing);
        return next(login, MainActivity.class);
    }

    @Test
    public void signInShowsTheOwnedBooksInTheOlderHome() {
        // Grants book 102 to the account before signing in, so the sign-in saves it locally.
        LocalBackend.grantBook("13800000001", "102");
        MainActivity home = legacySignIn("13800000001", "secret01");
        assertEquals("1", MainApplication.getUser_2().getUid());
        List<Books> saved = new ArrayList<>();
        // findBooks returns rows for every user; only uid "1" rows are kept, and exactly one, book
        // 102, must be among them.
        for (Books b : new YbjcService(app()).findBooks()) if ("1".equals(b.getUid())) saved.add(b);
        assertEquals(1, saved.size());
        assertEquals("102", saved.get(0).getBookID());
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_book_pager);
        // The pager has one page per saved book, and the book's name must be shown on screen.
        assertEquals(saved.size(), pager.getAdapter().getCount());
        assertTrue(texts(home.getWindow().getDecorView()).contains(saved.get(0).getName()));
    }

    private static Fragment shown(SecondaryActivity a) {
        // Every SecondaryActivity places its content fragment in fragment_placeholder; the tests
        // identify the screen by that fragment's class.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** Signs in (both sign-ins the older screens read), then taps the first cover of the older home. */
    private static SecondaryActivity openBookFromPager(String bookId) {
        LocalBackend.grantBook("13800000001", bookId);
        signIn("13800000001", "secret01");
        MainActivity home = legacySignIn("13800000001", "secret01");
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_book_pager);
        // Taps the first cover; the unit list is opened asynchronously, hence the wait for a
        // started activity.
        pager.getChildAt(0).performClick();
        waitUntil("unit list", () -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, SecondaryActivity.class);
    }

    private static View withText(Activity a, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches the text case-insensitively as a substring, so the first of
        // possibly several matching views is returned; the cast works because found is an
        // ArrayList.
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    @Test
    public void aBookOpensFromThePagerToItsUnitsZonesAndItems() {
        SecondaryActivity units = openBookFromPager("102");
        assertTrue(shown(units) instanceof UnitList);
        ListView unitList = (ListView) units.findViewById(R.id.unit_list_view);
        assertTrue(unitList.getCount() > 0);
        // A null view is enough for performItemClick to call the list's item-click listener for
        // position 0.
        unitList.performItemClick(null, 0, 0);
        SecondaryActivity zones = next(units, SecondaryActivity.class);
        assertTrue(shown(zones) instanceof SelectPrefecture);
        zones.findViewById(R.id.tl_item).performClick();
        SecondaryActivity items = next(zones, SecondaryActivity.class);
        assertTrue(shown(items) instanceof BookDetailList);
        ListView rows = (ListView) items.findViewById(R.id.listview);
        // The item list has two rows, and row 1 must be "At the market".
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("At the market", ((BookDetail) rows.getAdapter().getItem(1)).getName());
        assertTrue(texts(items.getWindow().getDecorView()).contains("At the market"));
    }

    /** A book with a single tag opens its book list, with no third tab tag. */
    @Test
    public void aBookWithOneTagOpensItsBookList() {
        openBookFromPager("102");
        Tag tag = new Tag();
        tag.setBook_id("102");
        // The tag id 7 reappears in MainApplication.titles below.
        tag.setTag_id(7);
        tag.setTag_name("Reading");
        new YbjcService(app()).saveBookTag(Collections.singletonList(tag));
        SecondaryActivity list = Robolectric.buildActivity(SecondaryActivity.class,
                new Intent(app(), SecondaryActivity.class).putExtra("fragment", SecondaryActivity.BOOKLIST)).setup().get();
        assertTrue(shown(list) instanceof BookList);
        // With one saved tag, the three titles are "Unit", the tag id and an empty string.
        assertEquals("[Unit, 7, ]", Arrays.toString(MainApplication.titles));
    }

    @Test
    public void aChosenItemIsDownloadedThroughDownLoadSelect() throws Exception {
        // Fakes an active, connected Wi-Fi network before the download is chosen.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared here; the test later waits for the download queue to set it false again.
        MainApplication.download = false;
        openBookFromPager("102");
        // Discards services started so far, so that the next started service comes from this
        // download.
        shadowOf(app()).clearStartedServices();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app(), BookDetailActivity.class).putExtra("bookID", "102")).setup().get();
        withText(detail, "下载").performClick();
        DownLoadSelectActivity select = next(detail, DownLoadSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.checklistview);
        int pick = -1;
        // Picks the first leaf node whose name ends with %%%0; if none exists, pick stays -1 and
        // the getItem call after the loop fails.
        for (int i = 0; i < list.getAdapter().getCount() && pick < 0; i++) {
            Node n = (Node) list.getAdapter().getItem(i);
            if (n.isLeaf() && n.getName().endsWith("%%%0")) pick = i;
        }
        String nodeId = ((Node) list.getAdapter().getItem(pick)).getId();
        list.performItemClick(null, pick, pick);
        withText(select, "加入下载").performClick();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(nodeId, start.getStringExtra("nodeID"));
        // The selection must start exactly one service.
        assertNull(shadowOf(app()).getNextStartedService());
        // Robolectric does not run started services by itself; the captured intent is handed to a
        // new DownloadService, with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        YbjcService db = new YbjcService(app());
        // The unit row's source-complete field turns "1" when the file is saved, and the file at
        // its local path must be non-empty.
        waitUntil("download of " + nodeId, () -> "1".equals(db.getBookUnit(nodeId).getSourceComplete()));
        File file = new File(db.getBookUnit(nodeId).getSourceUrlLocal());
        assertTrue(file.length() > 0);
        waitUntil("queue end", () -> !MainApplication.download);
        boolean listed = false;
        // |= keeps any match: the node's row must appear in findYbjcbase4 with a percent string
        // ending in M.
        for (FileBean row : db.findYbjcbase4("102")) listed |= nodeId.equals(row.get_id()) && row.getPercent().endsWith("M");
        assertTrue(listed);

        // a download cut short goes on from where its file ends
        byte[] whole = Files.readAllBytes(file.toPath());
        // Truncates the file to half its length, so a 10000-byte file keeps its first 5000 bytes.
        try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
            cut.setLength(whole.length / 2);
        }
        // Calls updateUpload on the node before the same start intent is replayed.
        db.updateUpload(nodeId);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        waitUntil("resumed download", () -> "1".equals(db.getBookUnit(nodeId).getSourceComplete()));
        // After resuming, the file must match the complete original byte for byte.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the alert the screen shows (e.g. "sign in again"). */
    private static void confirmAlert() {
        // ProgressDialog is a subclass of AlertDialog, so a spinner shown during the request is
        // skipped until a real alert appears.
        waitUntil("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posts, which opens the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void userSettingsChangeTheNicknameMailAndPhone() {
        MainActivity home = legacySignIn("13800000001", "secret01");
        home.findViewById(R.id.menu3).performClick();
        UserSetingActivity settings = next(home, UserSetingActivity.class);
        // The bound phone is masked as its first three and last four digits around four asterisks.
        assertEquals("138****0001", shown(settings, R.id.use_phone));

        settings.findViewById(R.id.nickname).performClick();
        UserSetingNicknameActivity nick = next(settings, UserSetingNicknameActivity.class);
        type(nick, R.id.edit_nickname, "Xiaoming");
        nick.findViewById(R.id.commit).performClick();
        waitUntil("nickname saved", nick::isFinishing);
        // Saving opens a new settings screen from the nickname screen, so settings is reassigned
        // before it is read again.
        settings = next(nick, UserSetingActivity.class);
        assertEquals("Xiaoming", shown(settings, R.id.text_nickname));

        settings.findViewById(R.id.bind_mail).performClick();
        UserSetingBindMaiActivity mail = next(settings, UserSetingBindMaiActivity.class);
        type(mail, R.id.edit_mail, "ming@example.com");
        mail.findViewById(R.id.text_code).performClick();
        // The verification code is produced asynchronously by LocalBackend, hence the wait before
        // typing it.
        waitUntil("mail code", () -> LocalBackend.lastCode("ming@example.com") != null);
        type(mail, R.id.edit_code, LocalBackend.lastCode("ming@example.com"));
        type(mail, R.id.edit_password, "secret01");
        mail.findViewById(R.id.commit).performClick();
        waitUntil("mail bound", mail::isFinishing);
        settings = next(mail, UserSetingActivity.class);
        // The mail address is masked to its first three letters before the @, and the backend now
        // links it to uid "1".
        assertEquals("min***@example.com", shown(settings, R.id.use_mail));
        assertEquals("1", LocalBackend.userId("ming@example.com"));

        settings.findViewById(R.id.bind_phone).performClick();
        UserSetingBindPhoneActivity phone = next(settings, UserSetingBindPhoneActivity.class);
        type(phone, R.id.edit_phone, "13900000009");
        phone.findViewById(R.id.text_getcode).performClick();
        waitUntil("phone code", () -> LocalBackend.lastCode("13900000009") != null);
        type(phone, R.id.edit_code, LocalBackend.lastCode("13900000009"));
        type(phone, R.id.edit_password, "secret01");
        phone.findViewById(R.id.commit).performClick();
        // Binding a new phone shows an alert; confirming it leads to the login screen, and the new
        // number must then sign in.
        confirmAlert();
        next(phone, LoginActivity.class);
        legacySignIn("13900000009", "secret01");
    }

    @Test
    public void changingThePasswordSignsOutAndTheNewOneSignsIn() {
        MainActivity home = legacySignIn("13800000001", "secret01");
        home.findViewById(R.id.menu3).performClick();
        UserSetingActivity settings = next(home, UserSetingActivity.class);
        settings.findViewById(R.id.change_pass).performClick();
        UserSetingChangePassActivity pass = next(settings, UserSetingChangePassActivity.class);
        type(pass, R.id.edit_old_pas, "secret01");
        type(pass, R.id.edit_new_pas, "secret99");
        // A confirmation that does not match is refused with a toast before any request is made.
        type(pass, R.id.edit_new_confirm, "secret98");
        pass.findViewById(R.id.commit).performClick();
        assertEquals("两次输入不一致，再试一次，别手抖", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.edit_new_confirm, "secret99");
        pass.findViewById(R.id.commit).performClick();
        // Changing the password ends with an alert and the login screen; only the new password is
        // then used to sign in.
        confirmAlert();
        next(pass, LoginActivity.class);
        legacySignIn("13800000001", "secret99");
    }

    @Test
    public void aForgottenPasswordIsResetWithAPhoneCode() {
        MainApplication.setGuide(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        withText(login, "忘记密码").performClick();
        RetrievePasswordActivity find = next(login, RetrievePasswordActivity.class);
        type(find, R.id.text_user, "13800000002");
        // Looking up the account reveals the ll_way group of reset options.
        find.findViewById(R.id.search).performClick();
        waitUntil("ways", () -> find.findViewById(R.id.ll_way).getVisibility() == View.VISIBLE);
        find.findViewById(R.id.by_phone).performClick();
        RetrievePasswordByPhoneActivity byPhone = next(find, RetrievePasswordByPhoneActivity.class);
        byPhone.findViewById(R.id.getCode).performClick();
        waitUntil("code", () -> LocalBackend.lastCode("13800000002") != null);
        type(byPhone, R.id.text_code, LocalBackend.lastCode("13800000002"));
        byPhone.findViewById(R.id.commit).performClick();
        // Accepting the code opens the reset screen asynchronously.
        waitUntil("reset screen", () -> shadowOf(byPhone).peekNextStartedActivity() != null);
        ReSetttingPasswordActivity reset = next(byPhone, ReSetttingPasswordActivity.class);
        type(reset, R.id.edit_password, "newpass2");
        type(reset, R.id.edit_password_confirm, "newpass2");
        reset.findViewById(R.id.commit).performClick();
        confirmAlert();
        next(reset, LoginActivity.class);
        legacySignIn("13800000002", "newpass2");
    }

    @Test
    public void feedbackIsSentFromTheSystemSettings() {
        MainActivity home = legacySignIn("13800000001", "secret01");
        home.findViewById(R.id.menu2).performClick();
        SysSetingActivity sys = next(home, SysSetingActivity.class);
        sys.findViewById(R.id.feedback).performClick();
        SysSetingFeedbackActivity feedback = next(sys, SysSetingFeedbackActivity.class);
        feedback.findViewById(R.id.commit).performClick();
        // Sending with an empty field is refused with a toast.
        assertEquals("还没把你的心里话说给我听呢...", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edit_feedback, "声音太小了");
        feedback.findViewById(R.id.commit).performClick();
        waitUntil("sent", () -> "反馈意见已提交！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, the field is cleared and the screen stays open.
        assertEquals("", shown(feedback, R.id.edit_feedback));
        assertTrue(LocalBackend.feedback().toString().contains("声音太小了"));
    }

    @Test
    public void signInRulesAndTheFirstRunGuide() {
        // The guide flag is on, so a successful sign-in must lead to Guide.
        MainApplication.setGuide(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_user_edit, "13800000001");
        login.findViewById(R.id.login_login_btn1).performClick();
        // A blank password field is refused with a toast before any request is made.
        assertEquals("亲，未输入的框们喊你回来补填！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_passwd_edit, "wrong-pass");
        login.findViewById(R.id.login_login_btn1).performClick();
        // A wrong password is refused by the backend, and the login screen stays open.
        waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.login_passwd_edit, "secret01");
        login.findViewById(R.id.login_login_btn1).performClick();
        waitUntil("signed in", login::isFinishing);
        next(login, Guide.class);
    }
}
