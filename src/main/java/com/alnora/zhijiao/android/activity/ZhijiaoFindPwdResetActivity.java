/*
 * Sets the new password as the last step of recovery. invoke carries the contact, the code checked
 * on the previous screen, and fromEmail. nextStep validates the two password fields and then,
 * going by fromEmail, calls findByMobile or findByEmail. Each posts the contact, code and new
 * password to the phone or email update endpoint. On success it closes ZhijiaoForgetPwdActivity
 * through ControlActivity, finishes itself and shows the server's message.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ZhijiaoFindPwdResetActivity extends BaseTabActivity {


    private EditText login_user_pwd, login_user_pwd_confirm;
    private TextView tv_next_step;

    /**
     * The mobile parameter holds a phone number or an email address, depending on fromEmail;
     * either one travels under the "mobile" extra.
     */
    public static void invoke(Context context, String mobile, String code, boolean fromEmail) {
        Intent intent = new Intent(context, ZhijiaoFindPwdResetActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("code", code);
        intent.putExtra("fromEmail", fromEmail);
        context.startActivity(intent);
    }

    /**
     * Phone number or email address, depending on fromEmail.
     */
    private String mobile;
    private String code;
    private boolean fromEmail;
    /**
     * Set by nextStep before either find method runs; both methods read it when they build the
     * request.
     */
    private String pwd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        // A missing extra defaults to false, which takes the phone path.
        fromEmail = getIntent().getBooleanExtra("fromEmail", false);
        setContentView(R.layout.activity_zhijiao_find_pwd_reset);
        setTitle("设置新密码");
        initView();
    }

    private void initView() {
        login_user_pwd = (EditText) findViewById(R.id.login_user_pwd);
        login_user_pwd_confirm = (EditText) findViewById(R.id.login_user_pwd_confirm);
        tv_next_step = (TextView) findViewById(R.id.tv_next_step);
        tv_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    private void nextStep() {
        // Both fields are trimmed, so "abc " and "abc" count as matching and a field of only
        // spaces counts as empty.
        pwd = login_user_pwd.getText().toString().trim();
        String confirmPwd = login_user_pwd_confirm.getText().toString().trim();
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirmPwd)) {
            // A mismatch only shows a toast; nothing is sent.
            if (!pwd.equals(confirmPwd)) {
                ToastUtil.show("两次密码输入不一致");
            } else {
                if (!fromEmail)
                    findByMobile();
                else
                    findByEmail();
            }
        } else {
            ToastUtil.show("Wuli亲故，还没填完呢~");
        }
    }

    private void findByMobile() {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Sent under "phone" for this endpoint, while findByEmail sends the same field under
        // "email".
        paramMap.put("phone", mobile);
        paramMap.put("code", code);
        paramMap.put("newPassword", pwd);
        paramMap.put("linkType", "2");
        SSOHttpClient client = new SSOHttpClient(this);
        client.post("https://sso.accounts.example/sso/1.0/sso/update_password_phone_code", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }

            @Override
            protected void onSuccessMsg(String t) {
                super.onSuccessMsg(t);
                // The toast shows the text t passed to the success callback, after both screens
                // have been asked to close.
                ControlActivity.closeActivity(ZhijiaoForgetPwdActivity.class);
                finish();
                ToastUtil.show(t);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    private void findByEmail() {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Here the contact field is sent under "email"; code, newPassword and linkType are the
        // same as in the phone request.
        paramMap.put("email", mobile);
        paramMap.put("code", code);
        paramMap.put("newPassword", pwd);
        paramMap.put("linkType", "2");
        SSOHttpClient client = new SSOHttpClient(this);
        client.post("https://sso.accounts.example/sso/1.0/sso/update_password_email_code", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
            @Override
            public void onStart() {
                openDialog();
                super.onStart();
            }

            @Override
            protected void onSuccessMsg(String t) {
                super.onSuccessMsg(t);
                ControlActivity.closeActivity(ZhijiaoForgetPwdActivity.class);
                finish();
                ToastUtil.show(t);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }
}
