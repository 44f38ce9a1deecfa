/*
 * Sends real POST requests through ZhijiaoHttpClient to LocalBackend, and records with Probe what
 * AsyDomainHttpResponseHandler passes on for each answer code. The one test runs in a fixed order,
 * because each step needs the one before it. A login ticket becomes a user, the user's token reads
 * the book collection, the used ticket is refused, and after logout the token gives code 2.
 */
package com.alnora.zhijiao.android;

import com.alnora.entity.Books;
import com.alnora.zhijiao.android.domain.LoginTicketInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The app's HTTP client and answer rules ({code, msg, rs}) against the local backend. */
public class FoundationTest extends AppTest {

    /** Collects what AsyDomainHttpResponseHandler hands to its callbacks. */
    static class Probe<T> extends AsyDomainHttpResponseHandler<T> {
        /**
         * Each field stays null or false unless its callback ran, so a null object means nothing
         * was delivered.
         */
        T object;
        List<T> list;
        /**
         * Set by onFinish; post waits for this flag, so the result fields are read only after the
         * request completed.
         */
        boolean finished;

        Probe(Class<T> type) {
            super(type);
        }

        @Override
        protected void onDomainSuccess(T domain) {
            object = domain;
        }

        @Override
        protected void onDomainListSuccess(List<T> domainList) {
            list = domainList;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * kv holds alternating keys and values, e.g. ("username", "13800000001", "password",
     * "secret01") gives two params; an odd count would throw at kv[i + 1].
     */
    private static <T> Probe<T> post(String url, Class<T> type, String... kv) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        Probe<T> probe = new Probe<>(type);
        new ZhijiaoHttpClient().post(url, params, probe);
        waitUntil(url, () -> probe.finished);
        return probe;
    }

    @Test
    public void answersAreDeliveredByTheirCode() {
        AccountManager.userLogout();
        // code 0 with an object
        LoginTicketInfo ticket = post("https://sso.company.example/sso/1.0/sso/login", LoginTicketInfo.class,
                "username", "13800000001", "password", "secret01").object;
        assertNotNull(ticket.serviceTicket);
        ZhijiaoUserInfo user = post("https://api.service.example/api/1/user/login", ZhijiaoUserInfo.class,
                "serviceTicket", ticket.serviceTicket).object;
        assertEquals("1", user.id);
        // Saved so the code-2 check at the end can see the stored user cleared.
        AccountManager.saveZhijiaoUserInfo(user);

        // code 0 with a list
        LocalBackend.collectBook("13800000001", "102");
        List<Books> mine = post("http://api.example/api/1/my/my_book_collect", Books.class,
                "oauth_token", user.oauth_token).list;
        assertEquals(1, mine.size());
        assertEquals("Practical English Listening", mine.get(0).name);

        // any other code: its msg is shown, nothing is delivered (the service ticket was used up)
        Probe<ZhijiaoUserInfo> again = post("https://api.service.example/api/1/user/login", ZhijiaoUserInfo.class,
                "serviceTicket", ticket.serviceTicket);
        assertNull(again.object);
        assertEquals("登录凭证无效，请重新登录", ShadowToast.getTextOfLatestToast());

        // code 2: the session is gone, the user is signed out
        post("http://api.example/api/1/user/logout", ZhijiaoUserInfo.class, "oauth_token", user.oauth_token);
        post("http://api.example/api/1/my/my_book_collect", Books.class, "oauth_token", user.oauth_token);
        assertNull(AccountManager.getZhijiaoUserInfo());
        assertEquals("登录失效，需要重新登录", ShadowToast.getTextOfLatestToast());
    }
}
