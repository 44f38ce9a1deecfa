/*
 * Shows an about screen: when the device has a network connection, it hides the local scroll view
 * and loads a page into a transparent WebView; otherwise it shows the scroll view and hides the
 * WebView. Either way, it then writes the installed package's version name into a text view. The
 * activity registers itself with MainApplication when it is created.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.util.FucUtil;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;

@Deprecated
public class AboutUsActivity extends Activity{

	private Context context;
	WebView webView;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MainApplication.addActivity(this);
		webView = (WebView)findViewById(R.id.wv_view);

		// Pages that declare no charset are decoded as UTF-8.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		//设置WebView的背景为透明
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		try {
			//get the views ...
			ScrollView nowifi_about = (ScrollView) findViewById(R.id.nowifi_about);
			if (FucUtil.isNetworkConnected(AboutUsActivity.this)){
				nowifi_about.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// The URL is the app_host string directly followed by url_about, with no separator
				// added between them.
				String url= getString(R.string.app_host)+getString(R.string.url_about);
				webView.loadUrl(url);
			}
			else{
				nowifi_about.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
			//获取版本名
			PackageManager manager = getPackageManager();
			PackageInfo info = null ;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// If the lookup above failed, info is still null and this dereference throws. The
			// outer empty catch then ends setup silently, so the version label keeps whatever text
			// the layout gives it.
			String appVersion = info.versionName; // 版本名

			TextView apk_version = (TextView)findViewById(R.id.apk_version);
			apk_version.setText(appVersion);
		}
		catch (Exception e){}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The View parameter lets this be bound as a click handler; it only finishes the activity.
	 */
	public void goback(View v) {
		finish();
	}
}
