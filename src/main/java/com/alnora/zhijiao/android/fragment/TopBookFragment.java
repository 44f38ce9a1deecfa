/*
 * Shows recommended books filtered by the languages the user has selected. On creation the
 * fragment renders the last reply cached under "topBookzy". On each resume, uploadBooks posts to
 * the server, caches a non-empty reply and renders it again. setLanguageList rebuilds the language
 * chips and selectIds from a reply, and initPage keeps only the books whose languages_id is in
 * selectIds, refilling listB for the list adapter. Tapping a chip toggles selectIds and reruns
 * initPage over serverlist; tapping a book opens its unit screen.
 */
package com.alnora.zhijiao.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.UIUtil;
import com.alnora.view.HorizontalListView;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.adapter.MainLanguageAdapter;
import com.alnora.zhijiao.android.adapter.RecommendProductAdapter;
import com.alnora.zhijiao.android.domain.BookRecommend;
import com.alnora.zhijiao.android.domain.LanguageInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class TopBookFragment extends BaseFragment {

    private TextView tv_no_net;
    /**
     * Set only when the host activity is a HomeActivity; otherwise it stays null.
     */
    private HomeActivity mainActivity;
    private RecommendProductAdapter mAdapter;
    /**
     * Books now on screen. The list adapter is created over this list once, and later renders
     * refill it and call notifyDataSetChanged instead of building a new adapter.
     */
    private List<Books> listB = new ArrayList<>();
    private List<Books> serverlist = new ArrayList<>(); //服务器上的可有效的全部数据
    private YbjcService ybService;
    private ListView listview;
    /**
     * The toggle handlers refuse to remove the last id, so once a language is selected by tapping,
     * the filter never becomes empty.
     */
    private List<String> selectIds = new ArrayList<String>();//被选中的语言Id
    private HorizontalScrollView sv_group_languages;//语言过滤的Scroview
    private LinearLayout ll_group_languages;//语言过滤列表
    private List<LanguageInfo> allLanguageInfo = new ArrayList<LanguageInfo>();//全部信息

    private ImageView iv_next_lan;

    private MainLanguageAdapter mainLanguageAdapter;
    private int productCount;             //语言数量
    /**
     * getView sets this to the width of the chip it just built, which is the same for every chip,
     * so one tap of the arrow scrolls by one chip.
     */
    private int rapCount;                 //每次滚动的距离
    private int current;                  //当前处于第几个位置


    public static TopBookFragment newInstance(String containDevice) {
        TopBookFragment fragment = new TopBookFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeActivity) {
            mainActivity = (HomeActivity) activity;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recommend_books, null);
        ybService = new YbjcService(getActivity());
        initView(v);
        if (!FucUtil.isNetworkConnected(getActivity())) {

        }

        // Renders from the cache before any network reply arrives; passing null makes initPage
        // read and parse the cached JSON itself.
        initPage(null);
        return v;
    }

    private HorizontalListView hlv_main;
    private TextView tv_empty;

    private void initView(View v) {
        sv_group_languages = (HorizontalScrollView) v.findViewById(R.id.sv_group_languages);
        ll_group_languages = (LinearLayout) v.findViewById(R.id.ll_group_languages);
        iv_next_lan = (ImageView) v.findViewById(R.id.iv_next_lan);
        hlv_main = (HorizontalListView) v.findViewById(R.id.hlv_main);
        listview = (ListView) v.findViewById(R.id.listview);
        tv_no_net = (TextView) v.findViewById(R.id.tv_no_net);
        tv_empty = (TextView) v.findViewById(R.id.tv_empty);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,

                                    int position, long id) {
                // Each row is a Books item; its id, name, collection flag and language id are
                // passed to BookUnitActivity.
                Books books = (Books) parent.getItemAtPosition(position);
                if (books != null) {
                    Log.e("WWWW_1", books.getBookID());
                    BookUnitActivity.invoke(getActivity(), books.getBookID(), "", books.name, books.is_collection, books.languages_id);
                    Log.e("WWWW_2", books.getBookID());

                }

            }

        });
        //点击横向listview的某个item
        hlv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageInfo languageInfo = (LanguageInfo) parent.getItemAtPosition(position);
                // Toggles the language in the same way as the chip click handler in getView and
                // then refilters the books.
                if (!selectIds.contains(languageInfo.id)) {
                    selectIds.add(languageInfo.id);
                    languageInfo.select = "true";
                    mainLanguageAdapter.notifyDataSetChanged();
                    Log.i("lan_click", "点击了");
                } else {
                    // The only selected language cannot be deselected, so the book filter always
                    // has at least one language to match.
                    if (selectIds.size() <= 1) {
                        return;
                    }
                    selectIds.remove(languageInfo.id);
                    languageInfo.select = "false";
                    mainLanguageAdapter.notifyDataSetChanged();
                }
                // Refilters the last full server list in memory instead of fetching again.
                initPage(serverlist);

            }
        });
        //语言过滤栏的滚动
        iv_next_lan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int x = sv_group_languages.getScrollX();
                // When x is a multiple of rapCount, this advances exactly one chip. For example,
                // with rapCount 200, x=0 scrolls to 200 and x=200 scrolls to 400.
                sv_group_languages.smoothScrollTo(x % rapCount + x + rapCount, 0);
            }
        });

    }

    /**
     * 界面呈现
     */
    private void initPage(List<Books> list) {
//		获取要显示的Book
        listB.clear();
        // A null list means "load from the cache". This path also refreshes the chips, selectIds
        // and serverlist from the cached reply.
        if (list == null) {
            List<Books> tbooks = new ArrayList<>();
            try {
                // Any parse failure is caught and leaves tbooks empty, so the page shows the empty
                // message instead of failing.
                BookRecommend bookRecommend = GsonUtils.fromJson(SharePCach.loadStringCach("topBookzy"), BookRecommend.class);
                if (bookRecommend != null) {
                    setLanguageList(bookRecommend.languages);
                    tbooks = bookRecommend.books;
                    serverlist = bookRecommend.books;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tbooks != null) {
                // A book is added once for each selected id equal to its languages_id, and books
                // whose language is not selected are dropped.
                for (Books temp : tbooks) {
                    for (String languageId : selectIds) {
                        if (languageId.equals(temp.languages_id)) {
                            listB.add(temp);
                        }
                    }
                }
            }
        } else {
            for (Books temp : list) {
                for (String languageId : selectIds) {
                    if (languageId.equals(temp.languages_id)) {
                        listB.add(temp);
                    }
                }
            }
        }
        // With nothing to show, the message depends on connectivity: a network warning when
        // offline, otherwise a "no recommendations" text.
        if (listB.isEmpty()) {
            if (!FucUtil.isNetworkConnected(getActivity())) {
                tv_empty.setText("网络情况不佳，请检查网络连接");
            } else {
                tv_empty.setText("目前没有推荐课程");
            }
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
        }
        // The first render creates the adapter over listB; later renders only notify it, because
        // listB has been refilled in place.
        if (mAdapter == null) {
            mAdapter = new RecommendProductAdapter(getActivity(), listB);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Presets the empty-state text and hides the scroll arrow when offline. The actual
        // visibility of the empty text is still decided by initPage.
        if (!FucUtil.isNetworkConnected(getActivity())) {
            iv_next_lan.setVisibility(View.GONE);
            tv_empty.setText("网络情况不佳，请检查网络连接");
        } else {
            tv_empty.setText("目前没有推荐课程");
        }

        // Fetches fresh data each time the fragment resumes. The reply is handled asynchronously
        // in onDomainSuccess.
        uploadBooks();
        super.onResume();
        MobclickAgent.onPageStart("SYRM"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SYRM");
    }


    public void uploadBooks() {
        String url = "https://api.example/api/1/book/top_zy";
        ZhijiaoHttpClient client = new ZhijiaoHttpClient();
        RequestParams params = new RequestParams();
        // The token is sent only when a user is logged in; anonymous requests go out without it.
        if (AccountManager.getZhijiaoUserInfo() != null)
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        client.post(url, params, new AsyDomainHttpResponseHandler<BookRecommend>(BookRecommend.class) {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onDomainSuccess(BookRecommend bookRecommend) {
                super.onDomainSuccess(bookRecommend);
                // Only a reply with at least one book replaces the cache and serverlist, so an
                // empty reply keeps the previous data on screen.
                if (bookRecommend != null && bookRecommend.books.size() > 0) {
                    SharePCach.saveStringCach("topBookzy", GsonUtils.toJson(bookRecommend));
                    serverlist = bookRecommend.books;
                    // The reply can arrive after the fragment has detached. In that case the cache
                    // and serverlist are still updated, but views are not touched.
                    if (getActivity() == null) {
                        return;
                    }
                    //以下方法是针对语言过滤显示的
                    setLanguageList(bookRecommend.languages);
                    initPage(bookRecommend.books);

                }
            }

        });
    }

    //    语言过滤列表
    private void setLanguageList(List<LanguageInfo> list) {
        // A null list keeps the previous selectIds and allLanguageInfo, but the chips are still
        // rebuilt from them below.
        if (list != null) {
            //设置被选中的语言Id
            selectIds.clear();
            for (LanguageInfo languageInfo : list) {
                if ("true".equals(languageInfo.select)) {
                    selectIds.add(languageInfo.id);
                }
            }
            allLanguageInfo.clear();
            allLanguageInfo.addAll(list);
        }
        // Removes the old chips first, so that repeated calls do not append duplicates, and resets
        // the scroll to the start.
        ll_group_languages.removeAllViews();
        productCount = allLanguageInfo.size();
        current = 0;
        sv_group_languages.smoothScrollTo(0, 0);
        // With five or fewer languages, every chip fits on screen and the arrow is hidden. Six or
        // more need it, and getView narrows the chips to leave room for it.
        if (allLanguageInfo.size() < 6) {
            iv_next_lan.setVisibility(View.GONE);
        } else {
            iv_next_lan.setVisibility(View.VISIBLE);
        }
        for (LanguageInfo languageInfo : allLanguageInfo) {
            ll_group_languages.addView(getView(languageInfo));
        }

    }

    public View getView(final LanguageInfo languageInfo) {

        // Builds one chip view per language, styled by its select flag. The view is not recycled.
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_language, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        LinearLayout group_title = (LinearLayout) convertView.findViewById(R.id.group_title);
        title.setText(languageInfo.abbr);
        ViewGroup.LayoutParams layoutParams = group_title.getLayoutParams();

        //按语言数量计算每项宽度
        if (allLanguageInfo.size() < 6) {
            // Divides the screen into five chip slots after subtracting a margin. For example, a
            // 1080-pixel screen with a 120-pixel margin gives chips 192 pixels wide.
            layoutParams.width = (UIUtil.INSTANCE.getmScreenWidth() - UIUtil.INSTANCE.DipToPixels(40)) / 5;
        } else {
            layoutParams.width = (UIUtil.INSTANCE.getmScreenWidth() - UIUtil.INSTANCE.DipToPixels(70)) / 5;
        }

        rapCount = layoutParams.width;
        if ("true".equals(languageInfo.select)) {
            title.setBackgroundResource(R.drawable.language_img_bg_select);
            title.setTextColor(0xff13bdb1); //选中后字体颜色为蓝色
        } else {
            title.setBackgroundResource(R.drawable.language_img_bg_normal);
            title.setTextColor(0xff999999); //未选中时的字体颜色为灰色
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从全部已选语言筛选出所包含的此次语言的语言list。
                if (!selectIds.contains(languageInfo.id)) {
                    selectIds.add(languageInfo.id);
                    languageInfo.select = "true";
                    title.setBackgroundResource(R.drawable.language_img_bg_select);
                    title.setTextColor(0xff13bdb1);
                } else {
                    // Same last-selection guard as the horizontal list handler: tapping the only
                    // selected chip changes nothing.
                    if (selectIds.size() <= 1) {
                        return;
                    }
                    selectIds.remove(languageInfo.id);
                    languageInfo.select = "false";
                    title.setBackgroundResource(R.drawable.language_img_bg_normal);
                    title.setTextColor(0xff999999);
                }
                // Refilters serverlist with the updated selection. The chip's own style has
                // already been changed directly, so the chip row is not rebuilt.
                initPage(serverlist);
                Log.i("lan_click_A", "add_lan-->>" + languageInfo.abbr);
                Log.i("lan_click_A", "cancel_lan-->>" + languageInfo.abbr);
                HashMap<String, String> map = new HashMap<>();
                map.put("add_lan", languageInfo.abbr);
                map.put("cancel_lan", languageInfo.abbr);
                // Records the toggled language's abbreviation as an analytics event, under both
                // keys in the map.
                MobclickAgent.onEvent(getActivity(), "lan_click", map);
                Log.i("lan_click_B", "add_lan-->>" + languageInfo.abbr);
                Log.i("lan_click_B", "cancel_lan-->>" + languageInfo.abbr);
            }
        });
        return convertView;
    }

}
