/*
 * Shows the account settings screen: the user name, the nickname, and the masked phone and mail of
 * the user held by MainApplication. Four rows open the nickname, phone, mail and password screens;
 * each starts its screen and finishes this one. The logout row updates the user through
 * UserService, saves a "退出系统" log entry, calls Util.stop and MainApplication.exitApp, and opens
 * LoginActivity.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.entity.UserLog;
import com.alnora.service.UserService;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.util.Util;

/**
 * 个人中心:设置->Activity
 * 
 * @Title: UserSetingActivity.java
 * @Package com.alnora
 * @Description: 安全设置:修改密码，更换手机 退出登录
 */
@Deprecated
public class UserSetingActivity extends Activity {
	// 布局元素
	private View mView;

	/** 昵称 */
	private LinearLayout nickname;
	/** 绑定手机 */
	private LinearLayout bind_phone;
	/** 绑定邮箱 */
	private LinearLayout bind_mail;
	/** 修改密码 */
	private LinearLayout change_pass;
	/** 退出登录 */
	private LinearLayout LogOut;
	/** 用户名 */
	private TextView user_name;
	/** 昵称 */
	private TextView text_nickname;
	/** 使用手机 */
	private TextView use_phone;
	/** 使用邮箱 */
	private TextView use_mail;

	private UserService userService;

	private Context context;

	/** View控件监听 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 设置昵称
			case R.id.nickname:
				Intent intent1 = new Intent();
				intent1.setClass(UserSetingActivity.this,
						UserSetingNicknameActivity.class);
				startActivity(intent1);
				// Finishing here removes this screen, so backing out of the nickname screen does
				// not return to it; the phone, mail and password rows do the same.
				finish();
				break;
			// 绑定手机号码
			case R.id.bind_phone:
				Intent intent2 = new Intent();
				intent2.setClass(UserSetingActivity.this,
						UserSetingBindPhoneActivity.class);
				startActivity(intent2);
				finish();
				break;
			// 绑定邮箱
			case R.id.bind_mail:
				Intent intent3 = new Intent();
				intent3.setClass(UserSetingActivity.this,
						UserSetingBindMaiActivity.class);
				startActivity(intent3);
				finish();
				break;
			// 修改密码
			case R.id.change_pass:
				Intent intent4 = new Intent();
				intent4.setClass(UserSetingActivity.this,
						UserSetingChangePassActivity.class);
				startActivity(intent4);
				finish();
				break;
			// 退出登录
			case R.id.LogOut:
				// The user is updated by uid first, while MainApplication still holds the user,
				// and only then is the log entry saved and exitApp called.
				userService.updateIsUser(MainApplication.getUser_2().getUid());
				UserLog userlog = new UserLog();
				userlog.setEvent("退出系统");
				userlog.setSourcename("");
				userlog.setSourcetype("");
				userService.saveUerLog(userlog);
				Util.stop(context);
				MainApplication.exitApp();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				Util.stop(context);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		MainApplication.addActivity(this);
		context = this;
		userService = new UserService(context);
		nickname = (LinearLayout) findViewById(R.id.nickname);
		bind_phone = (LinearLayout) findViewById(R.id.bind_phone);
		bind_mail = (LinearLayout) findViewById(R.id.bind_mail);
		change_pass = (LinearLayout) findViewById(R.id.change_pass);
		LogOut = (LinearLayout) findViewById(R.id.LogOut);
		user_name = (TextView) findViewById(R.id.user_name);
		text_nickname = (TextView) findViewById(R.id.text_nickname);
		use_phone = (TextView) findViewById(R.id.use_phone);
		use_mail = (TextView) findViewById(R.id.use_mail);
		String mobile;
		String[] s;
		user_name.setText(MainApplication.getUser_2().getUserName());
		text_nickname.setText(MainApplication.getUser_2().getNickname());
		// A null phone and an empty phone are both shown as they are, so an empty string leaves
		// the field blank.
		if (null != MainApplication.getUser_2().getPhone()
				&& !"".equals(MainApplication.getUser_2().getPhone())) {

			mobile = MainApplication.getUser_2().getPhone();
			// Keeps the first three characters and everything from index 7 on, so "13812345678"
			// becomes "138****5678"; substring(7) needs at least seven characters.
			String maskNumber = mobile.substring(0, 3)
					+ "****"
					+ mobile.substring(7, mobile.length());
			use_phone.setText(maskNumber);
		} else {
			use_phone.setText(MainApplication.getUser_2().getPhone());
		}
		if (null != MainApplication.getUser_2().getMail()
				&& !"".equals(MainApplication.getUser_2().getMail())) {

			String mail = MainApplication.getUser_2().getMail();
			String str = "";
			s = mail.split("@");
			if (s[0].length() > 2) {
				str = s[0].substring(0, 3) + "***" + "@" + s[1];
			} else if (s[0].length() == 2) {
				str = s[0] + "****" + "@" + s[1];
			} else if (s[0].length() == 1) {
				str = s[0] + "*****" + "@" + s[1];
			}
			use_mail.setText(str);
		} else {
			use_mail.setText(MainApplication.getUser_2().getMail());
		}
		nickname.setOnClickListener(listener);
		bind_phone.setOnClickListener(listener);
		bind_mail.setOnClickListener(listener);
		change_pass.setOnClickListener(listener);
		LogOut.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void goback(View v) {
		finish();
	}
}
