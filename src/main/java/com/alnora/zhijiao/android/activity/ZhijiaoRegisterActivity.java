/*
 * Registers a new account by phone number. The user enters a phone number, an SMS code, a nickname
 * and a password, and register checks them before posting them as JSON to the SSO register
 * endpoint. On success the returned ticket goes to AccountManager, and loadUserInfo logs in to the
 * app API, saves the user info, sets two update flags, closes the login screen and finishes this
 * one. The code button starts a 60-second countdown on a background thread. Each second that
 * thread posts a message to a main-thread Handler, which updates the button text and re-enables it
 * at zero; the two share count and flag.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.service.GetCodeService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.LogUtils;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.LoginTicketInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ValidatorUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.vlc.MainApplication;

public class ZhijiaoRegisterActivity extends BaseTabActivity {
    private static final String TAG = "ZhijiaoRegisterActivity";

    private EditText mobileEt, codeEt,nicknameEt,pwdEt;
    private View loginTv;
    /**
     * Refilled from the inputs, trimmed, each time register or getvcode runs.
     */
    private String mobile, code,nickname,pwd;
    private TextView getCodeTv,tv_license,tv_complete;
    private ImageView iv_cancel_user_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhijiao_register);
        setTitle("注册");
        initView();
    }
    private void initView(){
        iv_cancel_user_name = (ImageView) findViewById(R.id.iv_cancel_user_name);
        mobileEt = (EditText) findViewById(R.id.login_user_mobile);
        getCodeTv = (TextView) findViewById(R.id.tv_get_code);
        // HTML rendered by Html.fromHtml below, a grey lead-in followed by a blue agreement title;
        // a tap anywhere on the TextView opens ZhijiaoLicense.
        String licensen = "<font color=#cecece>注册即代表同意</font> <font color=#388fd2>《示例应用用户协议》</font>";
        tv_license = (TextView) findViewById(R.id.tv_license);
        tv_complete = (TextView)findViewById(R.id.tv_complete);

        codeEt = (EditText) findViewById(R.id.login_user_vcode);
        nicknameEt = (EditText) findViewById(R.id.login_user_nickname);
        pwdEt = (EditText) findViewById(R.id.login_user_pwd);
        loginTv = findViewById(R.id.ll_login_cancel);
        loginTv.setOnClickListener(new View.OnClickListener() {//登录界面的取消点击事件
            @Override
            public void onClick(View v) {finish();}
        });

        getCodeTv.setOnClickListener(new View.OnClickListener() {//获取验证码点击事件
            @Override
            public void onClick(View v) { getvcode();}
        });

        iv_cancel_user_name.setOnClickListener(new View.OnClickListener() {//手机号后面的小叉的点击事件
            @Override
            public void onClick(View view) {mobileEt.setText("");}
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {register();}
        });

        tv_license.setText(Html.fromHtml(licensen));
        tv_license.setOnClickListener(new View.OnClickListener() {//用户协议
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ZhijiaoRegisterActivity.this, ZhijiaoLicense.class));
            }
        });

    }
    /**
     * 校验昵称
     */
    public static boolean isNickName(String content) {
        // Under matches() the whole string must fit one alternative: 1 to 8 characters from the
        // CJK range, or 2 to 16 ASCII letters. So "ab" passes, while "a" and "ab1" fail.
        String matches = "^[\\u4e00-\\u9fa5]{1,8}|[a-zA-Z]{2,16}$";
        return match(matches,content);
    }
    /**
     * Compiles the pattern on each call and returns whether matcher.matches() succeeds, so the
     * regex must cover the whole input, not just part of it.
     */
    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        }
        else {
            return false;
        }
    }
    private void register(){//注册
        mobile = mobileEt.getText().toString().trim();
        code = codeEt.getText().toString().trim();
        nickname = nicknameEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        // Checks run in order. Any empty field stops with the incomplete toast, then the phone
        // must be exactly 11 characters, then ValidatorUtil.isUsername must accept the nickname. A
        // 10-character phone with all fields filled gets the wrong-number toast and nothing is
        // sent.
        if (TextUtils.isEmpty(code)||TextUtils.isEmpty(mobile)||TextUtils.isEmpty(nickname)||TextUtils.isEmpty(pwd)){
            ToastUtil.show("wuli亲故，还没填完呢~");
        }else if (!TextUtils.isEmpty(mobile)&&mobile.length()==11){//手机号为11位
            if (!ValidatorUtil.isUsername(nickname)){
                ToastUtil.show("昵称长度应为2-16位,支持汉字、字母、数字及\"-\"、\"_\"");
            }else {
                // The phone number is sent both as username and as phone; linkType "0" is the same
                // value getvcode sends with the SMS request.
                Map<String ,String> paramMap = new HashMap<>();
                paramMap.put("username", mobile);//手机号
                paramMap.put("password", pwd);//密码
                paramMap.put("nickname", nickname);//昵称
                paramMap.put("phone", mobile);//手机号
                paramMap.put("code", code);//验证码
                paramMap.put("linkType", "0");//类型
                paramMap.put("source", "http://app-source.example");//来源
                SSOHttpClient client = new SSOHttpClient(this);
                // The map is serialized to JSON and posted; the dialog opens when the request
                // starts and closes when it finishes.
                client.post("https://auth.example/sso/2.0/sso/register", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<LoginTicketInfo>(LoginTicketInfo.class){
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(LoginTicketInfo loginTicketInfo) {
                        super.onDomainSuccess(loginTicketInfo);
                        // The global book flag is set before loginSuccess, so it stays set even if
                        // the follow-up login request does not succeed.
                        MainApplication.mBookFlag = true;
                        loginSuccess(loginTicketInfo);
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
            }
        } else {
            ToastUtil.show("请输入正确手机号");
        }
    }
    private void loginSuccess(LoginTicketInfo loginTicketInfo) {
        // The ticket is handed to AccountManager before loadUserInfo, which reads the service
        // ticket back from AccountManager for its request.
        AccountManager.updateTickitInfo(loginTicketInfo);
        loadUserInfo();
    }
    private void loadUserInfo() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();

        RequestParams params = new RequestParams();
        params.put("serviceTicket", AccountManager.getServiceTicket());
        // Token, openid and device id come from MainApplication, not from the register response;
        // getUser_2() is called twice and must return non-null here.
        params.put("oauth_token", MainApplication.getUser_2().getOauth_token());
        params.put("openid", MainApplication.getUser_2().getOpenid());
        params.put("device_id", MainApplication.getIMEI());
        ZhijiaoConstants.fillCommonParam(params);
        client.post("http://app-api.example/api/1/user/login", params,
                new AsyDomainHttpResponseHandler<ZhijiaoUserInfo>(ZhijiaoUserInfo.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(ZhijiaoUserInfo zhijiaoUserInfo) {
                        LogUtils.i("------zhijiaouserinfo-----"+ zhijiaoUserInfo);
                        super.onDomainSuccess(zhijiaoUserInfo);
                        // On success the login screen is closed, the user info saved and both
                        // ZhijiaoConstants flags set to true, and then this screen finishes.
                        ControlActivity.closeActivity(ZhijiaoLoginActivity.class);
                        AccountManager.saveZhijiaoUserInfo(zhijiaoUserInfo);
                        ZhijiaoConstants.needUpdateMore = true;
                        ZhijiaoConstants.needUpdateMineBook = true;
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });

    }
    private void getvcode(){   //发送验证码
        mobile = mobileEt.getText().toString().trim();
        // Same phone checks as register: empty input gives the incomplete toast, and any length
        // other than 11 gives the wrong-number toast.
        if (TextUtils.isEmpty(mobile)){
            ToastUtil.show("wuli亲故，还没填完呢~");
        }else if (mobile.length()!=11){//手机号长度有误
            ToastUtil.show("请输入正确手机号");
        }else {
            // The button is disabled and flag is set before the thread starts, so the loop is
            // entered and taps are ignored until the Handler re-enables the button.
            getCodeTv.setClickable(false);//在倒计时之前把按钮设置为不可点击
            flag = true;
            // The countdown starts as soon as the request is sent, not when it succeeds, and an
            // error callback does not stop it.
            new Thread(new TimeCount()).start();
            GetCodeService.init()
                    .setContext(this)
                    .setUrl("https://auth.example/sso/3.0/sso/sms_code")
                    .setParamType("phone")
                    .setLinkType("0")
                    .setPhoneOrEmial(mobile)
                    .setTag(TAG)
                    .build()
                    .getCode(new GetCodeService.GetCodeCallback() {
                        @Override
                        public void onResponse(String s) {
                                          ToastUtil.show(s);
                        }

                        @Override
                        public void onError(Exception e, int errorCode) {
                            // Error code 1609 shows a fixed string resource and clears the cached
                            // "totp_key" value; any other error shows the exception message.
                            if (errorCode == 1609) {
                                ToastUtil.show(getString(R.string.get_auth_code_totpkey_failure));
                                SharePCach.saveStringCach("totp_key", "");
                            } else {
                                ToastUtil.show(e.getMessage());
                            }
                        }
                    });
        }
    }
    /**
     * 循环计时器
     */
    int count = 60;
    /**
     * Written on the UI thread (getvcode, the Handler, onDestroy) and read by the countdown
     * thread, which keeps decrementing count and posting messages while it is true.
     */
    boolean flag = true;
    /**
     * Created on the main thread, so handleMessage runs there and may update getCodeTv; only what
     * == 1 is handled.
     */
    final Handler handler = new Handler() {//Handler就是一个用于消息发送和处理的东东
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The thread decrements before sleeping, so the first message arrives after
                    // one second and shows 已发送(59)s. Once a message sees count at 0 or below, flag
                    // is cleared so the loop ends, the button becomes clickable again and its text
                    // returns to 获取验证码.
                    getCodeTv.setText("已发送"+"("+ count + ")s");
                    if (count <= 0) {
                        flag=false;
                        getCodeTv.setClickable(true);
                        getCodeTv.setText("获取验证码");
                    }
                    break;
            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing flag ends the countdown loop at its next check, so at most one more message is
        // posted after the screen is destroyed.
        flag = false;
    }
    /**
     * Each new instance resets the shared count to 60, so every code request restarts the
     * countdown from 60.
     */
    public class TimeCount implements Runnable{//倒计时线程
        public TimeCount() {
            count = 60;//发送验证码时在这里重新赋值
        }
        /**
         * Sleep between ticks in milliseconds, giving one tick per second.
         */
        long time = 1000;
        @Override
        public void run() {
            while (flag) {//检测flag值，如果true则发送message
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
}
