/*
 * Lets the signed-in user change their nickname and posts the change to the server. onCreate shows
 * the current nickname from MainApplication's user and wires the commit button to a listener. The
 * listener checks the input with a non-empty test, a 2–16 length test and StringFilter, then calls
 * openDialog and submit. On a "0" reply submit updates the local record through UserService,
 * reloads MainApplication's user and returns to UserSetingActivity. On "111" a forced-logout
 * dialog is shown, and on other codes the server's msg is shown as a toast. openDialog disables
 * the commit button and closeDialog re-enables it, so the two bracket a request.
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
import java.util.regex.PatternSyntaxException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.util.Util;

@Deprecated
public class UserSetingNicknameActivity extends Activity {

	private EditText edit_nickname;
	private Context context;
	private Button commit;
	private View mView;
	private TextView text_nickname;
	private UserService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_setting_nickname);
		context = this;
		MainApplication.addActivity(this);
		userService = new UserService(context);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		commit = (Button) findViewById(R.id.commit);
		text_nickname = (TextView) findViewById(R.id.text_nickname);
		text_nickname.setText(MainApplication.getUser_2().getNickname());
		commit.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit:
				String nickname = edit_nickname.getText().toString();
				// getText().toString() gives a string, so in practice the empty-string test is
				// what rejects a blank field.
				if (nickname == null || ("").equals(nickname)) {
					ToastUtil.show(context, "亲，起个名儿呗");
				} else if (nickname.length() <= 1 || nickname.length() >= 17) {
					ToastUtil.show(context, "昵称应该是2-16位字符");
				} else if (StringFilter(nickname)) {
					ToastUtil.show(context, "昵称不能包含特殊字符");
				} else {
					// The dialog opens before submit so the button is already disabled while the
					// request runs; submit closes it again if there is no network.
					openDialog();
					submit(nickname,v);
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Compiles the class on each call, and find() returns true at the first matching character
	 * anywhere in the string. The class holds ASCII punctuation, the space and full-width
	 * punctuation, while letters and digits are not in it.
	 */
	public static boolean StringFilter(String str) throws PatternSyntaxException {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts UserSetingActivity explicitly and then finishes this screen, instead of only
	 * finishing.
	 */
	public void goback(View view) {
		Intent intent2 = new Intent();
		intent2.setClass(context, UserSetingActivity.class);
		startActivity(intent2);
		finish();
	}

	/**
	 * Holds the progress dialog from openDialog and stays null until it is first called.
	 */
	ProgressDialog dialog;

	public void openDialog() {
		commit.setClickable(false);
		dialog = ProgressDialog.show(this, "", "提交中...", true);
	}
	public void closeDialog() {
		commit.setClickable(true);
		// The null check lets closeDialog run safely before any dialog has been shown.
		if (dialog != null)
			dialog.dismiss();
	}

	public void submit(final String nickname,View view) {
		// When offline, no request is made and the button is re-enabled through closeDialog.
		if (FucUtil.isNetworkConnected(view.getContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = context.getString(R.string.app_host)
					+ context.getString(R.string.url_change_nickname);
			RequestParams params = new RequestParams();
			// Identity fields come from MainApplication.getUser_2(), and device_id comes from
			// MainApplication.getIMEI().
			params.put("uid", MainApplication.getUser_2().getUid());
			params.put("nickname", nickname);
			params.put("oauth_token", MainApplication.getUser_2()
					.getOauth_token());
			params.put("openid", MainApplication.getUser_2().getOpenid());
			params.put("device_id",MainApplication.getIMEI());
			client.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only a 200 status is examined.
					if (statusCode == 200) {
						JSONObject result = null;
						try {
							result = response;
							// getString throws if "code" is absent, which lands in the catch below
							// and closes the dialog.
							if ("0".equals(result.getString("code"))) {

								userService.updateNickName(MainApplication
										.getUser_2().getUid(), nickname);
								// Reloads the user through UserService so the in-memory user in
								// MainApplication carries the new nickname.
								MainApplication.setUser(userService.findUser());
								ToastUtil.show(context, "修改成功！");
								Intent intent = new Intent();
								intent.setClass(context,
										UserSetingActivity.class);
								startActivity(intent);
								finish();
								closeDialog();
							} else if ("111".equals(result.getString("code"))) {
								// Code "111" shows a non-cancellable dialog, so the user can only
								// go on through its button.
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle("该设备已被踢出，请重新登录").setPositiveButton(
										"确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// The button calls updateIsUser for the current uid,
												// then Util.stop, then exitApp, and then opens
												// LoginActivity.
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
								builder.setCancelable(false);
								builder.show();
							} else {
								ToastUtil.show(context, result.getString("msg"));
								closeDialog();
							}
						} catch (Exception e) {
							// Any exception while reading the reply re-enables the button without
							// showing a message.
							closeDialog();
							return;
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					// On failure a generic network-error toast is shown and the button is
					// re-enabled.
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
