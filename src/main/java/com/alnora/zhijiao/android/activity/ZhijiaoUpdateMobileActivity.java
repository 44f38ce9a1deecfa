/*
 * Lets a signed-in user change the bound phone number: getvcode asks the SSO server to send a code
 * to the typed number, and register submits number, code and password with the current granting
 * ticket. Requesting a code also starts a TimeCount thread that counts down from 60 once a second
 * and posts each step to handler, which shows the remaining seconds on the get-code label and
 * re-enables it at 0. The shared count and flag fields tie the thread to the handler, and
 * onDestroy clears flag to end the loop. A successful change logs the session out and sends the
 * user to the login screen.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;

import java.util.HashMap;
import java.util.Map;

/**修改手机号
 */
public class ZhijiaoUpdateMobileActivity extends BaseTabActivity {
    private TextView getCodeTv;
    private TextView tv_complete;
    private EditText mobileEt;
    private EditText codeEt;
    private EditText pwdEt;
    private String nickname;
    private String mobile;
    private String pwd;
    private String code;

    /**
     * 启动当前Activity的入口
     **/
    public static void invoke(Context context) {
        // The intent carries no extras; the number, code and password all come from this screen's
        // inputs.
        Intent intent = new Intent(context, ZhijiaoUpdateMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up five ids in this layout; a missing one would make setOnClickListener
        // throw.
        setContentView(R.layout.activity_zhijiao_update_mobile);
        setTitle("修改手机号");
        initView();
    }

    private void initView() {
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        mobileEt = (EditText) findViewById(R.id.login_user_mobile);
        getCodeTv = (TextView) findViewById(R.id.tv_get_code);
        codeEt = (EditText) findViewById(R.id.login_user_vcode);
        pwdEt = (EditText) findViewById(R.id.login_user_pwd);
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getvcode();
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        // The phone number is only checked for being exactly 11 characters after trimming, so no
        // digit check is made; for example "1380013800" with 10 characters is rejected.
        mobile = mobileEt.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            ToastUtil.show("请输入正确手机号");
            return;
        }
        // Code and password are trimmed too; whitespace-only input is treated as not filled in.
        code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
            return;
        }
        pwd = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
            return;
        }
        // ticketGrantingTicketId ties the change to the logged-in session, and linkType "0"
        // matches the code request.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", mobile);
        paramMap.put("ticketGrantingTicketId", AccountManager.getGrantingTickit());
        paramMap.put("code", code);
        paramMap.put("password", pwd);
        paramMap.put("linkType", "0");
        SSOHttpClient client = new SSOHttpClient(this);
        client.post("https://sso.example/sso/1.0/sso/update_mobile", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed in onFinish.
                openDialog();
                super.onStart();
            }

            @Override
            protected void onSuccessMsg(String t) {
                super.onSuccessMsg(t);
                ToastUtil.show(t);
                // Logging out before invoking the login screen means the user has to sign in again
                // after the number changes.
                AccountManager.userLogout();
                ControlActivity.closeActivity(AccountInfoActivity.class);
                ZhijiaoLoginActivity.invoke(ZhijiaoUpdateMobileActivity.this);
                ZhijiaoUpdateMobileActivity.this.finish();
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    private void getvcode() {
        // An empty number and one of the wrong length get separate messages here, while register
        // shows one message for both.
        mobile = mobileEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
            return;
        }
        if (mobile.length() != 11) {
            ToastUtil.show("请输入正确手机号");
            return;
        }
        // Taps are blocked until handler sees count reach 0, so one countdown thread runs at a
        // time; the countdown runs even if the request fails.
        getCodeTv.setClickable(false);
        // flag was left false when the last countdown ended, and the loop would exit at once
        // without resetting it here.
        flag = true;
        // Building TimeCount resets count to 60 on this thread before the new thread starts.
        new Thread(new TimeCount()).start();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", mobile);
        // linkType "0" (binding a phone, Constant.GET_CODE_BANDING_PHONE_TYPE), as the update request sends.
        paramMap.put("linkType", "0");
        SSOHttpClient client = new SSOHttpClient(this);
        client.post("https://sso.example/sso/1.0/sso/put_phone_code", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }


            @Override
            protected void onSuccessMsg(String t) {
                super.onSuccessMsg(t);
                ToastUtil.show(t);
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });

    }

    /**
     * Shared between the countdown thread, which lowers it, and handler, which reads it on the
     * main thread.
     */
    int count = 60;
    /**
     * Created without a Looper, this Handler runs handleMessage on the thread that built the
     * activity, where view changes are allowed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: the first message arrives after one second with count already 59;
                    // when count is 0 the label goes back to "获取验证码" and becomes clickable.
                    getCodeTv.setText(count + "s后重新发送");
                    if (count == 0) {
                        flag = false;
                        getCodeTv.setClickable(true);
                        getCodeTv.setText("获取验证码");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    boolean flag = true;

    public class TimeCount implements Runnable {
        long time = 1000;

        public TimeCount() {
            count = 60;
        }

        @Override
        public void run() {
            // Each pass lowers count, sleeps 1000 ms and posts message 1; from 60 this gives 60
            // messages over about 60 seconds.
            while (flag && count > 0) {
                try {
                    count--;
                    Thread.sleep(time);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread notices this after its current sleep, so one more message may still be
        // posted.
        flag = false;
    }
}
