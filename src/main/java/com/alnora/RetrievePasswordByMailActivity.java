/*
 * Second step of password recovery by email: shows the address passed in, lets the user request a
 * code for the username, and submits the typed code for checking. Pressing getCode disables it and
 * starts a TimeCount thread. That thread decrements count once a second and posts message 1 to
 * handler, which rewrites the label and restores the button when count reaches 0. The shared flag
 * and count fields link the thread and the handler. A code the server accepts is forwarded,
 * together with the username, to ReSetttingPasswordActivity.
 */
package com.alnora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import org.apache.http.Header;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

@Deprecated
public class RetrievePasswordByMailActivity extends Activity {

	private TextView loginMessage;
	private TextView text_phone, text_code, getCode;
	/**
	 * rMail and rUser come from the launching Intent; code holds the last typed code and rCode the
	 * code returned by the get-code request.
	 */
	private String code, rMail, rCode, rUser;
	private Button commit;
	private ProgressDialog dialog;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_bymail);
		context = this;
		MainApplication.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		rMail = bundle.getString("rMail");
		rUser = bundle.getString("rUser");

		commit = (Button) findViewById(R.id.commit);
		getCode = (TextView) findViewById(R.id.getCode);
		text_phone = (TextView) findViewById(R.id.text_phone);
		loginMessage = (TextView) findViewById(R.id.loginMessage);
		text_code = (TextView) findViewById(R.id.text_code);

		text_phone.setText(rMail);
		commit.setOnClickListener(listener);
		getCode.setOnClickListener(listener);
	}

	/**
	 * commit needs a non-empty code, then shows the progress dialog before checking it; getCode
	 * starts a fresh countdown alongside the request.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit:
				code  = text_code.getText().toString();
				if (code == null || "".equals(code)) {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				} 
				openDialog();
				CheckCode(v);
				break;
			case R.id.getCode:
				getCode.setClickable(false);
				// The handler cleared flag when the previous countdown ended; without resetting
				// it, the new thread's loop would exit at once.
				flag = true;
				new Thread(new TimeCount()).start();
				getPhoneCode(v);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Blocks further commits and shows an indeterminate progress dialog; closeDialog undoes both
	 * and checks for null in case no dialog has been shown yet.
	 */
	public void openDialog() {
		commit.setClickable(false);
		dialog = ProgressDialog.show(this, "", "登陆中...", true);
	}

	public void closeDialog() {
		commit.setClickable(true);
		if (dialog != null)
			dialog.dismiss();
	}


	public void goback(View v) {
		Intent intent = new Intent();
		intent.setClass(context, RetrievePasswordActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Requests a code for rUser with type "email". On JSON code "0", rs.code is stored in rCode
	 * and a code-sent toast is shown; other codes and parse errors show nothing, and the countdown
	 * keeps running either way.
	 */
	public void getPhoneCode(View v) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = context.getString(R.string.app_host) + context.getString(R.string.url_get_code);
		RequestParams params = new RequestParams();
		params.put("username", rUser);
		params.put("type", "email");
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						String msg = response.getString("code");
						if ("0".equals(msg)) {
							JSONObject rs = response.getJSONObject("rs");
							rCode = rs.getString("code");
							ToastUtil.show(context, "验证码已发送");
						} 
					} catch (Exception e) {
					}
				}
			}

		});
	}
	
	
	
	/**
	 * Posts the username and typed code to the check endpoint; on "0" it starts
	 * ReSetttingPasswordActivity with both values under the keys that screen reads.
	 */
	public void CheckCode(View v) {
		AsyncHttpClient client = new AsyncHttpClient();

		String url = context.getString(R.string.app_host) + context.getString(R.string.url_check_code);

		RequestParams params = new RequestParams();
		params.put("username", rUser);
		params.put("code", code);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						String msg = response.getString("code");
						if ("0".equals(msg)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("code", code);
							bundle.putString("rUser", rUser);
							intent.putExtras(bundle);
							intent.setClass(context, ReSetttingPasswordActivity.class);
							startActivity(intent);
						}
						else{
							closeDialog();
							ToastUtil.show(context, response.getString("msg"));	
						}
						
					} catch (Exception e) {
						closeDialog();
					} finally {
						closeDialog();
					}
				}
			}

			// Re-enables commit and dismisses the dialog without showing any message.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
			}

		});
	}

	/**
	 * Written by the handler on the main thread and read by the TimeCount thread; clearing it
	 * stops the loop.
	 */
	boolean flag = true;

	/**
	 * Seconds remaining: reset to 60 by each new TimeCount and decremented by its thread before
	 * each one-second sleep.
	 */
	int count = 60;

	public class TimeCount implements Runnable {
		long time = 1000;

		public TimeCount() {
			count = 60;
		}

		public void run() {
			// Stops when count reaches 0 or flag is cleared. Example: starting from 60, the first
			// message shows 59 after one second and the sixtieth shows 0, at which point the loop
			// also ends.
			while (flag && count > 0) {
				try {
					count--;
					Thread.sleep(time);// 这个是定时通知
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may update
	 * getCode even though the messages come from the TimeCount thread.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCode.setText(count + "s后重新发送");
				// 0 is the last tick: clearing flag, re-enabling the button and restoring the
				// label end the countdown.
				if (count == 0) {
					flag = false;
					getCode.setClickable(true);
					getCode.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		}
	};
}
