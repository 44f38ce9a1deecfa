/*
 * Shows a book's resource zones and its collect and activate buttons, and fills them from a
 * book-detail record. onCreate reads the book id from the launch intent. Offline it restores the
 * record from the string cache under "zone" plus that id; online it posts a detail request. Both
 * paths end in updateViewByBookDetail, which stores the record in mBookDetailByUnit, sets the
 * buttons and reveals up to three zone rows. The click handlers read that stored record, and a
 * broadcast with action UPDATEBOOKR re-requests the detail without a progress dialog.
 */
package com.alnora.zhijiao.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailByUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookZone;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.AddBookSucDialog;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

/**
 * 书籍的专区列表
 */
public class BookRegionActivity extends BaseTabActivity {
    /**
     * Broadcast action that makes this screen reload the book detail silently while its receiver
     * is registered, that is, from onCreate until onDestroy.
     */
    public static String UPDATEBOOKR = "updatebook";
    private TextView tv_ganxingqu, tv_jihuo;
    private View v_devide_a;
    private RelativeLayout rl_listen, rl_view, rl_pron;
    private String bookId;
    private String qrCode = "";
    /**
     * Last applied book detail. It is set only by updateViewByBookDetail when that method gets a
     * non-null record, and every click handler reads it.
     */
    private BookDetailByUnit mBookDetailByUnit;
    /**
     * These three zones are filled from the detail's zones with ids "1", "2" and "3". Each stays
     * null, and its row stays hidden, until a zone with that id arrives.
     */
    private BookZone listenBookZone;//听力专区
    private BookZone viewBookZone;
    private BookZone pronBookZone;

    /**
     * Puts the extras that onCreate reads back under the same keys: bookname becomes the title,
     * bookId keys both the request and the cache, and qrCode is passed on to the next screens.
     */
    public static void invoke(Context context, String bookname, String bookId,String qrCode) {
        Intent mIntent = new Intent(context, BookRegionActivity.class);
        mIntent.putExtra("bookname", bookname);
        mIntent.putExtra("bookId", bookId);
        mIntent.putExtra("qrCode", qrCode);
        context.startActivity(mIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_region);
        String bookname = getIntent().getStringExtra("bookname");
        bookId = getIntent().getStringExtra("bookId");
        qrCode = getIntent().getStringExtra("qrCode");
        setTitle(bookname);
        initView();
        // If the cached JSON parses to null, updateViewByBookDetail ignores it and every row and
        // button stays hidden as initView left them.
        if (!FucUtil.isNetworkConnected(this)) {
            BookDetailByUnit mBookDetailByUnit = GsonUtils.fromJson(SharePCach.loadStringCach("zone" + bookId), BookDetailByUnit.class);
            updateViewByBookDetail(mBookDetailByUnit);
        } else {
            // true makes the request show a progress dialog while it runs.
            loadBookDetailByZone(true);
        }
        // The receiver stays registered until onDestroy removes it.
        registerUpdateBookReceiver();
    }

