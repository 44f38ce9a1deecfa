/*
 * Changes the signed-in user's password: nextStep reads the old password and the new one typed
 * twice, checks them and posts them with the current granting ticket to the SSO server. On success
 * the session is logged out, AccountInfoActivity is closed and the login screen is opened, so the
 * user signs in again with the new password.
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
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;

import java.util.HashMap;
import java.util.Map;

/**修改密码
 */
public class ZhijiaoUpdatePwdActivity extends BaseTabActivity {
    private EditText login_user_old_pwd;
    private EditText login_user_pwd;
    private EditText login_user_pwd_confirm;
    private TextView tv_complete;
    private String oldPwd;
    private String pwd;

    /**
     * 启动当前Activity的入口
     **/
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ZhijiaoUpdatePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must provide the three password fields and tv_complete looked up in
        // initView.
        setContentView(R.layout.activity_zhijiao_find_pwd_update);
        setTitle("修改密码");
        initView();
    }

    private void initView() {
        login_user_old_pwd = (EditText) findViewById(R.id.login_user_old_pwd);
        login_user_pwd = (EditText) findViewById(R.id.login_user_pwd);
        login_user_pwd_confirm = (EditText) findViewById(R.id.login_user_pwd_confirm);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });
    }

    private void nextStep() {

        // All three values are read and trimmed before any check.
        oldPwd = login_user_old_pwd.getText().toString().trim();
        pwd = login_user_pwd.getText().toString().trim();
        String pwd2 = login_user_pwd_confirm.getText().toString().trim();
        // Only old and new password are checked for emptiness; an empty confirmation fails the
        // equality check below.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show("wuli亲故，还没填完呢~");
            return;
        }

        // Comparison happens after trimming, so "abc" and "abc " count as equal.
        if (!pwd.equals(pwd2)) {
            ToastUtil.show("两次密码输入不一致");
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ticketGrantingTicketId", AccountManager.getGrantingTickit());
        paramMap.put("password", oldPwd);
        paramMap.put("newpassword", pwd);
        // Both new-password fields get pwd, since the confirmation has already been shown to
        // match.
        paramMap.put("newtwopassword", pwd);
        SSOHttpClient client = new SSOHttpClient(this);
        client.post("https://sso.example/sso/1.0/sso/update_password", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
            @Override
            public void onStart() {
                // The dialog opened here is closed in onFinish.
                openDialog();
                super.onStart();
            }

            @Override
            protected void onSuccessMsg(String t) {
                super.onSuccessMsg(t);
                ToastUtil.show(t);
                // Logging out first means the login screen opens with no session.
                AccountManager.userLogout();
                ControlActivity.closeActivity(AccountInfoActivity.class);
                ZhijiaoLoginActivity.invoke(ZhijiaoUpdatePwdActivity.this);
                ZhijiaoUpdatePwdActivity.this.finish();
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }
}
