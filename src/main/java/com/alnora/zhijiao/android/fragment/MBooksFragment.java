/*
 * Shows the signed-in user's book collection as a list, backed by a cached copy under the MBook
 * key and refreshed from the server. onCreateView loads the cache; when online it hands the cache
 * to uploadBooks as the old list, and when offline it shows the cache directly. On reply,
 * uploadBooks marks each book whose server version is higher than its cached one as new, keeps the
 * cached entry otherwise, saves the merged list and redraws through initPage. A tap clears a
 * book's new mark and opens it, and a long press offers deleteBooks, which refetches afterward. A
 * receiver for FastLoanProductsDesFinish asks the HomeActivity to show its guide once books are
 * listed, or stores a needsend flag that initPage later turns back into the broadcast.
 */
package com.alnora.zhijiao.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.adapter.MBookProductAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.DeleteMBookDialog;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * 首页 - 文稿
 */
public class MBooksFragment extends BaseFragment {

    private static ListView listview;
    private MBookProductAdapter mAdapter;
    private ZhijiaoUserInfo mUserinfo;
    private YbjcService ybService;
    private static TextView tv_empty;
    /**
     * Backing list of the adapter; initPage replaces its contents in place, so the existing
     * adapter only needs to be notified.
     */
    private List<Books> listB = new ArrayList<Books>();
    public static String FASTLOANPRODUCTDESFINISH = "FastLoanProductsDesFinish";
    BroadcastReceiver mDestryThisReceiver;
    private static FrameLayout fl_guide;
    List<Books> tBooks = new ArrayList<>();

