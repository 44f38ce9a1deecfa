/*
 * Builds a SlidingMenu with the home layout in front and the menu layout behind, and installs that
 * menu as the whole content view. It then fills a pager with cover views for the signed-in user's
 * books from YbjcService. Each page change calls selectBook, which stores the book id in
 * MainApplication and shows the book's name. The SlidingActivityBase methods forward to
 * mSlidingMenu, and back closes an open menu before anything else.
 */
package org.videolan.vlc.gui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.MenuLeftFragment;
import com.alnora.adapter.ViewPagerAdapter1;
import com.alnora.entity.Books;
import com.alnora.entity.LoginUser;
import com.alnora.service.YbjcService;
import com.alnora.slidingmenu.lib.SlidingMenu;
import com.alnora.slidingmenu.lib.app.SlidingActivityBase;
import com.alnora.zhijiao.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.videolan.vlc.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home screen: the user's books as a pager of covers, and the side menu behind it.
 */
public class MainActivity extends FragmentActivity implements SlidingActivityBase {

    private SlidingMenu mSlidingMenu;
    private ViewPager mPager;
    private TextView mBookName;
    private List<Books> mBooks = new ArrayList<Books>();
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        // The menu must exist before setBehindContentView, which ends in mSlidingMenu.setMenu.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setContent(LayoutInflater.from(this).inflate(R.layout.main_home, mSlidingMenu, false));
        setBehindContentView(R.layout.main_menu);
        super.setContentView(mSlidingMenu);
        // On recreation, the fragment manager restores MenuLeftFragment from saved state, so it is
        // only added on the first creation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_frame, new MenuLeftFragment()).commit();

        // This lookup works only after the sliding menu, with its inflated content, has been set
        // as the content view.
        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        mPager = (ViewPager) findViewById(R.id.main_book_pager);
        mBookName = (TextView) findViewById(R.id.main_book_name);
        // The dialog is handed to the pager adapter and dismissed in onDestroy.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("数据加载中...");
        mDialog.setCancelable(true);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectBook(position);
            }
        });
        loadBooks();
    }

    /**
     * The signed-in user's books from the local book table.
     */
    private void loadBooks() {
        // A book is kept only when its uid equals the signed-in user's uid. With no user, uid is
        // null and the list stays empty, which shows the empty view.
        YbjcService ybjcService = new YbjcService(this);
        LoginUser user = MainApplication.getUser_2();
        String uid = user != null ? user.getUid() : null;
        mBooks = new ArrayList<Books>();
        for (Books book : ybjcService.findBooks()) {
            if (uid != null && uid.equals(book.getUid()))
                mBooks.add(book);
        }
        findViewById(R.id.main_empty).setVisibility(mBooks.isEmpty() ? View.VISIBLE : View.GONE);
        if (mBooks.isEmpty()) {
            mBookName.setText("");
            return;
        }
        // One blank full-size ImageView is made per book, in book order, and passed with the books
        // to ViewPagerAdapter1.
        List<View> covers = new ArrayList<View>();
        for (int i = 0; i < mBooks.size(); i++) {
            ImageView cover = new ImageView(this);
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            covers.add(cover);
        }
        // A gallery icon stands in while an image loads, for an empty URI and on failure. Images
        // are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ViewPagerAdapter1 adapter = new ViewPagerAdapter1(this, covers, mBooks, ImageLoader.getInstance(),
                options, ybjcService, mDialog);
        adapter.setCount(mBooks.size());
        mPager.setAdapter(adapter);
        // The first page fires no onPageSelected, so book 0 is selected here.
        selectBook(0);
    }

    private void selectBook(int position) {
        if (mBooks.isEmpty())
            return;
        // The modulo keeps the index inside the list when a pager position exceeds the book count;
        // for example, position 5 with 3 books selects book 2.
        Books book = mBooks.get(position % mBooks.size());
        MainApplication.setBookid1(book.getBookID());
        mBookName.setText(TextUtils.isEmpty(book.getName()) ? "" : book.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the menu is open, back closes it and consumes the key instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive its window.
        if (mDialog != null)
            mDialog.dismiss();
        MainApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    @Override
    public void setBehindContentView(int id) {
        // This inflates the layout, then passes it to the two-argument overload with full-size
        // params, which hands it to mSlidingMenu.setMenu.
        setBehindContentView(LayoutInflater.from(this).inflate(id, mSlidingMenu, false));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mSlidingMenu.setMenu(v, params);
    }

    /**
     * This screen has no action bar: the whole content slides either way.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
