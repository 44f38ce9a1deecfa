/*
 * Looks up a username on the server and offers password recovery through the phone or email bound
 * to it. The search button passes the trimmed name to findUser. On a successful reply, showWays
 * stores the user, phone and mail in rUser, rPhone and rMail and shows the ways that exist. Each
 * way button calls toRetrieve, which hands rUser and the chosen contact to the matching activity
 * and closes this one.
 */
package com.alnora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.FindUserInfo;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.videolan.vlc.MainApplication;

/**
 * 找回密码：输入用户名，查出绑定的手机/邮箱，再选择通过手机或邮箱找回。
 */
@Deprecated
public class RetrievePasswordActivity extends Activity {

    private EditText text_user;
    private Button search;
    private LinearLayout ll_way;
    private TextView text_phone, text_mail;
    private Button by_phone, by_mail;
    private ProgressDialog dialog;
    private Context context;

    /**
     * Set only by showWays; before the first successful search they are null, so toRetrieve does
     * nothing.
     */
    private String rUser, rPhone, rMail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        context = this;
        // Paired with removeActivity in onDestroy.
        MainApplication.addActivity(this);

        text_user = (EditText) findViewById(R.id.text_user);
        search = (Button) findViewById(R.id.search);
        ll_way = (LinearLayout) findViewById(R.id.ll_way);
        text_phone = (TextView) findViewById(R.id.text_phone);
        text_mail = (TextView) findViewById(R.id.text_mail);
        by_phone = (Button) findViewById(R.id.by_phone);
        by_mail = (Button) findViewById(R.id.by_mail);

        findViewById(R.id.back).setOnClickListener(listener);
        search.setOnClickListener(listener);
        by_phone.setOnClickListener(listener);
        by_mail.setOnClickListener(listener);
        // Hidden until a search succeeds.
        ll_way.setVisibility(View.GONE);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // Surrounding spaces are dropped, so a name made only of spaces counts as empty.
                String user = text_user.getText().toString().trim();
                if (TextUtils.isEmpty(user)) {
                    ToastUtil.show(context, "请输入用户名");
                    break;
                }
                findUser(user);
                break;
            case R.id.by_phone:
                toRetrieve(RetrievePasswordByPhoneActivity.class, "rPhone", rPhone);
                break;
            case R.id.by_mail:
                toRetrieve(RetrievePasswordByMailActivity.class, "rMail", rMail);
                break;
            default:
                break;
            }
        }
    };

    public void openDialog() {
        // Blocks a second search while one is running; closeDialog enables it again.
        search.setClickable(false);
        dialog = ProgressDialog.show(this, "", "查询中...", true);
    }

    /**
     * Also called from onDestroy; the null check covers an activity that never opened the dialog.
     */
    public void closeDialog() {
        search.setClickable(true);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 查询用户绑定的手机和邮箱
     */
    private void findUser(final String user) {
        // Hides the ways from an earlier search; only onDomainSuccess shows them again, so they
        // stay hidden after a failed lookup.
        ll_way.setVisibility(View.GONE);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("username", user);
        SSOHttpClient client = new SSOHttpClient(this);
        // The request body is JSON with the single key username.
        client.post("https://sso.company.example/sso/1.0/sso/find_userinfo", JsonTools.toJson(paramMap),
                new DomainHttpResponseHandler<FindUserInfo>(FindUserInfo.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(FindUserInfo info) {
                        super.onDomainSuccess(info);
                        // An empty username in the reply falls back to the name that was typed.
                        showWays(TextUtils.isEmpty(info.username) ? user : info.username, info.mobile, info.email);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the dialog that onStart opened and enables search again.
                        closeDialog();
                        super.onFinish();
                    }
                });
    }

    private void showWays(String user, String phone, String mail) {
        // Stored before the check below, so an account bound to neither way still replaces the
        // previous search's values, and both way buttons then do nothing.
        rUser = user;
        rPhone = phone;
        rMail = mail;
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(mail)) {
            ToastUtil.show(context, "该用户未绑定手机或邮箱，无法找回密码");
            return;
        }
        ll_way.setVisibility(View.VISIBLE);
        // A missing phone or email disables its button rather than hiding it.
        if (TextUtils.isEmpty(phone)) {
            text_phone.setText("未绑定手机");
            by_phone.setEnabled(false);
        } else {
            text_phone.setText("手机：" + phone);
            by_phone.setEnabled(true);
        }
        if (TextUtils.isEmpty(mail)) {
            text_mail.setText("未绑定邮箱");
            by_mail.setEnabled(false);
        } else {
            text_mail.setText("邮箱：" + mail);
            by_mail.setEnabled(true);
        }
    }

    private void toRetrieve(Class<?> cls, String key, String value) {
        // Both the user and the chosen contact are needed; key names the extra, rPhone or rMail.
        if (TextUtils.isEmpty(rUser) || TextUtils.isEmpty(value)) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("rUser", rUser);
        bundle.putString(key, value);
        intent.putExtras(bundle);
        intent.setClass(context, cls);
        startActivity(intent);
        // Finishing here means going back from the next screen skips this one.
        finish();
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        MainApplication.removeActivity(this);
        super.onDestroy();
    }
}
