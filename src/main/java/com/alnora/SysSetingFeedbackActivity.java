/*
 * Lets a logged-in user send feedback text to the server. A tap on submit with non-blank text
 * opens a progress dialog, which also disables the button, and then submit posts the text with the
 * user's id, token, openid and device id. The reply code decides the outcome: "0" clears the
 * field, "111" forces a logout to the login screen, and anything else shows the server's "msg".
 * Every path except "111" ends in closeDialog, which re-enables the button.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.service.UserService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import org.apache.http.Header;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.util.Util;

/**
 * 个人中心:设置->系统设置->问题与反馈->Activity
 * 
 * @Title: SysSetingFeedbackActivity.java
 * @Package com.alnora
 */
@Deprecated
public class SysSetingFeedbackActivity extends Activity {
	// 布局元素
	private View mView;

	private UserService userService;
	/** 编辑文本 */
	private EditText edit_feedback;
	/** 提交 */
	private Button commit;
	private Context context;
	/**
	 * Holds the progress dialog from openDialog so closeDialog can dismiss it; it is null until
	 * the first submit.
	 */
	ProgressDialog dialog;

	/** View控件监听类 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit:// 提交
				String content = edit_feedback.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and nothing
				// is sent.
				if (null != content && !"".equals(content)) {
					openDialog();
					submit(content, v);
				} else {
					ToastUtil.show(context, "还没把你的心里话说给我听呢...");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting_feedback);
		context = this;
		MainApplication.addActivity(this);
		userService = new UserService(context);
		commit = (Button) findViewById(R.id.commit);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		commit.setOnClickListener(listener);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void goback(View v) {
		finish();
	}

	/***
	 * @Description :打开进度
	 */
	public void openDialog() {
		// Disabling the button before showing the dialog keeps a second tap from sending the same
		// text again while a request is in flight.
		commit.setClickable(false);
		dialog = ProgressDialog.show(SysSetingFeedbackActivity.this, "",
				"提交中...", true);
	}

	/***
	 * @Description :关闭进度
	 */
	public void closeDialog() {
		commit.setClickable(true);
		// The null check covers a call made before any dialog has been shown.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/***
	 * @Description :提交数据
	 * @param s
	 * @param v
	 */
	public void submit(String s, View v) {
		// Network state is checked before anything is built. When offline, a toast is shown and
		// the dialog closed without sending a request.
		if (FucUtil.isNetworkConnected(v.getContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = context.getString(R.string.app_host)
					+ context.getString(R.string.url_feedback);
			RequestParams params = new RequestParams();
			// All identity fields come from the user held by MainApplication; the text goes in the
			// "feedback" parameter.
			params.put("uid", MainApplication.getUser_2().getUid());
			params.put("feedback", s);
			params.put("oauth_token", MainApplication.getUser_2()
					.getOauth_token());
			params.put("openid", MainApplication.getUser_2().getOpenid());
			params.put("device_id", MainApplication.getIMEI());
			client.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (statusCode == 200) {
						try {
							if ("0".equals(response.getString("code"))) {
								ToastUtil.show(context, "反馈意见已提交！");
								edit_feedback.setText("");
								closeDialog();
							} else if ("111".equals(response.getString("code"))) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										context);
								ad.setTitle("该设备已被踢出，请重新登录")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														userService
																.updateIsUser(MainApplication
																		.getUser_2()
																		.getUid());
														Util.stop(context);
														MainApplication
																.exitApp();
														Intent intent = new Intent();
														intent.setClass(
																context,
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
								closeDialog();
							}
						} catch (Exception e) {
							closeDialog();
						}

					} else {
						// A success callback with a status other than 200 is treated as a server
						// error.
						closeDialog();
						ToastUtil.show(context, "服务器异常");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					ToastUtil.show(context, "网络连接失败,请检查网络！");
					closeDialog();
				}
			});
		} else {
			ToastUtil.show(context, "您的网络连接不可用，请先连接网络！");
			closeDialog();
		}
	}

}
