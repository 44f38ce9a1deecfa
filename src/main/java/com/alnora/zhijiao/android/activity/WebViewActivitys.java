/*
 * Shows a book resource page in a WebView and lets the user switch between the book's QR resources
 * through a dropdown list. onCreate loads the page URL passed in the intent, then requests the
 * book detail; that response fills mList through initSpinner and then triggers the series request,
 * which sets the title, the collection checkbox and sPath from its first entry. Picking a dropdown
 * row either reloads the WebView or hands off to an activation, payment or player screen,
 * depending on the row's activation flag, price and resource_type. qrCode is shared state: the
 * series, add-collection and delete-collection requests all send its current value.
 */
package com.alnora.zhijiao.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.alnora.entity.Books;
import com.alnora.util.DesUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.SpinerAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.CommentInfo;
import com.alnora.zhijiao.android.domain.QrCodeInfo;
import com.alnora.zhijiao.android.domain.QrCodeInfos;
import com.alnora.zhijiao.android.domain.QrPlayerInfo;
import com.alnora.zhijiao.android.domain.ViewItem;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.SpinerPopWindow;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.RegexUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.view.MarqueeTextView;

public class WebViewActivitys extends BaseActivity implements View.OnClickListener {
    private MarqueeTextView tvTitle;
    private CheckBox btnGuanzhu;
    private ImageView buttonBack;
    private LinearLayout llPoptitle;
    /**
     * Flat dropdown model built by initSpinner: a type 0 header row for each unit, followed by a
     * type 1 row for each of that unit's children. Rows are only appended, so adapter positions
     * map one to one onto indexes here.
     */
    private List<ViewItem> mList = new ArrayList<>();
    private WebView webView;
    private TextView tvWebTitle;
    /**
     * Book detail from the detail request. It stays null until that response arrives, and
     * initSpinner and the item listener read it.
     */
    private QrCodeInfos mQrCodeInfos;
    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    private String bookId;
    /**
     * Starts as the QRCODE extra and is replaced only when an HTML row is picked. Whatever value
     * it holds at the time is what the series and collection requests send.
     */
    private String qrCode;
    /**
     * Offline notice. showDialog builds a new one on every call and stores it here, so that the
     * close button can dismiss it.
     */
    Dialog bottomDialog;
    View contentView;
    TextView tvComplete;

