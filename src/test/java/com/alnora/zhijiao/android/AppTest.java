package com.alnora.zhijiao.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the local backend runs for the whole test JVM and starts empty for
 * each test; helpers wait for the app's HTTP callbacks and follow the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void resetBackend() {
        // Wipes the backend's data so tests do not depend on each other's accounts or codes.
        LocalBackend.reset();
    }

    /** Each test gets its own files; the app's shared SQLite helper must not keep the last test's. */
    @After
    public void closeDatabase() throws Exception {
        // Nothing ShadowResponderHandler kept may carry over into the next test.
        synchronized (ShadowResponderHandler.KEPT) {
            ShadowResponderHandler.KEPT.clear();
        }
        // SqlDatabase holds its helper in the static mInstance. Closing it and setting it to null
        // makes the next test open a fresh one on its own files.
        Field instance = com.alnora.data.SqlDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        com.alnora.data.SqlDatabase db = (com.alnora.data.SqlDatabase) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
    }

    /**
     * Robolectric runs one process, where FileDownloader's default ":filedownloader" service process
     * can't work (its message flow is one per process); the library's own "process.non-separate"
     * option (normally assets/filedownloader.properties) runs the downloader in the app's process.
     */
    protected static void downloaderInThisProcess() {
        try {
            Object props = com.liulishuo.filedownloader.util.FileDownloadProperties.getImpl();
            java.lang.reflect.Field f = props.getClass().getField("processNonSeparate");
            f.setAccessible(true);
            f.setBoolean(props, true);
            java.lang.reflect.Field h = com.liulishuo.filedownloader.FileDownloadServiceProxy.class.getDeclaredField("handler");
            h.setAccessible(true);
            Class<?> shared = Class.forName("com.liulishuo.filedownloader.FileDownloadServiceSharedTransmit");
            // The handler is replaced only if it is not already the shared transmit, so repeated
            // calls keep the existing one.
            if (!shared.isInstance(h.get(com.liulishuo.filedownloader.FileDownloadServiceProxy.getImpl()))) {
                java.lang.reflect.Constructor<?> c = shared.getDeclaredConstructor();
                c.setAccessible(true);
                h.set(com.liulishuo.filedownloader.FileDownloadServiceProxy.getImpl(), c.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Creates and starts the in-process service the shared handler talks to, with flags 0 and
        // start id 1.
        Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // its task records outlive the test's files, like the app's SQLite helper
        com.liulishuo.filedownloader.FileDownloader.getImpl().clearAllTaskData();
    }

    /** Runs the main looper (and the app's HTTP callbacks posted to it) until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Runs everything already queued on the main looper, including callbacks posted
                // from HTTP threads.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Gives background threads time to post their results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen that {@code from} started, created and shown with the intent it was given. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        // Fails if the started screen is of a different class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every visible text in the view tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Signs in through ZhijiaoLoginActivity's own fields and button; returns once AccountManager holds the user. */
    protected static void signIn(final String user, String password) {
        // Signs out first so the wait below cannot succeed on the previous user.
        com.alnora.zhijiao.android.domainmanager.AccountManager.userLogout();
        android.app.Activity login = Robolectric.buildActivity(
                com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.alnora.zhijiao.android.R.id.login_user_mobile)).setText(user);
        ((TextView) login.findViewById(com.alnora.zhijiao.android.R.id.login_user_pwd)).setText(password);
        login.findViewById(com.alnora.zhijiao.android.R.id.tv_login).performClick();
        waitUntil("sign-in of " + user, () -> {
            com.alnora.zhijiao.android.domain.ZhijiaoUserInfo u =
                    com.alnora.zhijiao.android.domainmanager.AccountManager.getZhijiaoUserInfo();
            // The sign-in name may be a mobile, a user name or an e-mail, so any of the three
            // counts as a match.
            return u != null && (user.equals(u.mobile) || user.equals(u.username) || user.equals(u.email));
        });
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
