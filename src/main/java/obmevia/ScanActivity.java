/*
 * Runs a camera barcode scanner, sends each decoded text with the user's token to a validation
 * endpoint, and opens a screen chosen by the server's reply. handleResult receives decodes and
 * getQrCodeApi posts them. The reply goes either to getCodeSuccess, which routes on a resource
 * type, or to getCodeResult, which routes on a status code. The scanned text stays in resultString
 * for those routes. godetail is flipped by openDialog and closeDialog around each request, and it
 * makes handleResult drop further decodes until the request finishes. The camera starts in
 * onResume only when the network is up, and stops in onPause.
 */
package obmevia;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.entity.Books;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.SoundUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.AudioPlayerActivity;
import com.alnora.zhijiao.android.activity.MineConcellActivity;
import com.alnora.zhijiao.android.activity.NMediaPlayerActivity;
import com.alnora.zhijiao.android.activity.QrWebViewActivity;
import com.alnora.zhijiao.android.activity.WebViewActivitys;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.QrCodeInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.DialogUtil;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.videolan.vlc.MainApplication;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    Context context;
    private ZhijiaoUserInfo mUserinfo;
    private static final String TAG = "";
    private ZXingScannerView mScannerView;
    private ImageView ivBack;
    private TextView tvMineCell;
    /**
     * Delay in milliseconds before resumeCameraPreview lets the scanner deliver another decode.
     */
    private final int SCAN_TIME = 500;
    protected ProgressDialog dialog;
    /**
     * Both sound steps, the sound pool setup in initView and the play call in handleResult, run
     * only while this is true.
     */
    private boolean isSound = false;
    private boolean isVibrator = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        context = this;
        // Counts one more opening of the scanner in a counter shared through MainApplication,
        // alongside pvsuccess and pvfail, which the result handlers raise.
        MainApplication.apv = MainApplication.apv + 1;
        initView();
    }

    private void initView() {
        mUserinfo = AccountManager.getZhijiaoUserInfo();
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        ivBack = (ImageView) findViewById(R.id.button_back);
        tvMineCell = (TextView) findViewById(R.id.btn_mine_cell);
        // An anonymous subclass swaps in CustomViewFinderView as the overlay drawn over the camera
        // preview.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }

        };
        contentFrame.addView(mScannerView);
        if (isSound) {
            SoundUtil.initSoundPool(this);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tvMineCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(ScanActivity.this, MineConcellActivity.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including returns from the screens this activity opens, before the
        // camera is started.
        Intent mIntent = new Intent("org.videolan.vlc.remote.Pause");
        sendBroadcast(mIntent);
        MobclickAgent.onPageStart("SYS");
        // With no network, the camera is not started and the failure counter rises. No decodes
        // arrive until a later resume finds a connection.
        if (!FucUtil.isNetworkConnected(this)) {
            ToastUtil.show("网络情况不佳，请检查网络连接");
            MainApplication.pvfail = MainApplication.pvfail + 1;
        } else {
            // A mode of 1 is AppOpsManager.MODE_IGNORED. checkOp returns -1 below API 19 or when
            // the reflective call fails, and -1 skips the dialog.
            if (checkOp(context, 26) == 1) {
                DialogUtil.initHiddenSuccessDialog(context);
            }
            // The handler is set and the camera started on every resume because onPause stops the
            // camera.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

    }

    /**
     * Returns the app-op mode for this package as reported by AppOpsManager, or -1 when the API
     * level is under 19 or the reflective call throws.
     */
    @TargetApi(19)
    private int checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService("appops");
                // AppOpsManager.checkOp(int, int, String) is hidden, so it is called via reflection
                Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                return (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(),
                        context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SYS");
        // Stops the camera started in onResume, so the two calls must stay paired.
        mScannerView.stopCamera();
    }

    /**
     * Holds the last decoded text. getQrCodeApi sends it and the route methods forward it, so it
     * must not change while a request is running.
     */
    private String resultString = "";
    /**
     * True when a new decode may start a request. openDialog sets it to false and closeDialog sets
     * it back to true.
     */
    boolean godetail = true;

    @Override
    public void handleResult(Result rawResult) {
        // While a request's dialog is open, the decode is dropped and the preview resumes after
        // the usual delay.
        if (!godetail) {
            resumeCameraPreview();
            return;
        }
        resultString = rawResult.getText();
        // An empty decode only shows a toast, then falls through to resume the preview.
        if (resultString.equals("")) {
            Toast.makeText(this, "未扫描到结果!", Toast.LENGTH_SHORT).show();
        } else {
            // With no signed-in user, the login screen opens and the method returns without
            // resuming the preview. Coming back here runs onResume, which starts the camera again.
            if (AccountManager.getZhijiaoUserInfo() == null) {
                Intent intent = new Intent(context, ZhijiaoLoginActivity.class);
                startActivity(intent);
                ToastUtil.show("登录失效，需要重新登录");
                return;
            }
            getQrCodeApi();
        }
        if (isSound) {
            SoundUtil.play(1, 0);
        }
        // Reached on every path except the login one, including right after a request was started.
        // A decode that arrives while that request's dialog is open is dropped by the check at the
        // top.
        resumeCameraPreview();
    }

    /**
     * Creates a Handler on the calling thread's looper and, after SCAN_TIME (500 ms), asks the
     * scanner to deliver decodes to this activity again.
     */
    public void resumeCameraPreview() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mScannerView.resumeCameraPreview(ScanActivity.this);
            }
        }, SCAN_TIME);

    }

    private void showVibrator() {
        Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern: wait 30 ms, then vibrate 400 ms. The repeat index of -1 plays it once.
        long[] pattern = {30, 400};
        mVibrator.vibrate(pattern, -1);
    }

    /**
     * Posts the scanned text with the token and the common parameters. Nothing is sent if no user
     * is signed in at call time.
     */
    private void getQrCodeApi() {
        ZhijiaoHttpClient mClient = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("qr_code", resultString);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            mClient.post("https://api.example/api/1/qrcode/validate_qrcode", params, new AsyDomainHttpResponseHandler<QrCodeInfo>(QrCodeInfo.class) {
                @Override
                public void onStart() {
                    // Showing the dialog also blocks further decodes until onFinish closes it.
                    openDialog();
                    super.onStart();
                }

                @Override
                protected void onSuccessReturnString(String t) {
                    super.onSuccessReturnString(t);
                    // A reply delivered as a plain string is routed by resource type in
                    // getCodeSuccess. A reply delivered with a message and code goes to
                    // getCodeResult instead.
                    getCodeSuccess(t);
                }

                @Override
                protected void onSuccessReturnCode(String msg, String code, String t) {
                    super.onSuccessReturnString(t);
                    String mCode = code;
                    // A null body skips routing. The dialog is still closed in onFinish.
                    if (t != null) {
                        Log.i("ScanLog", "" + mCode);
                        getCodeResult(msg, t, mCode);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }

                @Override
                public void onFinish() {
                    // Closing here re-enables decodes whether the request succeeded or failed.
                    closeDialog();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Routes on the server's status code; each code matches at most one branch, and any other code
     * does nothing. Example: code "102" raises the failure counter and opens QrCodeResultActivity
     * with the scanned text as CODEURL and the body t as BOOKNAME, which that screen parses as a
     * JSON list of strings.
     */
    private void getCodeResult(String msg, String t, String mCode) {
        Log.e("", "" + t);
        if ("101".equals(mCode)) {
            ToastUtil.show(msg);
        } else if ("102".equals(mCode)) {
            MainApplication.pvfail = MainApplication.pvfail + 1;
            Intent intent = new Intent(ScanActivity.this, QrCodeResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("CODEURL", resultString);
            bundle.putString("BOOKNAME", t);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Code 104 parses the body into QrCodeInfo and copies fields from qr_info and book_info
        // into a Books object for the next screen. Numeric fields are turned into strings by
        // appending "".
        if ("104".equals(mCode)) {

            MainApplication.pvsuccess = MainApplication.pvsuccess + 1;
            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
            Books mBooks = new Books();
            mBooks.systype = getString(R.string.payInfo_sys);
            mBooks.resource_type = mQrCodeInfo.getQr_info().getResource_type();
            mBooks.qr_code = mQrCodeInfo.getQr_info().getQr_code();
            mBooks.resource = mQrCodeInfo.getQr_info().getResource();
            mBooks.comment = mQrCodeInfo.getQr_info().getComment();
            mBooks.html_url = mQrCodeInfo.getQr_info().getHtml_url();
            mBooks.media_url = mQrCodeInfo.getQr_info().getMedia_url();
            mBooks.is_collections = mQrCodeInfo.getQr_info().isIs_collection();
            mBooks.id = mQrCodeInfo.getBook_info().getId() + "";
            mBooks.bookID = mQrCodeInfo.getBook_info().getId() + "";
            mBooks.setBook_resource(mQrCodeInfo.getBook_info().getBook_resource() + "");
            mBooks.check_status = mQrCodeInfo.getBook_info().getCheck_status() + "";
            mBooks.is_pay = mQrCodeInfo.getBook_info().getIs_pay() + "";
            mBooks.is_activate = mQrCodeInfo.getQr_info().isIs_activate() + "";
            mBooks.name = mQrCodeInfo.getBook_info().getName();
            mBooks.qrname = mQrCodeInfo.getQr_info().getName();
            mBooks.cover = mQrCodeInfo.getBook_info().getCover();
            mBooks.android_price = mQrCodeInfo.getQr_info().getAndroid_price();
            mBooks.resource_version = mQrCodeInfo.getBook_info().getResource_version();
            mBooks.version = mQrCodeInfo.getBook_info().getVersion() + "";
            mBooks.price = mQrCodeInfo.getBook_info().getPrice() + "";
            mBooks.sale_price = mQrCodeInfo.getBook_info().getSale_price();
            mBooks.order_no = mQrCodeInfo.getBook_info().getOrder_no() + "";
            mBooks.status = mQrCodeInfo.getBook_info().getStatus() + "";
            mBooks.content = mQrCodeInfo.getBook_info().getContent();
            mBooks.is_series = mQrCodeInfo.getQr_info().getIs_series() + "";
            mBooks.is_allow_activate = mQrCodeInfo.getBook_info().getIs_allow_activate() + "";
            // is_allow_activate is compared as text, so a value of 1 opens the activation screen.
            // Any other value opens pay confirmation with an empty code and the value 104.
            if ("1".equals(mQrCodeInfo.getBook_info().getIs_allow_activate() + "")) {
                ZhijiaoBookActiveitActivity.invoke(this, mBooks, "222");
            } else {
                ZhijiaoBookPayConfirmActivity.invoke(this, mBooks, "", "222", 104);
            }
        }
        // Code 105 builds the same Books object as 104 but always opens pay confirmation, passing
        // the scanned item's qr_code and 0. It then sets the shared payStatus flag.
        if ("105".equals(mCode)) {
            MainApplication.pvsuccess = MainApplication.pvsuccess + 1;
            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
            Books mBooks = new Books();
            mBooks.systype = getString(R.string.payInfo_sys);
            mBooks.resource_type = mQrCodeInfo.getQr_info().getResource_type();
            mBooks.qr_code = mQrCodeInfo.getQr_info().getQr_code();
            mBooks.resource = mQrCodeInfo.getQr_info().getResource();
            mBooks.comment = mQrCodeInfo.getQr_info().getComment();
            mBooks.html_url = mQrCodeInfo.getQr_info().getHtml_url();
            mBooks.media_url = mQrCodeInfo.getQr_info().getMedia_url();
            mBooks.is_collections = mQrCodeInfo.getQr_info().isIs_collection();
            mBooks.id = mQrCodeInfo.getBook_info().getId() + "";
            mBooks.bookID = mQrCodeInfo.getBook_info().getId() + "";
            mBooks.setBook_resource(mQrCodeInfo.getBook_info().getBook_resource() + "");
            mBooks.check_status = mQrCodeInfo.getBook_info().getCheck_status() + "";
            mBooks.is_pay = mQrCodeInfo.getBook_info().getIs_pay() + "";
            mBooks.is_activate = mQrCodeInfo.getQr_info().isIs_activate() + "";
            mBooks.name = mQrCodeInfo.getBook_info().getName();
            mBooks.qrname = mQrCodeInfo.getQr_info().getName();
            mBooks.is_series = mQrCodeInfo.getQr_info().getIs_series() + "";
            mBooks.cover = mQrCodeInfo.getBook_info().getCover();
            mBooks.android_price = mQrCodeInfo.getQr_info().getAndroid_price();
            mBooks.resource_version = mQrCodeInfo.getBook_info().getResource_version();
            mBooks.version = mQrCodeInfo.getBook_info().getVersion() + "";
            mBooks.price = mQrCodeInfo.getBook_info().getPrice() + "";
            mBooks.sale_price = mQrCodeInfo.getBook_info().getSale_price();
            mBooks.order_no = mQrCodeInfo.getBook_info().getOrder_no() + "";
            mBooks.status = mQrCodeInfo.getBook_info().getStatus() + "";
            mBooks.content = mQrCodeInfo.getBook_info().getContent();
            mBooks.is_allow_activate = mQrCodeInfo.getBook_info().getIs_allow_activate() + "";
            ZhijiaoBookPayConfirmActivity.invoke(this, mBooks, mQrCodeInfo.getQr_info().getQr_code(), "222", 0);
            MainApplication.payStatus = true;
        }
        // Code 106 hands the raw scanned text to QrWebViewActivity under QRCODE.
        if ("106".equals(mCode)) {
            Intent intent = new Intent(ScanActivity.this, QrWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("QRCODE", resultString);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void getCodeSuccess(String t) {
        // The success counter rises before parsing, so a reply that fails to parse is still
        // counted.
        MainApplication.pvsuccess = MainApplication.pvsuccess + 1;
        QrCodeInfo nQrCodeInfo = null;
        try {
            // The reply is read as a map whose "rs" entry must be a String holding the QrCodeInfo
            // JSON. A cast or parse error is caught and leaves nQrCodeInfo null.
            String json = (String) JsonTools.toMap(t).get("rs");
            nQrCodeInfo = GsonUtils.fromJson(json, QrCodeInfo.class);
            Log.i("nQrCodeInfo", "<><><><>" + nQrCodeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nQrCodeInfo == null) {
            return;
        }

        // If parsing failed, nQrCodeInfo is null and nothing is opened. Resource type 0
        // opens the video player, 1 the audio player, 2 the web view; any other value opens
        // nothing.
        if (nQrCodeInfo.getQr_info().getResource_type() == 0) {
            Intent intent = new Intent(ScanActivity.this, NMediaPlayerActivity.class);
            Bundle bundle = new Bundle();
            // RESOUREID carries the book_info id, and BOOKID carries the book id from qr_info; the
            // audio and web branches below use the same pairing.
            bundle.putString("RESOUREID", nQrCodeInfo.getBook_info().getId() + "");
            bundle.putString("BOOKID", nQrCodeInfo.getQr_info().getBook_id() + "");
            bundle.putString("TITLENAME", nQrCodeInfo.getBook_info().getName());
            bundle.putString("QRCODE", resultString);
            bundle.putString("BFNAME", nQrCodeInfo.getQr_info().getName());
            bundle.putString("RESOURE", nQrCodeInfo.getQr_info().getResource());
            bundle.putString("COMMENT", nQrCodeInfo.getQr_info().getComment());
            bundle.putBoolean("ISCOLLECTION", nQrCodeInfo.getQr_info().isIs_collection());
            bundle.putString("IS_SERIES", nQrCodeInfo.getQr_info().getIs_series() + "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (nQrCodeInfo.getQr_info().getResource_type() == 1) {
            // openDialog also sets godetail to false, so decodes stay blocked until closeDialog
            // runs.
            openDialog();
            Intent intent = new Intent(ScanActivity.this, AudioPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("RESOUREID", nQrCodeInfo.getBook_info().getId() + "");
            bundle.putString("BOOKID", nQrCodeInfo.getQr_info().getBook_id() + "");
            bundle.putString("TITLENAME", nQrCodeInfo.getBook_info().getName());
            bundle.putString("BFNAME", nQrCodeInfo.getQr_info().getName());
            bundle.putString("QRCODE", resultString);
            bundle.putString("RESOURE", nQrCodeInfo.getQr_info().getResource());
            bundle.putString("MEDIAURL", nQrCodeInfo.getQr_info().getMedia_url());
            bundle.putBoolean("ISCOLLECTION", nQrCodeInfo.getQr_info().isIs_collection());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (nQrCodeInfo.getQr_info().getResource_type() == 2) {
            Intent intent = new Intent(ScanActivity.this, WebViewActivitys.class);
            Bundle bundle = new Bundle();
            bundle.putString("RESOUREID", nQrCodeInfo.getBook_info().getId() + "");
            bundle.putString("BOOKID", nQrCodeInfo.getQr_info().getBook_id() + "");
            bundle.putString("QRCODE", resultString);
            bundle.putString("TITLENAME", nQrCodeInfo.getBook_info().getName());
            bundle.putString("EXTRA_TITLE", nQrCodeInfo.getQr_info().getName());
            bundle.putString("EXTRA_URL", nQrCodeInfo.getQr_info().getHtml_url());
            bundle.putBoolean("ISCOLLECTION", nQrCodeInfo.getQr_info().isIs_collection());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public boolean isPause;

    /**
     * 打开等待进度条
     */
    public void openDialog() {
        // The dialog is built once and reused. It is cancelable, but cancelling it by hand does
        // not reset godetail; that waits for closeDialog.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        // Set before the show check, so decodes are blocked even when isPause keeps the dialog
        // hidden.
        godetail = false;
        if (!isPause && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        // Reset first, so decodes resume even if the dialog was never created or was already
        // dismissed.
        godetail = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
