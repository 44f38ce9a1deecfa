/*
 * Shows the account found for password recovery and lets the user choose between phone and email
 * recovery. invoke passes a FindUserInfo as a serializable extra. showUserInfo displays only the
 * contacts it holds, and each visible button opens the matching recovery screen with that contact
 * and then closes this one.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.FindUserInfo;

public class ZhijiaoFindPwdChooseTypeActivity extends BaseTabActivity {


    private EditText login_user_nickname, login_user_mobile, login_user_email;

    private TextView tv_mobile, tv_email;

    /**
     * Null if the "data" extra is missing; showUserInfo handles that case before any field is
     * read.
     */
    private FindUserInfo findUserInfo;

    public static void invoke(Context context, FindUserInfo findUserInfo) {
        Intent intent = new Intent(context, ZhijiaoFindPwdChooseTypeActivity.class);
        intent.putExtra("data", findUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findUserInfo = (FindUserInfo) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_zhijiao_find_choose_type);
        setTitle("用户验证");
        initView();
    }

    private LinearLayout ll_content, ll_notice;

    private void initView() {
        login_user_nickname = (EditText) findViewById(R.id.login_user_nickname);
        login_user_mobile = (EditText) findViewById(R.id.login_user_mobile);
        login_user_email = (EditText) findViewById(R.id.login_user_email);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_email = (TextView) findViewById(R.id.tv_email);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);

        tv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwdByMobile();
            }
        });
        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwdByEmail();
            }
        });

        showUserInfo();
    }

    private void showUserInfo() {
        // With no FindUserInfo, or with neither email nor mobile filled in, there is nowhere to
        // send a code, so the form is hidden and the notice is shown instead.
        if ((findUserInfo == null || (TextUtils.isEmpty(findUserInfo.email) && TextUtils.isEmpty(findUserInfo.mobile)))) {
            ll_content.setVisibility(View.GONE);
            ll_notice.setVisibility(View.VISIBLE);
        } else {
            login_user_nickname.setText(findUserInfo.username);
            // Each recovery button is shown only together with its contact, and a GONE view takes
            // no clicks, so the find methods run only with a non-empty value. Example: mobile set
            // and email empty shows only the phone row and its button.
            if (!TextUtils.isEmpty(findUserInfo.mobile)) {
                login_user_mobile.setVisibility(View.VISIBLE);
                tv_mobile.setVisibility(View.VISIBLE);
                login_user_mobile.setText(findUserInfo.mobile);
            } else {
                login_user_mobile.setVisibility(View.GONE);
                tv_mobile.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(findUserInfo.email)) {
                login_user_email.setVisibility(View.VISIBLE);
                tv_email.setVisibility(View.VISIBLE);
                login_user_email.setText(findUserInfo.email);
            } else {
                login_user_email.setVisibility(View.GONE);
                tv_email.setVisibility(View.GONE);
            }
        }
    }

    private void findPwdByMobile() {
        // Finishing here means Back from the code screen does not reopen this choice.
        ZhijiaoFindPwdByMobileActivity.invoke(ZhijiaoFindPwdChooseTypeActivity.this, findUserInfo.mobile);
        finish();
    }

    private void findPwdByEmail() {
        ZhijiaoFindPwdByEmailActivity.invoke(ZhijiaoFindPwdChooseTypeActivity.this, findUserInfo.email);
        finish();
    }
}
