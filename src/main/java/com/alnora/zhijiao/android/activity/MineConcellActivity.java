/*
 * Shows the user's collected QR-code resources as a paged, pull-to-refresh list and opens a video,
 * audio or web player for a tapped entry. onResume and a top pull reset the offset and reload,
 * while a bottom pull advances the offset by 10 unless the last response's total says no more
 * entries remain. Each successful response appends to two parallel lists, mList for display and
 * beanList for raw beans, kept index-aligned so a tapped adapter position finds its bean.
 * openDialog and closeDialog bracket every request with a progress dialog and toggle godetail.
 * Without a network, a refresh shows a no-network message and a tap shows a bottom dialog instead.
 */
package com.alnora.zhijiao.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.MineConcellAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ConcellItem;
import com.alnora.zhijiao.android.domain.MIneCollectInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 收藏的二维码列表界面
 */
public class MineConcellActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, MineConcellAdapter.OnItemClickListener {
    SwipyRefreshLayout srlMineConcell;
    Context context;
    RecyclerView rlMineConcell;
    TextView tvEmpty, tvNoNet, tvComplete, tvConcellTitle;
    ImageView buttonBack;
    private MineConcellAdapter mineConcellAdapter;
    /**
     * page is an item offset sent as "position", not a page number; rows is the page size sent as
     * "pagesize".
     */
    private int page = 0, rows = 10;
    /**
     * False between a request's start and finish, true otherwise; set by openDialog and
     * closeDialog.
     */
    boolean godetail = true;
    /**
     * Last parsed response; null until the first success, and a bottom pull reads its total to
     * decide whether to load more.
     */
    MIneCollectInfo nMIneCollectInfo = null;
    protected ProgressDialog dialog;
    /**
     * When true, openDialog creates the progress dialog but does not show it.
     */
    public boolean isPause;
    /**
     * Display items handed to the adapter; always cleared together with beanList so equal indexes
     * refer to the same entry.
     */
    private List<ConcellItem> mList = new ArrayList<>();
    //与mList一一对应的原始数据
    private List<MIneCollectInfo.ListBean> beanList = new ArrayList<>();
    Dialog bottomDialog;
    View contentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initView, which configures them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_concell);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        context = this;
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvNoNet = (TextView) findViewById(R.id.tv_no_net);
        buttonBack = (ImageView) findViewById(R.id.button_back);
        tvConcellTitle = (TextView) findViewById(R.id.tv_concell_title);
        rlMineConcell = (RecyclerView) findViewById(R.id.rl_mine_concell);
        srlMineConcell = (SwipyRefreshLayout) findViewById(R.id.srl_mine_concell);
    }

    @Override
    protected void initView() {
        //上下拉刷新控件颜色
        srlMineConcell.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(MineConcellActivity.this, LinearLayoutManager.VERTICAL, false);
        //设置布局管理器
        rlMineConcell.setLayoutManager(layoutManager);
        //设置Item增加、移除动画
        rlMineConcell.setItemAnimator(new DefaultItemAnimator());
        //设置下拉刷新监听事件
        srlMineConcell.setOnRefreshListener(this);
        // The list area stays hidden until a response arrives with at least one entry.
        srlMineConcell.setVisibility(View.GONE);
        buttonBack.setOnClickListener(this);
    }


    /**
     * Loading rule, e.g. rows 10 and total 15: at page 0, 0+10>15 is false so page becomes 10 and
     * is fetched; at page 10, 10+10>15 is true so nothing more loads.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // 判断是否有网络连接
        boolean network_available = NetworkUtils.isConnected(context);
        // No request is made here, so the spinner is stopped directly; nothing else would end it.
        if (!network_available) {
            srlMineConcell.setVisibility(View.GONE);
            rlMineConcell.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            tvNoNet.setVisibility(View.VISIBLE);
            srlMineConcell.setRefreshing(false);
        } else {
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                // A top pull restarts from offset 0 and drops both lists so new results are not
                // appended after old ones.
                page = 0;
                //清空列表
                mList.clear();
                beanList.clear();
            } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                // 到达最大界限则不再刷新
                if (nMIneCollectInfo == null || page + rows > nMIneCollectInfo.getTotalnum()) {
                    srlMineConcell.setRefreshing(false);
                    return;
                }
                page += 10;
            }
            // Shares the request path with onResume; the response appends to whatever the lists
            // hold now.
            getQrCodeApi();
        }
    }

    //用Asy请求
    private void getQrCodeApi() {
        // Posts the token, offset and page size plus common parameters; when AccountManager has no
        // user info no request is sent.
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
            // As text: this loopj's RequestParams drops values other than strings from the form.
            params.put("position", String.valueOf(page));
            params.put("pagesize", String.valueOf(rows));
            ZhijiaoConstants.fillCommonParam(params);
            String url = "https://api.example/api/1/qrcode/my_qr_collect";
            // The handler runs onStart, then onSuccessReturnString on success, then onFinish,
            // which closes the progress dialog in every case.
            client.post(url, params, new AsyDomainHttpResponseHandler<MIneCollectInfo>(MIneCollectInfo.class) {
                @Override
                public void onStart() {
                    openDialog();
                    srlMineConcell.setRefreshing(false);
                    super.onStart();
                }

                @Override
                protected void onSuccessReturnString(String t) {
                    super.onSuccessReturnString(t);
                    srlMineConcell.setRefreshing(false);
                    try {
                        // The body's "rs" value is itself a JSON string, so it is parsed a second
                        // time into MIneCollectInfo.
                        String rs = (String) JsonTools.toMap(t).get("rs");
                        nMIneCollectInfo = GsonUtils.fromJson(rs, MIneCollectInfo.class);
                        // Visibility is only turned on here; an empty page leaves the list as it
                        // was.
                        if (nMIneCollectInfo.getList().size() > 0) {
                            srlMineConcell.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // This runs after the try block and is only reached when parsing
                    // succeeded, so nMIneCollectInfo holds this response's result.
                    for (int i = 0; i < nMIneCollectInfo.getList().size(); i++) {
                        // Each bean becomes a display item holding name, book name, collection
                        // time and resource type; the bean itself goes to beanList at the same
                        // index.
                        ConcellItem concellItem = new ConcellItem();
                        concellItem.name = nMIneCollectInfo.getList().get(i).getName();
                        concellItem.content = nMIneCollectInfo.getList().get(i).getBook_name();
                        concellItem.time = nMIneCollectInfo.getList().get(i).getCollection_time();
                        concellItem.type = nMIneCollectInfo.getList().get(i).getResource_type();
                        mList.add(concellItem);
                        beanList.add(nMIneCollectInfo.getList().get(i));

                    }

                    // A new adapter is built over the whole accumulated mList on every response,
                    // so earlier pages remain shown along with the new one.
                    mineConcellAdapter = new MineConcellAdapter(context, mList, MineConcellActivity.this);
                    rlMineConcell.setAdapter(mineConcellAdapter);
                }

                @Override
                public void onFinish() {
                    closeDialog();
                    //关闭刷新动画
                    srlMineConcell.setRefreshing(false);
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Parses a JSON array string into beans; the TypeToken keeps the element type that a plain
     * List class would lose to erasure.
     */
    public List<MIneCollectInfo.ListBean> getListPersonByGson(String jsonString) {

        List<MIneCollectInfo.ListBean> lists = new ArrayList<>();
        Gson gson = new Gson();
        lists = gson.fromJson(jsonString, new TypeToken<List<MIneCollectInfo.ListBean>>() {
        }.getType());
        return lists;
    }

    public void openDialog() {
        // Created once and reused by later requests; the back key can cancel it but a touch
        // outside cannot.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        // Cleared before the pause check, so it changes even when the dialog is not shown.
        godetail = false;
        // 是否暂停状态
        if (!isPause) {
            // 是否显示状态
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void closeDialog() {
        godetail = true;
        // 是否显示状态
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Umeng page timing; onPause ends the same page name so each visible period is counted
        // once.
        MobclickAgent.onPageStart("SYSWDSC");
        super.onResume();
        // Every return to the foreground, including the first after onCreate, reloads from offset
        // 0 with both lists emptied.
        page = 0;
        //清空列表
        mList.clear();
        beanList.clear();
        getQrCodeApi();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("SYSWDSC");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }


    /**
     * Item点击回调
     *
     * @param type     类型
     * @param position Item的下标
     */
    @Override
    public void onItemeClick(int type, int position) {
        //判断网络是否可用
        boolean network_available = NetworkUtils.isConnected(context);
        if (!network_available) {
            // The tap opens nothing offline; the user only sees the bottom dialog.
            showDialog();
        } else {
            // The adapter position indexes beanList, which matches mList because both are filled
            // and cleared together.
            MIneCollectInfo.ListBean listBean = beanList.get(position);
            //视频全屏播放
            if (type == 0) {
                // Video player gets ids converted to text with ""+, names, resource, QR code,
                // comment, collection flag and series flag; M_TYPES "CONCELL" is sent by all three
                // branches.
                Intent resultIntent = new Intent(MineConcellActivity.this, NMediaPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("M_TYPES", "CONCELL");
                bundle.putString("RESOUREID", ""+listBean.getId());
                bundle.putString("BOOKID", ""+listBean.getBook_id());
                bundle.putString("TITLENAME", listBean.getBook_name());
                bundle.putString("BFNAME", listBean.getName());
                bundle.putString("RESOURE", listBean.getResource());
                bundle.putString("QRCODE", listBean.getQr_code());
                bundle.putString("COMMENT", listBean.getComment());
                bundle.putBoolean("ISCOLLECTION", listBean.isIs_collection());
                bundle.putString("IS_SERIES", ""+listBean.getIs_series());
                resultIntent.putExtras(bundle);
                startActivity(resultIntent);
            }
            //音频全屏播放
            if (type == 1) {
                // Audio differs from video by also passing the media URL and by omitting comment
                // and series flag.
                Intent resultIntent = new Intent(MineConcellActivity.this, AudioPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("M_TYPES", "CONCELL");
                bundle.putString("RESOUREID", ""+listBean.getId());
                bundle.putString("BOOKID", ""+listBean.getBook_id());
                bundle.putString("TITLENAME", listBean.getBook_name());
                bundle.putString("QRCODE", listBean.getQr_code());
                bundle.putString("BFNAME", listBean.getName());
                bundle.putString("RESOURE", listBean.getResource());
                bundle.putString("MEDIAURL", listBean.getMedia_url());
                bundle.putBoolean("ISCOLLECTION", listBean.isIs_collection());
                resultIntent.putExtras(bundle);
                startActivity(resultIntent);
            }
            //h5
            if (type == 2) {
                // The web page gets the entry name as EXTRA_TITLE and its HTML URL as EXTRA_URL;
                // type values other than 0, 1 and 2 open nothing.
                Intent resultIntent = new Intent(MineConcellActivity.this, WebViewActivitys.class);
                Bundle bundle = new Bundle();
                bundle.putString("M_TYPES", "CONCELL");
                bundle.putString("RESOUREID", ""+listBean.getId());
                bundle.putString("BOOKID", ""+listBean.getBook_id());
                bundle.putString("QRCODE", listBean.getQr_code());
                bundle.putString("TITLENAME", listBean.getBook_name());
                bundle.putString("EXTRA_TITLE", listBean.getName());
                bundle.putString("EXTRA_URL", listBean.getHtml_url());
                bundle.putBoolean("ISCOLLECTION", listBean.isIs_collection());
                resultIntent.putExtras(bundle);
                startActivity(resultIntent);
            }
        }
    }

    private void showDialog() {
        //加载dialog的布局
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mine_concell, null);
        bottomDialog.setContentView(contentView);

        //绑定控件
        tvComplete = (TextView) contentView.findViewById(R.id.tv_complete);
        //设置控件属性
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the content to the full screen width in pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        // Only the complete button or the back key closes it, since outside touches are disabled.
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
        //点击了完成按钮
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

    }
}
