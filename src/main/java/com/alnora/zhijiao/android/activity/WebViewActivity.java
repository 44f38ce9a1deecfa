/*
 * Shows any web page passed in by invoke, with an optional fixed title, and is used from many
 * places such as help, about and ads. Links using http and https stay in the WebView; other
 * schemes such as tel: or mailto: are handed to the system as ACTION_VIEW. When opened from the
 * splash ad through invoke instead of for a result, leaving the page goes on to the guide or the
 * home screen, because the splash screen no longer does that itself.
 */
package com.alnora.zhijiao.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alnora.BaseTabActivity;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.Guide;

/**
 * 通用网页：帮助、关于、学习报告、消息、广告。 Extras: "url", "title", "fromAd".
 */
public class WebViewActivity extends BaseTabActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FROM_AD = "fromAd";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private String mTitleText;
    private boolean fromAd;

    /**
     * Shortcut that opens the page without the ad behaviour.
     */
    public static void invoke(Context context, String url, String title) {
        invoke(context, url, title, false);
    }

    public static void invoke(Context context, String url, String title, boolean fromAd) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FROM_AD, fromAd);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
        fromAd = getIntent().getBooleanExtra(EXTRA_FROM_AD, false);
        // An empty title extra leaves the default title in place until onReceivedTitle supplies
        // the page's own title.
        if (!TextUtils.isEmpty(mTitleText)) {
            setTitle(mTitleText);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.pb_web);
        mWebView = (WebView) findViewById(R.id.web_view);
        initWebView();
        // With no URL the WebView stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode makes pages built for a wider screen fit the device
        // width when they load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // tel:、mailto: 等交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The link is consumed even when no app can open it, so the WebView never tries to
                // load an unknown scheme.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 没有传入标题时使用网页标题
                if (TextUtils.isEmpty(mTitleText) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Page history is used up first; only then does back leave the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        // 闪屏广告通过 invoke 打开（不是 startActivityForResult）时，闪屏已取消自动跳转，由此继续进入
        if (fromAd && getCallingActivity() == null) {
            Intent intent = new Intent();
            if (MainApplication.getGuide()) {
                intent.setClass(getApplicationContext(), Guide.class);
            } else {
                intent.setClass(getApplicationContext(), HomeActivity.class);
            }
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Any load still running is stopped before the WebView is destroyed.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
