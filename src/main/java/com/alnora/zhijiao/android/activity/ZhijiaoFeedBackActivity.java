/*
 * Collects feedback text and posts it to ZHIJIAO_NOMAL_FEEDBACK together with the common
 * parameters, and the user's oauth_token when someone is logged in. Empty input and a missing
 * network connection are caught before any request is sent. While the request runs, the commit
 * button is disabled and a progress dialog is shown; success clears the text and closes the
 * screen, and failure shows a toast and keeps the text so it can be sent again.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

/**
 * 意见反馈
 */
public class ZhijiaoFeedBackActivity extends BaseTabActivity {

    private EditText edit_feedback;
    private TextView commit;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ZhijiaoFeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhijiao_feedback);
        setTitle("意见反馈");
        edit_feedback = (EditText) findViewById(R.id.edit_feedback);
        commit = (TextView) findViewById(R.id.commit);
        // The activity itself is the click listener; its onClick first hands the click to
        // BaseTabActivity.
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.commit) {
            // Trimmed first, so text made only of spaces or newlines counts as empty.
            String content = edit_feedback.getText().toString().trim();
            if ("".equals(content)) {
                ToastUtil.show("还没把你的心里话说给我听呢...");
                return;
            }
            if (!FucUtil.isNetworkConnected(this)) {
                ToastUtil.show("您的网络连接不可用，请先连接网络！");
                return;
            }
            submit(content);
        }
    }

    private void submit(String content) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("feedback", content);
        // The oauth_token is only added for a logged-in user; without one the feedback is sent
        // with no token.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        ZhijiaoConstants.fillCommonParam(params);
        client.post(ZhijiaoConstants.ZHIJIAO_NOMAL_FEEDBACK, params,
                new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                    @Override
                    public void onStart() {
                        // Turning off the button stops a second tap from sending the same feedback
                        // twice while the request is running.
                        commit.setClickable(false);
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessReturnString(String t) {
                        super.onSuccessReturnString(t);
                        ToastUtil.show("反馈意见已提交！");
                        edit_feedback.setText("");
                        // The text is cleared before finishing.
                        finish();
                    }

                    @Override
                    public void onFailure(String responseBody, Throwable error) {
                        super.onFailure(responseBody, error);
                        ToastUtil.show("网络连接失败,请检查网络！");
                    }

                    @Override
                    public void onFinish() {
                        // Undoes what onStart set, whichever way the request ended, so a failed
                        // send can be tried again.
                        commit.setClickable(true);
                        closeDialog();
                        super.onFinish();
                    }
                });
    }
}
