/*
 * Hosts the home screen's three-tab switcher: top books, my books and the AYB tab, each backed by
 * a child fragment placed in R.id.ll_content. Each select method sets which tab group is disabled
 * and which indicator icon shows, logs an analytics event, then calls showPageByMenu, which hides
 * every existing child and either adds the chosen one on first use or shows it again. The AYB tab
 * views sit in static fields so that the static setVisibleOrGone reply can show or hide that tab,
 * and onDestroyView releases them only if they still belong to this view. Tab switches can also be
 * requested from elsewhere through ZhijiaoConstants.setCurrentItem, read in onResume, and through
 * a login result in onActivityResult.
 */
package com.alnora.zhijiao.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.CheckhzfInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 主界面 - 首页
 */
public class ContentFragment extends BaseFragment {
    private TabLayout mTabView;
    private ViewPager mPagerView;
    /**
     * Child fragment manager, set in onCreateView; every tab switch commits a transaction on it,
     * so the select methods cannot run before onCreateView.
     */
    private FragmentManager fragmentManager;
    private RelativeLayout top_book_group, m_book_group;
    private TextView tv_top_book, tv_m_book;
    private ImageView iv_top_book, iv_m_book;
    /**
     * Child fragments are created lazily by showPageByMenu on the first visit to each tab. After
     * that they are only hidden and shown, so each keeps its state across tab switches.
     */
    private TopBookFragment mTopBookFragment;
    private MBooksFragment mBooksFragment;
    private AYBFragment mAYBFragment;
    private String mTitle;
    private String mFid;
    public static final int REQUEST_CODE_PUBLISH = 1;
    protected static ProgressDialog dialog;
    Context context;
    /**
     * Static so the static setStatus can reach the AYB tab views; they point at the views of the
     * most recently created ContentFragment.
     */
    private static RelativeLayout m_ayb_group;
    private static TextView tv_ayb_book;
    private static ImageView iv_ayb_book;
    public String mNewCount;
    public String mLoanCount;
    /**
     * True only while the my-books tab is selected; the other two select methods reset it, and
     * onResume resends the FastLoanProductsDesFinish broadcast while it is set.
     */
    private boolean isMbook = false;
    public boolean isMbook() {
        return isMbook;
    }

    /**
     * Returns a fresh fragment; only for the exact argument "aaa" does it attach an empty argument
     * bundle and post a message with what 0 to the static handler.
     */
    public static ContentFragment newInstance(String containDevice) {
        ContentFragment fragment = new ContentFragment();
        if ("aaa".equals(containDevice)) {
            Bundle args = new Bundle();
            fragment.setArguments(args);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
        return fragment;
    }

    static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
        }

