/*
 * Lets the logged-in user bind an email address to their account in two steps: request a
 * verification code for the typed address, then submit address, code and password. Tapping the
 * code label checks the address format, starts a background countdown and posts the code request.
 * Tapping commit checks that all three fields are filled, shows a progress dialog and posts the
 * bind request; on success it saves the email locally and returns to the settings screen. The
 * countdown thread and the main-thread handler share count and flag. A response code of "111" in
 * either request shows a logout dialog.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.service.UserService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.util.Util;

/**
 * @描述: 绑定邮箱
 */
@Deprecated
public class UserSetingBindMaiActivity extends Activity {

    /**
     * Set to this activity in onCreate and used for resources, toasts, dialogs and intents,
     * including inside the HTTP callbacks.
     */
    private Context context;

    /**
     * Created by openDialog on each commit and dismissed by closeDialog; it stays null until the
     * first commit, so closeDialog checks it.
     */
    ProgressDialog dialog;
    private EditText edit_code, edit_mail, edit_password;
    private Button commit;
    private TextView text_code;

    /**
     * Refreshed from the input fields on every click, so they always hold the values of the latest
     * tap.
     */
    private String mail, mail_code;

    /**
     * Remaining seconds of the resend countdown; reset to 60 when a TimeCount is constructed and
     * decremented on its background thread.
     */
    private int count = 60;

    private View mView;

