/*
 * Shows the user agreement screen by loading a bundled HTML page from the app's raw resources into
 * the layout's WebView.
 */
package com.alnora.zhijiao.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.alnora.BaseTabActivity;
import com.alnora.zhijiao.android.R;

public class ZhijiaoLicense extends BaseTabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("乐学宝用户协议");
		setContentView(R.layout.about_licence);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_res/raw/licence.html");
	}

}
