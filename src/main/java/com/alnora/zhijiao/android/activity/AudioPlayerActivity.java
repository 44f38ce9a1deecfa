/*
 * Plays one audio resource of a book on a screen that also lists the book's other QR resources in
 * a drop-down. It lets the user collect or uncollect the current item and saves audio locally for
 * later offline playback. onCreate reads the launch extras and starts the book-detail request;
 * that reply builds the drop-down through initSpinner and then requests the series list. At the
 * same time, initData and setInitData play the launch item. Every playback goes through playMedia,
 * which replaces the shared mediaPlayer on one background thread, while startToDownload queues
 * file downloads whose progress is stored under each item's id. Picking an item rewrites qrCode
 * and resourceId, so later collection requests and downloads refer to the newly chosen item.
 */
package com.alnora.zhijiao.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.alnora.entity.Books;
import com.alnora.util.DesUtil;
import com.alnora.util.DownloadResourceHelper;
import com.alnora.util.FucUtil;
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
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.SpinerPopWindow;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.RegexUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;
import com.youdao.sdk.nativeads.YouDaoInterstitialActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.view.MarqueeTextView;

/**
 * 音频播放界面
 */

public class AudioPlayerActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Parsed book detail from the detail request. It stays null until that reply arrives, and
     * initSpinner and the item-click handler read it for purchase and activation data.
     */
    private QrCodeInfos mQrCodeInfos;
    // 播放 资源
    private MediaPlayer mediaPlayer;
    // 显示标题
    private MarqueeTextView tvTitle;
    private ImageView ivAudioPro;
    private LinearLayout llPoptitle;
    private RelativeLayout rl1;
    // 去收藏的按钮
    private CheckBox btnGuanzhu;
    // 返回按钮
    private ImageView buttonBack;
    protected ProgressDialog dialog;
    // 加载动画的dialog
    protected ProgressDialog dialogForLoadingAudio;
    // 界面是否暂停，暂停时不显示加载dialog
    public boolean isPause;
    /**
     * Pause toggle for taps on the head area: false while playing, true after a tap has paused the
     * player and the animation.
     */
    private boolean isFLAG = false;
    /**
     * Flattened drop-down rows built by initSpinner: one type 0 row per unit, followed by one type
     * 1 row per child of that unit. A click position therefore indexes straight into this list.
     */
    private List<ViewItem> mList = new ArrayList<ViewItem>();
    private TextView tvTitleName;
    private WebView mWebView;
    private SpinerAdapter mAdapter;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Scratch holder that downOtherDatas overwrites with the entry it is queuing; its id becomes
     * that download's tag.
     */
    QrCodeInfos.UnitsBean.ChildrenBean currentChild = new QrCodeInfos.UnitsBean.ChildrenBean();
    /**
     * Source list for downOtherDatas. It starts empty, and only entries from index 10 onward are
     * queued from it.
     */
    private List<QrCodeInfos.UnitsBean.ChildrenBean> qrPlayerList = new ArrayList<QrCodeInfos.UnitsBean.ChildrenBean>();
    /**
     * Encrypted resource of the first series entry. After getQrCodePlayerApi succeeds, sPath holds
     * its decrypted form.
     */
    String encryptedResource = "";
    String sPath = "";
    private RelativeLayout rl2;
    // 播放中的动画
    private AnimationDrawable mChattingFromAnimationDrawable;
    /**
     * URL of the last clicked drop-down row. The mobile-data confirmation path replaces it with a
     * download URL, or an empty string, before runnable reads it on a worker thread.
     */
    private String strplayUrl = "";
    Context mContext;
    // 所属书籍的唯一ID
    private String bookId;
    /**
     * QR code of the item on screen. It starts from the launch extras, is replaced when a playable
     * item is picked, and is sent by the series and collection requests.
     */
    private String qrCode;
    String titleName = "";
    /**
     * Id of the item on screen. It is used as the download tag under which DownloadResourceHelper
     * stores progress.
     */
    String resourceId = "";
    private RelativeLayout rlHead;
    /**
     * Launch extras, kept so that onResume can run initData again when the first attempt met no
     * network.
     */
    Bundle bundle = null;
    // The launch item met no network; it is loaded again on the first resume that has one.
    private boolean retryLaunchItem;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        mContext = this;
        // Extras are required here: getExtras() returns null when the starting Intent carried
        // none, and the next line would then throw.
        bundle = getIntent().getExtras();
        bookId = bundle.getString("BOOKID");
        qrCode = bundle.getString("QRCODE");
        titleName = bundle.getString("TITLENAME");
        resourceId = bundle.getString("RESOUREID");
        // Views must be bound before initView, setAudioAnim and configWebView run, because all
        // three dereference the bound fields.
        findViewById();
        initView();
        setAudioAnim();
        configWebView();
        // Hidden by default. initData shows it again only when the launch extras carry a MEDIAURL.
        mWebView.setVisibility(View.GONE);
        // The detail request is asynchronous: its reply fills the drop-down and then fires the
        // series request. initData below plays the launch item without waiting for it.
        getQrCodeDetailsApi(bookId);
        initData(bundle);
        // 设置Activity的常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 控制界面数据显示
     */
    private void initData(Bundle bundle) {
        // With no connection the no-network screen opens on top, but the rest of initData still
        // runs. retryLaunchItem makes the next resume that has a connection run it again.
        if (!NetworkUtils.isConnected(mContext)) {
            startActivity(new Intent(this, NotNetWorkActivity.class));
            retryLaunchItem = true;
        }
        // 根据有没有关注‘M_TYPES’
        String m_type = bundle.getString("M_TYPES");
        // The collect checkbox mirrors ISCOLLECTION whatever M_TYPES holds. A missing ISCOLLECTION
        // key reads as false.
        if ("CONCELL".equals(m_type)) {
            if (bundle.getBoolean("ISCOLLECTION")) {
                // 关注
                btnGuanzhu.setChecked(true);
            } else {
                // 没关注
                btnGuanzhu.setChecked(false);
            }
        } else {
            if (bundle.getBoolean("ISCOLLECTION")) {
                // 关注
                btnGuanzhu.setChecked(true);
            } else {
                // 没关注
                btnGuanzhu.setChecked(false);
            }
        }
        tvTitle.setText(titleName);
        tvTitleName.setText(bundle.getString("BFNAME"));
        // A non-empty MEDIAURL extra shows the WebView with that page beneath the player.
        if (RegexUtil.isNotNull(bundle.getString("MEDIAURL"))) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(bundle.getString("MEDIAURL"));
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    String pnotfound = "404";
                    // A page whose title contains "404", for example "404 Not Found", is stopped
                    // and replaced by the no-network screen.
                    if (title.contains(pnotfound)) {
                        view.stopLoading();
                        // Activity跳转到网络不可用的界面
                        startActivity(new Intent(AudioPlayerActivity.this, NotNetWorkActivity.class));
                    }
                }
            });
        }
        // Playback starts only after the title and checkbox reflect the extras.
        setInitData(bundle);
    }

    private void setInitData(final Bundle bundle) {
        //获取 播放资源的下载地址
        String downloadUrl = FucUtil.getDownloadUrl(bundle.getString("RESOURE"));
        //根据播放资源的下载地址  生成本地资源 存储地址
        String file_path = FucUtil.getDownloadFilePathNew(downloadUrl);
        // The local path is derived from the raw RESOURE extra. When that file already exists it
        // plays without the loading dialog, and no download is started.
        if (fileIsExists(file_path)) {
            playMedia(file_path, false);
        } else {
            //判断网络状况
            int flag = FucUtil.getAPNType(mContext);
            // If getAPNType returns -1 or 1, or an earlier confirmation has set the shared
            // is4gDownload flag, the item streams at once. Any other return value asks the user
            // first.
            if (flag == -1 || flag == 1 || MainApplication.is4gDownload) {
                try {
                    // RESOURE arrives encrypted, and its decrypted form is both the stream source
                    // and the download URL. If decryption fails, the catch logs it and neither
                    // playback nor download starts.
                    String resoure = DesUtil.decrypt(bundle.getString("RESOURE"));
                    playMedia(resoure, true);
                    //下载资源
                    startToDownload(resoure, resourceId);
                    // Restarts the animation in case an earlier stop left it halted.
                    mChattingFromAnimationDrawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Accepting this dialog sets is4gDownload, so later network checks anywhere in the
                // app pass without asking. It then streams and downloads just like the direct path
                // above.
                AlertDialog.Builder builder33 = new AlertDialog.Builder(mContext);
                builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！")
                        .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainApplication.is4gDownload = true;
                                // resoure stays null if decryption fails below; it is still handed
                                // to playMedia and startToDownload.
                                String resoure = null;
                                try {
                                    resoure = DesUtil.decrypt(bundle.getString("RESOURE"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                playMedia(resoure, true);
                                //下载资源
                                startToDownload(resoure, resourceId);
                                mChattingFromAnimationDrawable.start();
                            }
                        });
                // Declining starts nothing, so the screen stays silent until another item is
                // chosen.
                builder33.setNegativeButton("听你的乖乖", null);
                builder33.setCancelable(false);
                builder33.show();
                // show() returns at once, so the animation stops while the dialog is still waiting
                // for a choice. Only the accept button starts it again.
                mChattingFromAnimationDrawable.stop();
            }
        }
    }

    //设置 中间图片的动画
    private void setAudioAnim() {
        //音频动画
        mChattingFromAnimationDrawable = new AnimationDrawable();
        // Four frames of 200 ms each make an 800 ms cycle. setOneShot(false) below repeats the
        // cycle until stop() is called.
        Drawable chattingFDrawale2 = getResources().getDrawable(R.drawable.p1);
        // Each frame's bounds are set to the image's intrinsic size so it draws at its natural
        // dimensions.
        chattingFDrawale2.setBounds(0, 0, chattingFDrawale2.getIntrinsicWidth(),
                chattingFDrawale2.getIntrinsicHeight());
        mChattingFromAnimationDrawable
                .addFrame(chattingFDrawale2, 200);
        Drawable chattingFDrawale3 = getResources().getDrawable(R.drawable.p2);
        chattingFDrawale3.setBounds(0, 0, chattingFDrawale3.getIntrinsicWidth(),
                chattingFDrawale3.getIntrinsicHeight());
        mChattingFromAnimationDrawable
                .addFrame(chattingFDrawale3, 200);
        Drawable chattingFDrawale4 = getResources().getDrawable(R.drawable.p3);
        chattingFDrawale4.setBounds(0, 0, chattingFDrawale4.getIntrinsicWidth(),
                chattingFDrawale4.getIntrinsicHeight());
        mChattingFromAnimationDrawable
                .addFrame(chattingFDrawale4, 200);
        Drawable chattingFDrawale5 = getResources().getDrawable(R.drawable.p4);
        chattingFDrawale5.setBounds(0, 0, chattingFDrawale5.getIntrinsicWidth(),
                chattingFDrawale5.getIntrinsicHeight());
        mChattingFromAnimationDrawable
                .addFrame(chattingFDrawale5, 200);
        mChattingFromAnimationDrawable.setOneShot(false);
        mChattingFromAnimationDrawable.setVisible(true, true);
        // Set as the background, so an image later placed on ivAudioPro with setImageResource, as
        // the offline path does, draws over the animation.
        ivAudioPro.setBackground(mChattingFromAnimationDrawable);
        // Starts immediately, before any audio is ready. The pause toggle, the completion listener
        // and the confirmation paths stop or restart it.
        mChattingFromAnimationDrawable.start();
    }

    @Override
    protected void onResume() {
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("SYSYP");
        super.onResume();
        // 当此界面上的音频播放的时候 发出广播暂停掉vlcPlayer
        Intent intent = new Intent("org.videolan.vlc.remote.Pause");
        sendBroadcast(intent);
        ZhijiaoConstants.needUpdateMore = false;
        // The retry happens at most once per failure: the flag is cleared before initData runs,
        // and initData sets it again only if the network is still gone.
        if (retryLaunchItem && NetworkUtils.isConnected(mContext)) {
            retryLaunchItem = false;
            initData(bundle);
        }
        // The series request repeats on every resume, refreshing the title and collect state for
        // the current qrCode.
        getQrCodePlayerApi(bookId);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SYSYP");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player held at destruction time. playMedia creates a fresh one for each
        // play, so only the latest instance is still held here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // After shutdownNow, any playMedia runnable still waiting on its 500 ms delay sees
        // isShutdown and returns instead of queueing work.
        if (!executor.isTerminated()) {
            executor.shutdownNow();
        }
    }

    @Override
    protected void findViewById() {
        // rl2 and rlHead resolve the same view id, so stopSlide and the pause toggle act on one
        // layout.
        rl2 = (RelativeLayout) findViewById(R.id.rl_head);
        rl1 = (RelativeLayout) findViewById(R.id.rl_top);
        mWebView = (WebView) findViewById(R.id.wv_audio);
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        btnGuanzhu = (CheckBox) findViewById(R.id.btn_guanzhu);
        buttonBack = (ImageView) findViewById(R.id.button_back);
        ivAudioPro = (ImageView) findViewById(R.id.iv_auido_pro);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        llPoptitle = (LinearLayout) findViewById(R.id.ll_poptitle);
        tvTitle = (MarqueeTextView) findViewById(R.id.tv_poptitle);
        // The popup is created here but gets its adapter only when the detail reply reaches
        // initSpinner. Until then it has no rows to show.
        mSpinerPopWindow = new SpinerPopWindow(this);
    }

    @Override
    protected void initView() {
        ivAudioPro.setVisibility(View.VISIBLE);
        tvTitle.setOnClickListener(this);
        llPoptitle.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        btnGuanzhu.setOnClickListener(this);
        // Taps on the head area reach the rl_head case in onClick, which toggles pause.
        rlHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish() only schedules destruction, so the loading dialog and the player are
            // released right away as well.
            case R.id.button_back:
                finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                break;
            case R.id.tv_poptitle:
                // Opening the drop-down needs a connection; offline, the bottom dialog explains it
                // instead.
                if (NetworkUtils.isConnected(mContext)) {
                    showSpinWindow();
                } else {
                    showDialog();
                }
                break;
            case R.id.btn_guanzhu:
                // 点击关注按钮后的操作
                if (NetworkUtils.isConnected(mContext)) {
                    // A CheckBox flips its own checked state before the click listener runs, so
                    // isChecked() is the state the user just chose: checked adds to the
                    // collection, unchecked removes it.
                    if (btnGuanzhu.isChecked()) {
                        getQrAddCollectApi();
                    } else {
                        getQrDeleteCollectApi();
                    }
                } else {
                    showDialog();
                }

                break;
            case R.id.rl_head:
                // 点击播放区域 暂停或继续播放
                AlertDialog.Builder builder33;
                // Same gate as setInitData: a getAPNType result of -1 or 1, or the accepted
                // is4gDownload flag, toggles directly; any other value asks first.
                int flag = FucUtil.getAPNType(mContext);
                if (flag == -1 || flag == 1 || MainApplication.is4gDownload) {
                    // isFLAG false means playing, so the tap pauses and stops the animation; true
                    // means paused, so it resumes both. With no player, only the animation and the
                    // flag toggle.
                    if (!isFLAG) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        mChattingFromAnimationDrawable.stop();
                        isFLAG = true;
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        mChattingFromAnimationDrawable.start();
                        isFLAG = false;
                    }
                } else {
                    builder33 = new AlertDialog.Builder(mContext);
                    builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！")
                            .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainApplication.is4gDownload = true;
                                    if (!isFLAG) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.pause();
                                        }
                                        mChattingFromAnimationDrawable.stop();
                                        isFLAG = true;
                                    } else {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                        mChattingFromAnimationDrawable.start();
                                        isFLAG = false;
                                    }
                                }
                            });
                    builder33.setNegativeButton("听你的乖乖", null);
                    builder33.setCancelable(false);
                    builder33.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到spinner布局
     */
    private void showSpinWindow() {
        if (mSpinerPopWindow != null) {
            // The popup takes the title bar's width so that it lines up directly beneath it.
            mSpinerPopWindow.setWidth(llPoptitle.getWidth());
            mSpinerPopWindow.showAsDropDown(llPoptitle);
        }
    }

    private void initSpinner() {
        // mQrCodeInfos is non-null here because only the detail reply calls this method, right
        // after assigning it.
        Log.i("mListType", "<><><><>" + mQrCodeInfos.toString());
        // Example: units A with children a1 and a2, and B with child b1, give the rows A, a1, a2,
        // B, b1 with types 0, 1, 1, 0, 1. Rows are appended to whatever mList already holds.
        for (int i = 0; i < mQrCodeInfos.getUnits().size(); i++) {
            ViewItem bean = new ViewItem();
            bean.name = mQrCodeInfos.getUnits().get(i).getText();
            Log.e("TEXT", mQrCodeInfos.getUnits().get(i).getText());
            bean.type = 0;
            mList.add(bean);
            for (int m = 0; m < mQrCodeInfos.getUnits().get(i).getChildren()
                    .size(); m++) {
                ViewItem bean2 = new ViewItem();

                // address and qrname both take the child's name, and url and resource both take
                // its encrypted resource.
                bean2.address = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getName();
                bean2.url = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getResource();
                bean2.resource_type = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getResource_type();
                bean2.media_url = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getMedia_url();
                bean2.html_url = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getHtml_url();
                bean2.is_collection = mQrCodeInfos.getUnits().get(i)
                        .getChildren().get(m).isIs_collection();
                bean2.is_activate = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).isIs_activate();

                bean2.is_series = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getIs_series();
                bean2.price = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getPrice();
                bean2.qrname = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getName();
                bean2.comment = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getComment();
                bean2.resource = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getResource();
                // id holds the child's book id, while resource_id holds the child's own id.
                bean2.id = mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getBook_id();
                bean2.resource_id = mQrCodeInfos.getUnits().get(i).getChildren().get(m).getId();
                bean2.qr_code = mQrCodeInfos.getUnits().get(i).getChildren().get(m).getQr_code();
                Log.e("TEXT", mQrCodeInfos.getUnits().get(i).getChildren()
                        .get(m).getName());
                bean2.type = 1;
                mList.add(bean2);
            }
        }
        mAdapter = new SpinerAdapter(this, mList);
        Log.e(">>>>>", "" + mList.size());
        mSpinerPopWindow.setAdatper(mAdapter);
        // Publishes the displayed title through the shared MainApplication.resoureName field.
        MainApplication.resoureName = tvTitleName.getText().toString();
        mSpinerPopWindow
                .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Final copy of the position, for the confirmation dialog's callback
                        // further down.
                        final int i = position;
                        // Set for every row, headers included. Header rows (type 0) do nothing
                        // else.
                        strplayUrl = mList.get(position).url;
                        if (mList.get(position).type == 1) {
                            try {
                                boolean is_activate = mList.get(position).is_activate;
                                // The current player is released before any branch runs, so
                                // opening a purchase screen or another player also stops audio
                                // here.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                // Branches are tried in order. An activated row with resource_type
                                // 1 plays here; an unactivated free row goes to activation or
                                // payment; an unactivated priced row goes to payment; an activated
                                // type 2 row opens a web screen; an activated type 0 row opens
                                // NMediaPlayerActivity.
                                if ("true".equals(is_activate) || (is_activate && mList.get(position).resource_type == 1)) {
                                    tvTitleName.setText(mList.get(position).address);
                                    MainApplication.resoureName = tvTitleName.getText().toString();
                                    if (mList.get(position).is_collection) {
                                        btnGuanzhu.setChecked(true);
                                    } else {
                                        btnGuanzhu.setChecked(false);
                                    }
                                    // qrCode and resourceId now name the picked item, so later
                                    // collection calls and download tags follow it.
                                    qrCode = mList.get(position).qr_code;
                                    resourceId = mList.get(position).resource_id + "";
                                    if (RegexUtil.isNotNull(strplayUrl)) {
                                        String  dowonloadUrl = FucUtil.getDownloadUrl(strplayUrl);
                                        String  file_path = FucUtil.getDownloadFilePathNew(dowonloadUrl);
                                        // A local copy plays without a dialog. Otherwise the
                                        // download URL streams with the loading dialog and is
                                        // downloaded at the same time.
                                        if (fileIsExists(file_path)) {
                                            playMedia(file_path, false);
                                        } else {
                                            playMedia(dowonloadUrl, true);
                                            startToDownload(dowonloadUrl, resourceId);
                                        }
                                    }
                                    // The WebView is hidden for the new item and shown again only
                                    // when the row has a media_url.
                                    mWebView.setVisibility(View.GONE);
                                    if (RegexUtil.isNotNull(mList.get(position).media_url)) {
                                        mWebView.setVisibility(View.VISIBLE);
                                        mWebView.getSettings().setJavaScriptEnabled(true);
                                        //设置 webview的webViewClient
                                        mWebView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                view.loadUrl(url);
                                                return true;
                                            }
                                        });
                                        mWebView.loadUrl(mList.get(position).media_url);
                                    }
                                } else if ((!is_activate) && mList.get(position).price == 0) {
                                    Books books = new Books();
                                    books.resource_type = mList
                                            .get(position).resource_type;
                                    books.id = "" + mList.get(position).resource_id;
                                    books.bookID = "" + mQrCodeInfos.getId();
                                    books.setBook_resource("" + mQrCodeInfos.getBook_resource());
                                    books.check_status = "" + mQrCodeInfos.getCheck_status();
                                    books.is_pay = "" + mQrCodeInfos.getIs_pay();
                                    books.name = mQrCodeInfos.getName();
                                    books.qrname = mList.get(position).qrname;
                                    books.html_url = mList.get(position).html_url;
                                    books.media_url = mList.get(position).media_url;
                                    books.qr_code = mList.get(position).qr_code;
                                    books.resource = mList.get(position).resource;
                                    books.comment = mList.get(position).comment;
                                    books.is_activate = "" + mList.get(position).is_activate;
                                    books.cover = mQrCodeInfos.getCover();
                                    books.languages_id = "" + mQrCodeInfos.getLanguages_id();
                                    books.resource_version = mQrCodeInfos.getResource_version();
                                    books.version = "" + mQrCodeInfos.getVersion();
                                    books.price = "" + mQrCodeInfos.getPrice();
                                    books.is_activate = "" + mList.get(position).is_activate;
                                    books.is_series = "" + mList.get(position).is_series;
                                    books.is_collection = "" + mList.get(position).is_collection;
                                    books.sale_price = mQrCodeInfos.getSale_price();
                                    books.order_no = "" + mQrCodeInfos.getOrder_no();
                                    books.status = "" + mQrCodeInfos.getStatus();
                                    books.content = mQrCodeInfos.getContent();
                                    books.is_allow_activate = "" + mQrCodeInfos.getIs_allow_activate();
                                    // is_allow_activate equal to 1 opens the activation screen.
                                    // Any other value opens payment confirmation with code 104.
                                    if (mQrCodeInfos.getIs_allow_activate() == 1) {
                                        ZhijiaoBookActiveitActivity.invoke(AudioPlayerActivity.this, books,
                                                "222");
                                    } else {
                                        ZhijiaoBookPayConfirmActivity.invoke(
                                                AudioPlayerActivity.this, books, "", "222", 104);
                                    }
                                } else if ((!is_activate) && mList.get(position).price > 0) {
                                    Books books = new Books();
                                    books.systype = getString(R.string.payInfo_sys);
                                    books.resource_type = mList.get(position).resource_type;
                                    books.qr_code = mList.get(position).qr_code;
                                    books.resource = mList.get(position).resource;
                                    books.id = "" + mList.get(position).resource_id;
                                    books.comment = mList.get(position).comment;
                                    books.html_url = mList.get(position).html_url;
                                    books.media_url = mList.get(position).media_url;
                                    books.is_collections = mList.get(position).is_collection;
                                    books.bookID = "" + mList.get(position).id;
                                    books.is_pay = "" + mQrCodeInfos.getIs_pay();
                                    books.is_activate = "" + mList.get(position).is_activate;
                                    books.name = mQrCodeInfos.getName();
                                    books.qrname = mList.get(position).qrname;
                                    books.android_price = "" + mList.get(position).price;
                                    books.price = "" + mList.get(position).price;
                                    books.sale_price = "" + mList.get(position).price;
                                    books.order_no = "" + mQrCodeInfos.getOrder_no();
                                    books.is_allow_activate = "" + mQrCodeInfos.getIs_allow_activate();
                                    ZhijiaoBookPayConfirmActivity.invoke(AudioPlayerActivity.this,
                                            books, mList.get(position).qr_code, "222",
                                            0);
                                } else if (("true".equals(is_activate) || (is_activate && mList.get(position).resource_type == 2))) {
                                    Intent mIntent = new Intent(AudioPlayerActivity.this, WebViewActivitys.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("M_TYPES", "CONCELL");
                                    bundle.putString("BOOKID", "" + mList.get(position).id);
                                    bundle.putString("QRCODE", mList.get(position).qr_code);
                                    bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                    bundle.putString("EXTRA_TITLE", mList.get(position).qrname);
                                    bundle.putString("EXTRA_URL", mList.get(position).html_url);
                                    bundle.putBoolean("ISCOLLECTION", mList.get(position).is_collection);
                                    mIntent.putExtras(bundle);
                                    startActivity(mIntent);
                                } else if (("true".equals(is_activate) || (is_activate && mList.get(position).resource_type == 0))) {
                                    Intent mIntent = new Intent(AudioPlayerActivity.this, NMediaPlayerActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("M_TYPES", "CONCELL");
                                    bundle.putString("RESOUREID", "" + mList.get(position).resource_id);
                                    bundle.putString("BOOKID", "" + mList.get(position).id);
                                    bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                    bundle.putString("BFNAME", mList.get(position).qrname);
                                    bundle.putString("RESOURE", mList.get(position).resource);
                                    bundle.putString("QRCODE", mList.get(position).qr_code);
                                    bundle.putString("COMMENT", mList.get(position).comment);
                                    bundle.putBoolean("ISCOLLECTION", mList.get(position).is_collection);
                                    bundle.putString("IS_SERIES", mList.get(position).is_series + "");
                                    mIntent.putExtras(bundle);
                                    startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 在播放下一首的时候
                            if (!NetworkUtils.isConnected(mContext)) {
                                showDialog();
                                ivAudioPro.setImageResource(R.drawable.qr_audio);
                            } else {
                                //判断网络状况
                                int flag = FucUtil.getAPNType(mContext);
                                // Inside the network gate, activated type 1 rows that have a URL
                                // queue their download right away.
                                if (flag == -1 || flag == 1 || MainApplication.is4gDownload) {
                                    if (mList.get(position).is_activate && mList.get(position).resource_type == 1
                                            && RegexUtil.isNotNull(mList.get(position).url)) {
                                        startToDownload(FucUtil.getDownloadUrl(mList.get(position).url), resourceId);
                                    }
                                } else {
                                    // Outside the gate, accepting opens the data-loading dialog
                                    // and sets strplayUrl to the row's download URL, or to an
                                    // empty string for any other row. It then starts runnable on a
                                    // new thread; runnable's message closes the dialog and starts
                                    // downOtherDatas.
                                    AlertDialog.Builder builder33 = new AlertDialog.Builder(mContext);
                                    builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！")
                                            .setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MainApplication.is4gDownload = true;
                                                    openDialog();
                                                    strplayUrl = mList.get(i).is_activate && mList.get(i).resource_type == 1
                                                            ? FucUtil.getDownloadUrl(mList.get(i).url) : "";
                                                    new Thread(runnable).start();
                                                }
                                            });
                                    builder33.setNegativeButton("听你的乖乖", null);
                                    builder33.setCancelable(false);
                                    builder33.show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 根据听力页面的所有资源下载
     */
    private void downOtherDatas() {
        // Entries before index 10 are skipped. For example, 14 entries queue indices 10 to 13, and
        // 10 or fewer queue nothing.
        int LISTEN_DEMAX = 10;
        if (qrPlayerList != null) {
            for (int i = LISTEN_DEMAX; i < qrPlayerList.size(); i++) {
                // currentChild is reassigned on each pass, and its id becomes the download tag.
                currentChild = qrPlayerList.get(i);
                String path = "";
                try {
                    // If decryption fails, path stays empty and startToDownload still receives it.
                    path = DesUtil.decrypt(qrPlayerList.get(i).getResource());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startToDownload(path, "" + currentChild.getId());
            }
        }
    }

    /**
     * 获取二维码详情
     *
     * @param id
     */
    private void getQrCodeDetailsApi(String id) {
        // Kept final so that the reply callback can pass it on to the series request.
        final String bID = id;
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();

        params.put("book_id", id);
        // Without a signed-in user, no request is sent and the drop-down stays without rows.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token",
                    AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            String url = "https://qrcode-api.example/api/1/qrcode/detail_qr_book";
            client.post(url, params,
                    new AsyDomainHttpResponseHandler<QrCodeInfos>(
                            QrCodeInfos.class) {
                        @Override
                        public void onStart() {
                            // The data-loading dialog opens when the request starts and is closed
                            // in onFinish.
                            openDialog();
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            try {
                                // The detail sits under "rs" as a string and is decoded into
                                // QrCodeInfos before the drop-down is built.
                                Map<?, ?> map = JsonTools.toMap(t);
                                String ison = (String) map.get("rs");
                                QrCodeInfos nQrCodeInfo = GsonUtils.fromJson(ison, QrCodeInfos.class);
                                mQrCodeInfos = nQrCodeInfo;
                                Log.i("nQrCodeInfo", "<><><><>" + nQrCodeInfo);
                                // initSpinner depends on mQrCodeInfos from the line above, and the
                                // series request is sent only after the detail has arrived.
                                initSpinner();
                                getQrCodePlayerApi(bID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onSuccessReturnCode(String msg, String code,
                                                           String t) {
                            // Replies that carry a code are parsed as QrCodeInfo, and only the
                            // code is logged; screen state does not change.
                            super.onSuccessReturnString(t);
                            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
                            String mCode = code;
                            if (mQrCodeInfo != null) {
                                Log.i("huahua", "" + mCode);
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
     * 获取列表播放音频
     *
     * @param id
     */
    private void getQrCodePlayerApi(String id) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();

        params.put("book_id", id);
        // Uses qrCode as it stands at call time, so after a drop-down pick it names the newly
        // chosen item.
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token",
                    AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            String url = "https://qrcode-api.example/api/1/qrcode/find_series_list";
            client.post(
                    url,
                    params,
                    new AsyDomainHttpResponseHandler<QrPlayerInfo>(
                            QrPlayerInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            // Closes the loading dialog early. onFinish closes it again, which
                            // does nothing once it is dismissed.
                            closeDialog();
                            try {
                                // The parsed reply and its "rs" array stay in the fields demoJson
                                // and numberList.
                                demoJson = new JSONObject(t);
                                //从JSONObject里面获取rs对应的JSONArray
                                numberList = demoJson.getJSONArray("rs");
                                //获取资源的信息 但是该信息为加密信息
                                encryptedResource = numberList.getJSONObject(0).getString("resource");
                                // 解密
                                sPath = DesUtil.decrypt(encryptedResource);
                                tvTitleName.setText(numberList.getJSONObject(0).getString("name"));
                                MainApplication.resoureName = tvTitleName.getText().toString();
                                // The server's is_collection value drives the checkbox, overriding
                                // the one taken from the launch extras.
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
                        protected void onSuccessReturnCode(String msg, String code,
                                                           String t) {
                            super.onSuccessReturnString(t);
                            QrCodeInfo mQrCodeInfo = GsonUtils.fromJson(t, QrCodeInfo.class);
                            String mCode = code;
                            if (mQrCodeInfo != null) {
                                Log.i("huahua", "" + mCode);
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
     * 打开音频加载的dialog
     */
    private void openAudioLoadingDialog() {
        // Created lazily on first use and reused afterwards. The back key can cancel it, but
        // touches outside cannot.
        if (dialogForLoadingAudio == null) {
            dialogForLoadingAudio = new ProgressDialog(AudioPlayerActivity.this);
            dialogForLoadingAudio.setCanceledOnTouchOutside(false);
            dialogForLoadingAudio.setMessage("数据加载中...");
            dialogForLoadingAudio.setCancelable(true);
        }
        // While isPause is true the dialog is built but not shown.
        if (isPause) {

        } else if (!dialogForLoadingAudio.isShowing()) {
            dialogForLoadingAudio.show();
        }
    }

    /**
     * 关闭音频加载的dialog
     */
    private void closeAudioLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden, so extra calls are
        // harmless.
        if (dialogForLoadingAudio != null && dialogForLoadingAudio.isShowing()) {
            dialogForLoadingAudio.dismiss();
        }
    }

    public void openDialog() {
        // Same lazy pattern as the audio loader, but a separate instance, so both loaders can be
        // open at once.
        if (dialog == null) {
            dialog = new ProgressDialog(AudioPlayerActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        // godetail goes false while this loader is open and back to true in closeDialog.
        godetail = false;
        if (isPause) {

        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        // Can be called more than once per request, as the series reply does; it dismisses only
        // while the dialog is showing.
        this.godetail = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * True when no openDialog call is pending; openDialog clears it and closeDialog sets it.
     */
    boolean godetail = true;
    /**
     * Latest series reply and its "rs" array, written by getQrCodePlayerApi.
     */
    JSONObject demoJson = null;
    JSONArray numberList = null;

    /**
     * 添加关注到列表
     */
    private void getQrAddCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // Uses the current qrCode, so it targets the item last picked in the drop-down or, before
        // any pick, the launch item.
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            String url = "https://qrcode-api.example/api/1/qrcode/add_qr_collect";
            client.post(
                    url,
                    params,
                    new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            ToastUtil.show(getString(R.string.add_concell));
                            // Re-asserts the checked state once the server has confirmed the
                            // addition.
                            btnGuanzhu.setChecked(true);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * 删除关注列表
     */
    private void getQrDeleteCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // Same request shape as the add call, sent to the delete endpoint with the current qrCode.
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token",
                    AccountManager.getZhijiaoUserInfo().oauth_token);
            ZhijiaoConstants.fillCommonParam(params);
            String url = "https://qrcode-api.example/api/1/qrcode/del_qr_collect";
            client.post(
                    url,
                    params,
                    new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onSuccessReturnString(String t) {
                            super.onSuccessReturnString(t);
                            ToastUtil.show(getString(R.string.cancel_concell));
                            // Re-asserts the unchecked state once the server has confirmed the
                            // removal.
                            btnGuanzhu.setChecked(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * A single thread runs the prepare work of successive playMedia calls one after another.
     * onDestroy shuts it down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Playback is deferred by 500 ms on the UI thread, then prepare() runs on the single-thread
     * executor so a blocking network prepare never stalls the UI. Each call releases the previous
     * mediaPlayer and replaces it with a new instance.
     */
    private void playMedia(final String recodePath, final boolean showDialog) {
        // Posting through rl1 runs the outer runnable on the UI thread, where the dialog and image
        // views can be touched.
        rl1.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Once onDestroy has shut the executor down, execute() would throw
                        // RejectedExecutionException, so the runnable returns first.
                        if (executor.isShutdown()) {
                            return;
                        }
                        // Only streaming calls hide the image and show the loader; local files
                        // start without either.
                        if (showDialog) {
                            ivAudioPro.setVisibility(View.GONE);
                            openAudioLoadingDialog();
                        }
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The previous instance is released before a new one is
                                    // created, so two players never sound at once.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                    }
                                    mediaPlayer = null;
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(recodePath);
                                    // prepare() blocks until the source is ready, which is why
                                    // this runs off the UI thread. Any failure, such as a bad path
                                    // or a dropped connection, lands in the catch and is only
                                    // logged.
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    //主要实现是当播放网络文件时，setOnBufferingUpdateListener会返回当前缓冲量
                                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                        @Override
                                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                            //有缓冲量时关闭进度条
                                            if (percent > 0) {
                                                if (showDialog) {
                                                    ivAudioPro.setVisibility(View.VISIBLE);
                                                    closeAudioLoadingDialog();
                                                }
                                            }
                                        }
                                    });
                                    mediaPlayer
                                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                //播放完毕
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    Log.d("tag", "播放完毕");
                                                    // Completion is reported off the UI thread, so
                                                    // stopping the view's animation is posted back with
                                                    // runOnUiThread.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            if (mChattingFromAnimationDrawable != null) {
                                                                mChattingFromAnimationDrawable.stop();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 500);
    }

    /**
     * 配置webview
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configWebView() {
        // JavaScript, DOM storage and script-opened windows are enabled, so pages shown under the
        // player can run their own scripts.
        WebSettings ws = mWebView.getSettings();
        // 启用javascript
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11, hence this guard and @TargetApi. Pinch zoom
        // stays available while the on-screen buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
    }

    public void stopSlide(boolean isStop) {
        // true shows the top area and hides the head area, and false does the reverse, so exactly
        // one of the two is visible afterwards.
        if (isStop) {
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.GONE);
        } else {
            rl2.setVisibility(View.VISIBLE);
            rl1.setVisibility(View.GONE);
        }
    }

    TextView tvComplete;
    View contentView;
    Dialog bottomDialog;

    private void showDialog() {
        // A new dialog and view are inflated on every call; the fields keep only the latest ones.
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mine_concell, null);
        bottomDialog.setContentView(contentView);

        tvComplete = (TextView) contentView.findViewById(R.id.tv_complete);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The content takes the full screen width, and the window is centred.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        // Outside touches do not close it; only the tv_complete button dismisses it.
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

    /**
     * Returns true only when the path names something that exists. A null path makes the File
     * constructor throw, and the catch turns that into false.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Queues two FileDownloader tasks for the same URL, each writing to a file path (isDir false),
     * with at most 300 progress callbacks, up to 100 automatic retries and a 400 ms speed-update
     * interval. The first task has no listener; the second carries itemId as its tag and reports
     * to fileDownloadSampleListener.
     */
    private void startToDownload(String url, String itemId) {

        //下载本地音频资源
        String path = FucUtil.getDownloadFilePathNew(url);
        // Both target paths come from the URL alone, so a given URL always maps to the same local
        // file that setInitData and the drop-down check before streaming.
        String pathLrc = FucUtil.getDownloadSrtFilePathNew(url);

        //创建下载任务
        FileDownloader.getImpl().create(url)
                .setPath(pathLrc, false)
                .setCallbackProgressTimes(300)
                .setAutoRetryTimes(100)
                .setMinIntervalUpdateSpeed(400)
                .start();
        //再建一个带进度监听的下载任务
        int downloadId = FileDownloader.getImpl().create(url)
                .setTag(itemId)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setAutoRetryTimes(100)
                .setListener(fileDownloadSampleListener)
                .setMinIntervalUpdateSpeed(400)
                .start();

        // The item is recorded with progress 0 under itemId before any bytes arrive. Progress
        // callbacks later update this same entry by tag.
        DownloadResourceItemBean downloadResourceItemBean = new DownloadResourceItemBean();
        // downloadId is the id returned by the tracked task, which lets the stored record be
        // matched to that task.
        downloadResourceItemBean.setProgress(0);
        downloadResourceItemBean.setDownloadId(downloadId);
        downloadResourceItemBean.setLocalFilePath(path);
        downloadResourceItemBean.setUrl(url);
        downloadResourceItemBean.setItemId(itemId);
        // The record is stored under itemId; progress() later looks it up by the task's tag and
        // writes it back.
        DownloadResourceHelper.getInstance().addToDownload(getApplicationContext(), itemId, downloadResourceItemBean);

    }

    /**
     * Only progress() does extra work. The other callbacks just pass through, except error, which
     * also logs.
     */
    private FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // An error leaves the stored record at its last recorded progress.
            e.printStackTrace();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // The tag is the itemId from startToDownload. Only the tracked task uses this
            // listener, and a missing or empty tag skips storage.
            String taskTag = (String) task.getTag();
            if (!TextUtils.isEmpty(taskTag)) {
                DownloadResourceItemBean downloadResourceItemBean = DownloadResourceHelper.getInstance().getDownloadInfo(YouDaoInterstitialActivity.getActivity(), taskTag);
                // Example: 2500 of 10000 bytes gives 2500 / 10000 × 100 = 25.0, stored as 25. The
                // int cast truncates, so 99.9 becomes 99.
                final float process = soFarBytes * 1.0F / totalBytes * 1.0F * 100.0F;
                int progress = (int) process;
                Log.d("progress", "progress=" + progress + " childId=" + taskTag);
                downloadResourceItemBean.setProgress(progress);
                //将下载的信息  存储到数据库中
                DownloadResourceHelper.getInstance().addToDownload(MainApplication.getAppContext(), taskTag, downloadResourceItemBean);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Nothing extra is done on completion. Later playback only checks whether the file
            // exists at its derived path.
            super.completed(task);
        }
    };

    /**
     * Runs on a plain new Thread started by the confirmation dialog, so it reports back through
     * handler rather than touching views.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An empty strplayUrl, as set for rows that are not activated type 1, skips the
            // download but still sends the message.
            if (RegexUtil.isNotNull(strplayUrl)) {
                startToDownload(strplayUrl, resourceId);
            }
            // DOWNSUCCESS is sent right after the downloads are queued, not when they finish.
            handler.sendEmptyMessage(DOWNSUCCESS);
        }
    };
    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and may close the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The data-loading dialog is closed for any message, before the message code is
            // checked.
            closeDialog();
            switch (msg.what) {
                case DOWNSUCCESS:
                    // downOtherDatas decrypts and queues many downloads, so it runs on its own
                    // thread instead of the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            downOtherDatas();
                        }
                    }.start();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * The only message code handler acts on; every other code just closes the dialog.
     */
    public static final int DOWNSUCCESS = 1;
}