    /**
     * Local user store; it gets the new email after a successful bind and is updated on the
     * kicked-out path.
     */
    private UserService userService;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting_bind_mail);
        context = this;
        MainApplication.addActivity(this);
        userService = new UserService(context);
        this.edit_code = (EditText) findViewById(R.id.edit_code);
        this.edit_mail = (EditText) findViewById(R.id.edit_mail);
        this.text_code = (TextView) findViewById(R.id.text_code);
        this.commit = (Button) findViewById(R.id.commit);
        this.edit_password = (EditText) findViewById(R.id.edit_password);
        // Both clickable views share one listener, which branches on the view id.
        commit.setOnClickListener(listener);
        text_code.setOnClickListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 
     * 描述：返回
     * 
     * @param v
     */

    public void goback(View v) {
        // Explicit intent back to the settings screen, then finish so this screen does not stay on
        // the back stack.
        Intent intent = new Intent();
        intent.setClass(context, UserSetingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 
     * 描述：打开对话框
     */

    public void openDialog() {
        // Commit is disabled before the dialog appears so a second tap cannot send another bind
        // request while one is pending; closeDialog enables it again.
        commit.setClickable(false);
        dialog = ProgressDialog.show(this, "", "提交中...",
                true);
    }

    /**
     * 
     * 描述：关闭对话框
     */

    public void closeDialog() {
        commit.setClickable(true);
        // closeDialog can run more than once per request (a branch in onSuccess, then onFinish),
        // and the null check covers the case where no dialog was ever shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * 
     * 描述：判断是否邮箱
     * @param email
     * @return boolean
     */

    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        // matches() requires the whole string to fit the pattern, not just a substring.
        return m.matches();
    }

    /**
     * 
     * 描述：根据邮箱，获取验证码
     * @param email
     * @return void
     */

    public void getCodeByMail(String email, final View v) {
        if (FucUtil.isNetworkConnected(v.getContext())) {// 有网络
            AsyncHttpClient client = new AsyncHttpClient();
            // The endpoint is the host string resource followed by the path resource.
            String url = context.getString(R.string.app_host)
                    + context.getString(R.string.url_bind_mail_get_code);
            RequestParams params = new RequestParams();
            params.put("email", email);
            // The current session's token, openid and uid plus the device id go with the request
            // so the server can identify the caller.
            params.put("oauth_token", MainApplication.getUser_2()
                    .getOauth_token());
            params.put("openid",
                    MainApplication.getUser_2()
                            .getOpenid());
            params.put("uid", MainApplication.getUser_2().getUid());
            params.put("device_id", MainApplication.getIMEI());
            client.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only status 200 is inspected. Code "0" confirms the send, "111" means
                        // the device was logged out, and anything else shows the server's msg. A
                        // JSON error, such as a missing key, is caught and ignored.
                        if (statusCode == 200) {
                            if ("0".equals(response.getString("code"))) {
                                ToastUtil.show(context, "验证码已发送！");
                            } else if ("111".equals(response.get("code"))) {//踢出提示
                                AlertDialog.Builder ad = new AlertDialog.Builder(
                                        context);
                                ad.setTitle("该设备已被踢出，请重新登录")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Logout sequence: update the local user record,
                                                // stop via Util, exit the app, open the login screen
                                                // and finish this one.
                                                userService.updateIsUser(MainApplication.getUser_2().getUid());
                                                Util.stop(context);
                                                MainApplication.exitApp();
                                                Intent intent = new Intent();
                                                intent.setClass(context,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                // Not cancelable, so back or an outside tap cannot dismiss it; the
                                // button is the only way out.
                                ad.setCancelable(false);
                                ad.show();
                            } else {
                                ToastUtil.show(context,
                                        response.getString("msg"));
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    super.onFailure(e, errorResponse);
                    ToastUtil.show(context, "网络连接失败,请检查网络！");
                }
            });
        } else {
            ToastUtil.show(context, "您的网络连接不可用，请先连接网络！");
        }
    }
    /**
     * 
     * 描述：绑定邮箱
     * @param sMail
     * @param sCode
     * @return void
     */

    public void bindMail(final String sMail, String sCode, String pas,
            View v) {
        // When offline, the dialog that commit already opened is closed here, which also
        // re-enables the button.
        if (FucUtil.isNetworkConnected(v.getContext())) {// 有网络
            AsyncHttpClient client = new AsyncHttpClient();
            String url = context.getString(R.string.app_host)
                    + context.getString(R.string.url_bind_mail);
            RequestParams params = new RequestParams();
            // The bind request carries the address, the code and the password together with the
            // same session credentials used for the code request.
            params.put("uid", MainApplication.getUser_2().getUid());
            params.put("email", sMail);
            params.put("code", sCode);
            params.put("password", pas);
            params.put("oauth_token", MainApplication.getUser_2()
                    .getOauth_token());
            params.put("openid",
                    MainApplication.getUser_2()
                            .getOpenid());
            params.put("device_id", MainApplication.getIMEI());
            client.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200) {
                        try {
                            if ("0".equals(response.getString("code"))) {
                                // The new email is stored for the current uid, then the user is
                                // reloaded from the store into MainApplication so the global user
                                // object carries it.
                                userService.updateMail(MainApplication.getUser_2().getUid(), sMail);
                                MainApplication.setUser(userService.findUser());
                                ToastUtil.show(context, "邮箱绑定成功！耶！");
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        UserSetingActivity.class);
                                startActivity(intent);
                                finish();
                                // closeDialog still runs after finish, so the progress dialog is
                                // dismissed before the activity goes away.
                                closeDialog();
                            } else if ("111".equals(response.getString("code"))) {//踢出提示
                                AlertDialog.Builder ad = new AlertDialog.Builder(
                                        context);
                                ad.setTitle("该设备已被踢出，请重新登录")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                userService.updateIsUser(MainApplication.getUser_2().getUid());
                                                Util.stop(context);
                                                MainApplication.exitApp();
                                                Intent intent = new Intent();
                                                intent.setClass(context,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                ad.setCancelable(false);
                                ad.show();
                            } else {
                                ToastUtil.show(context,
                                        response.getString("msg"));
                                // On a server-side error the message is shown and commit becomes
                                // clickable again so the user can retry.
                                closeDialog();
                            }
                        } catch (Exception e) {
                            // A malformed response closes the dialog the same way as an error
                            // code.
                            closeDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    super.onFailure(e, errorResponse);
                    ToastUtil.show(context, "网络连接失败,请检查网络！");
                    closeDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either success or failure, so the dialog is closed even
                    // on the "111" branch or a non-200 status, which close nothing themselves.
                    closeDialog();
                }
            });
        } else {
            ToastUtil.show(context, "您的网络连接不可用，请先连接网络！");
            closeDialog();
        }
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so it
     * runs there and may touch views; TimeCount sends messages with what 1 and the remaining
     * seconds in arg1.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 倒计时显示，结束后恢复可点击
                text_code.setText(msg.arg1 + "s后重新发送");
                // At zero the loop flag is cleared and the label becomes tappable again with its
                // original text.
                if (msg.arg1 == 0) {
                    flag = false;
                    text_code.setClickable(true);
                    text_code.setText("获取验证码");
                }
                break;
            }
        }
    };

    /**
     * Loop condition for TimeCount; it is set to true before each countdown starts and cleared by
     * the handler when the count reaches 0.
     */
    boolean flag = true;

    public class TimeCount implements Runnable {
        /**
         * Milliseconds slept per tick, so 60 ticks take about one minute.
         */
        long time = 1000;

        public TimeCount() {
            // Every new countdown starts again from 60, whatever value an earlier one left behind.
            count = 60;
        }

        @Override
        public void run() {
            // The loop runs until count reaches 0 or the handler sets flag to false. count is
            // decremented before the sleep, so the first message, after one second, shows 59 and
            // the last shows 0.
            while (flag && count > 0) {
                try {
                    count--;
                    Thread.sleep(time);
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = count;
                    // The value is passed to the handler because this worker thread must not
                    // update views itself.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // An exception, including an interrupted sleep, is only logged, and the loop
                    // goes on to the next tick.
                    e.printStackTrace();
                }
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.commit:
                mail = edit_mail.getText().toString();
                mail_code = edit_code.getText().toString();
                final String pas = edit_password.getText().toString();
                // Fields are checked in order: email, then code, then password. Only the first
                // empty one is reported, and nothing is sent.
                if (mail != null && !"".equals(mail)) {
                    if (mail_code != null && !"".equals(mail_code)) {
                        if (pas != null && !"".equals(pas)) {
                            // The dialog opens before bindMail because every path in bindMail ends
                            // by calling closeDialog.
                            openDialog();
                            bindMail(mail, mail_code, pas, v);
                        } else {
                            ToastUtil.show(context, "请填写密码");
                        }
                    } else {
                        ToastUtil.show(context, "请填写验证码");
                    }
                } else {
                    ToastUtil.show(context, "请先填写邮箱");
                }

                break;
            case R.id.text_code:
                mail = edit_mail.getText().toString();
                if (mail != null && !"".equals(mail)) {
                    if (isEmail(mail)) {
                        // The label is disabled and flag set before the thread starts, so the loop
                        // condition holds; the handler re-enables the label when the count reaches
                        // 0, about 60 seconds later.
                        text_code.setClickable(false);
                        flag = true;
                        new Thread(new TimeCount()).start();
                        // The code request is sent after the countdown has started, and the
                        // countdown runs no matter how the request turns out.
                        getCodeByMail(mail, v);
                    } else {
                        ToastUtil.show(context,"请输入正确的邮箱");
                    }
                } else {
                    ToastUtil.show(context,"请先填写邮箱");
                }

                break;

            default:
                break;
            }
        }
    };
}