        ;
    };


    /**
     * Activity
     */
    private HomeActivity mainActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            mainActivity = (HomeActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setCurrentItem is a one-shot request from elsewhere: 2 selects the my-books tab and 3
        // the AYB tab, and it is reset before switching so the switch happens on this resume only.
        if (ZhijiaoConstants.setCurrentItem == 2) {
            ZhijiaoConstants.setCurrentItem = 0;
            selectMBooks();
        }
        if (ZhijiaoConstants.setCurrentItem == 3) {
            ZhijiaoConstants.setCurrentItem = 0;
            selectAYB();
        }
        // Any other value is also reset, so an unknown request is dropped rather than kept for a
        // later resume.
        ZhijiaoConstants.setCurrentItem = 0;

        // MBooksFragment listens for this action, so each resume on the my-books tab lets it show
        // the guide again or store its needsend flag.
        if (isMbook) {
            getActivity().sendBroadcast(new Intent("FastLoanProductsDesFinish"));
        }

    }
    public static boolean godetail = true;
    public static boolean isPause = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root.
        View view = inflater.inflate(R.layout.fragment_content, null);
        // Stored before initView and selectTopBooks, because the select methods pass it to the
        // analytics call.
        context = getActivity();
        // 请求Fragment管理器
        fragmentManager = getChildFragmentManager();
        // 初始化根组件
        initView(view);
        // 默认显示热供
        selectTopBooks();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another home screen's fragment may hold the shared views by now.
        if (getView() != null && m_ayb_group == getView().findViewById(R.id.m_ayb_group)) {
            // With these cleared, a later setStatus reply returns early instead of updating views
            // of a destroyed layout.
            m_ayb_group = null;
            tv_ayb_book = null;
            iv_ayb_book = null;
        }
    }

    public static ContentFragment newInstance(int type) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        // Type 2 is stored as Integer.MAX_VALUE; any other value is mapped through
        // CommonUtil.getType before being stored under "type".
        args.putInt("type", type == 2 ? Integer.MAX_VALUE : CommonUtil.getType(type));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化根组件
     */
    private void initView(View view) {
        top_book_group = (RelativeLayout) view.findViewById(R.id.top_book_group);
        tv_top_book = (TextView) view.findViewById(R.id.tv_top_book);
        iv_top_book = (ImageView) view.findViewById(R.id.iv_top_book);

        m_book_group = (RelativeLayout) view.findViewById(R.id.m_book_group);
        tv_m_book = (TextView) view.findViewById(R.id.tv_m_book);
        iv_m_book = (ImageView) view.findViewById(R.id.iv_m_book);

        // These lookups overwrite the static AYB fields, so the newest ContentFragment's views are
        // the ones setStatus updates.
        m_ayb_group = (RelativeLayout) view.findViewById(R.id.m_ayb_group);
        tv_ayb_book = (TextView) view.findViewById(R.id.tv_ayb_book);
        iv_ayb_book = (ImageView) view.findViewById(R.id.iv_ayb_book);


        top_book_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTopBooks();
            }
        });
        m_book_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a signed-in user the tab is not switched; login opens with request code
                // 2, the same code onActivityResult checks before selecting the my-books tab.
                if (AccountManager.getZhijiaoUserInfo() == null) {
                    ZhijiaoLoginActivity.invoke(getActivity(), 2);
                } else {
                    // Sends the action before switching so MBooksFragment can show the guide, or
                    // store needsend if it has no books yet.
                    getActivity().sendBroadcast(new Intent("FastLoanProductsDesFinish"));
                    selectMBooks();
                }
            }
        });
        m_ayb_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAYB();
            }
        });
    }


    /**
     * 重置菜单按钮状态，重设导航效果
     *
     *
     */
    private void selectTopBooks() {
        // Every tab switch records an analytics event with a type label; top books and my books
        // share the event id aiyuba_click, while the AYB tab uses voa_click.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "热门课程");
        MobclickAgent.onEvent(context, "aiyuba_click", map);
        // The selected tab's group and text are disabled and its icon is shown, while the other
        // two are enabled with their icons hidden, so the current tab cannot be clicked again.
        isMbook = false;
        // 上方群组禁止点击
        top_book_group.setEnabled(false);
        // 显示上方图标
        iv_top_book.setVisibility(View.VISIBLE);
        // 上方文字禁用
        tv_top_book.setEnabled(false);
        // 下方按钮恢复点击
        m_book_group.setEnabled(true);
        m_ayb_group.setEnabled(true);
        // 下方图标消失
        iv_m_book.setVisibility(View.GONE );
        iv_ayb_book.setVisibility(View.GONE );
        // 下方文字取消禁用
        tv_m_book.setEnabled(true);
        tv_ayb_book.setEnabled(true);
        showPageByMenu(0);
    }

    /**
     * 重置菜单按钮状态，重设事件内容
     *
     *

     */
    private void selectMBooks() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "我的课程");
        MobclickAgent.onEvent(context, "aiyuba_click", map);
        isMbook = true;
        // 上方群组恢复点击
        top_book_group.setEnabled(true);

        // 隐藏上方图标
        iv_top_book.setVisibility(View.GONE);
        // The AYB icon is hidden here along with the top icon, leaving the my-books icon as the
        // only visible indicator.
        iv_ayb_book.setVisibility(View.GONE);
        // 上方文字取消禁用
        tv_top_book.setEnabled(true);

        m_ayb_group.setEnabled(true);

        // 下方禁用按钮点击
        m_book_group.setEnabled(false);
        // 显示下方图标
        iv_m_book.setVisibility(View.VISIBLE);
        // 下方文字禁用
        tv_m_book.setEnabled(false);

        tv_ayb_book.setEnabled(true);
        MBooksFragment.newInstance("ddd");
        showPageByMenu(1);
    }
    /**
     * Same tab-state pattern, with the AYB group and text disabled and only its icon visible;
     * clearing isMbook stops onResume from resending the broadcast.
     */
    private void selectAYB(){

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "爱语吧");
        MobclickAgent.onEvent(context, "voa_click", map);
        isMbook = false;
        top_book_group.setEnabled(true);
        iv_top_book.setVisibility(View.GONE);
        tv_top_book.setEnabled(true);
        m_book_group.setEnabled(true);
        m_ayb_group.setEnabled(false);
        iv_m_book.setVisibility(View.GONE);
        iv_ayb_book.setVisibility(View.VISIBLE);
        tv_m_book.setEnabled(true);
        tv_ayb_book.setEnabled(false);

        showPageByMenu(2);
    }



    /**
     * 展示页面
     *
     *
     * @param index
     */
    private void showPageByMenu(int index) {
        // Hiding all children first leaves exactly one visible after commit; for example, index 1
        // on its first visit hides the top-books child and adds a new MBooksFragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        // An index other than 0, 1 or 2 only hides every child, leaving the container empty.
        switch (index) {
            case 0:
                if (mTopBookFragment == null) {
                    // 热供课程
                    mTopBookFragment = new TopBookFragment();
                    Bundle para = new Bundle();
                    para.putString("title", "main");
                    mTopBookFragment.setArguments(para);
                    // Tags name the children in the child manager: jisu for top books, chuantong
                    // for my books and ayb for the AYB tab.
                    transaction.add(R.id.ll_content, mTopBookFragment, "jisu");
                } else {
                    transaction.show(mTopBookFragment);
                }
                break;
            case 1:
                // 我的课程
                if (mBooksFragment == null) {
                    mBooksFragment = new MBooksFragment();
                    Bundle para = new Bundle();
                    para.putString("title", "news");
                    mBooksFragment.setArguments(para);
                    transaction.add(R.id.ll_content, mBooksFragment, "chuantong");
                } else {
                    transaction.show(mBooksFragment);
                }
                break;
            case 2:
                if (mAYBFragment == null) {
                    mAYBFragment = new AYBFragment();
                    Bundle para = new Bundle();
                    para.putString("title", "news");
                    mAYBFragment.setArguments(para);
                    transaction.add(R.id.ll_content, mAYBFragment, "ayb");
                } else {
                    transaction.show(mAYBFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets onResume and onActivityResult switch tabs even after state
        // has been saved, but the change is lost if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only children that already exist are hidden, since a tab that was never visited has no
     * fragment yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mTopBookFragment != null) {
            transaction.hide(mTopBookFragment);
        }
        if (mBooksFragment != null) {
            transaction.hide(mBooksFragment);
        }if (mAYBFragment != null) {
            transaction.hide(mAYBFragment);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 (REQUEST_CODE_PUBLISH) with request code 2, the code used when login
        // starts from the my-books tab, switches to that tab.
        if (resultCode == REQUEST_CODE_PUBLISH) {
            // 登录成功后,自动跳转到文稿界面
            if (requestCode == 2) {
                selectMBooks();
            }
        }
    }

    /**
     * Static request whose reply decides whether the AYB tab shows; the work happens in
     * onSuccessReturnString, which passes the raw reply text to setStatus.
     */
    public static void setVisibleOrGone() {
        // 显示or关闭爱语吧 接口数据
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // Common request parameters are filled in by ZhijiaoConstants.fillCommonParam before
        // posting.
        ZhijiaoConstants.fillCommonParam(params);
        client.post(
                "http://api.example/api/1/app/check_hzf_status", params,
                new AsyDomainHttpResponseHandler<CheckhzfInfo>(CheckhzfInfo.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessReturnString(String t) {
                        super.onSuccessReturnString(t);
                        setStatus(t);
                    }

                    @Override
                    protected void onDomainSuccess(CheckhzfInfo domain) {
                        super.onDomainSuccess(domain);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 显示or关闭爱语吧
     * @param t
     */
    private static void setStatus(String t) {
        // Reads code and rs from the outer JSON, then parses rs as a CheckhzfInfo. The tab shows
        // only when code is "0" and the product list has at least one entry; for example, code "0"
        // with an empty list hides it, as does any other code.
        try {
            Map<String, String> resultMap = JsonTools.toMap(t);
            String mCode = resultMap.get("code");
            String ison = resultMap.get("rs");
            CheckhzfInfo checkhzfInfo = GsonUtils.fromJson(ison, CheckhzfInfo.class);
            boolean hasProducts = checkhzfInfo != null && checkhzfInfo.getProductList() != null
                    && checkhzfInfo.getProductList().size() > 0;
            Log.e("HUAHUA",hasProducts+"<>&<>"+mCode);
            // Parsing and logging still run, but the method stops here when no view has registered
            // the AYB fields or onDestroyView has cleared them.
            if (m_ayb_group == null) {
                return;
            }
            if("0".equals(mCode)){
                if(hasProducts){
                    m_ayb_group.setVisibility(View.VISIBLE);
                    // The tab label is replaced with the name taken from the reply.
                    tv_ayb_book.setText(checkhzfInfo.getName());
                }else{
                    m_ayb_group.setVisibility(View.GONE);

                }
            }else{
                m_ayb_group.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A JSONException leaves the tab's visibility as it was.
            e.printStackTrace();
        }
    }
}
