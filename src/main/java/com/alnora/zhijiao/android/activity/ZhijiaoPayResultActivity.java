/*
 * Shows the outcome of a payment for a book resource. The launching screen passes the book, a
 * price string, a screen-type code and a QR-code string as intent extras, and onCreate copies them
 * into fields. initView then shows the price and sets the label and target of a single button.
 * When the QR-code string is "222" and the book's resource type is 0, 1 or 2, the button opens a
 * video player, an audio player or a web view; otherwise it reopens the book's unit list, and
 * every branch finishes this screen. A separate helper can fetch pricing for a book from the
 * server and overwrite the shown price.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.PayInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.RegexUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import org.json.JSONException;

public class ZhijiaoPayResultActivity extends BaseTabActivity {
    private static final int SDK_PAY_FLAG = 1;
    private Books mBooks;
    private TextView tv_price;
    private TextView tv_submit;
    private TextView tv_name;
    private YbjcService ybjcService;
    int sstype = 0;// 资源详情界面的类别，104代表教程详情
    String qrcode = "";
    // 支付结果的字符串金额
    String resultPrice = "";

    /**
     * Starts this screen with four extras whose keys must match the ones onCreate reads; onCreate
     * reads the book back with getSerializableExtra and a cast to Books.
     */
    public static void invoke(Context context, Books book, String resultPrice,
                              int sstype, String qrCode) {
        Intent intent = new Intent(context, ZhijiaoPayResultActivity.class);
        intent.putExtra("data", book);
        intent.putExtra("resultPrice", resultPrice);
        intent.putExtra("sstype", sstype);
        intent.putExtra("qrCode", qrCode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBooks = (Books) getIntent().getSerializableExtra("data");
        // A missing sstype extra falls back to 0, which never equals 104, so with qrcode "222" the
        // button then reads as resource details.
        sstype = getIntent().getIntExtra("sstype", 0);
        // getStringExtra returns null when the extra is absent; the later checks use
        // "222".equals(qrcode), which is simply false for null.
        qrcode = getIntent().getStringExtra("qrCode");
        resultPrice = getIntent().getStringExtra("resultPrice");

        // The layout has to be set before initView, because its findViewById calls look up views
        // in this layout.
        setContentView(R.layout.activity_zhijiao_book_pay_result);
        setTitle("支付结果");
        ybjcService = new YbjcService(this);
        initView();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // Dereferences mBooks, so the screen needs a non-null book extra; every click branch below
        // reads it as well.
        Log.e("查看资源详情", ">>>" + mBooks.getIs_activate() + "<>" + mBooks.price);
        // Label choice: qrcode "222" with sstype 104 gives the tutorial label, "222" with any
        // other sstype gives the resource label, and any other qrcode gives the tutorial label.
        if ("222".equals(qrcode)) {
            if (sstype == 104){
                tv_submit.setText("查看教程详情");
            }else {
                tv_submit.setText("查看资源详情");
            }
        } else {
            tv_submit.setText("查看教程详情");
        }

        // Shows the price string exactly as passed in; getPayInfoApi can later replace it with a
        // server price.
        tv_price.setText(resultPrice);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the first three branches needs qrcode "222" and picks its target by
                // resource type: 0 opens NMediaPlayerActivity, 1 AudioPlayerActivity with the
                // media URL, 2 WebViewActivitys with the HTML URL. The bundle keys are passed
                // exactly as written, so renaming one here changes what the receiving screen
                // finds.
                if (mBooks.getResource_type() == 0 && RegexUtil.isNotNull(qrcode) && "222".equals(qrcode)) {
                    Intent intent2 = new Intent(ZhijiaoPayResultActivity.this, NMediaPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("BOOKID", mBooks.getBookID());
                    bundle.putString("RESOUREID", mBooks.getId());
                    bundle.putString("TITLENAME", mBooks.getName());
                    bundle.putString("QRCODE", mBooks.getQr_code());
                    bundle.putString("RESOURE", mBooks.getResource());
                    bundle.putString("BFNAME", mBooks.getQrname());
                    bundle.putString("COMMENT", mBooks.getComment());
                    bundle.putString("IS_SERIES", mBooks.getIs_series());
                    bundle.putBoolean("ISCOLLECTION", mBooks.is_collections());
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    finish();
                } else if (mBooks.getResource_type() == 1 && RegexUtil.isNotNull(qrcode) && "222".equals(qrcode)) {
                    openDialog();
                    Intent intent = new Intent(ZhijiaoPayResultActivity.this, AudioPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("BOOKID", mBooks.getBookID());
                    bundle.putString("RESOUREID", mBooks.getId());
                    bundle.putString("TITLENAME", mBooks.getName());
                    bundle.putString("BFNAME", mBooks.getQrname());
                    bundle.putString("QRCODE", mBooks.getQr_code());
                    bundle.putString("RESOURE", mBooks.getResource());
                    bundle.putString("MEDIAURL", mBooks.getMedia_url());
                    bundle.putBoolean("ISCOLLECTION", mBooks.is_collections());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else if (mBooks.getResource_type() == 2 && RegexUtil.isNotNull(qrcode) && "222".equals(qrcode)) {
                    Intent intent = new Intent(ZhijiaoPayResultActivity.this, WebViewActivitys.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("M_TYPES", "a");
                    bundle.putString("BOOKID", mBooks.getBookID());
                    bundle.putString("QRCODE", mBooks.getQr_code());
                    bundle.putString("TITLENAME", mBooks.getName());
                    bundle.putString("EXTRA_TITLE", mBooks.getQrname());
                    bundle.putString("EXTRA_URL", mBooks.getHtml_url());
                    bundle.putBoolean("ISCOLLECTION", mBooks.is_collections());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // Fallback for every other combination, for example qrcode "111" or resource
                    // type 3: an already open BookUnitActivity is closed through ControlActivity
                    // first, so only the freshly started unit list remains.
                    ControlActivity.closeActivity(BookUnitActivity.class);
                    BookUnitActivity.invoke(ZhijiaoPayResultActivity.this, mBooks.getBookID(), "", mBooks.getName(), mBooks.is_collection, mBooks.languages_id);
                    finish();
                }
            }
        });

    }

    // 获取支付信息接口getPayInfo
    private void getPayInfoApi(String book_id) {
        // Builds the request for book_id; qr_code is added only when the book has a non-empty one.
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("book_id", book_id);
        Log.e("book_id", ">>>>" + book_id);
        if (!TextUtils.isEmpty(mBooks.qr_code)) {
            params.put("qr_code", mBooks.qr_code);
            Log.e("qr_code", ">>>>" + mBooks.qr_code);
        }

        // Without stored user info the method returns before posting, so no dialog opens and the
        // price stays as passed in.
        if (AccountManager.getZhijiaoUserInfo() == null) {
            return;
        }

        String oauth_token = AccountManager.getZhijiaoUserInfo().oauth_token;
        params.put("oauth_token", oauth_token);
        ZhijiaoConstants.fillCommonParam(params);
        client.post("http://app-api.example/api/1/book/get_pay_info", params,
                new AsyDomainHttpResponseHandler<PayInfo>(PayInfo.class) {
                    @Override
                    public void onStart() {
                        // Opens the progress dialog when the request starts; onFinish below closes
                        // it again.
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessReturnString(String s) {
                        super.onSuccessReturnString(s);

                        try {
                            // The body is read as a map, its "rs" entry cast to String and parsed
                            // by Gson into PayInfo. For example, an android_price of 9.9 turns the
                            // label into ￥9.9. A JSONException only prints the stack trace and
                            // leaves the label unchanged.
                            String ison = (String) JsonTools.toMap(s).get("rs");
                            PayInfo mPayInfo = GsonUtils.fromJson(ison, PayInfo.class);
                            Log.i("mPayInfo", "<><><><>" + mPayInfo);
                            tv_price.setText("￥" + mPayInfo.getAndroid_price());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void onSuccessReturnCode(String msg, String code,
                                                       String s) {
                        super.onSuccessReturnString(s);

                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
    }
}