    /**
     * Hides all three zone rows and both buttons until a detail is applied, so nothing shows
     * before data exists. It then installs the click handlers.
     */
    private void initView() {
        v_devide_a = findViewById(R.id.v_devide_a);
        rl_listen = (RelativeLayout) findViewById(R.id.rl_listen);
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        rl_pron = (RelativeLayout) findViewById(R.id.rl_pron);
        //听力专区，视频专区，口语训练
        rl_listen.setVisibility(View.GONE);
        rl_view.setVisibility(View.GONE);
        rl_pron.setVisibility(View.GONE);

        tv_ganxingqu = (TextView) findViewById(R.id.tv_ganxingqu);
        tv_jihuo = (TextView) findViewById(R.id.tv_jihuo);
        tv_ganxingqu.setVisibility(View.GONE);
        tv_jihuo.setVisibility(View.GONE);
        tv_jihuo.setText("激活");

        // A logged-in user posts the collect request; anyone else is sent to the login screen
        // instead.
        tv_ganxingqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getZhijiaoUserInfo() != null) {
                    addBookCollect();
                } else {
                    ZhijiaoLoginActivity.invoke(BookRegionActivity.this);
                }
            }
        });
        // Copies the stored detail into a Books object for the next screen. Note that sale_price
        // is filled from getPrice, the same value as price.
        tv_jihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getZhijiaoUserInfo() == null) {
                    ZhijiaoLoginActivity.invoke(BookRegionActivity.this);
                } else {
                    Books mBooks = new Books();
                    mBooks.id = mBookDetailByUnit.getId();
                    mBooks.bookID = mBookDetailByUnit.getId();
                    mBooks.setBook_resource(mBookDetailByUnit.getBook_resource());
                    mBooks.check_status = mBookDetailByUnit.getCheck_status();
                    mBooks.is_pay = mBookDetailByUnit.getIs_pay();
                    mBooks.is_activate = mBookDetailByUnit.getIs_activate();
                    mBooks.name = mBookDetailByUnit.getName();
                    mBooks.cover = mBookDetailByUnit.getCover();
                    mBooks.resource_version = mBookDetailByUnit.getResource_version();
                    mBooks.version = mBookDetailByUnit.getVersion();
                    mBooks.price = mBookDetailByUnit.getPrice();
                    mBooks.sale_price = mBookDetailByUnit.getPrice();
                    mBooks.order_no = mBookDetailByUnit.getOrder_no();
                    mBooks.status = mBookDetailByUnit.getStatus();
                    mBooks.content = mBookDetailByUnit.getContent();
                    // An is_allow_activate of exactly "1" opens the activation screen. Any other
                    // value, including null, opens pay confirmation with the scan code.
                    if ("1".equals(mBookDetailByUnit.getIs_allow_activate())) {
                        ZhijiaoBookActiveitActivity.invoke(BookRegionActivity.this,mBooks, "");
                    } else {
                        ZhijiaoBookPayConfirmActivity.invoke(BookRegionActivity.this,mBooks,qrCode,"444", 0);
                    }
                }
            }
        });

        // Each zone row opens BookResByZoneActivity with its zone, a label, the play roles and an
        // activated flag. That flag is true unless is_activate is exactly "false", so null counts
        // as activated. The rows differ only in zone, label, index 1/2/3 and the fifth argument,
        // which is false only for the speaking row.
        rl_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //听力专区
                if (listenBookZone != null) {
                    BookResByZoneActivity.invoke(BookRegionActivity.this,
                            listenBookZone, "听力专区", mBookDetailByUnit.getPalyroles(),
                            !"false".equals(mBookDetailByUnit.getIs_activate()), true,mBookDetailByUnit.getIs_pay(),1,bookId,mBookDetailByUnit.getName(),qrCode,mBookDetailByUnit.getIs_allow_activate());
                }
            }
        });
        rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频专区
                if (viewBookZone != null) {
                    BookResByZoneActivity.invoke(BookRegionActivity.this, viewBookZone,
                            "视频专区", mBookDetailByUnit.getPalyroles(),
                            !"false".equals(mBookDetailByUnit.getIs_activate()), true,mBookDetailByUnit.getIs_pay(),2,bookId,mBookDetailByUnit.getName(),qrCode,mBookDetailByUnit.getIs_allow_activate());
                }
            }
        });
        rl_pron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //口语训练
                if (pronBookZone != null) {
                    BookResByZoneActivity.invoke(BookRegionActivity.this, pronBookZone,
                            "口语训练", mBookDetailByUnit.getPalyroles(),
                            !"false".equals(mBookDetailByUnit.getIs_activate()), false,mBookDetailByUnit.getIs_pay(),3,bookId,mBookDetailByUnit.getName(),qrCode,mBookDetailByUnit.getIs_allow_activate());
                }
            }
        });
    }

    /**
     * Posts the book id, plus the user's oauth_token when logged in and the common params.
     * showDialog only decides whether onStart opens the progress dialog; onFinish closes it in
     * either case.
     */
    private void loadBookDetailByZone(final boolean showDialog) {
        ZhijiaoHttpClient mZhijiaoHttpClient = new ZhijiaoHttpClient();
        RequestParams mRequestParams = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            mRequestParams.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        mRequestParams.put("bookId", bookId);
        ZhijiaoConstants.fillCommonParam(mRequestParams);
        mZhijiaoHttpClient.post("https://api.example/api/1/book/detail_by_zone",
                mRequestParams,
                new AsyDomainHttpResponseHandler<BookDetailByUnit>(BookDetailByUnit.class) {
                    @Override
                    public void onStart() {
                        if (showDialog) {
                            openDialog();
                        }
                        super.onStart();
                    }

                    @Override
                    protected void onDomainSuccess(BookDetailByUnit bookDetailByUnit) {
                        super.onDomainSuccess(bookDetailByUnit);
                        // The cache key uses the id the server returned, while onCreate looks up
                        // the intent's bookId. An offline reopen therefore finds the record only
                        // when the two ids are equal.
                        updateViewByBookDetail(bookDetailByUnit);
                        //缓存
                        if (bookDetailByUnit != null) {
                            SharePCach.saveStringCach("zone" + bookDetailByUnit.getId(),
                                    GsonUtils.toJson(bookDetailByUnit));
                        }
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * A null record changes nothing. When is_free is "0", only the collect button shows; otherwise
     * both buttons show. Each button is disabled once its flag is "true". The divider shows only
     * in the second branch, and only when both flags are "true": for example, collected but not
     * activated gives a count of 1, so the divider stays hidden.
     */
    private void updateViewByBookDetail(BookDetailByUnit bookDetailByUnit) {
        if (bookDetailByUnit != null) {
            mBookDetailByUnit = bookDetailByUnit;
            //收藏
            if ("0".equals(bookDetailByUnit.getIs_free())) {
                //免费
                tv_ganxingqu.setVisibility(View.VISIBLE);
                tv_jihuo.setVisibility(View.GONE);
                v_devide_a.setVisibility(View.GONE);
                //是否收藏
                if ("true".equals(bookDetailByUnit.getIs_collection())) {
                    tv_ganxingqu.setEnabled(false);
                } else {
                    tv_ganxingqu.setEnabled(true);
                }
            } else {
                //非免费
                tv_ganxingqu.setVisibility(View.VISIBLE);
                tv_jihuo.setVisibility(View.VISIBLE);
                v_devide_a.setVisibility(View.GONE);
                //是否收藏
                int count = 0;
                if ("true".equals(bookDetailByUnit.getIs_collection())) {
                    count++;
                    tv_ganxingqu.setEnabled(false);
                } else {
                    tv_ganxingqu.setEnabled(true);
                }
                //是否激活
                if ("true".equals(bookDetailByUnit.getIs_activate())) {
                    count++;
                    tv_jihuo.setEnabled(false);
                } else {
                    tv_jihuo.setEnabled(true);
                }
                if (count == 2) {
                    v_devide_a.setVisibility(View.VISIBLE);
                }
            }
            //资源
            if (bookDetailByUnit.getZones() != null) {
                for (BookZone mBookZone : bookDetailByUnit.getZones()) {
                    if ("1".equals(mBookZone.getId())) {
                        listenBookZone = mBookZone;
                        rl_listen.setVisibility(View.VISIBLE);
                    }
                    if ("2".equals(mBookZone.getId())) {
                        viewBookZone = mBookZone;
                        rl_view.setVisibility(View.VISIBLE);
                    }
                    if ("3".equals(mBookZone.getId())) {
                        pronBookZone = mBookZone;
                        rl_pron.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Posts the book id under "book_id", with the token when logged in. The progress dialog is
     * always shown for this request.
     */
    private void addBookCollect() {
        ZhijiaoHttpClient mZhijiaoHttpClient = new ZhijiaoHttpClient();
        RequestParams mRequestParams = new RequestParams();
        if (AccountManager.getZhijiaoUserInfo() != null) {
            mRequestParams.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
        }
        mRequestParams.put("book_id", bookId);
        ZhijiaoConstants.fillCommonParam(mRequestParams);
        mZhijiaoHttpClient.post("https://api.example/api/1/my/add_book_collect",
                mRequestParams,
                new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                    @Override
                    public void onStart() {
                        openDialog();
                        super.onStart();
                    }

                    @Override
                    protected void onSuccessMsg(String msg) {
                        super.onSuccessMsg(msg);
                        ZhijiaoConstants.needUpdateMineBook = true;
                        ZhijiaoConstants.currentBookActive = true;
                        AddBookSucDialog mAddBookSucDialog = new AddBookSucDialog(BookRegionActivity.this);
                        mAddBookSucDialog.show();
                        if (mBookDetailByUnit != null) {
                            mBookDetailByUnit.setIs_collection("true");
                            // Written under this screen's own "zone" key (read offline in
                            // onCreate), so an offline reopen shows the book collected.
                            SharePCach.saveStringCach("zone" + mBookDetailByUnit.getId(),
                                    GsonUtils.toJson(mBookDetailByUnit));
                        }
                        // No reload follows a successful collect, so the button is disabled here.
                        // This matches the state updateViewByBookDetail gives a record whose
                        // is_collection is "true".
                        tv_ganxingqu.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        closeDialog();
                        super.onFinish();
                    }
                });
    }

    BroadcastReceiver mUpdateBookReceiver;

    /**
     * The null check creates and registers the receiver at most once per instance.
     */
    private void registerUpdateBookReceiver() {
        if (mUpdateBookReceiver == null) {
            mUpdateBookReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // false reloads the detail without a progress dialog; the new data is applied
                    // and cached as in the first load.
                    loadBookDetailByZone(false);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UPDATEBOOKR);
            registerReceiver(mUpdateBookReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver that registerUpdateBookReceiver actually created.
        if (mUpdateBookReceiver != null) {
            unregisterReceiver(mUpdateBookReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause under the same page name, so each
        // span the screen is visible is recorded.
        MobclickAgent.onPageStart("ZQLB");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZQLB");
    }
}
