/*
 * Lets the user change their nickname. The input is trimmed, checked for emptiness and then
 * checked with ValidatorUtil.isUsername. If it passes, it is posted as JSON with the SSO granting
 * ticket. Only on success is the locally stored nickname updated and the screen closed. A server
 * code "1402" gets its own format message. isNickName and match are static regex helpers kept
 * alongside.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateNickNameActivity extends BaseTabActivity {
	private EditText nicknameEt;
	private TextView tv_complete;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, UpdateNickNameActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhijiao_update_nickname);
		setTitle("修改昵称");
		initView();
	}

	private void initView() {
		nicknameEt = (EditText) findViewById(R.id.login_user_nickname);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateNickName();
			}
		});
	}

	private void updateNickName() {
		// Trimming means input made only of spaces counts as empty.
		final String nickNmae = nicknameEt.getText().toString().trim();
		if (TextUtils.isEmpty(nickNmae)) {
			ToastUtil.show("wuli亲故，还没填完呢~");
		} else if (!ValidatorUtil.isUsername(nickNmae)) {
			ToastUtil.show("昵称长度应为2-16位,支持汉字、字母、数字及\"-\"、\"_\"");
		} else {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("nickname", nickNmae);
			paramMap.put("ticketGrantingTicketId", AccountManager.getGrantingTickit());
			SSOHttpClient client = new SSOHttpClient(this);
			client.post("http://login.example/sso/1.0/sso/update_nick", JsonTools.toJson(paramMap),
					new DomainHttpResponseHandler<ServerResult>(
							ServerResult.class) {

						@Override
						public void onStart() {
							openDialog();
							super.onStart();
						}

						@Override
						protected void onSuccessMsg(String t) {

							super.onSuccessMsg(t);
							ToastUtil.show("修改成功");
							// The local account copy changes only after the server accepts the new
							// name, so a failed request leaves both unchanged.
							AccountManager.updateUserinfoByNickName(nickNmae);
							finish();

						}

						// The empty body replaces the base handler's failure handling and does not
						// call super, so this screen shows nothing of its own on failure.
						@Override
						protected void onFailure(Throwable error, String content) {

						}

						@Override
						protected void onSuccessCode(String code) {
							// The specific toast comes before super, so the base code handling
							// still runs afterwards.
							if("1402".equals(code)) {
								ToastUtil.show("昵称格式错误，昵称应为2至16位，不可使用手机号");
							}
							super.onSuccessCode(code);
						}

						@Override
						public void onFinish() {

							closeDialog();
							super.onFinish();
						}
					});
			
		}

	}
	/**
	 * Accepts 2 to 16 characters drawn from ASCII letters, digits, the CJK range U+4E00 to U+9FA5,
	 * underscore and hyphen; for example "ab" matches, while "a" is too short and "a b" fails on
	 * the space.
	 */
	public static boolean isNickName(String str) {
		String regex = "^[a-zA-Z0-9\\u4e00-\\u9fa5_-]{2,16}$";
		return match(regex, str);
	}
	/**
	 * The pattern is compiled on each call, and matches() requires the whole string to fit, not
	 * just a part of it.
	 */
	private static boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
