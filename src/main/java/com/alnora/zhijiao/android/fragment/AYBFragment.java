/*
 * Shows three product slots, each made of a title text and a logo image, and opens the headlines
 * list screen for a channel when a slot's title or logo is tapped. Building the view also posts
 * the common parameters to a status endpoint. The raw reply string is parsed in setStatus, and
 * when its code is "0" and it lists at least three products, their titles and logos fill the slots
 * in order. Logo images are shown through the ImageLoader and options held in BaseFragment, built
 * lazily here if they are still missing.
 */
package com.alnora.zhijiao.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;
import com.zaldenix.headlinelibrary.ui.activity.HeadlinesListActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.CheckhzfInfo;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.Map;

import org.json.JSONException;

public class AYBFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Title texts for the three slots, filled by setStatus from products 0, 1 and 2 in that order.
     */
    private TextView tvVoa, tvVoa1, tvVoa2;
    private LinearLayout llVoa, llVoa1;
    private LinearLayout llVoa2;
    /**
     * Logo images for the same three slots; in onClick, ms opens channel "voa", cs opens "csvoa"
     * and tt opens "news".
     */
    private ImageView iv_book_ms, iv_book_cs, iv_book_tt;

    /**
     * Set from getActivity in onCreate and used as the Context both for HeadlinesRuntimeManager
     * and for building the intents.
     */
    Context mContext;

    public static AYBFragment newInstance(String containDevice) {
        AYBFragment fragment = new AYBFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ayb_books, null);

        // initView also fires the status request, so the slots are refreshed each time the view is
        // created.
        initView(view);

        return view;
    }

    private void initView(View view) {
        tvVoa = (TextView) view.findViewById(R.id.tv_voa);
        tvVoa1 = (TextView) view.findViewById(R.id.tv_voa1);
        tvVoa2 = (TextView) view.findViewById(R.id.tv_voa2);
        llVoa= (LinearLayout) view.findViewById(R.id.ll_voa);
        llVoa1= (LinearLayout) view.findViewById(R.id.ll_voa1);
        llVoa2= (LinearLayout) view.findViewById(R.id.ll_voa2);
        iv_book_ms = (ImageView) view.findViewById(R.id.iv_book_ms);
        iv_book_cs= (ImageView) view.findViewById(R.id.iv_book_cs);
        iv_book_tt = (ImageView) view.findViewById(R.id.iv_book_tt);
        tvVoa.setOnClickListener(this);
        tvVoa1.setOnClickListener(this);
        tvVoa2.setOnClickListener(this);
        iv_book_ms.setOnClickListener(this);
        iv_book_cs.setOnClickListener(this);
        iv_book_tt.setOnClickListener(this);
        llVoa.setOnClickListener(this);
        llVoa1.setOnClickListener(this);
        llVoa2.setOnClickListener(this);

        // The request is sent only after every field above is bound, because setStatus writes into
        // these views when the reply arrives.
        setVisibleOrGone();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each case first hands mContext to HeadlinesRuntimeManager, then starts the list screen;
        // the title and the logo of a slot pass the same channel name, so tapping iv_book_cs or
        // tv_voa1 both open "csvoa".
        switch (v.getId()) {
            case R.id.iv_book_ms:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "voa", "111", "0",
                        "111", "demouser"
                ));
                break;
            case R.id.tv_voa:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "voa", "111", "0",
                        "111", "demouser"
                ));
                break;
            case R.id.iv_book_cs:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "csvoa", "111", "0",
                        "111", "demouser"
                ));
                break;
            case R.id.tv_voa1:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "csvoa", "111", "0",
                        "111", "demouser"
                ));
                break;
            case R.id.iv_book_tt:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "news", "111", "0",
                        "111", "demouser"
                ));
                break;
            case R.id.tv_voa2:
                HeadlinesRuntimeManager.setApplicationContext(mContext);
                startActivity(HeadlinesListActivity.getIntent2Me(
                        mContext, "news", "111", "0",
                        "111", "demouser"
                ));
                break;
        }
    }


    /**
     * 请求接口
     */
    public void setVisibleOrGone(){
        // Posts the shared request parameters and handles the reply in onSuccessReturnString,
        // which passes the raw string on to setStatus.
        ZhijiaoHttpClient zhijiaoHttpClient = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // fillCommonParam adds the shared parameters to params, so it must run before the post.
        ZhijiaoConstants.fillCommonParam(params);

        String url = "http://api.courses.example/api/1/app/check_hzf_status";
        zhijiaoHttpClient.post(url, params,
                new AsyDomainHttpResponseHandler<CheckhzfInfo>(CheckhzfInfo.class){
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessReturnString(String result) {
                        super.onSuccessReturnString(result);
                        // setStatus reads the reply's "code" and "rs" fields itself, so the slot
                        // update depends only on this raw string.
                        setStatus(result);
                    }

                    @Override
                    protected void onDomainSuccess(CheckhzfInfo info) {
                        super.onDomainSuccess(info);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
    /**
     * Expects a JSON object whose "code" is "0" and whose "rs" holds CheckhzfInfo JSON; any other
     * code, an empty rs, a null product list, fewer than three products or a JSONException leaves
     * the slots as they were. For example, a list of five products fills the slots from the first
     * three and ignores the last two.
     */
    private   void  setStatus(String status) {
        try {
            Map<String, String> map = JsonTools.toMap(status);
            String mCode = map.get("code");
            String ison = map.get("rs");
            if (!"0".equals(mCode) || TextUtils.isEmpty(ison)) return;
            CheckhzfInfo checkhzfInfo = GsonUtils.fromJson(ison, CheckhzfInfo.class);
            if (checkhzfInfo == null || checkhzfInfo.getProductList() == null) return;
            Log.e("ProductStatus", checkhzfInfo.getProductList().size()+"<>&<>"+mCode);
            // the three book slots are filled from the first three products
            if ("0".equals(mCode) && checkhzfInfo.getProductList().size() >= 3) {
                tvVoa.setText(checkhzfInfo.getProductList().get(0).getTitle());
                tvVoa1.setText(checkhzfInfo.getProductList().get(1).getTitle());
                tvVoa2.setText(checkhzfInfo.getProductList().get(2).getTitle());
                // All three logos use the same placeholder; a product with an empty logo URL
                // leaves its image view unchanged.
                setCachedImages(iv_book_ms, checkhzfInfo.getProductList().get(0).getProduct_logo(), R.drawable.zhijiao_loading_default);
                setCachedImages(iv_book_cs, checkhzfInfo.getProductList().get(1).getProduct_logo(), R.drawable.zhijiao_loading_default);
                setCachedImages(iv_book_tt, checkhzfInfo.getProductList().get(2).getProduct_logo(), R.drawable.zhijiao_loading_default);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化成员变量
     */
    private void initImageLoad(int failid) {
        // A zero id falls back to touming, the same drawable BaseFragment uses for its
        // placeholders.
        if (failid == 0) failid = R.drawable.touming;
        // Replaces any options set earlier, such as those built in BaseFragment.onCreate.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(failid) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(failid) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(failid) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * imageLoader is normally already set by BaseFragment.onCreate, so initImageLoad runs here
     * only while it is still null; in that case the first caller's failid becomes the placeholder
     * for every later image.
     */
    private void setCachedImages(ImageView iv, String url, int failid) {
        if (!TextUtils.isEmpty(url)) {
            if (imageLoader == null) {
                initImageLoad(failid);
            }
            // Displays through the shared options, so repeated logos are served from the memory or
            // disk cache.
            imageLoader.displayImage(url, iv, options);
        }
    }


}
