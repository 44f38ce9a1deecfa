/*
 * Plays one QR-code-linked video of a book and lets the user switch to other resources of the same
 * book, toggle whether the resource is collected, and chain playback through a series. onCreate
 * reads the launch extras and starts playback through setPopData: a downloaded file plays from
 * disk, otherwise the decrypted remote URI streams while a background download starts. It then
 * requests the book's unit tree, whose response builds the drop-down in initSpinner, which in turn
 * requests the series list used for continuous play. MainApplication.filename holds the remote URI
 * of what is playing, and onPlayFinish and getVideoUrls match it against the decrypted series
 * resources, so every playback path sets it. MainApplication.duration, saved on a Home press,
 * makes onResume reload that URI at the saved value.
 */
package com.alnora.zhijiao.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.alnora.zhijiao.android.adapter.MediaPlayerAdapter;
import com.alnora.zhijiao.android.adapter.SpinerAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.CommentInfo;
import com.alnora.zhijiao.android.domain.OrderInfoSeries;
import com.alnora.zhijiao.android.domain.QrCodeInfos;
import com.alnora.zhijiao.android.domain.ViewItem;
import com.alnora.zhijiao.android.domain.bookdetail.DownloadResourceItemBean;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.SpinerPopWindow;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.HomeWatcher;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.RegexUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;
import com.youdao.sdk.nativeads.YouDaoInterstitialActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.view.MarqueeTextView;

import wkvideoplayer.util.DensityUtil;
import wkvideoplayer.view.MediaController;
import wkvideoplayer.view.SuperVideoPlayer;

/**
 * Handles clicks for its own title bar, collection box, continuous-play box and back button, and
 * receives Home-key events from the HomeWatcher that is registered in onResume and unregistered in
 * onPause.
 */
public class NMediaPlayerActivity extends AppCompatActivity implements View.OnClickListener, HomeWatcher.OnHomePressedListener {

    private static final String TAG = "";
    private SuperVideoPlayer mSuperVideoPlayer;
    private RecyclerView rlDianpin;
    private ImageView buttonBack;
    private LinearLayout llCbBg;
    private LinearLayout tvDianpin;
    private TextView tvResureName;
    private CheckBox btnGuanzhu;
    private CheckBox cbLxbf;
    /**
     * QR code of the resource now shown; it is sent with the series-list and collection requests
     * and replaced when the user picks another resource from the drop-down.
     */
    private String qrCode ;
    public boolean iscollection;
    public boolean isPause;
    private QrCodeInfos mQrCodeInfos;
    private HomeWatcher mHomeWatcher;
    private ScreenObserver mScreenObserver;
    private MediaController mediaController;

    public static final int DOWNSUCCESS = 1;
    /**
     * Shared loading dialog, created lazily by openDialog and shown or dismissed from the request
     * callbacks.
     */
    protected ProgressDialog dialog;
    private MediaPlayerAdapter mediaPlayerAdapter;
    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    private MarqueeTextView tvTitle;
    private RelativeLayout rlWyq;

    JSONObject demoJson = null;
    JSONArray numberList = null;
    /**
     * Activated entries of the series list from getQrCodePlayerApi, in server order; continuous
     * play advances through this list and getVideoUrls locates the current item in it.
     */
    private List<OrderInfoSeries.RsBean> mQrCodeList = new ArrayList<>();
    private String bookId;
    private LinearLayout llPoptitle;
    /**
     * Flattened drop-down rows: a type 0 header for each unit followed by type 1 rows for that
     * unit's children, so a row's position is the index the item listener receives.
     */
    private List<ViewItem> mList = new ArrayList<>();
    private List<QrCodeInfos.UnitsBean.ChildrenBean> qrPlayerList = new ArrayList<>();
    /**
     * Id of the current resource, used as the download task tag and as the key of the download
     * record, so progress callbacks update the right entry.
     */
    String resourceId;
    /**
     * Overwritten by downOtherDatas with each entry it visits.
     */
    QrCodeInfos.UnitsBean.ChildrenBean currentChild = new QrCodeInfos.UnitsBean.ChildrenBean();

    String encryptedResource = "";

    TextView tvComplete;              //完成
    Dialog bottomDialog;              //弹窗
    View contentView;
    int isaction = 0;
    String sPath = "";        //地址
    /**
     * Decrypted URI of the last resource streamed from a drop-down pick.
     */
    Uri strUri  = null;        //文件地址
    Bundle bundle = null;
    String titleName ="";
    Context mContext ;
    String strComment = "";
    /**
     * Encrypted resource of the last picked drop-down row; strPlayUrl below holds the string form
     * of the last URI streamed from setPopData.
     */
    String strplayUrl = "";
    private String strPlayUrl = "";

