/*
 * Signs a user in against a remote server, then loads the books their account has activated before
 * moving on to the guide or main screen. A tap on the login button checks the inputs, starts a
 * timeout watchdog, shows a progress dialog and posts the credentials. On success the user record
 * is stored locally, and findActivatedBooks posts a second request that saves each returned book.
 * The shared dialog field is swapped from the login dialog to the sync dialog between the two
 * requests. The TimeCount thread and the handler close whichever dialog is open if about eight
 * one-second ticks pass first. A second back press within two seconds exits the app.
 */
package com.alnora;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.entity.Books;
import com.alnora.entity.LoginUser;
import com.alnora.entity.UserLog;
import com.alnora.service.UserService;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.Guide;
import org.videolan.vlc.gui.MainActivity;

public class LoginActivity extends Activity {
	Button _btnLogin;
	EditText editBoxAccount;
	EditText editBoxPassword;
	RelativeLayout login_page;
	TextView loginMessage;
    ScrollView scrollView;
	UserService service;
	private LoginUser lu;
	ProgressDialog dialog;
	private YbjcService ybjcService;
	Context context;
	/**
	 * Device identifier read in onCreate, published to MainApplication and sent as device_id with
	 * both the login request and the book request.
	 */
	private String IMEI;
	private Integer version;
	private String dateName;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		service = new UserService(this);
		setContentView(R.layout.activity_login_fl);	
		MainApplication.addActivity(this);
		//初始化帐号框
		editBoxAccount = (EditText) findViewById(R.id.login_user_edit);
		editBoxAccount.requestFocus();
		//初始化密码框
		editBoxPassword = (EditText) findViewById(R.id.login_passwd_edit);
		//初始化登陆按钮
		_btnLogin = (Button) findViewById(R.id.login_login_btn1);
		_btnLogin.setOnClickListener(new btnLogin_ClickListener());
		//初始化提示信息
		loginMessage = (TextView) findViewById(R.id.loginMessage);
		//禁用密码框的文本选择菜单
		editBoxPassword.setCustomSelectionActionModeCallback( new ActionMode.Callback()
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu)
			{
				// Returning false cancels the action mode, so selecting text in the password box
				// never opens the copy, cut and paste menu.
				return false ;
			}
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu)
			{
				return false ;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
			{
				return false ;
			}
			@Override
			public void onDestroyActionMode(ActionMode mode)
			{
			}
		});

		// Only warns; the screen still loads, and the network is checked again on each login tap.
		if(!FucUtil.isNetworkConnected(this)){
			ToastUtil.show(context, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
		}
		TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);             
		IMEI= telephonyManager.getDeviceId();
		MainApplication.setIMEI(IMEI);

		scrollView=(ScrollView) findViewById(R.id.scrollview);
		login_page=(RelativeLayout) findViewById(R.id.login_page);
		//初始化登陆界面，当软键盘弹出是，可以使按钮能够显示出来
		login_page.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {

				// Difference between the root view height and the layout height; a gap above 100
				// px is taken to mean the soft keyboard is showing. For example, root 1920 and
				// layout 1100 give 820, so the scroll view jumps to the bottom where the login
				// button is; when the keyboard closes the gap shrinks and it scrolls back to the
				// top.
				int heightDiff = login_page.getRootView().getHeight()-login_page.getHeight();

				if (heightDiff>100) { 
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}else{
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}   
		});
	}

	// 启动加载窗口
	public void openDialog() {

		// Disabling clicks keeps a second tap from sending another login while one is pending.
		_btnLogin.setClickable(false);
		dialog = ProgressDialog.show(LoginActivity.this, "", "\u767b\u5f55\u4e2d...", true);
	}

	// 关闭加载窗口
	public void closeDialog() {
		// closeDialog and closeDialog1 do the same work: both re-enable the button and dismiss
		// whatever dialog the shared field currently holds, so either one closes the login dialog
		// or the sync dialog.
		_btnLogin.setClickable(true);
		if (dialog != null)
			dialog.dismiss();
	}

	// 启动加载窗口
	public void openDialog1() {

		_btnLogin.setClickable(false);
		dialog = ProgressDialog.show(LoginActivity.this, "", "\u540c\u6b65\u6570\u636e\u4e2d...", true);
	}

	// 关闭加载窗口
	public void closeDialog1() {
		_btnLogin.setClickable(true);
		if (dialog != null)
			dialog.dismiss();
	}

	//查询用户已开通图书
	public void findActivatedBooks(){     
		// Needs lu to be set, so it runs only after a successful login; the request carries that
		// login's uid, token and openid plus the device id.
		AsyncHttpClient client=new AsyncHttpClient();
		String url=context.getString(R.string.app_host)+context.getString(R.string.url_findlist_user);
		RequestParams  params=new RequestParams();
		params.put("uid", lu.getUid());
		params.put("oauth_token", lu.getOauth_token());
		params.put("openid", lu.getOpenid());
		params.put("device_id", IMEI);			
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(statusCode==200){
					try {
						// Code "0" means the response carries an rs array, and each entry is saved
						// as a Books row tied to the current uid. Every code, "0" included, ends
						// by opening the guide when MainApplication says it is due, otherwise the
						// main screen, and finishes this activity so back does not return to
						// login.
						if("0".equals(response.getString("code"))){
							ybjcService=new YbjcService(context);
							JSONArray rs = response.getJSONArray("rs");
							for(int i =0;i<rs.length();i++){
								JSONObject bJSON=rs.getJSONObject(i);
								Books b=new Books();
								b.setBookID(bJSON.getString("id"));
								b.setCover(bJSON.getString("cover"));
								b.setCreate_time(bJSON.getString("valid_date"));
								b.setName(bJSON.getString("name"));
								b.setUid(lu.getUid());
								ybjcService.saveBook(b);
								MainApplication.setIndexHelp(false);
							}

							Intent intent =new Intent();
							if(MainApplication.getGuide()){
								intent.setClass(getApplicationContext(), Guide.class);
							}else{
								intent.setClass(getApplicationContext(), MainActivity.class);
							}
							startActivity(intent);	
							finish();
						}else if("1".equals(response.getString("code"))){
							closeDialog1();
							Intent intent =new Intent();
							if(MainApplication.getGuide()){
								intent.setClass(getApplicationContext(), Guide.class);
							}else{
								intent.setClass(getApplicationContext(), MainActivity.class);
							}
							startActivity(intent);	
							finish();
						}else{
							closeDialog1();
							Intent intent =new Intent();
							if(MainApplication.getGuide()){
								intent.setClass(getApplicationContext(), Guide.class);
							}else{
								intent.setClass(getApplicationContext(), MainActivity.class);
							}
							startActivity(intent);	
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(context, "\u767b\u9646\u5f02\u5e38\uff01");    
					}finally{
						// Closes the sync dialog whichever branch ran, including when a missing
						// JSON key throws.
						closeDialog1();
					}
				}
			}
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				closeDialog1();
				loginMessage.setText("\u767b\u9646\u5f02\u5e38\uff01");
			}

		});
	}

	// 注册
	public void joinPaiji(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), JoinAlnoraActivity.class);
		startActivity(intent);
	}

	class btnLogin_ClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			//文本检查
			final String name = editBoxAccount.getText().toString();
			final String password = editBoxPassword.getText().toString();
			if (name == null || "".equals(name)|| password == null || "".equals(password)) {
				//提示
				ToastUtil.show(context, "\u4eb2\uff0c\u672a\u8f93\u5165\u7684\u6846\u4eec\u558a\u4f60\u56de\u6765\u8865\u586b\uff01");
				return;
			}else if(password.length()<=5||password.length()>=17){
				ToastUtil.show(context, "\u901a\u5173\u5bc6\u8bed\u5fc5\u987b\u662f6-16\u4f4d\u54e6");
				return;
			}
			// Creating the watchdog resets the tick count and makes it current, so a watchdog left
			// over from an earlier tap stops counting.
			new Thread(new TimeCount()).start();
			openDialog(); 
			if (!FucUtil.isNetworkConnected(v.getContext())) {
				ToastUtil.show(context, "\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc\uff01");
				closeDialog();
				return;
			}
			AsyncHttpClient client=new AsyncHttpClient();
			String url=context.getString(R.string.app_host)+context.getString(R.string.url_login);
			RequestParams  params=new RequestParams();
			params.put("username", name);
			params.put("password", password);
			params.put("device", "android");
			params.put("device_id", IMEI);
			client.setTimeout(6000);
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {

					super.onSuccess(statusCode, headers, response);
					if(statusCode==200){
						try {
							// On code "0" the rs object fills a LoginUser: the numeric id becomes
							// the uid string, the typed password is kept with it, isUse is set to
							// 1, and checkTime records the login moment in epoch milliseconds.
							if("0".equals(response.getString("code"))){
								lu=new LoginUser();
								JSONObject rsJSON=new JSONObject();
								rsJSON=response.getJSONObject("rs");
								lu.setNickname(rsJSON.getString("nickname"));
								lu.setOauth_token(rsJSON.getString("oauth_token"));
								lu.setOpenid(rsJSON.getString("openid"));
								lu.setUid(rsJSON.getInt("id")+"");
								lu.setUserName(rsJSON.getString("username"));
								lu.setPassword(password);
								lu.setIsUse(1);
								lu.setPhone(rsJSON.getString("mobile"));
								lu.setMail(rsJSON.getString("email"));
								lu.setCheckTime(new Date().getTime()); 
								// earlier sign-ins stop being current, or findUser() reads their old session
								for (LoginUser old = service.findUser(); old.getUid() != null; old = service.findUser())
									service.updateIsUser(old.getUid());
								service.saveUser(lu);	
								MainApplication.setUser(lu);
	
								// A login event is logged with empty source fields. Then the login
								// dialog is swapped for the sync dialog, which the shared dialog
								// field holds until findActivatedBooks closes it.
								UserLog log=new UserLog();
								log.setEvent("\u767b\u9646\u7cfb\u7edf");
								log.setSourcename("");
								log.setSourcetype("");
								service.saveUerLog(log);
								//关闭login进度条
								closeDialog();
								//启动lfind 进度条
								openDialog1();
								//查询已开通图书
								findActivatedBooks();
							}else{
								// Server-side rejections show the server's own msg text.
								ToastUtil.show(context, response.getString("msg"));
								closeDialog();
							}
						} catch (Exception e) {
							// Any parse failure lands here, such as a missing key in rs.
							ToastUtil.show(context, "\u6570\u636e\u8fd4\u56de\u4e0d\u6b63\u786e\uff01");
							closeDialog();
						}
					}
				}	
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					ToastUtil.show(context, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
					closeDialog();
				}
			});
		}
	}


	// 找回密码
	public void findPassword(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RetrievePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet, so
	 * the first press always shows it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa",
						Toast.LENGTH_SHORT).show();
				// Another back press within 2000 ms of this moment exits instead of showing the
				// hint.
				exitTime = System.currentTimeMillis();
			} else {
				MainApplication.exitApp();
				// API levels above 7 switch to the home screen and then end the process; lower
				// levels restart the package through ActivityManager instead.
				if(Build.VERSION.SDK_INT>7){
					Intent startMain = new Intent(Intent.ACTION_MAIN);    
					startMain.addCategory(Intent.CATEGORY_HOME);       
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
					startActivity(startMain);    
					System.exit(0); 
				}else{
					ActivityManager am = (ActivityManager) getSystemService(
							Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}
			}
			// Back is consumed in both branches, so the default handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//1.定义handler
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Counts only ticks from the current watchdog. After the eighth, flag is cleared
				// so its thread stops, and both close methods run, closing whichever dialog is
				// showing. count is changed only on the main thread, here and in the constructor
				// called from onClick.
				if(msg.obj==current && --count==0){
					flag=false;
					closeDialog();
					closeDialog1();
				}
				break;
			default:
				break;
			}}};

	/**
	 * flag stops the watchdog loop; count holds the ticks left; current marks the newest watchdog,
	 * so older threads leave their loop and their messages are ignored.
	 */
	volatile boolean flag=true;
	int count=8;
	private volatile TimeCount current;
	/**
	 * Runs on its own thread and posts a what=1 message carrying itself to handler every time ms,
	 * until flag is cleared or a newer instance replaces it. With count 8 and time 1000, the
	 * dialogs close about eight seconds after the tap if nothing else has closed them.
	 */
	public class TimeCount implements Runnable{
		long time=1000;
		public TimeCount(){
			count=8;
			flag=true;
			current=this;
		}
		@Override
		public void run() {
			while(flag && current==this){
				try{
					Thread.sleep(time);
					Message message=new Message();
					message.what=1;
					message.obj=this;
					handler.sendMessage(message);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}}}
}
