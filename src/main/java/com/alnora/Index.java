/*
 * Shows a splash screen, then hands off either to the next start-up screen or straight to the home
 * screen, and refreshes the saved login ticket in the background. onCreate registers the message
 * receiver first, warns if there is no network, and records this activity with MainApplication.
 * The process-wide broadcasttag flag picks the route: the first creation posts a delayed message
 * to the handler, and later creations start HomeActivity at once. The receiver registered in
 * onCreate is released in onDestroy. The handler's second message resumes playback through the
 * inherited mService.
 */
package com.alnora;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.domain.LoginTicketInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.FileScoreUtils;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.AudioPlayerContainerActivity;
import org.videolan.vlc.util.SystemBarTintManager;

/**
 * 闪屏页面
 *
 */
public class Index extends AudioPlayerContainerActivity {

    boolean isNetwork = true;

    Context context;
    /**
     * Broadcast action the receiver filters on; matching intents carry text under KEY_MESSAGE and
     * KEY_EXTRAS.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.alnora.zhijiao.android.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Created and registered in registerMessageReceiver; onDestroy unregisters this same instance,
     * so it must not be replaced in between.
     */
    private MessageReceiver mMessageReceiver;

    /**
     * Created during construction on the main thread, so messages run on the UI thread. Message 1
     * opens Index1, message 2 reloads the stored media into the playback service, and any other
     * code is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 跳转页面
                    Intent intent = new Intent();
                    intent.setClass(context, Index1.class);
                    startActivity(intent);
                    break;
                case 2:
                    // The play index and media wrapper come from MainApplication; if the service
                    // is not bound yet, nothing is loaded and openaudio stays unchanged.
                    int mIndex = MainApplication.getPlayIndex();
                    if (mService != null){
                        MainApplication.openaudio = true;
                        mService.load1(MainApplication.getMediaWrapper(), mIndex);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before any other start-up step so the receiver is live for the whole activity
        // lifetime, matching the unregister in onDestroy.
        registerMessageReceiver();

        setContentView(R.layout.index);

        // 判读网络并提示
        if (FucUtil.isNetworkConnected(this) == false) {
            ToastUtil.show("网络未连接，请连接网络");
        }

        MainApplication.addActivity(this);

        // broadcasttag lives in MainApplication, so it survives this activity. On the first
        // creation in a process it is false, gets set, and Index1 opens after 1500 ms. Every later
        // creation finds it true and opens HomeActivity immediately.
        if (!MainApplication.broadcasttag) {
            MainApplication.broadcasttag = true;
            handler.sendEmptyMessageDelayed(1, 1500);
        } else {
            // 跳转页面
            Intent intent = new Intent();
            intent.setClass(context, HomeActivity.class);
            startActivity(intent);
        }

        // Runs on both routes; it returns at once when no user name is saved.
        updateTicket();
    }

    /**
     * From API 19 (KitKat) it makes the status and navigation bars translucent. The tint manager
     * then colours the status bar white at alpha 0 with dark status icons. The first flag goes to
     * the given activity's window, and the other two go to this activity's window.
     */
    public void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(
                R.color.white));
        tintManager.setStatusBarDarkMode(true, this);
        tintManager.setStatusBarAlpha(0);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordering when the broadcast is sent as an ordered broadcast; the
        // receiver is registered at runtime, not in the manifest.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive gets every intent delivered to this
            // receiver.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "index" page name must match the one passed to onPageEnd in onPause so the two calls
        // pair up.
        MobclickAgent.onPageStart("index"); // 统计页面
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("index");
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Posts the saved user name and password as JSON to the single-sign-on login endpoint. On
     * success the returned LoginTicketInfo replaces the stored ticket. A failure whose content
     * equals the wrong-credentials message logs the user out and clears the saved credentials. Any
     * other failure leaves the account untouched.
     */
    private void updateTicket() {
        if (TextUtils.isEmpty(AccountManager.getUserName())) {
            return;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("username", AccountManager.getUserName());
        paramMap.put("password", AccountManager.getUserPwd());
        paramMap.put("service", "http://service.campus.example");

        SSOHttpClient client = new SSOHttpClient(this);
        client.post("http://sso.campus.example/sso/1.0/sso/login",
                JsonTools.toJson(paramMap),
                new DomainHttpResponseHandler<LoginTicketInfo>(
                        LoginTicketInfo.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(
                            LoginTicketInfo loginTicketInfo) {
                        super.onDomainSuccess(loginTicketInfo);
                        AccountManager.updateTickitInfo(loginTicketInfo);
                    }

                    @Override
                    protected void onFailure(Throwable error, String content) {
                        // Exact text match on the server's error message; any other wording is
                        // treated as a transient failure.
                        if ("用户名或者密码错误".equals(content)) {
                            AccountManager.userLogout();
                            AccountManager.saveUserNameAndPwd(null, null);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Lists the score-log directory and uploads every file whose name does not contain today's
     * date string from getYMDTime. For example, a file named with yesterday's date is sent and
     * today's file is kept. Nothing happens if the path is not a directory.
     */
    private void updateScoreLog() {
        File f = new File(FileScoreUtils.getScoreLogFilePath());
        if (f.isDirectory()) {
            String[] score_log_file_path = f.list();
            for (String path : score_log_file_path) {
                Log.i("ScoreUpload", path);
                if (!path
                        .contains(FileScoreUtils.getYMDTime(System
                                .currentTimeMillis()))) {// 去掉当天的数据
                    // The full path is built by plain string concatenation, so getScoreLogFilePath
                    // must end with a separator for the file to resolve.
                    uploadScoreLog(new File(FileScoreUtils.getScoreLogFilePath()
                            + path));
                }
            }
        }
    }

    /**
     * Sends one log file as the multipart part action_file, with a 20-second timeout. The token
     * and open id are added only when user info exists. If the file cannot be opened, the
     * exception is printed and the request is still posted without it.
     */
    public void uploadScoreLog(final File file) {
        Log.i("ScoreUpload", "上传开始" + file.getName());
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        client.setTimeout(1000 * 20);
        client.addHeader("content-type", "text/html;charset=UTF-8");
        RequestParams params = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token",
                    AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("open_id", AccountManager.getZhijiaoUserInfo().openid);
        }
        try {
            params.put("action_file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post("http://api.campus.example/api/1/app/upload_score_log", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The local file is deleted only on HTTP 200 with a response code of "0".
                        // In any other case it stays on disk, so the next directory scan sends it
                        // again.
                        if (statusCode == 200) {
                            try {
                                if ("0".equals(response.getString("code"))) {
                                    file.delete();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                    }
                });
    }

    private void reportInstalledApps() {
        // The app-tools check runs on a separate thread so it does not block the UI thread; its
        // result is stored through CommonUtil.
        new Thread() {
            public void run() {
                CommonUtil.setHaveManageAppTools(CommonUtil
                        .checkManageAppTools(getApplicationContext()));
            };
        }.start();
    }
}
