/*
 * Runs the second start-up screen: it shows a server-driven advert and a countdown, then moves on
 * to the guide or home screen. onCreate reads network state once, and that single flag drives
 * every later branch. Online, it uploads past score logs, fetches the top-book list, starts the
 * download and log-upload services, and posts message 1 to fetch the advert. Offline, it shows the
 * advert cached by an earlier fetch and navigates after a delay. Navigation runs through handler
 * message 2. Clicking the advert cancels the pending message 2, and returning from the advert page
 * sends it again.
 */
package com.alnora;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alnora.service.UploadLogService;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.WebViewActivity;
import com.alnora.zhijiao.android.domain.BookRecommend;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.fragment.ContentFragment;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.FileScoreUtils;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.Guide;
import org.videolan.vlc.util.SystemBarTintManager;

public class Index1 extends Activity {

	boolean isNetwork = true;
	/**
	 * Set from the advert response in showAD1; the values shown on screen and used on click are
	 * the copies stored in MainApplication.
	 */
	public String adurl;
	public String imgpath;
	Button reload;
	LinearLayout index_countdown;
	TextView index_countdown_text;
	ImageView index_ad;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	Context context;
	private YbjcService ybjcService;

	boolean isfrist = true;

	/**
	 * Message 1 starts the advert request and message 2 navigates. Message 9 reveals the reload
	 * button.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showAD1();
				break;
			case 2:
				// 跳转页面
				Intent intent = new Intent();
				// The getGuide flag decides between the guide screen and the home screen; the same
				// choice appears in go.
				if (MainApplication.getGuide()) {
					intent.setClass(getApplicationContext(), Guide.class);
				} else {
					intent.setClass(getApplicationContext(), HomeActivity.class);
				}
				startActivity(intent);
				break;
			case 9:// 需要点击重新加载数据
				reload.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Loading, empty-URI and failure states all show the same drawable. RGB_565 uses 2 bytes
		// per pixel instead of 4 for ARGB_8888, halving the bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.touming) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.touming)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.touming) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();// 构建完成
		imageLoader = ImageLoader.getInstance();

		// 判读网络
		if (FucUtil.isNetworkConnected(this) == false) {
			isNetwork = false;
		}
		ybjcService = new YbjcService(Index1.this);
		// Runs before the layout is set and whatever the network state is; failed uploads leave
		// their files for the next start.
		updateScoreLog();
		setContentView(R.layout.index1);

		MainApplication.addActivity(this);

		reload = (Button) findViewById(R.id.reload);
		index_countdown = (LinearLayout) findViewById(R.id.index_countdown);
		index_countdown_text = (TextView) findViewById(R.id.index_countdown_text);
		index_ad = (ImageView) findViewById(R.id.index_ad);

		// Timing example for the online path without the guide: message 2 navigates after 5000 ms
		// unless an advert click cancels it. With the guide, message 9 shows reload after 6000 ms,
		// and a successful book fetch also posts message 2 after 2000 ms.
		if (isNetwork) {
			uploadBooks();
			if (!MainApplication.getGuide()) {
				handler.sendEmptyMessageDelayed(2, 5000);
			}
			if (MainApplication.getGuide()) {
				handler.sendEmptyMessageDelayed(9, 6000);
			}

			// 数据下载
			Intent downloadIntent;
			downloadIntent = new Intent();
			downloadIntent.setClass(context, DownloadService.class);
			Bundle dbundle = new Bundle();
			// The isCheckDownload extra is passed to DownloadService through the intent's bundle.
			dbundle.putBoolean("isCheckDownload", true);
			downloadIntent.putExtras(dbundle);
			startService(downloadIntent);
		} else {
			// Offline, this reuses the image, URL and name that showAD1 stored in MainApplication
			// on an earlier online start.
			if (!"".equals(MainApplication.getAdImg())) {
				imageLoader.displayImage(MainApplication.getAdImg(), index_ad,
						options, null);
				index_ad.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("advertisement", SharePCach.loadStringCach("ad_event_name"));
						MobclickAgent.onEvent(Index1.this, "ad_click",map);
						// Pending navigation is cancelled so it does not fire while the advert
						// page is open; onActivityResult resumes it with AD_REQUEST_CODE.
						openDetailPage = true;
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", MainApplication.getAdUrl());
						intent.putExtra("title", MainApplication.getAdName());
						intent.putExtra("fromAd", true);
						startActivityForResult(intent, AD_REQUEST_CODE);
						handler.removeMessages(2);
					}
				});
			}
		}

		// 从外部存储拷贝文件到应用目录
		String ParPath = Environment.getExternalStorageDirectory() + "/com.d/";
		String IndPath = getFilesDir().toString();
		FucUtil.CopySdcardFile(ParPath, IndPath);

		// 上传听说日志
		if (isNetwork && AccountManager.getZhijiaoUserInfo() != null) {
			// 上传记录
			Intent intent1 = new Intent();
			intent1.setClass(context, UploadLogService.class);
			startService(intent1);
		}

		// 广告数据
		if (isNetwork) {
			// The 10 ms delay makes the advert request start after onCreate returns, once the
			// views are bound.
			handler.sendEmptyMessageDelayed(1, 10);
		} else {
			// Offline without the guide, it waits 3000 ms before message 2. Offline with the guide
			// set, it opens HomeActivity immediately rather than the guide.
			if (!MainApplication.getGuide()) {
				handler.sendEmptyMessageDelayed(2, 3000);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * Posts an empty form with device headers and a 6-second timeout. When the response code is
	 * "0", it reads url, pic, name and event_name from the rs object. A missing key throws
	 * JSONException, which is caught, so none of the later steps run.
	 */
	public void showAD1() {

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());
		String url = "http://api.campus.example/api/1/app/index_page";
		RequestParams params = new RequestParams();
		client.setTimeout(6 * 1000);
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("=======dsfsdfs=====" + response.toString());

