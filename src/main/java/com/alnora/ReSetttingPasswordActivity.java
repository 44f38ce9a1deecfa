/*
 * Collects a new password twice, checks that both entries are non-empty, 6 to 16 characters long
 * and equal, then posts it with the username and verification code that arrived in the launching
 * Intent's extras. The click listener does all local checks and calls updatePassword only when
 * every one passes. The response handler either shows a dialog that cannot be cancelled and leads
 * to LoginActivity, or shows the server's message and re-enables the commit button through
 * closeDialog. The code and rUser fields are read once in onCreate and reused for the request.
 */
package com.alnora;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import org.apache.http.Header;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

public class ReSetttingPasswordActivity extends Activity {

	private EditText edit_password, edit_password_confirm;
	private TextView loginMessage;
	private Button commit;
	private LinearLayout login_message;
	private Context context;
	/**
	 * The verification code and username from the extras "code" and "rUser"; both are sent
	 * unchanged to the update endpoint.
	 */
	private String code, rUser;

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		context = this;
		MainApplication.addActivity(this);
		// getExtras returns null when the Intent carries no extras, and the next line would then
		// throw, so this screen must be started with a Bundle holding code and rUser, as both
		// retrieve screens do.
		Bundle bundle = getIntent().getExtras();
		code = bundle.getString("code");
		rUser = bundle.getString("rUser");

		login_message = (LinearLayout) findViewById(R.id.login_message);
		loginMessage = (TextView) findViewById(R.id.loginMessage);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password_confirm = (EditText) findViewById(R.id.edit_password_confirm);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(listener);

		// Suppress the text selection action mode (copy/paste) on both password fields
		edit_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false aborts the action mode, so no copy or paste menu appears for
				// this field.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}
		});
		// The same suppression for the confirmation field, so neither entry can be pasted in or
		// copied out.
		edit_password_confirm.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}
		});
	}

	/**
	 * Checks the first entry, then the second, then compares them; each failed check shows a toast
	 * and breaks out of the switch, so only a pair that passes every check reaches updatePassword.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit:
				String pas1 = edit_password.getText().toString();
				String pas2 = edit_password_confirm.getText().toString();
				if (pas1 == null || "".equals(pas1)) {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				} else if (pas1.length() < 6 || pas1.length() > 16) {
					ToastUtil.show(context, "通关密语必须是6-16位哦");
					break;
				}

				if (pas2 == null || "".equals(pas2)) {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				} else if (pas2.length() < 6 || pas2.length() > 16) {
					ToastUtil.show(context, "通关密语必须是6-16位哦");
					break;
				}

				// The comparison runs only after both entries have passed on their own, so the
				// mismatch toast appears only for two well-formed entries.
				if (pas1.equals(pas2)) {

					updatePassword(pas1);

				} else {
					ToastUtil.show(context, "两次输入不一致，再试一遍，手别抖！");
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Blocks commit while a request is outstanding; closeDialog reverses it.
	 */
	public void openDialog() {
		commit.setClickable(false);
	}

	public void closeDialog() {
		commit.setClickable(true);
	}

	/**
	 * Returns to RetrievePasswordActivity and finishes this screen, so Back does not come back
	 * here.
	 */
	public void goback(View v) {
		Intent intent = new Intent();
		intent.setClass(context, RetrievePasswordActivity.class);
		startActivity(intent);
		finish();
	}
	

	/**
	 * Posts username, code and the new password as form parameters to app_host plus
	 * url_update_password; the outcome is read from the JSON body's "code" field.
	 */
	public void updatePassword(String password) {
		AsyncHttpClient client = new AsyncHttpClient();

		String url = context.getString(R.string.app_host) + context.getString(R.string.url_update_password);

		RequestParams params = new RequestParams();
		params.put("username", rUser);
		params.put("code", code);
		params.put("password", password);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// Only a 200 response is inspected; any other status that reaches onSuccess
				// produces no message.
				if (statusCode == 200) {
					try {
						String msg = response.getString("code");
						// "0" means the change was accepted; any other value is reported by
						// showing the response's "msg" field.
						if ("0".equals(msg)) {
							AlertDialog.Builder ad = new AlertDialog.Builder(context);
							ad.setTitle("修改成功,立即重新登陆").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(context, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							});
							// Not cancelable, so the only way out of the dialog is the button that
							// opens LoginActivity and finishes this screen.
							ad.setCancelable(false);
							ad.show();
						} else {
							ToastUtil.show(context, response.getString("msg"));
							closeDialog();
						}
					} catch (Exception e) {
						ToastUtil.show(context, "数据返回不正确！");
						closeDialog();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// Shows a network-failure toast and re-enables the commit button so the user can
				// try again.
				ToastUtil.show(context, "网络连接失败,请检查网络！");
				closeDialog();
			}
		});
	}


}
