/*
 * Lets a logged-in user bind a new phone number by requesting a verification code and then
 * submitting number, code and password. The shared click listener validates the inputs, then calls
 * getPhoneCode or submit. Both requests post to hosts built from string resources and send the
 * session credentials from MainApplication.getUser_2() plus the IMEI. Requesting a code also
 * starts a TimeCount thread; it lowers count once a second and posts messages to the handler,
 * which update the code label on the UI thread until the countdown ends. Response code "0" and
 * "111" both end in a forced return to LoginActivity, and any other code shows the server's msg.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.service.UserService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.util.Util;

@Deprecated
public class UserSetingBindPhoneActivity extends Activity {

	private Context context;
	private EditText edit_phone;
	private EditText edit_code;
	private TextView text_getcode;
	private Button commit;
	private EditText edit_password;
	private TextView loginMessage;
	private View mView;
	private UserService userService;
	/**
	 * Number last read from the input by the click listener. getPhoneCode sends this field rather
	 * than reading the view, so the listener must set it before calling.
	 */
	private String phone;
	/**
	 * Created by openDialog and still null until the first submit, which is why closeDialog checks
	 * it before dismissing.
	 */
	ProgressDialog dialog;
	/**
	 * Seconds left in the resend countdown. Each new TimeCount resets it to 60, the worker thread
	 * decrements it and the handler reads it on the UI thread.
	 */
	private int count = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_setting_bind_phone);
		this.context = this;
		MainApplication.addActivity(this);
		userService = new UserService(this.context);
		this.edit_phone = (EditText) findViewById(R.id.edit_phone);
		this.edit_code = (EditText) findViewById(R.id.edit_code);
		this.text_getcode = (TextView) findViewById(R.id.text_getcode);
		this.commit = (Button) findViewById(R.id.commit);
		this.edit_password = (EditText) findViewById(R.id.edit_password);
		this.loginMessage = (TextView) findViewById(R.id.loginMessage);

		commit.setOnClickListener(listener);
		text_getcode.setOnClickListener(listener);
	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Starts UserSetingActivity explicitly and finishes this activity, so leaving through here
	 * always lands on the settings screen.
	 */
	public void goback(View v) {
		Intent intent = new Intent();
		intent.setClass(this.context, UserSetingActivity.class);
		startActivity(intent);
		finish();
	}

	// 匹配手机号
	public static boolean isCellphone(String str) {

		// matches() must cover the whole string: a 1 followed by exactly ten digits. A "1" plus
		// ten zeros passes; a ten-digit string, or one with a leading "+", fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();

	}

	/**
	 * 打开提示框
	 */
	public void openDialog() {
		// Commit is made unclickable so that a second tap cannot start another request while one
		// is running; closeDialog makes it clickable again.
		commit.setClickable(false);
		dialog = ProgressDialog.show(this, "", "提交中...", true);
	}

	/**
	 * 关闭提示框
	 */
	public void closeDialog() {
		commit.setClickable(true);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 手机换绑，调用获取验证码的接口
	 * 
	 * 【请求参数】
	 * @mobile 手机号码
	 * @oauth_token 授权码
	 * @openid openid
	 * @device_id 设备ID(IMEI)
	 * @uid 用户id
	 * 
	 *      【返回参数】
	 * @code 错误码
	 * @msg 错误描述
	 **/
	public void getPhoneCode(View v) {
		// Only onSuccess is overridden here, so a request that fails produces no message in this
		// method.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = context.getString(R.string.app_host)
				+ context.getString(R.string.url_bind_phone_get_code);
		RequestParams params = new RequestParams();
		params.put("mobile", this.phone);
		params.put("oauth_token", MainApplication.getUser_2().getOauth_token());
		params.put("openid", MainApplication.getUser_2().getOpenid());
		params.put("device_id", MainApplication.getIMEI());
		params.put("uid", MainApplication.getUser_2().getUid());
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A status other than 200 is ignored. A response without a code key makes
					// getString throw, and the catch swallows that.
					if (statusCode == 200) {
						if ("0".equals(response.getString("code"))) {
							ToastUtil.show(context, "验证码已发送");
						} else if ("111".equals(response.getString("code"))) {
							// Code 111 shows a dialog that cannot be cancelled, so its button is
							// the only way on. The button calls updateIsUser for the current uid,
							// Util.stop and MainApplication.exitApp, then opens LoginActivity and
							// finishes this activity.
							AlertDialog.Builder ad = new AlertDialog.Builder(
									context);
							ad.setTitle("该设备已被踢出，请重新登录").setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											userService
													.updateIsUser(MainApplication
															.getUser_2().getUid());
											Util.stop(context);
											MainApplication.exitApp();
											Intent intent = new Intent();
											intent.setClass(context,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
							ad.setCancelable(false);
							ad.show();
						} else {
							ToastUtil.show(context, response.getString("msg"));
						}
					}
				} catch (Exception e) {
				}
			}
		});
	} // 获取验证码方法

	/**
	 * 手机换绑
	 * 
	 * @uid 用户ID
	 * @mobile 手机号码
	 * @code 验证码
	 * @password 密码
	 * @oauth_token 授权码
	 * @openid openid
	 * @device_id 设备ID(IMEI)
	 * 
	 *            【返回参数】
	 * @code 错误码
	 * @msg 错误描述
	 */
	public void submit(String sPhone, String code, String pas, View v) {
		// Connectivity is checked before the request is built. When offline, the method shows a
		// toast and calls closeDialog to undo the openDialog that the listener ran just before
		// calling submit.
		if (FucUtil.isNetworkConnected(v.getContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = context.getString(R.string.app_host)
					+ context.getString(R.string.url_bind_phone);
			RequestParams params = new RequestParams();
			params.put("uid", MainApplication.getUser_2().getUid());
			params.put("mobile", sPhone);
			params.put("code", code);
			params.put("password", pas);
			params.put("oauth_token", MainApplication.getUser_2().getOauth_token());
			params.put("openid", MainApplication.getUser_2().getOpenid());
			params.put("device_id", MainApplication.getIMEI());
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (statusCode == 200) {
						try {
							// Code 0 means the binding succeeded. Its dialog button runs the same
							// logout-and-login sequence as code 111, because the user must sign in
							// again.
							if ("0".equals(response.getString("code"))) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										context);
								ad.setTitle("手机绑定成功！耶！请重新登录")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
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
							} else if ("111".equals(response.getString("code"))) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										context);
								ad.setTitle("该设备已被踢出，请重新登录").setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												userService
														.updateIsUser(MainApplication
																.getUser_2()
																.getUid());
												Util.stop(context);
												MainApplication.exitApp();
												Intent intent = new Intent();
												intent.setClass(context,
														LoginActivity.class);
												startActivity(intent);
												finish();
											}
										});
								ad.setCancelable(false);
								ad.show();
							} else {
								// For any other code, and in the catch below, the progress dialog
								// is dismissed and commit becomes clickable again, so the user can
								// retry.
								ToastUtil
										.show(context, response.getString("msg"));
								closeDialog();
							}
						} catch (Exception e) {
							closeDialog();
						}
					}
				}

				// Reached when the transport fails or the server returns an error status; it shows
				// a toast and re-enables commit.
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
	} // 手机换绑方法

	// 监听类
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {

			// 获取文本框里面的值
			switch (v.getId()) {
			case R.id.commit:
				phone = edit_phone.getText().toString();
				String code = edit_code.getText().toString();
				String pas = edit_password.getText().toString();
				// The checks run in order, and each failure shows a toast and leaves the switch,
				// so only the first problem is reported. The request starts only when all four
				// checks pass.
				if (phone == null || "".equals(phone)) {
					ToastUtil.show(context, "请先填写手机号");
					break;
				}
				if (isCellphone(phone) == false) {
					ToastUtil.show(context,"请填写正确的手机号");
					break;
				}
				if (code == null || "".equals(code)) {
					ToastUtil.show(context, "请填写验证码");
					break;
				}
				if (pas == null || "".equals(pas)) {
					ToastUtil.show(context, "请填写密码");
					break;
				}
				openDialog();
				submit(phone, code, pas, v);
				break;
			case R.id.text_getcode:
				phone = edit_phone.getText().toString();
				// This path checks only that the text is 11 characters long; the stricter
				// isCellphone pattern is applied only on commit.
				if (phone == null || "".equals(phone) || phone.length() != 11) {
					ToastUtil.show(context, "请先填写手机号");
					break;
				}
				// flag is set back to true before the thread starts, because the handler clears it
				// at the end of a previous countdown, and run() would otherwise exit at once.
				text_getcode.setClickable(false);
				flag = true;
				new Thread(new TimeCount()).start();
				getPhoneCode(v);
				break;

			}
		}
	};
	// 创建一个handler，该handler与主线程绑定；之后我们就可以通过该handler将更新UI的message传递给主线程
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			switch (msg.what) {
			// Each tick shows the remaining seconds. When count reaches 0, the label text and
			// clickability are restored at once and flag is cleared.
			case 1:
				text_getcode.setText(count + "s后重新发送");// 更新TextView上显示的时间
				if (count == 0) {
					flag = false;
					text_getcode.setClickable(true);
					text_getcode.setText("获取验证码");
				}
				break;
			}
		}
	};
	/**
	 * Loop guard for TimeCount.run, shared with the handler.
	 */
	boolean flag = true;// 启动后，该值会修改为true，保证Thread后，线程1秒会循环一次

	/**
	 * Constructing it resets count to 60, so every new countdown starts from the full minute even
	 * if an earlier one was cut short.
	 */
	public class TimeCount implements Runnable {
		// time,count 这两个参数是设定循环时间
		long time = 1000;// 刷新计时器时间间隔，单位毫秒

		public TimeCount() {
			count = 60;
		}// 构造函数
			// 同线程Thread
		public void run() {
			// count is lowered before the one-second sleep and the message, so the first label,
			// after one second, reads 59 and the sixtieth reads 0. The loop then fails its count >
			// 0 test and ends.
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
}//活动结束