    /**
     * Cleared while the loading dialog is open and set again when it is closed.
     */
    boolean godetail = true;
    /**
     * Position of the current resource in mQrCodeList as found by getVideoUrls.
     */
    private int indexNum = 0;         //当前播放的单元


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_n);
        mContext= this;
        bundle = getIntent().getExtras();
        // The keys read here match those this class itself puts into a bundle when it opens the
        // audio player; bundle must not be null, which getExtras returns for an intent without
        // extras.
        bookId = bundle.getString("BOOKID");
        qrCode  = bundle.getString("QRCODE");
        isaction = bundle.getInt("ISACTION");
        strComment = bundle.getString("COMMENT");
        titleName = bundle.getString("TITLENAME");
        // The extra must be a Boolean, because the cast is unboxed into a primitive field; a
        // missing value makes the unboxing throw.
        iscollection = (Boolean) bundle.get("ISCOLLECTION");
        resourceId = bundle.getString("RESOUREID");
        // Views must be bound before initView attaches listeners and before any setText below.
        findViewById();
        initView();

        // Launches marked CONCELL use the unboxed field; others read the same key through
        // getBoolean, which yields false when it is absent.
        if ("CONCELL".equals(bundle.getString("M_TYPES"))){
            if (iscollection){
                btnGuanzhu.setChecked(true);
            }else {
                btnGuanzhu.setChecked(false);
            }
        }else{
            if (bundle.getBoolean("ISCOLLECTION")){
                btnGuanzhu.setChecked(true);
            }else {
                btnGuanzhu.setChecked(false);
            }
        }
        tvTitle.setText(titleName);
        tvResureName.setText(bundle.getString("BFNAME"));

        // The comment section is shown only when the passed comment JSON is non-empty.
        if (RegexUtil.isNull(strComment)) {
            tvDianpin.setVisibility(View.GONE);
            rlDianpin.setVisibility(View.GONE);
        }else {
            tvDianpin.setVisibility(View.VISIBLE);
            rlDianpin.setVisibility(View.VISIBLE);
        }

        // The adapter is built even when the section is hidden; the comment string is parsed as a
        // JSON array of CommentInfo.
        mediaPlayerAdapter = new MediaPlayerAdapter(mContext, getListPersonByGson(strComment));
        rlDianpin.setAdapter(mediaPlayerAdapter);

        mSuperVideoPlayer.setVisibility(View.VISIBLE);
        mSuperVideoPlayer.setAutoHideController(false);
        String strPlay = bundle.getString("RESOURE");
        // RESOURE is the encrypted resource string; its download URL maps to a local path, and
        // setPopData picks local or remote playback by whether that file exists.
        if (RegexUtil.isNotNull(strPlay)) {
            String url = FucUtil.getDownloadUrl(strPlay);
            final String filename = FucUtil.getDownloadFilePathNew(url);
            final File file = new File(filename);
            setPopData(strPlay, filename, file);
        }
        // Continuous-play controls appear only when IS_SERIES is exactly "1".
        if (!"1".equals(bundle.getString("IS_SERIES"))) {
            llCbBg.setVisibility(View.GONE);
        }else {
            llCbBg.setVisibility(View.VISIBLE);
        }
        // Starts the request chain details, then initSpinner, then the series list; the drop-down
        // and continuous play stay empty until it completes.
        getQrCodeDetailsApi(bookId);
        //禁止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A downloaded file plays from disk, but MainApplication.filename still gets the decrypted
     * remote URI, because later lookups compare against decrypted series resources. If decryption
     * throws, uri stays null and null is what gets recorded.
     */
    private void setPopData(String strPlay, String filename, File file) {
        if (fileIsExists(filename)) {
            Uri uri = null;
            try {
                uri = Uri.parse(DesUtil.decrypt(strPlay));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSuperVideoPlayer.loadAndPlay(Uri.fromFile(file), 0);
            MainApplication.filename = uri;
        } else {
            // Without a local file, playback streams at once when getAPNType returns -1 or 1 or
            // the app-wide is4gDownload flag is set; any other value asks the user first.
            int wifi = FucUtil.getAPNType(mContext);
            if (wifi == -1 || wifi ==1 || MainApplication.is4gDownload){
                Uri uri = null;
                try {
                    uri = Uri.parse(DesUtil.decrypt(strPlay));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainApplication.filename = uri;
                mSuperVideoPlayer.loadAndPlay(uri, 0);
                // The string form of the URI is kept in strPlayUrl and is also the source URL
                // handed to the downloader.
                strPlayUrl = ""+uri;
                startToDownload(strPlayUrl);
            }else {
                // The dialog warns that the resource uses a lot of data and suggests Wi-Fi; it
                // cannot be cancelled, so one of the two buttons must be chosen.
                AlertDialog.Builder builder33 = new AlertDialog.Builder(mContext);
                // Confirming streams and downloads exactly as the branch above does, but does not
                // set is4gDownload, so the prompt returns on the next launch from a non-matching
                // network type.
                builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！").setPositiveButton("有钱任性", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(DesUtil.decrypt(strPlay));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainApplication.filename = uri;
                        mSuperVideoPlayer.loadAndPlay(uri, 0);
                        strPlayUrl = ""+uri;
                        startToDownload(strPlayUrl);
                    }
                });
                // Declining records the URI without playing or downloading, so onPlayFinish and
                // getVideoUrls can still locate the current item.
                builder33.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(DesUtil.decrypt(strPlay));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainApplication.filename = uri;
                    }
                });
                builder33.setCancelable(false);
                builder33.show();
            }
        }
    }

    /**
     * Binds every view field used later and registers mVideoPlayCallback; the drop-down window is
     * created here but only gets its adapter in initSpinner.
     */
    protected void findViewById() {
        cbLxbf = (CheckBox) findViewById(R.id.cb_lxbf);
        rlWyq = (RelativeLayout) findViewById(R.id.rl_wyq);
        llCbBg = (LinearLayout) findViewById(R.id.ll_cb_bg);
        tvTitle = (MarqueeTextView) findViewById(R.id.tv_poptitle);
        btnGuanzhu = (CheckBox) findViewById(R.id.btn_guanzhu);
        tvResureName = (TextView) findViewById(R.id.tv_resure_name);
        buttonBack = (ImageView) findViewById(R.id.button_back);
        tvDianpin = (LinearLayout) findViewById(R.id.tv_dianpin);

        rlDianpin = (RecyclerView) findViewById(R.id.rl_dianpin);
        llPoptitle = (LinearLayout) findViewById(R.id.ll_poptitle);
        mSpinerPopWindow = new SpinerPopWindow(this);

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);//设置回调

    }

    /**
     * Gives the comment list a vertical layout and routes clicks of the continuous-play box,
     * title, title bar, back button and collection box to onClick.
     */
    protected void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rlDianpin.setLayoutManager(layoutManager);
        rlDianpin.setItemAnimator(new DefaultItemAnimator());
        mediaController = new MediaController(this);
        cbLxbf.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        llPoptitle.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        btnGuanzhu.setOnClickListener(this);

        // Screen-on and screen-off both pause playback, and only user-present resumes it, so
        // playback restarts after the device is unlocked rather than when the screen lights up.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                doSomethingOnScreenOn();
            }
            @Override
            public void onScreenOff() {
                doSomethingOnScreenOff();
            }
            @Override
            public void onUserPresent() {
                doSomethingOnScreenPresent();
            }
        });
    }

    private void doSomethingOnScreenPresent() {
        Log.i("", "Screen is Presen");
        mSuperVideoPlayer.goOnPlay();
    }

    private void doSomethingOnScreenOn() {
        Log.i("", "Screen is on");
        mSuperVideoPlayer.pausePlay(true);
    }

    private void doSomethingOnScreenOff() {
        Log.i("", "Screen is off");
        mSuperVideoPlayer.pausePlay(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the screen-state updates started in initView.
        mScreenObserver.stopScreenStateUpdate();
    }

    @Override
    protected void onResume() {
        //设置Activity的名称
        MobclickAgent.onPageStart("SYSSP");
        super.onResume();
        // Broadcasts the remote pause action each time this screen resumes.
        Intent intent = new Intent("org.videolan.vlc.remote.Pause");
        sendBroadcast(intent);
        // A fresh HomeWatcher is made on every resume and stopped in onPause, so only the visible
        // instance reports Home presses.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
        // A non-zero value saved by onHomePressed reloads MainApplication.filename at that value;
        // it is not reset here, so every later resume does the same.
        if(MainApplication.duration != 0){
            mSuperVideoPlayer.getResume();
            Log.e("TVT","<><>"+MainApplication.filename);
            mSuperVideoPlayer.loadAndPlay(MainApplication.filename, MainApplication.duration);
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SYSSP");
        super.onPause();
        // The listener is detached before the watcher stops, so no Home event reaches a paused
        // activity.
        mHomeWatcher.setOnHomePressedListener(null);
        mHomeWatcher.stopWatch();
    }

    /**
     * Player events: close, the full-screen toggle, a pause hook that reopens the data-usage
     * prompt, and end-of-play handling for continuous play.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {

        @Override
        public void onCloseVideo() {
            // Closing also forces portrait so the player returns to its shrunken page type.
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
            resetPageToPortrait();

        }

        @Override
        public void onSwitchPageType() {
            // Toggles by the requested orientation: landscape goes back to portrait with the
            // shrunk controller and visible name and rlWyq; any other value goes landscape with
            // the expanded controller and those views hidden.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
                tvResureName.setVisibility(View.VISIBLE);
                rlWyq.setVisibility(View.VISIBLE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
                tvResureName.setVisibility(View.GONE);
                rlWyq.setVisibility(View.GONE);
            }
        }

        @Override
        public Boolean onPauseVideo() {
            // The method returns false; the dialog's answer arrives later in its button listener
            // and does not change the result.
            Boolean confirmed = false;//是否选择了要结束此操作
            AlertDialog.Builder builder33 = new AlertDialog.Builder(mContext);
            builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！").setPositiveButton("有钱任性", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restarts the recorded URI from position 0 and downloads it.
                    Uri uri = MainApplication.filename;
                    mSuperVideoPlayer.loadAndPlay(uri, 0);
                    String strPlayUrl = ""+uri;
                    startToDownload(strPlayUrl);
                }
            });
            builder33.setNegativeButton("暂不下载",null);
            builder33.setCancelable(false);
            builder33.show();
            return confirmed;
        }


        @Override
        public void onPlayFinish() {
            // Runs only when the continuous-play box is checked. The loop finds the finished item
            // by comparing MainApplication.filename with each decrypted resource; if none matches,
            // playListSize keeps its previous value.
            if (cbLxbf.isChecked()){
                for (int i = 0; i < mQrCodeList.size(); i++) {
                    Uri mUri = null;
                    try {
                        mUri = Uri.parse(DesUtil.decrypt(mQrCodeList.get(i).getResource()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MainApplication.filename.equals(mUri)){
                        playListSize = i;
                        break;
                    }
                }
                // Moves to the next index. Example: three entries with the finished one at index 1
                // gives 2, which is below 3, so index 2 plays; at index 2 it gives 3 and the else
                // branch runs.
                playListSize = playListSize +1;
                if (playListSize < mQrCodeList.size() ){
                    Log.i("Taaa", "--》》》"+mQrCodeList.get(playListSize).getName());
                    try {
                        // Decrypts only to log the next URI; initNexttPlayer decrypts again.
                        Uri uri = Uri.parse(DesUtil.decrypt(mQrCodeList.get(playListSize).getResource()));
                        Log.i("Taaa_a", "--》》》"+uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    initNexttPlayer();
                }else {
                    // At the end of the list the player pauses when online; offline it only shows
                    // a network hint.
                    if (NetworkUtils.isConnected(mContext)) {
                        mSuperVideoPlayer.pausePlay(true);
                        ToastUtil.show("暂无播放内容");
                    }else {
                        ToastUtil.show("请检查网络连接！");
                    }
                }

            }
        }
    };

    //下一首
    private int playListSize  = 0;
    /**
     * Plays mQrCodeList at playListSize and moves the name, collection box, continuous-play box
     * and comments to that entry. Any exception, including an index outside the list, is caught
     * and logged, leaving the views partly updated.
     */
    private void initNexttPlayer() {
        mSuperVideoPlayer.setVisibility(View.VISIBLE);
        mSuperVideoPlayer.setAutoHideController(false);
        try {
            if (RegexUtil.isNotNull(mQrCodeList.get(playListSize).getResource())){
                String url = FucUtil.getDownloadUrl(mQrCodeList.get(playListSize).getResource());
                final String filename = FucUtil.getDownloadFilePathNew(url);
                // A downloaded file plays from disk and records the download URL; otherwise the
                // decrypted resource streams directly and no download starts.
                if(fileIsExists(filename)){
                    final File file = new File(filename);
                    Uri uri = Uri.parse(url);
                    mSuperVideoPlayer.loadAndPlay(Uri.fromFile(file), 0);
                    MainApplication.filename = uri;
                }else{
                    Uri uri = Uri.parse(DesUtil.decrypt(mQrCodeList.get(playListSize).getResource()));
                    MainApplication.filename = uri;
                    mSuperVideoPlayer.loadAndPlay(uri, 0);
                }
            }
            tvResureName.setText(mQrCodeList.get(playListSize).getName());
            MainApplication.resoureName = tvResureName.getText().toString();
            // On the last entry continuous play is unchecked, greyed and made unclickable, so
            // finishing it does not advance further.
            if (playListSize == mQrCodeList.size()-1){
                cbLxbf.setClickable(false);
                cbLxbf.setChecked(false);
                cbLxbf.setFocusable(false);
                cbLxbf.setTextColor(getResources().getColor(R.color.grey300));
            }
            if (mQrCodeList.get(playListSize).isIs_collection()) {
                btnGuanzhu.setChecked(true);
            } else {
                btnGuanzhu.setChecked(false);
            }
            // Comments are hidden only when the comment is exactly empty; otherwise a new adapter
            // replaces the old one.
            if ("".equals(mQrCodeList.get(playListSize).getComment())) {
                tvDianpin.setVisibility(View.GONE);
                rlDianpin.setVisibility(View.GONE);
                mediaPlayerAdapter.notifyDataSetChanged();
            }else {
                tvDianpin.setVisibility(View.VISIBLE);
                rlDianpin.setVisibility(View.VISIBLE);
                mediaPlayerAdapter = new MediaPlayerAdapter(mContext, getListPersonByGson(mQrCodeList.get(playListSize).getComment()));
                rlDianpin.setAdapter(mediaPlayerAdapter);
                mediaPlayerAdapter.notifyDataSetChanged();
            }
            // Refreshes the drop-down rows; mAdapter exists only after initSpinner has run, and
            // before that this line throws into the catch below.
            mAdapter.notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish only requests closing, so dismissing the loading dialog and closing the
            // player still run in this call.
            case R.id.button_back:
                finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
                mSuperVideoPlayer.close();
                break;
            case R.id.tv_poptitle:
                // Offline, the title shows the hint dialog instead of the drop-down; the grey
                // backgrounds set when it opens are reset to white by the dismiss listener in
                // initSpinner.
                if (!NetworkUtils.isConnected(mContext)) {
                    showDialog();
                }else {
                    showSpinWindow();
                    tvResureName.setBackgroundResource(R.color.greyf4);
                    llCbBg.setBackgroundResource(R.color.greyf4);
                }

                break;
            case R.id.btn_guanzhu:
                if (!NetworkUtils.isConnected(mContext)) {
                    showDialog();
                }else {
                    // A CheckBox toggles before its click listener runs, so isChecked is already
                    // the new state: checked adds to the collection, unchecked removes.
                    if (btnGuanzhu.isChecked()) {
                        getQrAddCollectApi();
                    } else {
                        getQrDeleteCollectApi();
                    }
                }
                break;
            case R.id.cb_lxbf :
                // The box stays disabled until the series response reaches getVideoUrls, which
                // re-enables it only if the current item is found and is not the last.
                cbLxbf.setEnabled(false);
                getQrCodePlayerApi(bookId);
                break;
        }
    }

    /**
     * The drop-down is as wide as the title bar and opens below it.
     */
    private void showSpinWindow() {
        if (mSpinerPopWindow != null) {
            mSpinerPopWindow.setWidth(llPoptitle.getWidth());
            mSpinerPopWindow.showAsDropDown(llPoptitle);
        }
    }



    /**
     * Builds the drop-down from the unit tree, wires its listeners and requests the series list.
     * Example: units with 3 and 2 children give 7 rows: header, 3 children, header, 2 children.
     * Rows are appended to mList without clearing it first.
     */
    private void initSpinner(final String bID) {
        Log.i("mListType", "<><><><>" + mQrCodeInfos.toString());
        for (int unitIndex = 0; unitIndex < mQrCodeInfos.getUnits().size(); unitIndex++) {
            ViewItem bean = new ViewItem();
            bean.name = mQrCodeInfos.getUnits().get(unitIndex).getText();
            Log.e("TEXT", mQrCodeInfos.getUnits().get(unitIndex).getText());
            bean.type = 0;
            mList.add(bean);
            for (int j = 0; j < mQrCodeInfos.getUnits().get(unitIndex).getChildren().size(); j++) {
                ViewItem bean2 = new ViewItem();
                QrCodeInfos.UnitsBean.ChildrenBean childrenBean = mQrCodeInfos.getUnits().get(unitIndex).getChildren().get(j);
                bean2.address = childrenBean.getName();
                bean2.url = childrenBean.getResource();
                bean2.resource_type = childrenBean.getResource_type();
                bean2.is_collection = childrenBean.isIs_collection();
                bean2.is_activate = childrenBean.isIs_activate();
                bean2.is_series = childrenBean.getIs_series();
                bean2.price = childrenBean.getPrice();
                bean2.qrname = childrenBean.getName();
                bean2.html_url = childrenBean.getHtml_url();
                bean2.media_url = childrenBean.getMedia_url();
                bean2.comment = childrenBean.getComment();
                bean2.resource = childrenBean.getResource();
                bean2.id = childrenBean.getBook_id();
                bean2.resource_id = childrenBean.getId();
                bean2.qr_code = childrenBean.getQr_code();
                Log.e("TEXT", childrenBean.getName());
                bean2.type = 1;
                mList.add(bean2);


            }
        }
        mAdapter = new SpinerAdapter(this,mList);
        Log.e(">>>>>", "" + mList.size());
        mSpinerPopWindow.setAdatper(mAdapter);
        // Requests the series list for continuous play once the drop-down has its rows.
        getQrCodePlayerApi(bID);
        MainApplication.resoureName = tvResureName.getText().toString();
        // Dismissal resets the grey highlight that onClick applies when the window opens.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                llCbBg.setBackgroundResource(R.color.white);
                tvResureName.setBackgroundResource(R.color.white);
            }
        });
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes mList. Offline, only the hint dialog appears.
                if (!NetworkUtils.isConnected(mContext)){
                    showDialog();
                }else {
                    strplayUrl = mList.get(pos).url;
                    // A one-row list cannot chain playback, so continuous play is turned off.
                    if (mList.size() == 1){
                        cbLxbf.setFocusable(false);
                        cbLxbf.setChecked(false);
                    }
                    // The series list is refreshed for every pick, header rows included; only type
                    // 1 rows go further.
                    getQrCodePlayerApi(bID);
                    if (1 == mList.get(pos).type) {
                        try {
                            String ss = "";
                            // ss stays empty when the row has no resource, and then the streaming
                            // branch below starts nothing.
                            if (RegexUtil.isNotNull(strplayUrl)) {
                                ss = DesUtil.decrypt(strplayUrl);
                            }
                            boolean is_activate = mList.get(pos).is_activate;
                            // Since is_activate is a boolean, only the second test can hold: this
                            // branch runs for activated rows with resource_type 0, which play in
                            // this screen, and every other row goes to the else branch.
                            if ("true".equals(is_activate) || (is_activate && mList.get(pos).resource_type == 0)) {
                                tvResureName.setText(mList.get(pos).address);
                                MainApplication.resoureName = tvResureName.getText().toString();
                                if (mList.get(pos).is_collection) {
                                    btnGuanzhu.setChecked(true);
                                } else {
                                    btnGuanzhu.setChecked(false);
                                }
                                // qrCode and resourceId move to the picked row, so collection
                                // requests and download records target it.
                                qrCode = mList.get(pos).qr_code;
                                resourceId = mList.get(pos).resource_id+"";

                                String url = FucUtil.getDownloadUrl(strplayUrl);
                                final String filename = FucUtil.getDownloadFilePathNew(url);
                                // Same choice as setPopData, except that a local file records the
                                // download URL as MainApplication.filename.
                                if (fileIsExists(filename)) {
                                    final File file = new File(filename);
                                    Uri uri = Uri.parse(url);

                                    mSuperVideoPlayer.loadAndPlay(Uri.fromFile(file), 0);
                                    MainApplication.filename = uri;
                                } else {
                                    int wifi = FucUtil.getAPNType(mContext);
                                    if (wifi == -1 || wifi ==1 || MainApplication.is4gDownload){
                                        if (RegexUtil.isNotNull(ss)) {
                                            strUri = Uri.parse(ss);
                                            mSuperVideoPlayer.loadAndPlay(strUri, 0);
                                            MainApplication.filename = strUri;
                                            startToDownload(""+strUri);
                                        }
                                    }else {
                                        AlertDialog.Builder builder33 = new AlertDialog.Builder(mContext);
                                        // Confirming here also sets the app-wide is4gDownload
                                        // flag, so later picks and setPopData stream without
                                        // asking.
                                        builder33.setTitle("提示").setMessage("资源耗费流量较大，建议在wifi下使用！").setPositiveButton("豪才不会介意这些", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainApplication.is4gDownload = true;
                                                if (RegexUtil.isNotNull(strplayUrl)) {
                                                    try {
                                                        strUri = Uri.parse(DesUtil.decrypt(strplayUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    mSuperVideoPlayer.loadAndPlay(strUri, 0);
                                                    MainApplication.filename = strUri;
                                                    startToDownload(""+strUri);
                                                }
                                            }
                                        });
                                        builder33.setNegativeButton("听你的乖乖", null);
                                        builder33.setCancelable(false);
                                        builder33.show();
                                    }
                                    // Recomputes the continuous-play state against the recorded
                                    // URI; while the prompt is still open the URI has not changed
                                    // yet, so it reflects the previous item.
                                    getVideoUrls();
                                }
                                // Continuous-play controls show only when is_series equals 1.
                                if (1 != mList.get(pos).is_series) {
                                    llCbBg.setVisibility(View.GONE);
                                } else {
                                    llCbBg.setVisibility(View.VISIBLE);
                                }
                                if (RegexUtil.isNull(mList.get(pos).comment)) {
                                    tvDianpin.setVisibility(View.GONE);
                                    rlDianpin.setVisibility(View.GONE);
                                    mediaPlayerAdapter.notifyDataSetChanged();
                                } else {
                                    tvDianpin.setVisibility(View.VISIBLE);
                                    rlDianpin.setVisibility(View.VISIBLE);
                                    mediaPlayerAdapter = new MediaPlayerAdapter(mContext, getListPersonByGson(mList.get(pos).comment));
                                    rlDianpin.setAdapter(mediaPlayerAdapter);
                                }
                            } else {
                                // For rows not played here, continuous play is greyed and
                                // unclickable when is_series is 0 and restored otherwise.
                                if (mList.get(pos).is_series == 0) {
                                    cbLxbf.setTextColor(getResources().getColor(R.color.grey400));
                                    cbLxbf.setClickable(false);
                                    cbLxbf.setFocusable(false);
                                } else {
                                    cbLxbf.setTextColor(getResources().getColor(R.color.txt999));
                                    cbLxbf.setClickable(true);
                                    cbLxbf.setFocusable(true);
                                }
                                // Activated audio rows, resource_type 1, open the audio player
                                // with extras in this class's own launch format, marked CONCELL;
                                // the loading dialog is opened first.
                                if (is_activate && mList.get(pos).resource_type == 1) {
                                    Intent resultIntent = new Intent(NMediaPlayerActivity.this, AudioPlayerActivity.class);
                                    openDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("M_TYPES", "CONCELL");
                                    bundle.putString("RESOUREID", mList.get(pos).resource_id + "");
                                    bundle.putString("BOOKID", mList.get(pos).id + "");
                                    bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                    bundle.putString("QRCODE", mList.get(pos).qr_code);
                                    bundle.putString("BFNAME", mList.get(pos).qrname);
                                    bundle.putString("RESOURE", mList.get(pos).resource);
                                    bundle.putString("MEDIAURL", mList.get(pos).media_url);
                                    bundle.putBoolean("ISCOLLECTION", mList.get(pos).is_collection);
                                    resultIntent.putExtras(bundle);
                                    startActivity(resultIntent);

                                } else if (is_activate && mList.get(pos).resource_type == 2) {
                                    Intent resultIntent = new Intent(NMediaPlayerActivity.this, WebViewActivitys.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("M_TYPES", "CONCELL");
                                    bundle.putString("BOOKID", mList.get(pos).id + "");
                                    bundle.putString("QRCODE", mList.get(pos).qr_code);
                                    bundle.putString("TITLENAME", mQrCodeInfos.getName());
                                    bundle.putString("EXTRA_TITLE", mList.get(pos).qrname);
                                    bundle.putString("EXTRA_URL", mList.get(pos).html_url);
                                    bundle.putBoolean("ISCOLLECTION", mList.get(pos).is_collection);
                                    resultIntent.putExtras(bundle);
                                    startActivity(resultIntent);

                                } else if (!is_activate && mList.get(pos).price == 0) { //免费
                                    Books books = new Books();
                                    books.resource_type = mList.get(pos).resource_type;
                                    books.id = mList.get(pos).resource_id + "";
                                    books.bookID = mQrCodeInfos.getId() + "";
                                    books.setBook_resource(mQrCodeInfos.getBook_resource() + "");
                                    books.check_status = mQrCodeInfos.getCheck_status() + "";
                                    books.is_pay = mQrCodeInfos.getIs_pay() + "";
                                    books.name = mQrCodeInfos.getName();
                                    books.qrname = mList.get(pos).qrname;
                                    books.html_url = mList.get(pos).html_url;
                                    books.media_url = mList.get(pos).media_url;
                                    books.qr_code = mList.get(pos).qr_code;
                                    books.resource = mList.get(pos).resource;
                                    books.comment = mList.get(pos).comment;
                                    books.is_activate = mList.get(pos).is_activate + "";
                                    books.is_series = mList.get(pos).is_series + "";
                                    books.cover = mQrCodeInfos.getCover();
                                    books.languages_id = mQrCodeInfos.getLanguages_id() + "";
                                    books.resource_version = mQrCodeInfos.getResource_version();
                                    books.version = mQrCodeInfos.getVersion() + "";
                                    books.price = mQrCodeInfos.getPrice() + "";
                                    books.is_activate = mList.get(pos).is_activate + "";
                                    books.is_collection = mList.get(pos).is_collection + "";
                                    books.sale_price = mQrCodeInfos.getSale_price();
                                    books.order_no = mQrCodeInfos.getOrder_no() + "";
                                    books.status = mQrCodeInfos.getStatus() + "";
                                    books.content = mQrCodeInfos.getContent();
                                    books.is_allow_activate = mQrCodeInfos.getIs_allow_activate() + "";
                                    if (mQrCodeInfos.getIs_allow_activate() == 1) {
                                        ZhijiaoBookActiveitActivity.invoke(NMediaPlayerActivity.this, books, "222");
                                    } else {
                                        ZhijiaoBookPayConfirmActivity.invoke(NMediaPlayerActivity.this, books, "", "222", 104);
                                    }
                                } else if (!is_activate && mList.get(pos).price > 0) { //收费
                                    Books books = new Books();
                                    books.systype = getString(R.string.payInfo_sys);
                                    books.resource_type = mList.get(pos).resource_type;
                                    books.qr_code = mList.get(pos).qr_code;
                                    books.resource = mList.get(pos).resource;
                                    books.comment = mList.get(pos).comment;
                                    books.id = mList.get(pos).resource_id + "";
                                    books.html_url = mList.get(pos).html_url;
                                    books.media_url = mList.get(pos).media_url;
                                    books.is_collections = mList.get(pos).is_collection;
                                    books.bookID = mList.get(pos).id + "";
                                    books.is_pay = mQrCodeInfos.getIs_pay() + "";
                                    books.is_activate = mList.get(pos).is_activate + "";
                                    books.name = mQrCodeInfos.getName();
                                    books.qrname = mList.get(pos).qrname;
                                    books.android_price = mList.get(pos).price + "";
                                    books.price = mList.get(pos).price + "";
                                    books.sale_price = mList.get(pos).price + "";
                                    books.order_no = mQrCodeInfos.getOrder_no() + "";
                                    books.is_allow_activate = mQrCodeInfos.getIs_allow_activate() + "";
                                    ZhijiaoBookPayConfirmActivity.invoke(NMediaPlayerActivity.this, books, mList.get(pos).qr_code, "222", 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Only progress does work: it finds the download record by the task tag that startToDownload
     * sets to the resource id, and stores the percentage.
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
            e.printStackTrace();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            String childId = (String) task.getTag();
            if (!TextUtils.isEmpty(childId)) {
                DownloadResourceItemBean itemBean = DownloadResourceHelper.getInstance().getDownloadInfo(YouDaoInterstitialActivity.getActivity(), childId);
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25; float math keeps partial
                // values from truncating to 0 as integer division would.
                int progress = (int) (soFarBytes * 1.0f / totalBytes * 1.0f * 100f);
                Log.d("progress", "progress=" + progress + " childId=" + childId);
                // The record read here is the one startToDownload stored under the same id before
                // the task started.
                itemBean.setProgress(progress);
                // Writes the updated record back under the same id so it replaces the previous
                // one.
                DownloadResourceHelper.getInstance().addToDownload(MainApplication.getAppContext(), childId, itemBean);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);

        }
    };


    /**
     * Requests the book's unit tree. Without a logged-in user it returns before any request, so
     * the drop-down and continuous play stay unset.
     */
    private void getQrCodeDetailsApi(final String id) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();

        RequestParams params = new RequestParams();
        params.put("book_id", id);
        if (AccountManager.getZhijiaoUserInfo() == null) {
            return;
        }
        params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://qrcode-api.example/api/1/qrcode/detail_qr_book", params, new AsyDomainHttpResponseHandler<QrCodeInfos>(QrCodeInfos.class) {
            @Override
            public void onStart() {
                // The loading dialog opens on start and closes in onFinish whatever the outcome.
                openDialog();
                super.onStart();
            }

            @Override
            protected void onSuccessReturnString(String t) {
                super.onSuccessReturnString(t);
                try {
                    // The payload is the rs field, read as a string and then parsed into
                    // QrCodeInfos.
                    String ison = (String) JsonTools.toMap(t).get("rs");
                    QrCodeInfos nQrCodeInfo = GsonUtils.fromJson(ison, QrCodeInfos.class);
                    mQrCodeInfos = nQrCodeInfo;
                    // Continuous play is disabled when the book has at most one unit.
                    if (mQrCodeInfos.getUnits().size() <= 1){
                        cbLxbf.setTextColor(getResources().getColor(R.color.grey300));
                        cbLxbf.setClickable(false);
                        cbLxbf.setFocusable(false);
                    }
                    Log.i("nQrCodeInfo", "<><><><>" + nQrCodeInfo);
                    // initSpinner reads mQrCodeInfos, so it must run after the assignment above.
                    initSpinner(id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onSuccessReturnCode(String msg, String code, String t) {
                // Responses carrying a code are passed to the base string handler, not to this
                // class's success handling.
                super.onSuccessReturnString(t);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the series for the current book and QR code, keeps only activated entries in
     * mQrCodeList, then recalculates the continuous-play state. Without a logged-in user nothing
     * is sent.
     */
    private void getQrCodePlayerApi(final String id) {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();

        RequestParams params = new RequestParams();
        params.put("book_id", id);
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() == null) {
            return;
        }
        params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://qrcode-api.example/api/1/qrcode/find_series_list", params, new AsyDomainHttpResponseHandler<OrderInfoSeries>(OrderInfoSeries.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccessReturnString(String t) {
                super.onSuccessReturnString(t);
                // Also closes the loading dialog that a drop-down pick or the details request may
                // have opened.
                closeDialog();
                OrderInfoSeries mQrCodeSeries = GsonUtils.fromJson(t, OrderInfoSeries.class);
                // Cleared before refilling, so repeated requests do not accumulate entries.
                mQrCodeList.clear();
                for (int i = 0; i<mQrCodeSeries.getRs().size();i++){
                    if (mQrCodeSeries.getRs().get(i).isIs_activate()){
                        mQrCodeList.add(mQrCodeSeries.getRs().get(i));
                    }
                }
                getVideoUrls();
            }

            @Override
            protected void onSuccessReturnCode(String msg, String code, String t) {
                super.onSuccessReturnString(t);
            }

            @Override
            public void onFinish() {
                closeDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Adds the current QR code to the collection; on success the box is set checked, matching the
     * user's toggle.
     */
    private void getQrAddCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() == null) {
            return;
        }
        params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://qrcode-api.example/api/1/qrcode/add_qr_collect", params, new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccessReturnString(String t) {
                super.onSuccessReturnString(t);
                ToastUtil.show(getString(R.string.add_concell));
                btnGuanzhu.setChecked(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Removes the current QR code from the collection and unchecks the box on success.
     */
    private void getQrDeleteCollectApi() {
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        params.put("qr_code", qrCode);
        if (AccountManager.getZhijiaoUserInfo() == null) {
            return;
        }
        params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        ZhijiaoConstants.fillCommonParam(params);
        client.post("https://qrcode-api.example/api/1/qrcode/del_qr_collect", params, new AsyDomainHttpResponseHandler<CommentInfo>(CommentInfo.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccessReturnString(String t) {
                super.onSuccessReturnString(t);
                ToastUtil.show(getString(R.string.cancel_concell));
                btnGuanzhu.setChecked(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Parses a JSON array into CommentInfo objects through a TypeToken, since a plain class token
     * cannot carry a List's element type; the empty list made first is replaced by the parse
     * result.
     */
    public List<CommentInfo> getListPersonByGson(String jsonString) {
        List<CommentInfo> lists = new ArrayList<>();
        Gson gson = new Gson();
        lists = gson.fromJson(jsonString, new TypeToken<List<CommentInfo>>() {
        }.getType());
        return lists;
    }


    /**
     * Closes the loading dialog once a stream URL is set, then sleeps 2000 ms on whichever thread
     * runs it and logs.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (RegexUtil.isNotNull(strPlayUrl)) {
                closeDialog();
            }
            try {
                Log.e("bm", "runnable线程： " + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
                Thread.sleep(2000);
                Log.e("bm", "执行完耗时操作了~");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    //找到当前播放资源在连播列表中的位置，并更新连续播放按钮的状态
    private void getVideoUrls(){
        // Compares MainApplication.filename with each decrypted resource. On the last entry
        // continuous play is unchecked, greyed and unclickable; otherwise it is enabled, black
        // when checked and grey when not. Without a match nothing changes, and an exception on one
        // entry skips only that entry.
        for(int i= 0;i<mQrCodeList.size(); i++){
            Uri mUri = null;
            try {
                mUri =  Uri.parse(DesUtil.decrypt(mQrCodeList.get(i).getResource()));
                if (MainApplication.filename.equals(mUri)){
                    indexNum = i;
                    if (indexNum == mQrCodeList.size() - 1){
                        cbLxbf.setTextColor(getResources().getColor(R.color.grey400));
                        cbLxbf.setClickable(false);
                        cbLxbf.setChecked(false);
                        cbLxbf.setFocusable(false);
                    }else {
                        cbLxbf.setEnabled(true);
                        cbLxbf.setClickable(true);
                        cbLxbf.setFocusable(true);
                        if (cbLxbf.isChecked()){
                            cbLxbf.setTextColor(getResources().getColor(R.color.black));
                        }else {
                            cbLxbf.setTextColor(getResources().getColor(R.color.txt999));
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //逐个解密第 10 项之后的资源地址，结果未使用
    private void  downOtherDatas(){
        // Starts at index 10, so a list of 10 or fewer entries does nothing; with 12 entries it
        // decrypts entries 10 and 11 and leaves currentChild at entry 11.
        if (qrPlayerList!=null){
            for(int i= 10;i<qrPlayerList.size(); i++){
                currentChild = qrPlayerList.get(i);

                try {
                    DesUtil.decrypt(qrPlayerList.get(i).getResource());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //加载
    public void openDialog() {
        // The ProgressDialog is created once and reused; the back key can cancel it but an outside
        // touch cannot.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        godetail = false;
        // It is not shown while isPause is true or when already visible, so repeated calls do not
        // stack dialogs.
        if (!isPause && !dialog.isShowing()) dialog.show();
    }

    public void closeDialog() {
        // Beyond the flag, this does nothing when no dialog was created or it is hidden.
        godetail = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    //重新适应屏幕窗口
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes the player when an orientation change is delivered here; without a player
        // nothing is adjusted.
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer != null) {
            //切换成横屏
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape hides the status bar and sizes the player from DensityUtil: the
                // getHeightInPx value sets its height and the getWidthInPx value its width.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float height = DensityUtil.getWidthInPx(this);
                float width = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) width;
                mSuperVideoPlayer.getLayoutParams().width = (int) height;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Portrait clears the fullscreen bit through the window attributes and also clears
                // FLAG_LAYOUT_NO_LIMITS, so layout returns inside the system bars.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                // The player takes the full width and a fixed 200 dp height converted to pixels by
                // dip2px.
                float height = DensityUtil.dip2px(this, 200.f);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;

            }
        }
    }

    //恢复屏幕方向
    private void resetPageToPortrait() {
        // Acts only if landscape was requested; otherwise orientation and page type stay
        // unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * 判断文件是否存在
     *
     */
    public  boolean fileIsExists(String filePath){
        // Returns false when the file is missing or when building or checking it throws; a null
        // path, for example, makes the File constructor throw NullPointerException.
        try{
            File f=new File(filePath);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onHomePressed() {
        // Pauses and stores the player's getDuration value in MainApplication.duration, which
        // onResume uses to reload the stream.
        mSuperVideoPlayer.pausePlay(true);
        MainApplication.duration =  mSuperVideoPlayer.getDuration();
        Log.e("TTTT", ">>>>"+mSuperVideoPlayer.getDuration());
    }

    @Override
    public void onHomeLongPressed() {

    }

    private void showDialog() {
        // Builds a new centered dialog on each call with its layout stretched to the screen width;
        // outside touches are ignored, so only the complete button closes it.
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mine_concell, null);
        bottomDialog.setContentView(contentView);
        tvComplete = (TextView) contentView.findViewById(R.id.tv_complete);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels ;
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

    //开启下载
    private void startToDownload(String url) {
        // Starts two downloads of the same URL: one to the path from getDownloadSrtFilePathNew
        // with no tag or listener, and the main file tagged with resourceId so
        // fileDownloadSampleListener can find its record.
        String filename = FucUtil.getDownloadFilePathNew(url);
        String filenameLrc = FucUtil.getDownloadSrtFilePathNew(url);
        // setPath with false treats the path as a file rather than a directory; each task retries
        // up to 100 times, reports progress at most 300 times and updates its speed at most every
        // 400 ms.
        FileDownloader.getImpl().create(url)
                .setPath(filenameLrc,false)
                .setCallbackProgressTimes(300)
                .setAutoRetryTimes(100).setMinIntervalUpdateSpeed(400).start();
        int downloadId = FileDownloader.getImpl().create(url).setTag(resourceId)
                .setPath(filename,false)
                .setCallbackProgressTimes(300)
                .setAutoRetryTimes(100)
                .setListener(fileDownloadSampleListener)
                .setMinIntervalUpdateSpeed(400).start();
        // A record with progress 0 is stored under resourceId right away, so the download is
        // listed before any progress callback arrives.
        DownloadResourceItemBean itemBean = new DownloadResourceItemBean();
        itemBean.setProgress(0);
        itemBean.setDownloadId(downloadId);
        itemBean.setLocalFilePath(filename);
        itemBean.setUrl(url);
        itemBean.setItemId(resourceId);
        DownloadResourceHelper.getInstance().addToDownload(getApplicationContext(), resourceId, itemBean);
    }

}
