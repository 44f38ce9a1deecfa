/*
 * About screen that shows the app version, checks a server for a newer build and can open an about
 * page in a web view. On creation it quietly checks the version and shows a reminder icon when the
 * server's version_code differs from the installed one. Tapping the version row repeats the check;
 * if the versions differ, it stores the download URL and shows an update dialog. The dialog either
 * starts the update activity or postpones the next prompt by three days, and the server's conpel
 * value decides which buttons appear.
 */
package com.alnora.zhijiao.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.NotificationUpdateActivity;
import com.alnora.util.ToastUtil;
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.HelpInfo;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;

public class AboutUsActivity extends BaseTabActivity {

	private TextView tv_account_name_a;

	private RelativeLayout rl_app_version;

	private RelativeLayout rl_about_app;

	private ImageView iv_new_remind;

	String newVersion = "";
	String newVersionCode;

	/**
	 * Update mode taken from the server's conpel field. A value of 1 offers upgrade and postpone
	 * buttons; any other value offers only the upgrade button.
	 */
	int conpel = 1;

	private int currentVersionCode;// 当前版本号
	String appVersion = "";

	String imgpath;
	private static final int CHOICE_FROM_CAMERA = 0;
	private static final int CHOICE_FROM_GALLARY = 1;
	private static final int CHOICE_FROM_CAIJIAN = 3;

	String fix_bug;

	/**
	 * Convenience launcher that starts this screen with an explicit intent.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhijiao_aboutus);
		setTitle("关于我们");
		initView();
	}

	private void initView() {
		tv_account_name_a = (TextView) findViewById(R.id.tv_account_name_a);
		rl_app_version = (RelativeLayout) findViewById(R.id.rl_app_version);
		rl_about_app = (RelativeLayout) findViewById(R.id.rl_about_app);
		iv_new_remind = (ImageView) findViewById(R.id.iv_new_remind);
		rl_app_version.setOnClickListener(this);
		rl_about_app.setOnClickListener(this);
		// Runs the quiet check at creation so the new-version icon can appear without a tap.
		checkApkVersion1();
		tv_account_name_a.setText("外研随身学V"+CommonUtil.getVersionName());
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_app_version:
			checkApkVersion();
			break;
		case R.id.rl_about_app:
			loadAboutUsInfos();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载关于我们信息
	 */
	private void loadAboutUsInfos() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		ZhijiaoConstants.fillCommonParam(params);
		client.post("http://api.learning.example/api/1/app"+ "/about", params,
				new AsyDomainHttpResponseHandler<HelpInfo>(HelpInfo.class) {

					// The loading dialog opened here is closed in onFinish below.
					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}

					@Override
					protected void onDomainSuccess(HelpInfo helpInfo) {
						super.onDomainSuccess(helpInfo);

						// The relative url returned by the server is appended to the API host, and
						// the returned name becomes the page title.
						WebViewActivity.invoke(AboutUsActivity.this, "http://api.learning.example/"+ helpInfo.url, helpInfo.name);
					}

					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}
				});
	}
	/**
	 * Quiet variant: it only toggles the reminder icon and shows no dialog or toast; the empty
	 * onFailure ignores request failures.
	 */
	public void checkApkVersion1() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion = info.versionName; // 版本名
		currentVersionCode = info.versionCode; // 版本号

		AsyncHttpClient client = new AsyncHttpClient();

		// Every request sends the device id, platform and version name as headers.
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());

		// The installed versionCode goes into the query string; for example, a code of 42 yields
		// ?version_code=42 after the host and path resources.
		String url = getString(R.string.app_host) + getString(R.string.check_apk) + "?version_code="
				+ currentVersionCode;

		RequestParams params = new RequestParams();
		// Timeout in milliseconds, here six seconds.
		client.setTimeout(6000);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("TAG", response.toString());
				if (statusCode == 200) {
					try {
						if ("0".equals(response.getString("code"))) {// 判断json是否有效
							// rs holds version_code as a string and conpel as an int. A missing
							// key throws JSONException, which is only printed, leaving earlier
							// field values in place.
							JSONObject rs = response.getJSONObject("rs");
							newVersionCode = rs.getString("version_code");
							conpel = rs.getInt("conpel");

							// The versions are compared as strings, so any difference counts, in
							// either direction. With 42 installed, a server value of "43" or "41"
							// both show the icon.
							if (!newVersionCode.equals(currentVersionCode + "")) {
								iv_new_remind.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}
	/**
	 * Version check started by a tap: same request as above, but on a differing version it also
	 * reads version, url and fix_bug for the dialog; otherwise it shows a toast saying the app is
	 * current.
	 */
	public void checkApkVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion = info.versionName; // 版本名
		currentVersionCode = info.versionCode; // 版本号

		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());

		String url = getString(R.string.app_host) + getString(R.string.check_apk) + "?version_code="
				+ currentVersionCode;

		RequestParams params = new RequestParams();
		client.setTimeout(6000);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("TAG", response.toString());
				if (statusCode == 200) {
					try {
						if ("0".equals(response.getString("code"))) {// 判断json是否有效
							JSONObject rs = response.getJSONObject("rs");
							newVersionCode = rs.getString("version_code");
							conpel = rs.getInt("conpel");

							if (!newVersionCode.equals(currentVersionCode + "")) {
								newVersion = rs.getString("version");
								final String apkPath = rs.getString("url");
								fix_bug = rs.getString("fix_bug");
								// Stores the download URL in MainApplication before the dialog can
								// start the update activity.
								MainApplication.setApkUrl(apkPath);
								showUpdateDialog();
							} else {
								ToastUtil.show("已经是最新版本");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Builds the dialog from newVersion, appVersion, fix_bug and conpel, so it must run after
	 * checkApkVersion has filled them.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本" + newVersion);
		builder.setMessage("您的当前 版本是：" + appVersion + "，请下载更新?" + "\n升级说明：\n" + fix_bug);

		if (conpel == 1) {
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resetting next_update_time to 0 clears any earlier postponement.
					SharePCach.saveLongCach("next_update_time", 0L);
					Intent it = new Intent(getApplicationContext(), NotificationUpdateActivity.class);
					startActivity(it);
					MainApplication.isDownload = true;
				}
			});

			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Postpones the prompt by three days: 3 * 24 * 3600000 = 259200000 ms is added
					// to the current time.
					SharePCach.saveLongCach("next_update_time", System.currentTimeMillis() + 3 * 24 * 3600000); // 暂时不更新
				}
			});
		} else {
			// Any conpel other than 1 gives only the upgrade button, so there is no way to
			// decline.
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					SharePCach.saveLongCach("next_update_time", 0L);
					Intent it = new Intent(getApplicationContext(), NotificationUpdateActivity.class);
					startActivity(it);
					MainApplication.isDownload = true;
					MainApplication.setGuide(false);
					// 强制升级时重新弹出对话框，不允许关闭
					builder.setCancelable(false);
					builder.show();
				}
			});
		}
		// Applies to both branches, so the back key and taps outside do not dismiss the dialog.
		builder.setCancelable(false);
		builder.show();
	}

}
