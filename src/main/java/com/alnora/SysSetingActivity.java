/*
 * Shows the system-settings screen with two rows: one opens the feedback screen, and the other
 * asks the server for the latest APK version when the network is up. checkApkVersion reads the
 * installed version from the package manager and posts an empty request. On a "0" reply it stores
 * the server's version fields in this activity's fields. If the server's version code differs from
 * the installed one, showUpdateDialog builds its title, message and buttons from those fields and
 * from conpel. Choosing to upgrade opens the notification update screen and closes this one.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

/**
 * 个人中心:设置->系统设置->Activity
 * 
 * @Title: SysSetingActivity.java
 * @Package com.alnora
 * @Description: 系统设置
 */
@Deprecated
public class SysSetingActivity extends Activity {
	// 布局元素
	private View mView;
	/** 获取检查更新按钮 */
	private LinearLayout checkUpdate;
	/** 问题与反馈 */
	private LinearLayout feedback;
	/**
	 * Set to this activity in onCreate; the click listener and the HTTP callbacks use it for
	 * toasts and resource strings.
	 */
	private Context context;
	/** 当前版本号文件名称 */
	String appVersion = "";
	/** 当前版本号文件code */
	private int currentVersionCode;
	/** 最新版本号文件名称 */
	String newVersion = "";
	/** 最新版本号code */
	Integer newVersionCode;
	/** 最新版本的apk下载地址 */
	String apkPath;
	/** 新版本APK文件描述 */
	String apkDescription;
	/** 新版本APK文件大小 */
	String apkSize;

	/** View控件监听 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both rows share this listener, so the branch is chosen by the clicked view's id, and
			// any other id is ignored.
			switch (v.getId()) {
			case R.id.checkUpdate:// 检查更新
				if (FucUtil.isNetworkConnected(context)) {
					checkApkVersion();
				} else {
					ToastUtil.show(context, "网络，你跑哪儿去了？");
				}
				break;
			case R.id.feedback:// 问题与反馈
				Intent intent3 = new Intent();
				intent3.setClass(SysSetingActivity.this, SysSetingFeedbackActivity.class);
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting);
		context = this;
		MainApplication.addActivity(this);
		checkUpdate = (LinearLayout) findViewById(R.id.checkUpdate);
		feedback = (LinearLayout) findViewById(R.id.feedback);

		checkUpdate.setOnClickListener(listener);
		feedback.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void goback(View v) {
		finish();
	}

	/**
	 * Starts at 1 and is overwritten by the server's "conpel" field before the dialog is built. A
	 * value of 1 adds a "later" button; any other value leaves only the upgrade button.
	 */
	int conpel = 1;

	/**
	 * @Description 检查APK |最新版本
	 */
	public void checkApkVersion() {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed version name is kept for the dialog message, and the installed version
		// code for the comparison below.
		appVersion = info.versionName;
		currentVersionCode = info.versionCode;
		// 从服务器获取版本号
		AsyncHttpClient client = new AsyncHttpClient();
		String url = context.getString(R.string.app_host)
				+ context.getString(R.string.check_apk);

		RequestParams params = new RequestParams();
		// Requests time out after 20 * 1000 = 20000 ms, after which onFailure reports that no new
		// version exists.
		client.setTimeout(20 * 1000);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						// Only a "code" of "0" is handled; any other code produces no message at
						// all.
						if ("0".equals(response.getString("code"))) {
							JSONObject rs = response.getJSONObject("rs");
							newVersionCode = rs.getInt("version_code");
							conpel = rs.getInt("conpel");
							// 判断当前版本和最新版本是否一致 一致即为最新版本 不一致，做更新操作
							if (currentVersionCode != newVersionCode) {
								newVersion = rs.getString("version");
								apkPath = rs.getString("url");
								// The download URL is also stored on MainApplication, outside this
								// activity.
								MainApplication.setApkUrl(apkPath);
								showUpdateDialog();// 显示升级界面
							} else {
								ToastUtil.show(context, "无最新版本");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing or mistyped field in the reply is reported the same way as an
						// up-to-date version.
						ToastUtil.show(context, "无最新版本");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show(context, "无最新版本");
			}
		});
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SysSetingActivity.this);
		builder.setTitle("检测到新版本" + newVersion);
		builder.setMessage("您的当前 版本是：" + appVersion + "，是否下载更新?");
		// With conpel 1 both buttons are shown; otherwise only the upgrade button is added, though
		// the dialog is not made non-cancelable.
		if (conpel == 1) {
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent it = new Intent(getApplicationContext(),
									NotificationUpdateActivity.class);
							startActivity(it);
							// The flag is raised before this screen closes, and both branches set
							// it the same way.
							MainApplication.isDownload = true;
							finish();
						}
					})
					.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
		} else {
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent it = new Intent(getApplicationContext(),
									NotificationUpdateActivity.class);
							startActivity(it);
							MainApplication.isDownload = true;
							finish();
						}
					});
		}
		builder.show();
	}

}
