/*
 * Drives the email branch of password recovery: the user asks for a code sent to a fixed email
 * address, types it, and the code is checked before moving on to the reset screen. Tapping the
 * get-code view disables it and starts a TimeCount thread. That thread lowers count once a second
 * and posts message 1 to handler, which redraws the label on the main thread and re-enables the
 * view when count hits 0. Starting a new countdown replaces current under the handler lock, so an
 * older thread stops at its next check. onDestroy clears flag to end any running countdown.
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
import com.alnora.service.GetCodeService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.util.HashMap;
import java.util.Map;

public class ZhijiaoFindPwdByEmailActivity extends BaseTabActivity {

    private String TAG = "ZhijiaoFindPwdByEmailActivity";

    private EditText mobileEt, codeEt;
    private TextView getCodeTv;
    private View tv_next_step;
    /**
     * Address passed in by invoke under the "email" extra. It is shown read-only, sent as the
     * username when the code is checked, and handed on to the reset screen.
     */
    private String email;
    private String code;

    public static void invoke(Context context, String email) {
        Intent intent = new Intent(context, ZhijiaoFindPwdByEmailActivity.class);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = getIntent().getStringExtra("email");
        setContentView(R.layout.activity_zhijiao_find_pwd_by_email);
        setTitle("忘记密码");
        title_devide.setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.login_user_mobile);
        // The address comes from the previous screen, so this field only displays it and cannot be
        // edited.
        mobileEt.setEnabled(false);
        mobileEt.setText(email);
        getCodeTv = (TextView) findViewById(R.id.tv_get_code);
        codeEt = (EditText) findViewById(R.id.login_user_vcode);
        tv_next_step = findViewById(R.id.tv_next_step);
        tv_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvcode();
            }
        });
    }

    private void nextStep() {
        checkcode();
    }

    private void checkcode() {
        // Trimmed, so a code made only of spaces counts as empty and no request is sent.
        code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
        } else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("username", email);
            paramMap.put("code", code);
            paramMap.put("linkType", "2");
            SSOHttpClient client = new SSOHttpClient(this);
            // openDialog and closeDialog bracket the request in onStart and onFinish; only the
            // success callback moves the user on.
            client.post("https://sso.accounts.example/sso/1.0/sso/check_code", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                @Override
                public void onStart() {
                    openDialog();
                    super.onStart();
                }

                @Override
                protected void onSuccessMsg(String t) {
                    super.onSuccessMsg(t);
                    // The checked code is passed on with fromEmail true, which makes the reset
                    // screen call the email update endpoint instead of the phone one.
                    ZhijiaoFindPwdResetActivity.invoke(ZhijiaoFindPwdByEmailActivity.this, email, code, true);
                    // Finishing removes this screen, so Back from the reset screen does not return
                    // to code entry.
                    finish();
                }

                @Override
                public void onFinish() {
                    closeDialog();
                    super.onFinish();
                }
            });
        }
    }

    private void getvcode() {
        // Stays unclickable until the handler sees count reach 0, so repeated taps cannot request
        // several codes during the 60 seconds.
        getCodeTv.setClickable(false);
        TimeCount timeCount;
        // Three steps happen under the lock that run also takes: setting flag, building the
        // countdown (its constructor resets count to 60) and publishing it as current. An earlier
        // thread therefore cannot decrement the fresh count before it sees it has been replaced.
        synchronized (handler) {
            flag = true;
            timeCount = new TimeCount();
            current = timeCount;
        }
        // The countdown starts before the code request, so the label counts down whatever the
        // request's outcome.
        new Thread(timeCount).start();
        GetCodeService.init()
                .setContext(ZhijiaoFindPwdByEmailActivity.this)
                .setUrl("https://sso.accounts.example/sso/3.0/sso/email_code")
                .setParamType("email")
                .setLinkType("2")
                .setPhoneOrEmial(email)
                .setTag(TAG)
                .build()
                .getCode(new GetCodeService.GetCodeCallback() {
                    @Override
                    public void onResponse(String response) {
                        ToastUtil.show("验证码已发送");
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        // 1609: the cached TOTP key was rejected, so clear it
                        if (code == 1609) {
                            ToastUtil.show(getString(R.string.get_auth_code_totpkey_failure));
                            SharePCach.saveStringCach("totp_key", "");
                        } else {
                            ToastUtil.show(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Seconds left on the countdown. TimeCount threads write it and handler reads it on the main
     * thread.
     */
    volatile int count = 60;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and may touch views. It is also the lock object for count and current.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // One message arrives per second. The first shows 59 because run decrements
                    // before sleeping.
                    getCodeTv.setText("已发送（" + count + "s)");
                    // At 0 the countdown is over: clearing flag stops the loop, and the label
                    // returns to its clickable get-code text.
                    if (count == 0) {
                        flag = false;
                        getCodeTv.setClickable(true);
                        getCodeTv.setText("获取验证码");
                    }
                    break;
            }
        }
    };


    public class TimeCount implements Runnable {

        public TimeCount() {
            count = 60;
        }

        long time = 1000;

        @Override
        public void run() {
            // The loop ends when flag turns false (from the handler at count 0 or from onDestroy),
            // when count reaches 0, or when a newer countdown has replaced this one.
            while (flag) {
                try {
                    synchronized (handler) {
                        // Example: a second tap with 40 seconds left makes the new countdown
                        // current and resets count to 60, so this thread breaks here instead of
                        // also decrementing.
                        if (current != this || count <= 0) {
                            break;
                        }
                        count--;
                    }
                    // Sleeping outside the lock means getvcode never waits a second to publish a
                    // new countdown.
                    Thread.sleep(time);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, is logged and the loop
                    // goes on to its next check.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shared stop signal read by every countdown thread; volatile so a write from the main thread
     * reaches the loop.
     */
    volatile boolean flag = true;

    /**
     * The countdown that currently owns count; guarded by handler.
     */
    private TimeCount current;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop ends at its next check; a thread that is mid-sleep still posts one last
        // message.
        flag = false;
    }
}