    /**
     * Position of the most recently picked dropdown row. It is written by the item listener.
     */
    int index = 0;
    /**
     * The resource string of the first series entry, as received. It stays empty if the series
     * response cannot be parsed.
     */
    String encryptedResource = "";
    /**
     * The DesUtil.decrypt result of encryptedResource. In this class it is only logged.
     */
    String sPath = "";
    /**
     * openDialog sets this to false and closeDialog sets it back to true, so it tracks whether a
     * loading dialog was last opened or closed.
     */
    boolean godetail = true;
    /**
     * The raw series response and its rs array, kept after parsing. Entry 0 supplies the resource,
     * the name and the collection flag.
     */
    JSONObject demoJson = null;
    JSONArray numberList = null;
    /**
     * While this is true, openDialog skips showing the progress dialog. This class never sets it,
     * so it keeps its default of false unless other code changes it.
     */
    public boolean isPause;


    Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = WebViewActivitys.this;
        // The launching intent must carry extras, because bundle is dereferenced right away.
        // BOOKID drives the detail request, and QRCODE seeds qrCode.
        Bundle bundle = getIntent().getExtras();
        bookId = bundle.getString("BOOKID");
        qrCode = bundle.getString("QRCODE");
        // The views must be bound before initView attaches listeners and configWebView reads the
        // WebView's settings.
        findViewById();
        initView();
        configWebView();
        tvTitle.setText(bundle.getString("TITLENAME"));
        tvWebTitle.setText(bundle.getString("EXTRA_TITLE"));
        // In either branch the checkbox starts from ISCOLLECTION, and Bundle.getBoolean returns
        // false when that key is absent.
        if ("CONCELL".equals(bundle.getString("M_TYPES"))) {
            if (bundle.getBoolean("ISCOLLECTION")) {
                btnGuanzhu.setChecked(true);
            } else {
                btnGuanzhu.setChecked(false);
            }
        } else {
            if (bundle.getBoolean("ISCOLLECTION")) {
                btnGuanzhu.setChecked(true);
            } else {
                btnGuanzhu.setChecked(false);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(bundle.getString("EXTRA_URL"));
        // Runs after the initial page has started loading. The dropdown only gets content once
        // this request succeeds, and it only goes out when a user is signed in.
        getQrCodeDetailsApi(bookId);

    }

    @Override
    protected void findViewById() {
        tvWebTitle = (TextView) findViewById(R.id.tv_web_title);
        btnGuanzhu = (CheckBox) findViewById(R.id.btn_guanzhu);
        llPoptitle = (LinearLayout) findViewById(R.id.ll_poptitle);
        tvTitle = (MarqueeTextView) findViewById(R.id.tv_poptitle);
        webView = (WebView) findViewById(R.id.pay_pal_webview);
        buttonBack = (ImageView) findViewById(R.id.button_back);
        mSpinerPopWindow = new SpinerPopWindow(this);
    }


    @Override
    protected void initView() {
        llPoptitle.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        btnGuanzhu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close button finishes the activity and also dismisses any progress dialog still
        // showing, so the dialog does not outlive the screen.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.tv_poptitle:
                // When there is no network connection, tapping the title shows the offline notice
                // instead of the dropdown.
                if (!NetworkUtils.isConnected(mContext)) {
                    showDialog();
                } else {
                    showSpinWindow();
                }
                break;
            case R.id.btn_guanzhu:
            if (!NetworkUtils.isConnected(mContext)) {
                showDialog();
            } else {
                // A CheckBox toggles its own checked state before onClick runs, so isChecked here
                // is the new state. Checked sends an add-collection request, and unchecked sends a
                // delete.
                if (btnGuanzhu.isChecked()) {
                    getQrAddCollectApi();
                } else {
                    getQrDeleteCollectApi();
                }
            }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Page statistics are recorded under the label SYSTW. onPause ends the page with the same
        // label, so the two labels must stay equal.
        MobclickAgent.onPageStart("SYSTW"); //统计页面
        super.onResume();
        // Resets a shared flag held in ZhijiaoConstants each time this screen becomes active.
        ZhijiaoConstants.needUpdateMore = false;
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SYSTW");
        super.onPause();
    }

    private void showSpinWindow() {
        if (mSpinerPopWindow != null) {
            // The popup takes the width of the title bar and opens anchored just below it.
            mSpinerPopWindow.setWidth(llPoptitle.getWidth());
            mSpinerPopWindow.showAsDropDown(llPoptitle);
        }
    }

    private void initSpinner() {
        Log.i("mListType", "<><><><>" + mQrCodeInfos.toString());

        // Flattening example: two units with three and one children give six rows. The headers sit
        // at positions 0 and 4, and the children at positions 1 to 3 and 5.
        for (int unitIndex = 0; unitIndex < mQrCodeInfos.getUnits().size(); unitIndex++) {
            QrCodeInfos.UnitsBean unitsBean = mQrCodeInfos.getUnits().get(unitIndex);
            ViewItem bean = new ViewItem();
            bean.name = unitsBean.getText();
            Log.e("TEXT", unitsBean.getText());
            bean.type = 0;
            mList.add(bean);
            for (int j = 0; j < unitsBean.getChildren().size(); j++) {
                ViewItem bean2 = new ViewItem();
                // address and qrname both take the child's name, and url and resource both take
                // its resource. Later code reads these fields under either name.
                bean2.address = unitsBean.getChildren().get(j).getName();
                bean2.url = unitsBean.getChildren().get(j).getResource();
                bean2.html_url = unitsBean.getChildren().get(j).getHtml_url();
                bean2.media_url = unitsBean.getChildren().get(j).getMedia_url();
                bean2.is_collection = unitsBean.getChildren().get(j).isIs_collection();
                bean2.is_activate = unitsBean.getChildren().get(j).isIs_activate();
                bean2.is_series = unitsBean.getChildren().get(j).getIs_series();
                bean2.resource_type = unitsBean.getChildren().get(j).getResource_type();
                bean2.price = unitsBean.getChildren().get(j).getPrice();
                bean2.qrname = unitsBean.getChildren().get(j).getName();
                bean2.comment = unitsBean.getChildren().get(j).getComment();
                bean2.resource = unitsBean.getChildren().get(j).getResource();
                bean2.resource_id = unitsBean.getChildren().get(j).getId();
                bean2.id = unitsBean.getChildren().get(j).getBook_id();
                bean2.qr_code = unitsBean.getChildren().get(j).getQr_code();
                Log.e("TEXT", unitsBean.getChildren().get(j).getName());
                bean2.type = 1;
                mList.add(bean2);
            }
        }
        mAdapter = new SpinerAdapter(this, mList);
        Log.e(">>>>>", "" + mList.size());
        mSpinerPopWindow.setAdatper(mAdapter);
        // Publishes the current resource title in a static field on MainApplication so that other
        // screens can read it.
        MainApplication.resoureName = tvWebTitle.getText().toString();
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (!NetworkUtils.isConnected(mContext)) {
                    showDialog();
                } else {
                    index = pos;
                    int i = pos;
                    // Every pick first blanks the page, so a header row, or a row that matches no
                    // branch below, leaves an empty page.
                    webView.loadUrl("about:blank");
                    if (mList.get(i).type == 1) {
                        try {
                            // The WebView is hidden before the branches run and is shown again
                            // only in the HTML branch. After a hand-off to another screen it stays
                            // hidden.
                            webView.setVisibility(View.GONE);
                            boolean is_activate = mList.get(i).is_activate;
                            // In practice this branch is entered when the row is activated and its
                            // resource_type is 2. It loads the page only if html_url is non-null,
                            // and that is also the only branch that updates qrCode, the title and
                            // the checkbox.
                            if ("true".equals(is_activate) || (is_activate && mList.get(i).resource_type == 2)) {
                                if (RegexUtil.isNotNull(mList.get(i).html_url)) {
                                    tvWebTitle.setText(mList.get(i).address);
                                    MainApplication.resoureName = tvWebTitle.getText().toString();
                                    if (mList.get(i).is_collection) {
                                        btnGuanzhu.setChecked(true);
                                    } else {
                                        btnGuanzhu.setChecked(false);
                                    }
                                    qrCode = mList.get(i).qr_code;
                                    webView.setVisibility(View.VISIBLE);
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            view.loadUrl(url);
                                            return true;
                                        }
                                    });
                                    webView.loadUrl(mList.get(i).html_url);
                                }
                            } else if (!is_activate && mList.get(i).price == 0) {

                                Books books = new Books();
                                books.resource_type = mList.get(i).resource_type;
                                books.id = mList.get(i).resource_id + "";
                                books.bookID = mQrCodeInfos.getId() + "";
                                books.setBook_resource(mQrCodeInfos.getBook_resource() + "");
                                books.check_status = mQrCodeInfos.getCheck_status() + "";
                                books.is_pay = mQrCodeInfos.getIs_pay() + "";
                                books.name = mQrCodeInfos.getName();
                                books.qrname = mList.get(i).qrname;
                                books.html_url = mList.get(i).html_url;
                                books.media_url = mList.get(i).media_url;
                                books.qr_code = mList.get(i).qr_code;
                                books.resource = mList.get(i).resource;
                                books.comment = mList.get(i).comment;
                                books.is_series = mList.get(i).is_series + "";
                                books.cover = mQrCodeInfos.getCover();
                                books.languages_id = mQrCodeInfos.getLanguages_id() + "";
                                books.resource_version = mQrCodeInfos.getResource_version();
                                books.version = mQrCodeInfos.getVersion() + "";
                                books.price = mQrCodeInfos.getPrice() + "";
                                books.is_activate = mList.get(i).is_activate + "";
                                books.is_collection = mList.get(i).is_collection + "";
                                books.sale_price = mQrCodeInfos.getSale_price();
                                books.order_no = mQrCodeInfos.getOrder_no() + "";
                                books.status = mQrCodeInfos.getStatus() + "";
                                books.content = mQrCodeInfos.getContent();
                                books.is_allow_activate = mQrCodeInfos.getIs_allow_activate() + "";
                                if (mQrCodeInfos.getIs_allow_activate() == 1) {
                                    ZhijiaoBookActiveitActivity.invoke(WebViewActivitys.this, books, "222");
                                } else {
                                    ZhijiaoBookPayConfirmActivity.invoke(WebViewActivitys.this, books, "", "222", 104);
                                }

                            } else if (!is_activate && mList.get(i).price > 0) {
                                Books books = new Books();
                                books.systype = WebViewActivitys.this.getString(R.string.payInfo_sys);
                                books.resource_type = mList.get(i).resource_type;
                                books.qr_code = mList.get(i).qr_code;
                                books.resource = mList.get(i).resource;
                                books.id = mList.get(i).resource_id + "";
                                books.comment = mList.get(i).comment;
                                books.html_url = mList.get(i).html_url;
                                books.media_url = mList.get(i).media_url;
                                books.is_collections = mList.get(i).is_collection;
                                books.bookID = mList.get(i).id + "";
                                books.is_pay = mQrCodeInfos.getIs_pay() + "";
                                books.is_activate = mList.get(i).is_activate + "";
                                books.name = mQrCodeInfos.getName();
                                books.qrname = mList.get(i).qrname;
                                books.android_price = mList.get(i).price + "";
                                books.price = mList.get(i).price + "";
                                books.sale_price = mList.get(i).price + "";
                                books.order_no = mQrCodeInfos.getOrder_no() + "";
                                books.is_allow_activate = mQrCodeInfos.getIs_allow_activate() + "";
                                ZhijiaoBookPayConfirmActivity.invoke(WebViewActivitys.this, books, mList.get(i).qr_code, "222", 0);
                            } else if ("true".equals(is_activate) || (is_activate && mList.get(i).resource_type == 1)) {
                                Intent resultIntent = new Intent(WebViewActivitys.this, AudioPlayerActivity.class);
                                openDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("M_TYPES", "CONCELL");
                                bundle.putString("RESOUREID", "" + mList.get(i).resource_id);
                                bundle.putString("BOOKID", "" + mList.get(i).id);
                                bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                bundle.putString("QRCODE", mList.get(i).qr_code);
                                bundle.putString("BFNAME", mList.get(i).qrname);
                                bundle.putString("RESOURE", mList.get(i).resource);
                                bundle.putString("MEDIAURL", mList.get(i).media_url);
                                bundle.putBoolean("ISCOLLECTION", mList.get(i).is_collection);
                                resultIntent.putExtras(bundle);
                                startActivity(resultIntent);
                            } else if ("true".equals(is_activate) || (is_activate && mList.get(i).resource_type == 0)) {
                                Intent resultIntent = new Intent(WebViewActivitys.this, NMediaPlayerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("M_TYPES", "CONCELL");
                                bundle.putString("RESOUREID", "" + mList.get(i).resource_id);
                                bundle.putString("BOOKID", "" + mList.get(i).id);
                                bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                bundle.putString("BFNAME", mList.get(i).qrname);
                                bundle.putString("RESOURE", mList.get(i).resource);
                                bundle.putString("QRCODE", mList.get(i).qr_code);
                                bundle.putString("COMMENT", mList.get(i).comment);
                                bundle.putBoolean("ISCOLLECTION", mList.get(i).is_collection);
                                bundle.putString("IS_SERIES", mList.get(i).is_series + "");
                                resultIntent.putExtras(bundle);
                                startActivity(resultIntent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!NetworkUtils.isConnected(mContext)) {
                            showDialog();
                        }
                    }
                }
            }
        });
    }

    private void getQrCodeDetailsApi(final String id) {
        // A final copy of the id, so the callback can pass it on to the series request.
        final String bID = id;
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("book_id", id);
        // Without a signed-in user no request is sent, so the dropdown stays empty.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("https://api.service.example/api/1/qrcode/detail_qr_book",
                    params, new AsyDomainHttpResponseHandler<QrCodeInfos>(QrCodeInfos.class) {
                        @Override
                        public void onStart() {
                            openDialog();
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            try {
                                // The response's rs value is read as a string and parsed by Gson
                                // into QrCodeInfos. Only a JSONException from this step is caught.
                                String ison = (String) JsonTools.toMap(t).get("rs");
                                QrCodeInfos nQrCodeInfo = GsonUtils.fromJson(ison, QrCodeInfos.class);
                                mQrCodeInfos = nQrCodeInfo;
                                Log.i("nQrCodeInfo", "<><><><>" + nQrCodeInfo);
                                // initSpinner must run after mQrCodeInfos is set, because it reads
                                // its units. The series request is then chained, so it always
                                // follows a successful detail response.
                                initSpinner();
                                getQrCodePlayerApi(bID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onSuccessReturnCode(String msg, String code, String t) {
                            super.onSuccessReturnString(t);
                            // The payload is parsed as QrCodeInfo, but it is only used to decide
                            // whether to log the code.
                            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
                            String mCode = code;
                            if (mQrCodeInfo != null) {
                                Log.i("QrCode", mCode + "");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Closing here pairs with openDialog in onStart, whether the request
                            // succeeded or failed.
                            closeDialog();
                            super.onFinish();
                        }
                    });
        }
    }

    private void getQrCodePlayerApi(String id) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("book_id", id);
        // Sends the current qrCode. The first time through, that is the QRCODE extra.
        params.put("qr_code", qrCode);

        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("https://api.service.example/api/1/qrcode/find_series_list",
                    params, new AsyDomainHttpResponseHandler<QrPlayerInfo>(QrPlayerInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            // The dialog is dismissed as soon as data arrives, before parsing
                            // starts. onFinish closes it again, which does nothing if it is
                            // already closed.
                            closeDialog();
                            try {
                                demoJson = new JSONObject(t);
                                numberList = demoJson.getJSONArray("rs");
                                // Only entry 0 of rs is used. If the array is empty,
                                // getJSONObject(0) throws, the exception is caught below, and the
                                // title, the checkbox and sPath keep their earlier values.
                                encryptedResource = numberList.getJSONObject(0).getString("resource");
                                sPath = DesUtil.decrypt(encryptedResource);
                                tvWebTitle.setText(numberList.getJSONObject(0).getString("name"));
                                MainApplication.resoureName = tvWebTitle.getText().toString();
                                // The checkbox reflects the first series entry's is_collection and
                                // overrides the value from the intent.
                                if (true == numberList.getJSONObject(0).getBoolean("is_collection")) {
                                    btnGuanzhu.setChecked(true);
                                } else {
                                    btnGuanzhu.setChecked(false);
                                }
                                Log.e("TAG", sPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onSuccessReturnCode(String msg, String code, String t) {
                            super.onSuccessReturnString(t);
                            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
                            String mCode = code;
                            if (mQrCodeInfo != null) {
                                Log.i("QrCode", mCode + "");
                            }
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
     * One progress dialog is shared by every request and by the audio hand-off. openDialog creates
     * it lazily, and closeDialog and the back button dismiss it.
     */
    protected ProgressDialog dialog;

    public void openDialog() {

        // The dialog is created once and then reused. Touching outside it does not dismiss it, but
        // the back key does, because it is cancelable.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        godetail = false;
        // The isShowing check means repeated calls, for example from overlapping requests, do not
        // show the dialog twice.
        if (!isPause && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        godetail = true;
        // The null check lets this be called before openDialog has ever run.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void getQrAddCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // Uses whatever qrCode holds right now, which is the intent value or the last HTML row
        // picked.
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("https://api.service.example/api/1/qrcode/add_qr_collect",
                    params, new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            ToastUtil.show(getString(R.string.add_concell));
                            // Re-checks the box after a successful add. Failure paths leave the
                            // state that the click already set.
                            btnGuanzhu.setChecked(true);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    private void getQrDeleteCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("https://api.service.example/api/1/qrcode/del_qr_collect",
                    params, new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            // Clears the checkbox after a successful delete, to match the server
                            // state.
                            btnGuanzhu.setChecked(false);
                            ToastUtil.show(getString(R.string.cancel_concell));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    private void configWebView() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        // DOM storage and automatic window opening from JavaScript are enabled for pages loaded
        // here, along with JavaScript itself.
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11. With built-in zoom on, this keeps pinch
        // zoom and hides the on-screen zoom buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    private void showDialog() {
        // A new dialog and content view are built on each call, and the fields are overwritten
        // with them.
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_mine_concell, null);
        bottomDialog.setContentView(contentView);
        tvComplete = (TextView) contentView.findViewById(R.id.tv_complete);
        // The layout params come from the dialog window once setContentView has run, so this must
        // follow that call. The width is then set to the full screen width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        // Only the tv_complete button closes this dialog, because touching outside is disabled.
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base class has finished its own teardown.
        destroyWebView();
    }


    /**
     * The history and cache are cleared and a blank page loaded before the reference is dropped;
     * onPause acts only on this WebView, not on every WebView in the process.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.onPause();
            // Clearing the field makes later calls to destroyWebView do nothing.
            webView = null;
        }
    }
}
