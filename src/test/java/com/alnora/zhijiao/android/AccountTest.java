/*
 * Robolectric tests that drive the account screens the way a user would: each step fills a
 * screen's fields with type, clicks a view, then calls AppTest.waitUntil to run the main looper
 * until the local backend's HTTP answer has been applied, and next to build the screen that was
 * started. Verification codes are read back with LocalBackend.lastCode and typed in. State is
 * shared through AccountManager and SharePCach, so many tests first sign out or sign in. The
 * backend is reset before each test, and the tests rely on two accounts there:
 * 13800000001/secret01 (id 1, nickname Tester, with an e-mail) and 13800000002/secret02 (id 2, no
 * e-mail).
 */
package com.alnora.zhijiao.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnora.zhijiao.android.activity.AccountInfoActivity;
import com.alnora.zhijiao.android.activity.UpdateNickNameActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFindPwdByEmailActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFindPwdByMobileActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFindPwdChooseTypeActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoFindPwdResetActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoForgetPwdActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLicense;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoRegisterActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoUpdateEmailActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoUpdateMobileActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoUpdatePwdActivity;
import com.alnora.zhijiao.android.domain.FindUserInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.MobileUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ValidatorUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void signInSavesTheUserAndClosesWithResult() {
        // Clears any user left in AccountManager, so the login screen starts without a session and
        // the checks below can only see this sign-in.
        AccountManager.userLogout();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test types into them.
        ZhijiaoLoginActivity login = Robolectric.buildActivity(ZhijiaoLoginActivity.class).setup().get();
        type(login, R.id.login_user_mobile, "13800000001");
        type(login, R.id.login_user_pwd, "secret01");
        login.findViewById(R.id.tv_login).performClick();
        // The login answer arrives on an HTTP callback posted to the main looper, so the test
        // pumps the looper until the screen finishes instead of asserting right after the click.
        waitUntil("login closes", login::isFinishing);
        // The expected code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller
        // has to check for this value.
        assertEquals(1, shadowOf(login).getResultCode());
        ZhijiaoUserInfo u = AccountManager.getZhijiaoUserInfo();
        assertEquals("1", u.id);
        assertEquals("Tester", u.nickname);
        assertNotNull(u.oauth_token);
        assertEquals("13800000001", AccountManager.getUserName());
        assertTrue(AccountManager.getGrantingTickit().startsWith("TGT-1-"));
    }

    @Test
    public void registerWithAPhoneCodeSignsIn() {
        AccountManager.userLogout();
        ZhijiaoLoginActivity login = Robolectric.buildActivity(ZhijiaoLoginActivity.class).setup().get();
        // The register link starts a new screen; next() builds it from the intent the login screen
        // fired.
        login.findViewById(R.id.register).performClick();
        ZhijiaoRegisterActivity reg = next(login, ZhijiaoRegisterActivity.class);
        reg.findViewById(R.id.tv_license).performClick();
        ZhijiaoLicense licence = next(reg, ZhijiaoLicense.class);
        // The licence is a bundled raw HTML resource, and the shadow WebView records the last URL
        // loaded instead of rendering the page.
        assertEquals("file:///android_res/raw/licence.html",
                shadowOf((WebView) licence.findViewById(R.id.webview)).getLastLoadedUrl());

        type(reg, R.id.login_user_mobile, "13900000001");
        reg.findViewById(R.id.tv_get_code).performClick();
        // Requesting a code makes the backend record it for that number; polling lastCode until it
        // is non-null proves the request arrived, and the code is then typed back as a user would.
        waitUntil("code sent", () -> LocalBackend.lastCode("13900000001") != null);
        type(reg, R.id.login_user_vcode, LocalBackend.lastCode("13900000001"));
        type(reg, R.id.login_user_nickname, "新同学");
        type(reg, R.id.login_user_pwd, "newpass1");
        reg.findViewById(R.id.tv_complete).performClick();
        waitUntil("register closes", reg::isFinishing);
        // Completing registration also finishes the login screen underneath and leaves the new
        // user signed in, with no separate login step.
        assertTrue(login.isFinishing());
        assertEquals("新同学", AccountManager.getZhijiaoUserInfo().nickname);
        // The id is the one the backend assigned to the new number, not a fixed value.
        assertEquals(LocalBackend.userId("13900000001"), AccountManager.getZhijiaoUserInfo().id);
        // signIn logs out first, so this proves the chosen password works for a fresh sign-in, not
        // only the session left by registering.
        signIn("13900000001", "newpass1");
    }

    @Test
    public void resetPasswordByMobile() {
        ZhijiaoLoginActivity login = Robolectric.buildActivity(ZhijiaoLoginActivity.class).setup().get();
        login.findViewById(R.id.foget_pwd).performClick();
        ZhijiaoForgetPwdActivity forget = next(login, ZhijiaoForgetPwdActivity.class);
        type(forget, R.id.login_user_edit, "13800000002");
        forget.findViewById(R.id.tv_next_step).performClick();
        // The forget screen looks the user up over HTTP before it starts the next screen, so the
        // wait watches for a started intent rather than for the screen finishing.
        waitUntil("user found", () -> shadowOf(forget).peekNextStartedActivity() != null);
        ZhijiaoFindPwdByMobileActivity byMobile = next(forget, ZhijiaoFindPwdByMobileActivity.class);
        byMobile.findViewById(R.id.tv_get_code).performClick();
        waitUntil("code sent", () -> LocalBackend.lastCode("13800000002") != null);
        type(byMobile, R.id.login_user_vcode, LocalBackend.lastCode("13800000002"));
        byMobile.findViewById(R.id.tv_next_step).performClick();
        // This screen finishes only once the backend accepts the code; the reset screen it starts
        // is then built by next().
        waitUntil("code checked", byMobile::isFinishing);
        resetTo(next(byMobile, ZhijiaoFindPwdResetActivity.class), "brandnew2");
        // A successful reset also closes the forget screen that began the flow.
        assertTrue(forget.isFinishing());

        // After the reset the old password is refused with the server's message, and only the new
        // one signs in.
        assertEquals("用户名或者密码错误", refusedSignIn("13800000002", "secret02"));
        signIn("13800000002", "brandnew2");
    }

    @Test
    public void resetPasswordByUserNameThroughEmail() {
        ZhijiaoForgetPwdActivity forget = Robolectric.buildActivity(ZhijiaoForgetPwdActivity.class).setup().get();
        // The lookup type is chosen by clicking this row before typing; the value still goes into
        // the same login_user_edit field.
        forget.findViewById(R.id.username_find_rl).performClick();
        type(forget, R.id.login_user_edit, "13800000001");
        forget.findViewById(R.id.tv_next_step).performClick();
        waitUntil("user found", () -> shadowOf(forget).peekNextStartedActivity() != null);
        ZhijiaoFindPwdChooseTypeActivity choose = next(forget, ZhijiaoFindPwdChooseTypeActivity.class);
        // User 1 has an e-mail on record, so the choose screen shows its options, hides the notice
        // and fills in the address.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.ll_notice).getVisibility());
        assertEquals("tester@mail.example", text(choose, R.id.login_user_email));
        choose.findViewById(R.id.tv_email).performClick();
        ZhijiaoFindPwdByEmailActivity byEmail = next(choose, ZhijiaoFindPwdByEmailActivity.class);
        // The e-mail screen receives the address from the choose screen through its intent.
        assertEquals("tester@mail.example", text(byEmail, R.id.login_user_mobile));
        byEmail.findViewById(R.id.tv_get_code).performClick();
        waitUntil("code mailed", () -> LocalBackend.lastCode("tester@mail.example") != null);
        type(byEmail, R.id.login_user_vcode, LocalBackend.lastCode("tester@mail.example"));
        byEmail.findViewById(R.id.tv_next_step).performClick();
        waitUntil("code checked", byEmail::isFinishing);
        resetTo(next(byEmail, ZhijiaoFindPwdResetActivity.class), "mailpass3");

        // The address itself works as a sign-in name; signIn accepts a match on the user's mobile,
        // username or email field.
        signIn("tester@mail.example", "mailpass3");
    }

    @Test
    public void changeNicknameIsStoredAndShown() {
        signIn("13800000001", "secret01");
        // The controller is kept so the screen can be paused and resumed after the nickname edit.
        ActivityController<AccountInfoActivity> screen = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        AccountInfoActivity account = screen.get();
        account.findViewById(R.id.rl_nickname).performClick();
        UpdateNickNameActivity nick = next(account, UpdateNickNameActivity.class);
        type(nick, R.id.login_user_nickname, "新昵称");
        nick.findViewById(R.id.tv_complete).performClick();
        waitUntil("nickname saved", nick::isFinishing);
        // The labels are checked only after a pause and resume, the point at which the account
        // screen is expected to read the stored nickname again.
        screen.pause().resume();
        assertEquals("新昵称", text(account, R.id.tv_nickname));
        assertEquals("新昵称", text(account, R.id.tv_account_name_a));
        // A fresh sign-in loads the user from the backend, so this checks the nickname was saved
        // on the server and not just in the local user object.
        signIn("13800000001", "secret01");
        assertEquals("新昵称", AccountManager.getZhijiaoUserInfo().nickname);
    }

    @Test
    public void changeAvatarFromGalleryUploadsIt() throws Exception {
        AccountInfoActivity account = signedInAccount();
        account.findViewById(R.id.iv_account_icon).performClick();
        // Clicking the avatar opens a bottom-sheet dialog; the latest dialog the shadow recorded
        // is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.ll_bottom_dialog_items);
        View gallery = null;
        // The gallery item is found by its visible label among the sheet's children; if no label
        // matches, gallery stays null and the click below throws.
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof TextView && "从相册选择".equals(((TextView) v).getText().toString())) gallery = v;
        }
        gallery.performClick();
        // Choosing an item closes the sheet before the picker is started.
        assertFalse(sheet.isShowing());
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 300x300 JPEG is written to the cache so the returned file URI points at a
        // readable image.
        File picked = new File(app().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric launches no picker; receiveResult hands the chosen file back to the screen
        // as if the gallery returned it, after which it is expected to start a crop.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the 150x150 image as a Bitmap extra named data, in the form the
        // crop action returns it.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The upload runs over HTTP, so the wait polls until head_photo holds an avatar path for
        // user 1.
        waitUntil("photo uploaded", () -> AccountManager.getZhijiaoUserInfo().head_photo.contains("/avatar/1_"));
        String url = AccountManager.getZhijiaoUserInfo().head_photo;
        // Signing in again and getting the same URL shows the photo address was stored on the
        // server.
        signIn("13800000001", "secret01");
        assertEquals(url, AccountManager.getZhijiaoUserInfo().head_photo);
    }

    @Test
    public void bindANewMobileSignsOutAndTheNumberSignsIn() {
        AccountInfoActivity account = signedInAccount();
        account.findViewById(R.id.rl_mobile).performClick();
        ZhijiaoUpdateMobileActivity update = next(account, ZhijiaoUpdateMobileActivity.class);
        type(update, R.id.login_user_mobile, "13700000007");
        update.findViewById(R.id.tv_get_code).performClick();
        waitUntil("code sent", () -> LocalBackend.lastCode("13700000007") != null);
        type(update, R.id.login_user_vcode, LocalBackend.lastCode("13700000007"));
        // The current password must be entered with the code to confirm the change.
        type(update, R.id.login_user_pwd, "secret01");
        update.findViewById(R.id.tv_complete).performClick();
        waitUntil("mobile bound", update::isFinishing);
        // Binding a new mobile clears the local user, closes both the update and the account
        // screens and starts the login screen.
        assertNull(AccountManager.getZhijiaoUserInfo());
        assertTrue(account.isFinishing());
        next(update, ZhijiaoLoginActivity.class);
        signIn("13700000007", "secret01");
        // The new number signs in to the same account, id 1.
        assertEquals("1", AccountManager.getZhijiaoUserInfo().id);
    }

    @Test
    public void bindAnEmailSignsOutAndTheAddressSignsIn() {
        AccountInfoActivity account = signedInAccount("13800000002", "secret02");
        // User 2 has no e-mail, shown with the unbound label.
        assertEquals("未绑定", text(account, R.id.tv_email));
        account.findViewById(R.id.rl_email).performClick();
        ZhijiaoUpdateEmailActivity update = next(account, ZhijiaoUpdateEmailActivity.class);
        // The e-mail screen reuses the login_user_mobile field id for the address.
        type(update, R.id.login_user_mobile, "reader@mail.example");
        update.findViewById(R.id.tv_get_code).performClick();
        waitUntil("code mailed", () -> LocalBackend.lastCode("reader@mail.example") != null);
        type(update, R.id.login_user_vcode, LocalBackend.lastCode("reader@mail.example"));
        type(update, R.id.login_user_pwd, "secret02");
        update.findViewById(R.id.tv_complete).performClick();
        waitUntil("email bound", update::isFinishing);
        assertTrue(account.isFinishing());
        next(update, ZhijiaoLoginActivity.class);
        signIn("reader@mail.example", "secret02");
        // The address reaches account 2, the one it was bound to.
        assertEquals("2", AccountManager.getZhijiaoUserInfo().id);
    }

    @Test
    public void changePasswordSignsOutAndOnlyTheNewOneSignsIn() {
        AccountInfoActivity account = signedInAccount();
        account.findViewById(R.id.rl_pwd).performClick();
        ZhijiaoUpdatePwdActivity update = next(account, ZhijiaoUpdatePwdActivity.class);
        type(update, R.id.login_user_old_pwd, "secret01");
        type(update, R.id.login_user_pwd, "changed01");
        type(update, R.id.login_user_pwd_confirm, "changed01");
        update.findViewById(R.id.tv_complete).performClick();
        waitUntil("password changed", update::isFinishing);
        // A password change also signs out, closing the account screen and opening login.
        assertTrue(account.isFinishing());
        next(update, ZhijiaoLoginActivity.class);
        assertEquals("用户名或者密码错误", refusedSignIn("13800000001", "secret01"));
        signIn("13800000001", "changed01");
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        AccountInfoActivity account = signedInAccount();
        // The ticket is kept so it can be put back after sign-out to show that the server no
        // longer accepts it.
        String tgt = AccountManager.getGrantingTickit();
        account.findViewById(R.id.iv_logout).performClick();
        waitUntil("signed out", account::isFinishing);
        assertNull(AccountManager.getZhijiaoUserInfo());
        // Sign-out blanks the stored ticket to an empty string but keeps the last user name.
        assertEquals("", SharePCach.loadStringCach("grantingTicket"));
        assertEquals("13800000001", AccountManager.getUserName());
        next(account, ZhijiaoLoginActivity.class);
        // the server ended the ticket: a change made with it is refused
        SharePCach.saveStringCach("grantingTicket", tgt);
        ZhijiaoUpdatePwdActivity pwd = Robolectric.buildActivity(ZhijiaoUpdatePwdActivity.class).setup().get();
        type(pwd, R.id.login_user_old_pwd, "secret01");
        type(pwd, R.id.login_user_pwd, "changed01");
        type(pwd, R.id.login_user_pwd_confirm, "changed01");
        pwd.findViewById(R.id.tv_complete).performClick();
        // The refusal shows as a toast and the screen stays open, so the wait watches the latest
        // toast text.
        waitUntil("ended ticket refused", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void signInRefusesEmptyOrShortFieldsAndShowsTheServersMessage() {
        AccountManager.userLogout();
        ZhijiaoLoginActivity login = Robolectric.buildActivity(ZhijiaoLoginActivity.class).setup().get();
        // An empty form is refused locally with an immediate toast, so no wait is needed.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("wuli亲故，还没填完呢~", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_user_mobile, "13800000001");
        type(login, R.id.login_user_pwd, "12345");
        // A 5-character password fails the 6-16 length rule before any request is sent.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("通关密语必须是6-16位哦", ShadowToast.getTextOfLatestToast());
        // Only a well-formed but wrong password reaches the server, whose message is then shown.
        assertEquals("用户名或者密码错误", refusedSignIn("13800000001", "wrongpass"));
        assertNull(AccountManager.getZhijiaoUserInfo());
    }

    @Test
    public void registerRules() {
        ZhijiaoRegisterActivity reg = Robolectric.buildActivity(ZhijiaoRegisterActivity.class).setup().get();
        type(reg, R.id.login_user_mobile, "13900000002");
        // This code was never requested, so the backend holds none for this number.
        type(reg, R.id.login_user_vcode, "123456");
        type(reg, R.id.login_user_pwd, "newpass1");
        type(reg, R.id.login_user_nickname, "a");
        reg.findViewById(R.id.tv_complete).performClick();
        // A one-character nickname fails the local length rule; only the start of the toast is
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("昵称长度应为2-16位"));
        type(reg, R.id.login_user_nickname, "同学甲");
        reg.findViewById(R.id.tv_complete).performClick();
        // With a valid nickname the form passes the local checks, the server rejects the invented
        // code, and the screen stays open.
        waitUntil("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        // a number already registered gets no code
        type(reg, R.id.login_user_mobile, "13800000001");
        reg.findViewById(R.id.tv_get_code).performClick();
        waitUntil("taken number refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // a TOTP key the server did not issue is refused (1609) and forgotten
        SharePCach.saveStringCach("totp_key", "stale-key");
        type(reg, R.id.login_user_mobile, "13900000002");
        reg.findViewById(R.id.tv_get_code).performClick();
        waitUntil("stale key refused", () -> "获取验证码失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the cached key is cleared to an empty string and the backend has
        // recorded no code for the number.
        assertEquals("", SharePCach.loadStringCach("totp_key"));
        assertNull(LocalBackend.lastCode("13900000002"));
    }

    @Test
    public void resetRules() {
        ZhijiaoForgetPwdActivity forget = Robolectric.buildActivity(ZhijiaoForgetPwdActivity.class).setup().get();
        // Five digits fail the local mobile check, so the toast appears with no request.
        type(forget, R.id.login_user_edit, "12345");
        forget.findViewById(R.id.tv_next_step).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.login_user_edit, "13911112222");
        forget.findViewById(R.id.tv_next_step).performClick();
        // A well-formed but unknown number is refused by the server and no next screen is started.
        waitUntil("unknown user", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forget).getNextStartedActivity());

        // a user with neither mobile nor e-mail sees the notice instead of the choices
        FindUserInfo none = new FindUserInfo();
        // Only the username is set, so mobile and email keep their defaults; the screen reads this
        // object from the data extra.
        none.username = "nobody";
        ZhijiaoFindPwdChooseTypeActivity choose = Robolectric.buildActivity(ZhijiaoFindPwdChooseTypeActivity.class,
                new Intent(app(), ZhijiaoFindPwdChooseTypeActivity.class).putExtra("data", none)).setup().get();
        assertEquals(View.GONE, choose.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_notice).getVisibility());

        // a wrong code does not pass; mismatched new passwords are refused before any call
        ZhijiaoFindPwdByMobileActivity byMobile = Robolectric.buildActivity(ZhijiaoFindPwdByMobileActivity.class,
                new Intent(app(), ZhijiaoFindPwdByMobileActivity.class).putExtra("mobile", "13800000002")).setup().get();
        // No code was requested for this number in this test, so 000000 is refused by the backend.
        type(byMobile, R.id.login_user_vcode, "000000");
        byMobile.findViewById(R.id.tv_next_step).performClick();
        waitUntil("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byMobile.isFinishing());
        ZhijiaoFindPwdResetActivity reset = Robolectric.buildActivity(ZhijiaoFindPwdResetActivity.class).setup().get();
        // Both passwords are 7 characters, within the length rule, so only the mismatch can cause
        // the toast.
        type(reset, R.id.login_user_pwd, "abcdef1");
        type(reset, R.id.login_user_pwd_confirm, "abcdef2");
        reset.findViewById(R.id.tv_next_step).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileChangesAreRefusedWithTheServersMessage() {
        AccountInfoActivity account = signedInAccount();
        ZhijiaoUpdatePwdActivity pwd = Robolectric.buildActivity(ZhijiaoUpdatePwdActivity.class).setup().get();
        // A wrong old password is refused by the server, and the user stays signed in.
        type(pwd, R.id.login_user_old_pwd, "notmine1");
        type(pwd, R.id.login_user_pwd, "changed01");
        type(pwd, R.id.login_user_pwd_confirm, "changed01");
        pwd.findViewById(R.id.tv_complete).performClick();
        waitUntil("old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AccountManager.getZhijiaoUserInfo());
        // a number someone else has is not bound
        ZhijiaoUpdateMobileActivity mobile = Robolectric.buildActivity(ZhijiaoUpdateMobileActivity.class).setup().get();
        type(mobile, R.id.login_user_mobile, "13800000002");
        mobile.findViewById(R.id.tv_get_code).performClick();
        waitUntil("taken number refused", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        ZhijiaoUpdateEmailActivity email = Robolectric.buildActivity(ZhijiaoUpdateEmailActivity.class).setup().get();
        // The e-mail format is checked locally, so the toast is already shown when the click
        // returns.
        type(email, R.id.login_user_mobile, "not-an-address");
        email.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确邮箱", ShadowToast.getTextOfLatestToast());
        // None of the refused changes signs out or closes the account screen.
        assertFalse(account.isFinishing());
    }

    @Test
    public void validators() {
        assertTrue(MobileUtils.isCellphone("13800000001"));
        // Ten digits are too short, and a number starting with 2 is refused.
        assertFalse(MobileUtils.isCellphone("1380000000"));
        assertFalse(MobileUtils.isCellphone("23800000001"));
        assertTrue(MobileUtils.isEmail("tester@mail.example"));
        assertFalse(MobileUtils.isEmail("tester@"));
        // A one-letter final part after the last dot is not accepted as an address.
        assertFalse(MobileUtils.isEmail("tester@mail.e"));
        assertTrue(ValidatorUtil.isUsername("新同学_1"));
        // Usernames may mix Chinese, letters, digits and underscores; one character is too short,
        // a space is refused, and 17 letters exceed the limit.
        assertFalse(ValidatorUtil.isUsername("a"));
        assertFalse(ValidatorUtil.isUsername("名字 有空格"));
        assertFalse(ValidatorUtil.isUsername("abcdefghijklmnopq"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static AccountInfoActivity signedInAccount() {
        // Defaults to user 1, the account most tests change.
        return signedInAccount("13800000001", "secret01");
    }

    private static AccountInfoActivity signedInAccount(String user, String password) {
        // The account screen is built only after sign-in completes, so it starts with the user
        // already loaded.
        signIn(user, password);
        return Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
    }

    /** Signs in on the login screen with a password the server refuses; returns the message shown. */
    private static String refusedSignIn(String user, String password) {
        ZhijiaoLoginActivity login = Robolectric.buildActivity(ZhijiaoLoginActivity.class).setup().get();
        type(login, R.id.login_user_mobile, user);
        type(login, R.id.login_user_pwd, password);
        // The count is taken before the click so the wait can tell a new toast from an older one;
        // it also stops if login finishes, so an accepted password fails the assertion below
        // instead of timing out.
        int before = ShadowToast.shownToastCount();
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("sign-in answer", () -> ShadowToast.shownToastCount() > before || login.isFinishing());
        assertFalse(login.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills both password fields with the same value, submits, and waits until the reset screen
     * finishes with its success toast.
     */
    private static void resetTo(ZhijiaoFindPwdResetActivity reset, String password) {
        type(reset, R.id.login_user_pwd, password);
        type(reset, R.id.login_user_pwd_confirm, password);
        reset.findViewById(R.id.tv_next_step).performClick();
        waitUntil("password reset", reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text directly with no key events; a view that isn't a TextView fails the cast.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's current text as a String, for comparing what a screen shows.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
