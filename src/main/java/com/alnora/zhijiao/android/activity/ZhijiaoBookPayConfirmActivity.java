/*
 * Shows an order confirmation screen for one book and lets the user pay for it through WeChat or
 * Alipay. onCreate reads the launch extras into bookId, qrCode, type and order_id, then asks the
 * server for price info to fill the name and price views. Each pay button first checks
 * connectivity, then requests a signed order from the server and hands it to the matching SDK.
 * Alipay results come back on mHandler, while WeChat success is seen in onResume through the
 * shared ZhijiaoConstants.wxpaysuccess flag; either success marks the book activated, closes the
 * activation screen, opens the result screen with the shown price, and finishes.
 */
package com.alnora.zhijiao.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.PayInfo;
import com.alnora.zhijiao.android.domain.PayResult;
import com.alnora.zhijiao.android.domain.WeixinInfo;
import com.alnora.zhijiao.android.domain.ZhifubaoInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.widgets.BottomDialog;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import org.json.JSONException;
import org.videolan.vlc.MainApplication;

public class ZhijiaoBookPayConfirmActivity extends BaseTabActivity {

    /**
     * Message.what tag the Alipay worker thread sets so mHandler can recognise its result;
     * messages with any other value reach the default branch and are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Books mBooks;
    private String bookId;
    private String qrCode;
    private TextView tv_name, tv_price, tv_submit, tv_zhifubao;
    private YbjcService ybjcService;
    private String order_id;
    private BottomDialog.Builder mBuilder;
    /**
     * Price info parsed by getPayInfoApi; stays null when that request is not sent or its "rs"
     * value cannot be parsed.
     */
    PayInfo mPayInfo = null;
    /**
     * Purchase kind set by onCreate: "222", "111" or "444" for the QR launches, or left empty for
     * the order-id launch. getPayInfoApi uses it to choose which name to show, and it is passed on
     * to the result screen.
     */
    String type = "";
    /**
     * Sub-kind from the launcher, 0 when the extra is absent; for type "111", and for a type equal
     * to the QR_CODETYPE resource, the value 104 shows the plain name instead of the QR name.
     */
    int sstype = 0;
    Context context;
    Dialog bottomDialog;
    View contentView;
    TextView tvComplete;

    /**
     * Launch entry for QR-code purchases; the type string selects the branch of onCreate that
     * reads the extras, and sstype is forwarded to the result screen after payment.
     */
    public static void invoke(Context context, Books books, String code, String type,int sstype) {
        Intent intent = new Intent(context, ZhijiaoBookPayConfirmActivity.class);
        intent.putExtra("data", books);
        intent.putExtra("code", code);
        intent.putExtra("type", type);
        intent.putExtra("sstype", sstype);
        context.startActivity(intent);
    }

