/*
 * Changes the logged-in user's password. The click listener checks that all three fields are
 * filled in, that the new password and its confirmation are 6 to 16 characters long and that they
 * match. It then disables commit, shows a progress dialog and posts the old and new passwords
 * together with the session credentials from MainApplication. Code "0" or "111" in the response
 * forces a logout to LoginActivity; other codes, parse errors and failures close the dialog so the
 * user can retry. Every field gets a selection callback that blocks the text action mode.
 */
package com.alnora;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

@Deprecated
public class UserSetingChangePassActivity extends Activity {

	private Context context;
	private EditText edit_old_pas;
	private EditText edit_new_pas;
	private EditText edit_new_confirm;
	private Button commit;
	private View mView;
	private UserService userService;
	ProgressDialog dialog;
	/**
	 * setCustomSelectionActionModeCallback, used below, was added in API level 11.
	 */
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_setting_change_pass);
		this.context = this;
		MainApplication.addActivity(this);
		userService = new UserService(this.context);
		this.edit_old_pas = (EditText)findViewById(R.id.edit_old_pas);
		this.edit_new_pas = (EditText)findViewById(R.id.edit_new_pas);
		this.edit_new_confirm = (EditText)findViewById(R.id.edit_new_confirm);
		this.commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(listener);
        // Disable cut / copy / paste / select all
    	edit_old_pas.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Returning false makes the framework abandon the action mode, which is what stops the
            // selection toolbar; the remaining callbacks are never reached for that mode.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
                // Required, but not used
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;  // Required, but not used
            }
        });
    	// The same blocking callback, as a separate instance for the new-password field.
    	edit_new_pas.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
                // Required, but not used
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;  // Required, but not used
            }
        });
    	// The same blocking callback for the confirmation field.
    	edit_new_confirm.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
                // Required, but not used
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;  // Required, but not used
            }
        });
		
		
	}

	protected void onResume() {
		super.onResume();

	}
	/**
	 * Starts UserSetingActivity explicitly and finishes this activity, so leaving through here
	 * returns to the settings screen.
	 */
	public void goback (View v){
		Intent intent = new Intent();
		intent.setClass(this.context, UserSetingActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 打开提示框
	 */
	public void openDialog() {
		// Blocks repeated taps while a request is in flight; every failure path in submit calls
		// closeDialog to undo this.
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
	 *	修改密码提交
	 *	@uid  用户ID
	 *	@old_password  旧密码
	 *	@new_password  新密码
	 *	@oauth_token  授权码
	 *	@openid  openid
	 *	@device_id  设备ID(IMEI)  
	 *  
	 *  【返回参数】
	 *	@code   错误码
	 *	@msg  错误描述
	 */
	public void submit(String oPass,String nPass,View v) {
		// When there is no connection, no request is sent: the method shows a toast and calls
		// closeDialog to reverse the listener's openDialog.
		if (FucUtil.isNetworkConnected(v.getContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = context.getString(R.string.app_host)
					+ context.getString(R.string.url_change_password);
			RequestParams params = new RequestParams();
			// Both passwords are sent as typed, alongside the uid, oauth_token, openid and IMEI of
			// the current session.
			params.put("uid", MainApplication.getUser_2().getUid());
			params.put("old_password", oPass);
			params.put("new_password", nPass);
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
							// Success forces a fresh login: the dialog cannot be cancelled, and
							// its button runs updateIsUser, Util.stop and exitApp, then opens
							// LoginActivity.
							if ("0".equals(response.getString("code"))) {
								AlertDialog.Builder ad = new AlertDialog.Builder(context);
				        		ad.setTitle("密码重置成功！请重新登录")
				        		.setPositiveButton("确定",
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog, int which) {
				                            	userService.updateIsUser(MainApplication.getUser_2().getUid());
				                        		Util.stop(context);
												MainApplication.exitApp();
				                            	Intent intent = new Intent();
												intent.setClass(context,LoginActivity.class);
												startActivity(intent);
												finish();
				                            }
				                        });
								ad.setCancelable(false);
								ad.show();
							} else if ("111".equals(response.getString("code"))) {
								// Code 111 runs the same logout sequence, with a title saying the
								// device was removed from the session.
								AlertDialog.Builder ad = new AlertDialog.Builder(context);
				        		ad.setTitle("该设备已被踢出，请重新登录")
				        		.setPositiveButton("确定",
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog, int which) {
				                            	userService.updateIsUser(MainApplication.getUser_2().getUid());
				                        		Util.stop(context);
												MainApplication.exitApp();
				                            	Intent intent = new Intent();
												intent.setClass(context,LoginActivity.class);
												startActivity(intent);
												finish();
				                            }
				                        });
								ad.setCancelable(false);
								ad.show();
							} else {
								// For any other code, the server's msg is shown and the form is
								// unlocked for another try.
								ToastUtil.show(context,response.getString("msg"));
								closeDialog();
							}
						} catch (Exception e) {
							// A response without a code or msg key throws here; closing the dialog
							// keeps commit from staying disabled.
							closeDialog();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					// Reached when the transport fails or the server returns an error status.
					super.onFailure(statusCode, headers, responseBody, e);
					ToastUtil.show(context, "网络连接失败,请检查网络！");
					closeDialog();
				}

			});
		} else {
			ToastUtil.show(context, "您的网络连接不可用，请先连接网络！");
			closeDialog();
		}
	} // 修改密码方法

	// 监听类 
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// 获取文本框里面的值
			switch (v.getId()) {
			case R.id.commit:
				String oldPass = edit_old_pas.getText().toString();
				String newPass = edit_new_pas.getText().toString();
				String confirmPass = edit_new_confirm.getText().toString();
				// An empty old, new or confirmation field shows the same toast. The old password
				// gets no length check.
				if (oldPass != null && !"".equals(oldPass)) {
					// 已填写
				} else {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				}
				if (newPass != null && !"".equals(newPass)) {
					// 已填写
				} else {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				} 
				// The length must be between 6 and 16 inclusive: "abc12" (5 characters) and a
				// 17-character string are rejected, while "abc123" (6 characters) passes.
				if (newPass.length()>16 || newPass.length()<6) {
					ToastUtil.show(context, "通关密语必须是6-16位哦");
					break;
				}
				if (confirmPass != null && !"".equals(confirmPass)) {
					// 已填写
				} else {
					ToastUtil.show(context, "亲，未输入的框们喊你回来补填！");
					break;
				}
				if (confirmPass.length()>16 || confirmPass.length()<6) {
					ToastUtil.show(context, "通关密语必须是6-16位哦");
					break;
				}
				// Equality is checked last, so a mismatch message appears only when both passwords
				// are filled in and of valid length.
				if (newPass.equals(confirmPass)) {
					// 是否一致
				} else {
					ToastUtil.show(context, "两次输入不一致，再试一次，别手抖");
					break;
				}
				// Disables commit and shows the progress dialog before submit; the request's
				// outcome decides whether the form is unlocked again.
				openDialog();
				submit(oldPass, newPass,v);
				break;
			}
		}
	};
}