    static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
        }

        ;
    };

    /**
     * Returns a fresh fragment; only for the exact argument "www" does it attach empty arguments
     * and post a message with what 0 to the static handler.
     */
    public static MBooksFragment newInstance(String containDevice) {
        MBooksFragment fragment = new MBooksFragment();
        if ("www".equals(containDevice)) {
            Bundle args = new Bundle();
            fragment.setArguments(args);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
        return fragment;
    }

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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so the receiver survives view
        // recreation for as long as the fragment exists.
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerFinishReceiver has created a receiver.
        if (mDestryThisReceiver != null) {
            getActivity().unregisterReceiver(mDestryThisReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_m_books, null);
        ybService = new YbjcService(getActivity());
        initView(view);
        // Only a signed-in user gets the cached or server list; otherwise the list stays empty.
        if (AccountManager.getZhijiaoUserInfo() != null) {
            try {
                String str = SharePCach.loadStringCach("MBook");
                // A parse failure is caught before assignment, so tBooks keeps its previous value,
                // which on first creation is the empty list from its initializer.
                tBooks = JsonTools.toListBeanNoKey(str, Books.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Online, the cached list becomes the old list that server versions are compared
            // against; the cast requires tBooks to be an ArrayList.
            if (FucUtil.isNetworkConnected(getActivity())) {
                // 初始话文稿书籍
                uploadBooks((ArrayList<Books>) tBooks);
            }else{
                if(tBooks != null){
                    initPage(tBooks);
                }
            }


        }
        return view;
    }

    /**
     * 初始化组件
     */
    private void initView(View view) {
        // 获取缓存用户
        mUserinfo = AccountManager.getZhijiaoUserInfo();
        // 课程列表
        listview = (ListView) view.findViewById(R.id.listview);
        // 课程为空
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        // With an empty view set, the list shows tv_empty whenever there is no adapter or it has
        // no items, and tapping tv_empty opens the more-books screen.
        listview.setEmptyView(tv_empty);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 课程点击事件
                Books books = (Books) parent.getItemAtPosition(position);
                // After a server refresh, the tapped item is the same object as the matching entry
                // in newBooks, because initPage copies references, so saving newBooks persists the
                // cleared mark.
                if (books != null && books.isIs_new()) {
                    books.setIs_new(false);
                    SharePCach.saveStringCach("MBook", GsonUtils.toJson(newBooks));
                }
                if (books != null) {
                    Log.e("WWWW_1",books.getBookID());
                    BookUnitActivity.invoke(getActivity(), books.getBookID(), "",
                            books.name, books.is_collection, books.languages_id);
                    Log.e("WWWW_2",books.getBookID());
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // 课程长按事件
                final Books books = (Books) parent.getItemAtPosition(position);
                if (books != null) {
                    DeleteMBookDialog deleteMBookDialog = new DeleteMBookDialog(getActivity(),
                            books.getName(), new DeleteMBookDialog.DeleteLisner() {
                        @Override
                        public void delete() {
                            // Deletion runs only from the dialog's delete callback, not directly
                            // on the long press.
                            deleteBooks(books.getBookID());
                        }
                    });
                    deleteMBookDialog.show();
                }

                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        tv_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhijiaoMoreBookActivity.invoke(getActivity());
            }
        });
    }

    /**
     * 初始化课程
     *
     * @param bookes
     */
    private void initPage(List<Books> bookes) {
        // The list is refilled rather than replaced, so the adapter keeps pointing at the same
        // list object.
        listB.clear();
        listB.addAll(bookes);
        // needsend is stored when the broadcast arrived before any books were listed; now that
        // listB is filled, the broadcast is sent again.
        if (SharePCach.loadBooleanCach("needsend")) {
            getActivity().sendBroadcast(new Intent("FastLoanProductsDesFinish"));
        }

        if (mAdapter == null) {
            mAdapter = new MBookProductAdapter(getActivity(), listB);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // 当前界面是否已经做过更新处理
        if (mainActivity != null && !MainApplication.checkversion) {
            MainApplication.checkversion = true;
            mainActivity.checkApkVersion();
        }
    }

    private void registerFinishReceiver() {
        if (mDestryThisReceiver == null) {
            mDestryThisReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With no books yet, or no HomeActivity host, showing the guide is deferred by
                    // setting needsend.
                    if (listB == null || listB.isEmpty() || mainActivity == null) {
                        SharePCach.saveBooleanCach("needsend", true);
                        return;
                    }
                    mainActivity.setGuideShow();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FASTLOANPRODUCTDESFINISH);
            getActivity().registerReceiver(mDestryThisReceiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SYWD");
        // 若课程有所变动(如删除课程)，刷新
        if (ZhijiaoConstants.needUpdateMineBook) {
            ZhijiaoConstants.needUpdateMineBook = false;
            uploadBooks((ArrayList<Books>) newBooks);
        }
        // 未登陆用户，清空课程
        if (AccountManager.getZhijiaoUserInfo() == null) {
            listB.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SYWD");
    }

    /**
     * books holds the old list that newOrOldCompare reads, copied from the argument at the start
     * of uploadBooks; newBooks holds the latest merged list, which is also saved under MBook.
     */
    List<Books> books = new ArrayList<>();
    List<Books> newBooks = new ArrayList<>();

    /**
     * 从服务器获取的最新文稿课程
     */
    public void uploadBooks(final ArrayList<Books> LocalBook) {
        /**
         * 先存一份本地数据
         */
        for (int i = 0; i < LocalBook.size(); i++) {
            books.clear();
            books.addAll(LocalBook);
        }
        final AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // 用户Token Authorization
        if (AccountManager.getZhijiaoUserInfo() != null) {
            // The token is added only for a signed-in user; otherwise the request is sent without
            // it.
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        mClient.post("http://api.example/api/1/my/my_book_collect", params,
                new AsyDomainHttpResponseHandler<Books>(Books.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }

                    @Override
                    protected void onDomainListSuccess(List<Books> result) {
                        super.onDomainListSuccess(result);
                        // A non-empty reply is shown at once and shown again after merging, so the
                        // list appears before the version marks are applied.
                        if (result != null && result.size() > 0) {
                            // 课程列表获取成功后，初始化课程
                            initPage(result);
                        } else {
                            // An empty or null reply clears the list only when an adapter already
                            // exists.
                            if (mAdapter != null) {
                                listB.clear();
                                mAdapter.notifyDataSetChanged();
                                listview.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                            }
                        }
                        newBooks.clear();
                        if (result != null) {
                            newBooks.addAll(result);
                        }
                        /**
                         * 若新列表有数据
                         */
                        if (newBooks.size() > 0) {
                            // Each server book is replaced by the cached entry with the same id
                            // unless its version is higher, in which case it is flagged new. For
                            // example, cached "3" and server "4" yields the server book with
                            // is_new set, while server "3" keeps the cached object.
                            if (books.size() > 0) {
                                for (int i = 0; i < newBooks.size(); i++) {
                                    Books newBook = newBooks.get(i);
                                    newBook = newOrOldCompare(newBook, books);
                                    newBooks.set(i, newBook);
                                }
                            } else {
                                SharePCach.saveStringCach("MBook", GsonUtils.toJson(newBooks));
                            }
                        }

                        // The merged list is always saved and redrawn, so an empty reply also
                        // overwrites the cache with an empty list.
                        SharePCach.saveStringCach("MBook", GsonUtils.toJson(newBooks));
                        initPage(newBooks);
                        // Besides the receiver path, the guide is requested directly once the list
                        // has books and the host is a HomeActivity.
                        if (listB != null && !listB.isEmpty() && mainActivity != null) {
                            mainActivity.setGuideShow();
                        }

                    }
                }
        );
    }

    /**
     * Returns mNewBook, possibly flagged new, or the matching old object itself. Matching is by
     * getId and stops at the first match, and an unmatched book comes back unchanged. Both
     * versions must be integer strings for Integer.parseInt.
     */
    private Books newOrOldCompare(Books mNewBook, List<Books> mOldBooks) {
        for (int i = 0; i < mOldBooks.size(); i++) {
            Books oldBook = mOldBooks.get(i);
            if (oldBook.getId().equals(mNewBook.getId())) {
                String nVersion = mNewBook.version;
                String oVersion = oldBook.version;
                if (Integer.parseInt(oVersion) < Integer.parseInt(nVersion)) {
                    mNewBook.setIs_new(true);
                } else {
                    // Keeping the old object keeps its is_new flag, so a book not yet opened since
                    // an earlier version increase stays marked.
                    mNewBook = oldBook;
                }
                break;
            }
        }
        return mNewBook;
    }

    /**
     * 删除课程
     *
     * @param bookId
     */
    public void deleteBooks(String bookId) {
        AsyncHttpClient mClient = new AsyncHttpClient();
        // Unlike uploadBooks, this request carries device headers: a local UUID as registrationid,
        // the os, and the app version name.
        mClient.addHeader("registrationid", UUIDUtil.getLocalUUID());
        mClient.addHeader("os", "android");
        mClient.addHeader("appversion", CommonUtil.getVersionName());
        RequestParams params = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        params.put("book_id", bookId);
        mClient.post("http://api.example/api/1/my/del_book_collect", params,
                new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }

                    @Override
                    protected void onSuccessCode(String result) {
                        super.onSuccessCode(result);
                        // On success the list is refetched with newBooks as the old list, so the
                        // removed book drops out and the remaining books keep their new marks.
                        uploadBooks((ArrayList<Books>) newBooks);
                    }
                }
        );
    }
}