				if (statusCode == 200) {
					try {
						if ("0".equals(response.getString("code"))) {
							JSONObject rs = response.getJSONObject("rs");
							adurl = rs.getString("url");
							imgpath = rs.getString("pic");
							final String name = rs.getString("name");
							final String event_name = rs.getString("event_name");
							// Saved before the pic check, so the offline click handler reads the
							// last event name even when this response had no image.
							SharePCach.saveStringCach("ad_event_name",event_name);

							// Only a non-empty image path updates the cached advert and installs
							// the click handler; otherwise the previous cached advert stays in
							// MainApplication.
							if (!TextUtils.isEmpty(imgpath)) {
								MainApplication.setAdImg(imgpath);
								MainApplication.setAdUrl(adurl);
								MainApplication.setAdName(name);
								imageLoader.displayImage(
										MainApplication.getAdImg(), index_ad,
										options, null);
								index_ad.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("advertisement", event_name);
										MobclickAgent.onEvent(Index1.this, "ad_click",map);
										openDetailPage = true;
										// Opens the advert page through WebViewActivity's helper,
										// then cancels any pending navigation message.
										WebViewActivity.invoke(Index1.this,MainApplication.getAdUrl(), MainApplication.getAdName(),true);
										handler.removeMessages(2);
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failures are only logged; the already scheduled navigation or reload message
				// still moves the screen on.
				System.out.println("---------statusCode------" + statusCode);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
			}

		});
	}

	@SuppressLint("NewApi")
	public void setTranslucent(Activity activity) {
		// From API 19 (KitKat) it adds the translucent status and navigation flags before tinting
		// the status bar white at alpha 0 with dark icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));
		tintManager.setStatusBarDarkMode(true, this);
		tintManager.setStatusBarAlpha(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Cancels the scheduled message 2 and navigates at once, using the same guide-or-home choice
	 * as the handler.
	 */
	public void go(View v) {
		ContentFragment.newInstance("aaa");
		handler.removeMessages(2);
		// 跳转页面
		Intent intent = new Intent();
		if (MainApplication.getGuide()) {
			intent.setClass(getApplicationContext(), Guide.class);
		} else {
			intent.setClass(getApplicationContext(), HomeActivity.class);
		}
		startActivity(intent);
	}

	private boolean openDetailPage;
	/**
	 * Request code for the advert page; onActivityResult maps it back to navigation message 2.
	 */
	private static final int AD_REQUEST_CODE = 1000;
	// 获取头条书籍信息并缓存
	public void uploadBooks() {
		String url = "http://api.campus.example/api/1/book/top_zy";
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		client.setTimeout(6 * 1000);
		client.post(url, params, new AsyDomainHttpResponseHandler<BookRecommend>(BookRecommend.class) {
			@Override
	        protected void onDomainSuccess(BookRecommend bookRecommend) {
	            super.onDomainSuccess(bookRecommend);
				// Only a non-null result with at least one book is cached, as JSON under
				// topBookzy. It then reveals the countdown and, when getGuide is set, posts
				// message 2 after 2000 ms.
				if (bookRecommend != null && bookRecommend.books.size() > 0) {
					// 存储头条需要用到的数据
					SharePCach.saveStringCach("topBookzy",
							GsonUtils.toJson(bookRecommend));
					index_countdown.setVisibility(View.VISIBLE);
					if (isfrist) {
						index_countdown.setVisibility(View.VISIBLE);
					}
					if (MainApplication.getGuide()) {
						handler.sendEmptyMessageDelayed(2, 2000);
					}
				}
			}

			@Override
	        public void onFinish() {
	            super.onFinish();
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers,
	                byte[] responseBody, Throwable error) {
				if (MainApplication.getGuide()) {
					reload.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result from the advert page, including a back press, triggers immediate navigation.
		case AD_REQUEST_CODE:
			handler.sendEmptyMessage(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the reload button before retrying, so a second failure can show it again.
	 */
	public void reloaddata(View v) {
		reload.setVisibility(View.GONE);
		uploadBooks();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Uploads every score-log file except the one whose name contains today's date string; the
	 * base path must end with a separator for the concatenated path to resolve.
	 */
	private void updateScoreLog() {
		File f = new File(FileScoreUtils.getScoreLogFilePath());
		if (f.isDirectory()) {
			String[] score_log_file_path = f.list();
			for (String path : score_log_file_path) {
				if (!path.contains(FileScoreUtils.getYMDTime(System
						.currentTimeMillis()))) {// 去掉当天的数据
					uploadScoreLog(new File(FileScoreUtils.getScoreLogFilePath()
							+ path));
				}
			}
		}
	}

	/**
	 * Uses a 20-second timeout and sends the token and open id only for a logged-in user. A file
	 * that cannot be opened is reported and the request is still posted.
	 */
	public void uploadScoreLog(final File file) {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		client.setTimeout(1000 * 20);
		client.addHeader("content-type", "text/html;charset=UTF-8");
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("open_id", AccountManager.getZhijiaoUserInfo().openid);
		}
		try {
			params.put("action_file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post("http://api.campus.example/api/1/app/upload_score_log", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The log file is removed only after HTTP 200 with code "0"; otherwise it
						// is retried on the next start through updateScoreLog.
						if (statusCode == 200) {
							try {
								if ("0".equals(response.getString("code"))) {
									file.delete();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

}