    /**
     * Launch entry for paying an existing order; with no type extra, onCreate takes its last
     * branch and keeps orderId, which both order requests then send as order_id.
     */
    public static void invokes(Context context, Books books, String orderId) {
        Intent intent = new Intent(context, ZhijiaoBookPayConfirmActivity.class);
        intent.putExtra("data", books);
        intent.putExtra("orderid", orderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle bundle = getIntent().getExtras();
        sstype = getIntent().getIntExtra("sstype", 0);
        // Every branch needs the "data" extra to be a non-null Books, since getBookID is called on
        // it directly. The second branch matches against a string resource but stores the literal
        // "111", so later checks compare with "111" whatever that resource holds.
        if ("222".equals(getIntent().getStringExtra("type"))) {
            mBooks = (Books) getIntent().getSerializableExtra("data");
            bookId = mBooks.getBookID();
            qrCode = getIntent().getStringExtra("code");
            type = "222";
        } else if (getString(R.string.QR_BOOKUNIT_TYPE).equals(getIntent().getStringExtra("type"))) {
            qrCode = getIntent().getStringExtra("code");
            mBooks = (Books) getIntent().getSerializableExtra("data");
            bookId = mBooks.getBookID();
            type = "111";
        } else if ("444".equals(getIntent().getStringExtra("type"))) {
            qrCode = getIntent().getStringExtra("code");
            mBooks = (Books) getIntent().getSerializableExtra("data");
            bookId = mBooks.getBookID();
            type = "444";
        } else {
            mBooks = (Books) getIntent().getSerializableExtra("data");
            bookId = mBooks.getBookID();
            order_id = getIntent().getStringExtra("orderid");
        }
        ybjcService = new YbjcService(this);
        setContentView(R.layout.activity_zhijiao_book_pay_confirm);
        // This only starts the price request; initView below assigns tv_name and tv_price, which
        // the response callback writes into.
        getPayInfoApi(bookId);
        mBuilder = new BottomDialog.Builder(this);
        setTitle("确认订单");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果是微信支付的成功
        if (ZhijiaoConstants.wxpaysuccess && mBooks != null) {
            mBooks.is_activate = "true";
            ControlActivity.closeActivity(ZhijiaoBookActiveitActivity.class);
            // The price passed on is the text currently in tv_price, including the ￥ prefix added
            // by getPayInfoApi.
            ZhijiaoPayResultActivity.invoke(this, mBooks, tv_price.getText().toString().trim(),sstype,type);
            ZhijiaoConstants.wxpaysuccess = false;
            finish();
        }
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the modal notice from showDialog is shown and no order
                // request is sent.
                if(!NetworkUtils.isConnected(context)){
                    showDialog();
                }else{
                    loadWeixinOrder();
                }
            }
        });
        tv_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isConnected(context)){
                    showDialog();
                }else{
                    loadZhifuOrder();
                }

            }
        });

    }

    // 获取订单号
    private void loadWeixinOrder() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // The token is added only when a user is logged in; otherwise the request is sent without
        // it.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        params.put("book_id", bookId);
        // order_id and qr_code are each added only when non-empty, so an order-id launch sends the
        // order and a QR launch sends the code.
        if (!TextUtils.isEmpty(order_id)) {
            params.put("order_id", order_id);
        }
        if (!TextUtils.isEmpty(qrCode)) {
            params.put("qr_code", qrCode);
        }
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://pay-api.example/api/1/order/get_weixin_order_info", params,
                new AsyDomainHttpResponseHandler<WeixinInfo>(WeixinInfo.class) {

                    @Override
                    public void onStart() {
                        // Paired with closeDialog in onFinish, so the dialog opened for the
                        // request is closed again when the request finishes.
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(WeixinInfo data) {
                        super.onDomainSuccess(data);
                        // The app id is kept in a static field of ZhijiaoConstants, where code
                        // outside this activity can read it after the WeChat round trip.
                        ZhijiaoConstants.weixinAppid = data.appid;
                        weixinPay(data);
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }

                });

    }

    // 微信支付
    private void weixinPay(WeixinInfo info) {
        IWXAPI api = WXAPIFactory.createWXAPI(ZhijiaoBookPayConfirmActivity.this, info.appid);
        // 支持支付的最低微信版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // Registration and the pay request happen only when the supported API level passes the
        // check; otherwise the user gets a toast and the method returns without sending anything.
        if (isPaySupported) {
            api.registerApp(info.appid);
        } else {
            ToastUtil.show("微信未安装");
            return;
        }
        if (null != api && api.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = info.appid;
            req.partnerId = info.partnerid;
            req.prepayId = info.prepayid;
            req.packageValue = info.packageinfo;
            req.nonceStr = info.noncestr;
            req.timeStamp = info.timestamp;
            req.sign = info.sign;
            ToastUtil.show("请稍等，正在为您打开微信支付页面");
            // Before leaving for WeChat, the book is stored both in a static field and as JSON in
            // the shared cache under the key "tempbook", so code outside this activity can get it
            // back when the result arrives.
            ZhijiaoConstants.saveBooks = mBooks;
            SharePCach.saveStringCach("tempbook", CommonUtil.toJson(mBooks));
            api.sendReq(req);
        }
    }

    // 支付宝支付
    private void loadZhifuOrder() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        Bundle bundle = getIntent().getExtras();
        params.put("book_id", bookId);
        // Same optional fields and order as in loadWeixinOrder; only the endpoint and the response
        // type differ.
        if (!TextUtils.isEmpty(order_id)) {
            params.put("order_id", order_id);
        }
        if (!TextUtils.isEmpty(qrCode)) {
            params.put("qr_code", qrCode);
        }
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://pay-api.example/api/1/order/get_alipay_order_info", params,
                new AsyDomainHttpResponseHandler<ZhifubaoInfo>(ZhifubaoInfo.class) {

                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(ZhifubaoInfo data) {
                        super.onDomainSuccess(data);
                        // The signed order string from the server is passed on to zhifubaoPay,
                        // which runs the Alipay SDK on its own thread.
                        zhifubaoPay(data);
                    }


                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }

                });
    }

    /**
     * The request is sent only when a user is logged in; otherwise no dialog opens, mPayInfo stays
     * null and the name and price keep whatever the layout set.
     */
    private void getPayInfoApi(String bookID) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("book_id", bookID);
        if (!TextUtils.isEmpty(qrCode)) {
            params.put("qr_code", qrCode);
            Log.e("qr_code", ">>>>" + qrCode);
        }
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            client.post("https://pay-api.example/api/1/book/get_pay_info", params,
                    new AsyDomainHttpResponseHandler<PayInfo>(PayInfo.class) {

                        @Override
                        public void onStart() {
                            openDialog();
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String data) {
                            super.onSuccessReturnString(data);
                            try {
                                // The "rs" value is itself a JSON string holding the PayInfo, so
                                // it is pulled out as a String and parsed a second time with Gson.
                                String ison = (String) JsonTools.toMap(data).get("rs");
                                mPayInfo = GsonUtils.fromJson(ison, PayInfo.class);
                                Log.i("mPayInfo", "<><><><>" + mPayInfo);

                                // Price is always getAndroid_price with a ￥ prefix; only the name
                                // varies. Example: type "111" with sstype 104 shows getName, while
                                // "111" with sstype 0 shows getQr_name; "444" always shows
                                // getName. Type "222" fills the views only if it equals the
                                // QR_CODETYPE resource.
                                if (getString(R.string.QR_CODETYPE).equals(type)) {
                                    if (sstype == 104) {
                                        tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                        tv_name.setText(mPayInfo.getName());
                                    } else {
                                        tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                        tv_name.setText(mPayInfo.getQr_name());
                                    }
                                }
                                if ("444".equals(type)) {
                                    tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                    tv_name.setText(mPayInfo.getName());
                                }
                                if ("111".equals(type)) {
                                    if (sstype == 104) {
                                        tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                        tv_name.setText(mPayInfo.getName());
                                    } else {
                                        tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                        tv_name.setText(mPayInfo.getQr_name());
                                    }
                                }
                                // Catch-all for any type outside the four literals; of the values
                                // onCreate assigns, only the empty type of an order-id launch
                                // reaches it.
                                if (!"111".equals(type) && !"222".equals(type) && !"333".equals(type) && !"444".equals(type)) {
                                    tv_price.setText("￥" + mPayInfo.getAndroid_price());
                                    tv_name.setText(mPayInfo.getName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onSuccessReturnCode(String stateMsg, String stateCode, String data) {
                            super.onSuccessReturnString(data);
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
     * 支付宝支付业务
     */
    private void zhifubaoPay(final ZhifubaoInfo data) {
        // 完整的符合支付宝参数规范的订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ZhijiaoBookPayConfirmActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(data.orderInfo, true);
                // The raw result string travels unchanged in msg.obj and is parsed by PayResult on
                // the handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built during construction on the main thread, so its messages are handled there, where the
     * Alipay result may update views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ZhijiaoBookPayConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Raises two shared refresh flags in ZhijiaoConstants before this screen
                        // goes away.
                        ZhijiaoConstants.needUpdateMore = true;
                        ZhijiaoConstants.needUpdateMineBook = true;
                        mBooks.is_activate = "true";
                        ControlActivity.closeActivity(ZhijiaoBookActiveitActivity.class);
                        // On this Alipay path the QR code is also stored on the book before it
                        // goes to the result screen; the WeChat path in onResume does not set it.
                        mBooks.setQr_code(qrCode);

                        ZhijiaoPayResultActivity.invoke(ZhijiaoBookPayConfirmActivity.this, mBooks, tv_price.getText().toString().trim(),sstype,type);
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000” 代表支付结果因为支付渠道原因或系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ZhijiaoBookPayConfirmActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ZhijiaoBookPayConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            // Only this failure branch clears MainApplication.payStatus; the
                            // pending "8000" case changes nothing and keeps the screen open.
                            MainApplication.payStatus = false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showDialog() {
        // A new dialog is built on each call and shown centred at the full screen width; since
        // touches outside are ignored, only tapping tv_complete dismisses it.
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mine_concell, null);
        bottomDialog.setContentView(contentView);
        tvComplete = (TextView)contentView.findViewById(R.id.tv_complete);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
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

}
