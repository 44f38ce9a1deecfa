/*
 * Lets the user pick one of three ways to identify their account (phone number, email or
 * username), checks the typed value for that mode and posts it to the SSO user-info lookup. The
 * three selection methods and the two request methods share choseFlag (1, 2 or 3). The mode in
 * force decides both the check in getUserInfo and which screen toChooseFindTypePage opens. The
 * trimmed input is kept in content so the response callback can still pass it on after the request
 * returns.
 */
package com.alnora.zhijiao.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.FindUserInfo;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.MobileUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;

import java.util.HashMap;
import java.util.Map;

public class ZhijiaoForgetPwdActivity extends BaseTabActivity{

	private RelativeLayout mobile_find_rl,email_find_rl,username_find_rl;
	private ImageView iv_mobile_circle,iv_email_circle,iv_username_circle;
	private TextView iv_mobile_icon,iv_email_icon,iv_username_icon;
	private TextView tv_next_step;
	private EditText login_user_edit;
	/**
	 * 1 means phone, 2 email and 3 username; it starts at 1 to match the phone row that initView
	 * marks as chosen.
	 */
	private int choseFlag=1;
	
	/**
	 * Set by getUserInfo before the request is posted, and read later in toChooseFindTypePage for
	 * the phone and email modes.
	 */
	private String content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhijiao_findpwd_main);
		setTitle("忘记密码");
		initView();
	}

	private void initView() {
		
		mobile_find_rl = (RelativeLayout)findViewById(R.id.mobile_find_rl);
		email_find_rl = (RelativeLayout)findViewById(R.id.email_find_rl);
		username_find_rl = (RelativeLayout)findViewById(R.id.username_find_rl);

		iv_mobile_icon = (TextView) findViewById(R.id.iv_mobile_icon);
		iv_mobile_circle = (ImageView)findViewById(R.id.iv_mobile_circle);
		iv_email_icon = (TextView) findViewById(R.id.iv_email_icon);
		iv_email_circle = (ImageView)findViewById(R.id.iv_email_circle);
		iv_username_icon = (TextView) findViewById(R.id.iv_username_icon);
		iv_username_circle = (ImageView)findViewById(R.id.iv_username_circle);
		
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		tv_next_step = (TextView) findViewById(R.id.tv_next_step);
		
		//set listener
		mobile_find_rl.setOnClickListener(this);
		email_find_rl.setOnClickListener(this);
		username_find_rl.setOnClickListener(this);
		tv_next_step.setOnClickListener(this);
		
		// Start in phone mode. Disabling the phone row and its icon marks it as the current choice
		// and ignores further clicks on it, which agrees with choseFlag's initial value of 1.
		mobile_find_rl.setEnabled(false);
		iv_mobile_icon.setEnabled(false);
		setMobileEmailUsernameCirecleVisible(View.VISIBLE, View.GONE, View.GONE);
	}
	
	/**
	 * Callers pass VISIBLE for exactly one circle and GONE for the other two, for example (GONE,
	 * VISIBLE, GONE) for email.
	 */
	private void setMobileEmailUsernameCirecleVisible(int moblie,int email,int username){
		iv_mobile_circle.setVisibility(moblie);
		iv_email_circle.setVisibility(email);
		iv_username_circle.setVisibility(username);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The three rows and the next-step button all route here, because initView registered the
		// activity itself as their listener.
		switch (v.getId()) {
		case R.id.mobile_find_rl:
			//mobile find
			mobileFind();
			break;
		case R.id.email_find_rl:
			//email find
			emailFind();
			break;
		case R.id.username_find_rl:
			//username find
			usernameFind();
			break;
		case R.id.tv_next_step:
			//next step
			nextStep();
			break;
		default:
			break;
		}
		
	}
	private void nextStep() {
		// Only delegates to getUserInfo, which does the checking and sends the request.
		getUserInfo();
	}

	
	/**
	 * Switches to phone mode. The chosen row is disabled and the other two are enabled, so exactly
	 * one row is inactive at any time. The field is cleared so a value typed under another mode is
	 * not checked by the phone rule. The drawable goes on the left edge of the field.
	 */
	private void mobileFind(){
		choseFlag = 1;
		mobile_find_rl.setEnabled(false);
		iv_mobile_icon.setEnabled(false);
		
		email_find_rl.setEnabled(true);
		iv_email_icon.setEnabled(true);
		username_find_rl.setEnabled(true);
		iv_username_icon.setEnabled(true);

		setMobileEmailUsernameCirecleVisible(View.VISIBLE, View.GONE, View.GONE);
		Drawable drawableRight = getResources().getDrawable(R.drawable.zhijiao_register_pin_shouij);
		login_user_edit.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
		login_user_edit.setText("");
		login_user_edit.setHint("请输入手机号");
	}
	
	/**
	 * Same pattern as mobileFind, for email mode with choseFlag 2.
	 */
	private void emailFind() {
		choseFlag = 2;
		mobile_find_rl.setEnabled(true);
		iv_mobile_icon.setEnabled(true);
		
		email_find_rl.setEnabled(false);
		iv_email_icon.setEnabled(false);
		username_find_rl.setEnabled(true);
		iv_username_icon.setEnabled(true);
		
		setMobileEmailUsernameCirecleVisible(View.GONE, View.VISIBLE, View.GONE);
		Drawable drawableRight = getResources().getDrawable(R.drawable.account_emal_icon);
		login_user_edit.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
		login_user_edit.setText("");
		login_user_edit.setHint("请输入邮箱");
	}
	
	/**
	 * Same pattern as mobileFind, for username mode with choseFlag 3.
	 */
	private void usernameFind() {
		choseFlag = 3;
		
		mobile_find_rl.setEnabled(true);
		iv_mobile_icon.setEnabled(true);
		
		email_find_rl.setEnabled(true);
		iv_email_icon.setEnabled(true);
		username_find_rl.setEnabled(false);
		iv_username_icon.setEnabled(false);
		
		setMobileEmailUsernameCirecleVisible(View.GONE, View.GONE, View.VISIBLE);
		Drawable drawableRight = getResources().getDrawable(R.drawable.pin_yhm_zhijiao_register);
		login_user_edit.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
		login_user_edit.setText("");
		login_user_edit.setHint("请输入用户名");
	}

	/**
	 * Every mode rejects empty input after trimming. Phone mode also needs MobileUtils.isCellphone
	 * to pass, and email mode needs MobileUtils.isEmail. Username mode accepts any non-empty text.
	 * Each failure shows a toast and returns before any request is made.
	 */
	private void getUserInfo() {
		content = login_user_edit.getText().toString().trim();
		//手机找回密码
		if(choseFlag == 1){
			if(TextUtils.isEmpty(content)){
				ToastUtil.show("wuli亲故，还没填完呢~");
				return ;
			}
			if (!MobileUtils.isCellphone(content)) {
				ToastUtil.show("请输入正确手机号");
				return;
			}
		}
		//邮箱找回密码
		else if(choseFlag == 2){
			if(TextUtils.isEmpty(content)){
				ToastUtil.show("wuli亲故，还没填完呢~");
				return ;
			}
			if (!MobileUtils.isEmail(content)) {
				ToastUtil.show("请输入正确邮箱地址");
				return;
			}
		}
		//用户名找回密码
		else if(choseFlag == 3){
			if(TextUtils.isEmpty(content)){
				ToastUtil.show("wuli亲故，还没填完呢~");
				return ;
			}
		}
		
		// The value goes under the "username" key in every mode, so the server receives a phone
		// number, an email address or a username in the same field.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", content);

		SSOHttpClient client = new SSOHttpClient(this);
		client.post("https://sso.company.example/sso/1.0/sso/find_userinfo", JsonTools.toJson(paramMap), new DomainHttpResponseHandler<FindUserInfo>(FindUserInfo.class){
			@Override
			public void onStart() {
				// The dialog opened here is closed in onFinish.
				openDialog();
				super.onStart();
			}
			
			@Override
			protected void onDomainSuccess(FindUserInfo findUserInfo) {
				super.onDomainSuccess(findUserInfo);
				// Only a parsed FindUserInfo success moves on to the next screen; no failure
				// callback is overridden here.
				toChooseFindTypePage(findUserInfo);
			}
			
			@Override
			public void onFinish() {
				closeDialog();
				super.onFinish();
			}
		});
	}

	/**
	 * Phone and email modes pass only the typed string to the next screen. Username mode passes
	 * the whole FindUserInfo from the response instead.
	 */
	private void toChooseFindTypePage(FindUserInfo findUserInfo){
		//手机找回密码
		if(choseFlag == 1){
			ZhijiaoFindPwdByMobileActivity.invoke(this,content);
		}
		//邮箱找回密码
		else if(choseFlag == 2){
			ZhijiaoFindPwdByEmailActivity.invoke(this,content);
		}
		//用户名找回密码
		else if(choseFlag == 3){
			ZhijiaoFindPwdChooseTypeActivity.invoke(this,findUserInfo);
		}
	}
	
}
