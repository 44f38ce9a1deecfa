/*
 * Signs the user in with two chained requests. The first is an SSO login with the typed account
 * and password, which returns a ticket. The second is the app's own user login, which sends the
 * saved service ticket and returns the profile. AccountManager carries the ticket between the two
 * steps, so loginSuccess must store it before loadUserInfo reads it. On final success the code
 * sets refresh flags, saves the profile, broadcasts "updatebook", starts DownloadService, sets
 * result 1 and closes the screen.
 */
package com.alnora.zhijiao.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.DownloadService;
import com.alnora.entity.UserLog;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.LogUtils;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.LoginTicketInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.videolan.vlc.MainApplication;

public class ZhijiaoLoginActivity extends BaseTabActivity {
	/****** controls******/
	private EditText mobileEt;
	private EditText pwdEt;
	private TextView loginTv;
	private TextView fogetPwdTv;
	private TextView registerTv;

	/*****variable*****/
	private String mobile;
	private String pwd;

	public static void invoke(Context mContext) {
		Intent intent = new Intent(mContext, ZhijiaoLoginActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Unlike the Context overload, this also increments ZhijiaoConstants.setCurrentItem and starts
	 * the screen for a result. The caller receives result code 1 after a full login.
	 */
	public static void invoke(Activity mContext, int requestcode) {
		Intent intent = new Intent(mContext, ZhijiaoLoginActivity.class);
		ZhijiaoConstants.setCurrentItem++;
		mContext.startActivityForResult(intent, requestcode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhijiao_login);
		hideTitleBar();
		initView();
	}

	private void initView() {
		mobileEt = (EditText) findViewById(R.id.login_user_mobile);
		pwdEt = (EditText) findViewById(R.id.login_user_pwd);
		loginTv = (TextView) findViewById(R.id.tv_login);
		fogetPwdTv = (TextView) findViewById(R.id.foget_pwd);
		registerTv = (TextView) findViewById(R.id.register);

		loginTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionLogin();
			}
		});
		fogetPwdTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhijiaoLoginActivity.this, ZhijiaoForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		registerTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhijiaoLoginActivity.this, ZhijiaoRegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Both fields are trimmed before the checks. An empty field fails first. The password must
	 * then be 6 to 16 characters inclusive, so 5 or 17 characters are rejected; surrounding spaces
	 * do not count toward the length.
	 */
	private void actionLogin() {
		mobile = mobileEt.getText().toString().trim();
		pwd = pwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pwd)) {
			ToastUtil.show("wuli亲故，还没填完呢~");
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			ToastUtil.show("通关密语必须是6-16位哦");
			return;
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", mobile);
		paramMap.put("password", pwd);
		// A fixed service value is sent with every login request.
		paramMap.put("service", "http://api.app.example");

		SSOHttpClient client = new SSOHttpClient(this);
		client.post("https://sso.company.example/sso/1.0/sso/login", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<LoginTicketInfo>(LoginTicketInfo.class) {
			@Override
			public void onStart() {
				openDialog();
				super.onStart();
			}

			@Override
			protected void onDomainSuccess(LoginTicketInfo loginTicketInfo) {
				super.onDomainSuccess(loginTicketInfo);
				// Credentials are saved only after loginSuccess has stored the ticket and started
				// loadUserInfo.
				loginSuccess(loginTicketInfo);
				AccountManager.saveUserNameAndPwd(mobile, pwd);
			}

			@Override
			public void onFinish() {
				closeDialog();
				super.onFinish();
			}
		});

	}

	/**
	 * The ticket has to be stored first because loadUserInfo reads it back through
	 * AccountManager.getServiceTicket. A log entry with empty source fields is also recorded
	 * through MainApplication.
	 */
	private void loginSuccess(LoginTicketInfo loginTicketInfo) {
		AccountManager.updateTickitInfo(loginTicketInfo);
		UserLog userLog=new UserLog();
		userLog.setEvent("登陆系统");
		userLog.setSourcename("");
		userLog.setSourcetype("");
		MainApplication.saveLog(userLog);
		loadUserInfo();
	}

	private void loadUserInfo() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		params.put("serviceTicket", AccountManager.getServiceTicket());
		// Adds the common request parameters from ZhijiaoConstants alongside the ticket.
		ZhijiaoConstants.fillCommonParam(params);

		client.post("https://api.service.example/api/1/user/login", params, new AsyDomainHttpResponseHandler<ZhijiaoUserInfo>(ZhijiaoUserInfo.class) {
			@Override
			public void onStart() {
				openDialog();
				super.onStart();
			}

			@Override
			protected void onDomainSuccess(ZhijiaoUserInfo zhijiaoUserInfo) {
				LogUtils.i("------zhijiaouserinfo-----"+zhijiaoUserInfo);
				super.onDomainSuccess(zhijiaoUserInfo);
				// Both refresh flags are set before the profile is saved and "updatebook" is
				// broadcast.
				ZhijiaoConstants.needUpdateMore=true;
				ZhijiaoConstants.needUpdateMineBook=true;
				AccountManager.saveZhijiaoUserInfo(zhijiaoUserInfo);
				sendBroadcast(new Intent("updatebook"));
				// start DownloadService to check pending downloads
				Intent dintent = new Intent();
				dintent.setClass(ZhijiaoLoginActivity.this.getApplicationContext(), DownloadService.class);
				Bundle bundle = new Bundle();
				// Tells DownloadService to check pending downloads when it starts.
				bundle.putBoolean("isCheckDownload", true);
				dintent.putExtras(bundle);
				startService(dintent);
				// Increments the counter a second time on this path, then sets result 1 for a
				// caller that used invoke(Activity, int), and closes the login screen.
				ZhijiaoConstants.setCurrentItem++;
				setResult(1);
				finish();
				
			}

			@Override
			public void onFinish() {
				closeDialog();
				super.onFinish();
			}
		});
	}

}
