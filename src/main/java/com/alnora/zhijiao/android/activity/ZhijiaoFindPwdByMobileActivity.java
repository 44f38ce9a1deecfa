/*
 * Drives the phone branch of password recovery: the user requests an SMS code for a fixed phone
 * number, enters it, and it is checked before moving on to the reset screen. Tapping the get-code
 * view disables it and starts a TimeCount thread. That thread lowers count once a second and posts
 * message 1 to handler, which updates the label on the main thread and re-enables the view at 0.
 * Each new TimeCount makes itself current in its constructor, so an older thread's loop condition
 * fails and it stops. onDestroy clears flag to stop the running one.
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

public class ZhijiaoFindPwdByMobileActivity extends BaseTabActivity {

    private String TAG = "ZhijiaoFindPwdByMobileActivity";

    private EditText mobileEt, codeEt;
    private TextView getCodeTv;
    private View tv_next_step;
    /**
     * Number passed in by invoke under the "mobile" extra. It is shown read-only, sent as the
     * username for the code check, and passed on to the reset screen.
     */
    private String mobile;
    private String code;

    public static void invoke(Context context, String mobile) {
        Intent intent = new Intent(context, ZhijiaoFindPwdByMobileActivity.class);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        setContentView(R.layout.activity_zhijiao_find_pwd_by_mobile);
        setTitle("忘记密码");
        title_devide.setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.login_user_mobile);
        mobileEt.setEnabled(false);
        mobileEt.setText(mobile);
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
        code = codeEt.getText().toString().trim();
        // A blank or all-space code only shows a toast; no request is made.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
        } else {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("username", mobile);
            paramMap.put("code", code);
            paramMap.put("linkType", "2");
            SSOHttpClient client = new SSOHttpClient(this);
            // openDialog and closeDialog bracket the request in onStart and onFinish; only the
            // success callback moves on.
            client.post("https://sso.accounts.example/sso/1.0/sso/check_code", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                @Override
                public void onStart() {
                    openDialog();
                    super.onStart();
                }

                @Override
                protected void onSuccessMsg(String t) {
                    super.onSuccessMsg(t);
                    // fromEmail false makes the reset screen send this number to the phone update
                    // endpoint.
                    ZhijiaoFindPwdResetActivity.invoke(ZhijiaoFindPwdByMobileActivity.this, mobile, code, false);
                    // Finishing drops this screen, so Back from the reset screen skips code entry.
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
        // Stays unclickable until handler sees count at 0, which blocks new code requests for 60
        // seconds.
        getCodeTv.setClickable(false);
        // Set again because an earlier countdown reaching 0 clears it.
        flag = true;
        // Constructing TimeCount resets count to 60 and makes it current before the thread starts,
        // so any earlier thread exits at its next loop check.
        new Thread(new TimeCount()).start();
        GetCodeService.init()
                .setContext(ZhijiaoFindPwdByMobileActivity.this)
                .setUrl("https://sso.accounts.example/sso/3.0/sso/sms_code")
                .setParamType("phone")
                .setLinkType("2")
                .setPhoneOrEmial(mobile)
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
     * Seconds remaining; the countdown thread decrements it and handler displays it.
     */
    int count = 60;

    /**
     * A no-argument Handler built during activity construction is tied to the main looper, so it
     * may update views.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first message shows 59 because run decrements before the first
                    // one-second sleep; the 60th message shows 0.
                    getCodeTv.setText("已发送（" + count + "s）");
                    // Reaching 0 clears flag and restores the clickable get-code label.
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
            current = this;
        }

        long time = 1000;

        @Override
        public void run() {
            // All three conditions are checked before each tick: stopped by onDestroy or the
            // handler, replaced by a newer countdown, or run down to 0.
            while (flag && current == this && count > 0) {
                try {
                    count--;
                    Thread.sleep(time);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // An exception, such as an interrupt during sleep, is logged and the loop
                    // condition is checked again.
                    e.printStackTrace();
                }
            }
        }

    }

    boolean flag = true;

    /**
     * The countdown that owns count; an older thread stops once a new countdown replaces it.
     */
    private volatile TimeCount current;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown at its next loop check.
        flag = false;
    }
}
