/*
 * Shows the FAQ page in a WebView when the network is connected, otherwise a static scroll view in
 * its place.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.alnora.util.FucUtil;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;

public class FAQActivity extends Activity {
	private Context context;
	private View mView;
	WebView webView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
        MainApplication.addActivity(this);
		webView = (WebView) this.findViewById(R.id.wv_view);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// A fully transparent background, so the layout behind the page shows through.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Any exception here is swallowed, leaving both views as the layout declares them.
        try{
            ScrollView nowifi_about=(ScrollView) findViewById(R.id.nowifi_about);
            if(FucUtil.isNetworkConnected(this)==true){
                nowifi_about.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The page address is built from the host and path string resources.
                String url = getString(R.string.app_host)+ getString(R.string.url_faq);
                webView.loadUrl(url);
            }else{
                nowifi_about.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }catch(Exception e){
        }

	}

    protected void onResume() {
        super.onResume();

    }
	public void goback(View v) {
		finish();
	}
	
}
