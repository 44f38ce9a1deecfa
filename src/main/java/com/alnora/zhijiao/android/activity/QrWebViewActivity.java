package com.alnora.zhijiao.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.BaseTabActivity;
import com.alnora.zhijiao.android.R;

/**
 * 扫码结果为网页链接（validate_qrcode 返回 106）时显示其内容。 Extra: "QRCODE"（扫描到的文本）。
 */
public class QrWebViewActivity extends BaseTabActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView tvQrText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_web_view);
        setTitle("扫描结果");
        mProgressBar = (ProgressBar) findViewById(R.id.pb_web);
        mWebView = (WebView) findViewById(R.id.web_view);
        tvQrText = (TextView) findViewById(R.id.tv_qr_text);

        String qrCode = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            qrCode = extras.getString("QRCODE");
        }
        if (qrCode != null) {
            qrCode = qrCode.trim();
        }
        if (!TextUtils.isEmpty(qrCode) && (qrCode.startsWith("http://") || qrCode.startsWith("https://"))) {
            tvQrText.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            initWebView();
            mWebView.loadUrl(qrCode);
        } else {
            // 不是网址：直接显示扫描到的文本
            mWebView.setVisibility(View.GONE);
            // The progress bar would otherwise stay visible, because no page load ever runs to
            // hide it.
            mProgressBar.setVisibility(View.GONE);
            tvQrText.setVisibility(View.VISIBLE);
            tvQrText.setText(qrCode);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on so that scanned pages that need them can work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a WebViewClient set, links clicked inside the page load in this WebView rather than
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load starts
                // below 100.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // History is only used while the web view is showing; in text mode back closes the screen
        // straight away.
        if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView before the activity is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
