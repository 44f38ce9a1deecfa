/*
 * Hosts one screen fragment, picked by a string id, inside a single placeholder view. On first
 * creation it reads the id from the "fragment" key of the intent's "bundle" extra, builds the
 * matching fragment through fetchSecondaryFragment and adds it. The layout's buttons call
 * delSource and selectAll, which act on whichever download or book list fragment sits in the
 * placeholder. The sa field is the select toggle state, shared by both list types.
 */
package org.videolan.vlc.gui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.audio.BookDetailList;
import org.videolan.vlc.gui.audio.BookList;
import org.videolan.vlc.gui.audio.DownLoadDetail;
import org.videolan.vlc.gui.audio.MyDownLoad;
import org.videolan.vlc.gui.audio.SelectPrefecture;
import org.videolan.vlc.gui.audio.UnitList;
import org.videolan.vlc.util.SystemBarTintManager;

/**
 * A basic fragment container hosting the download, book list, unit list,
 * prefecture and book detail screens as an activity.
 */
public class SecondaryActivity1 extends FragmentActivity {
    public final static String TAG = "alnora/SecondaryActivity";

    /**
     * These values are what the "fragment" key of the intent bundle, or changePage's argument,
     * must equal; anything else makes fetchSecondaryFragment throw.
     */
    public static final String DOWNLOAD = "download";
    public static final String DOWNLOADLIST = "downloadList";
    public static final String UNITLIST = "unitlist";
    public static final String BOOKLIST = "bookList";
    public static final String Prefecture = "prefecture";
    public static final String BOOKDETAIL = "bookdetail";

    String fragmentId;
    Fragment mFragment;
    /**
     * Select-all toggle state; it is not reset when a different fragment is shown, so the next tap
     * continues from the last state.
     */
    boolean sa = false;

    boolean deleteSource = true;

    /**
     * Create the activity, and put the fragment in the placeholder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.secondary);
        // Must follow setContentView, because setTranslucent reads the first child of the content
        // view and would hit a null view otherwise.
        setTranslucent(this);
        MainApplication.addActivity(this);

        // Adds the fragment only when the manager holds none yet, so a restored activity does not
        // get a duplicate.
        if (getSupportFragmentManager().getFragments() == null) {
            // Precondition: the intent must carry the "bundle" extra, or this line throws a
            // NullPointerException.
            fragmentId = getIntent().getBundleExtra("bundle").getString("fragment");
            fetchSecondaryFragment(fragmentId);
            if (mFragment == null)
                finish();
            else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, mFragment).commit();
                // The help overlay shows only for the book list and only while the stored flag is
                // set; tapping it clears the flag, so it appears once.
                if (fragmentId.equals(BOOKLIST) && MainApplication.getListHelp()) {
                    final LinearLayout index_help = (LinearLayout) findViewById(R.id.page_help);
                    index_help.setVisibility(View.VISIBLE);
                    index_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            MainApplication.setListHelp(false);
                        }
                    });
                }
            }
        }
    }

    public void setTranslucent(Activity activity) {
        // From KitKat on, the bars become translucent, and the first content child is set to fit
        // system windows so it is padded clear of them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            ViewGroup contentView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            contentView.setFitsSystemWindows(true);
            contentView.setClipToPadding(true);
        }
        // Tints the status bar with the primary color from the headline library's resources.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(com.zaldenix.headlinelibrary.R.color.colorPrimary));
        tintManager.setStatusBarDarkMode(false, this);
    }

    /**
     * Adds the new fragment into the same placeholder without removing the current one, so both
     * stay attached.
     */
    public void changePage(String page){
        fetchSecondaryFragment(page);
        if (mFragment == null)
            finish();
        else
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder,mFragment).commit();
    }

    public void playChanged() {
        // Forwards only when both unit id pairs and both type pairs match, and the placeholder
        // holds a book detail list.
        if (MainApplication.getUnitid().equals(MainApplication.getUnitid1())
                && MainApplication.gettype().equals(MainApplication.gettype1()))
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof BookDetailList)
                ((BookDetailList) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)).playChanged();
    }

    /**
     * One shared button handler: on the download detail screen it deletes, on the book list screen
     * it starts downloads, and on any other screen it does nothing.
     */
    public void delSource(View v) {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof DownLoadDetail) {
            DownLoadDetail downLoadDetail = (DownLoadDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            downLoadDetail.doDelete();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof BookList) {
            BookList bookList = (BookList) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            bookList.doDownload();
        }
    }

    public void selectAll(View v) {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof DownLoadDetail) {
            DownLoadDetail downLoadDetail = (DownLoadDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            // Each tap flips between selecting and clearing all items and swaps the button label
            // to the opposite action.
            if (!sa) {
                downLoadDetail.selectAll();
                ((Button) v).setText("全不选");
                sa = true;
            } else {
                downLoadDetail.noSelectAll();
                ((Button) v).setText("全选");
                sa = false;
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof BookList) {
            BookList bookList = (BookList) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            if (!sa) {
                bookList.selectAll();
                ((Button) v).setText("全不选");
                sa = true;
            } else {
                bookList.noSelectAll();
                ((Button) v).setText("全选");
                sa = false;
            }
        }
    }

    @Override
    protected void onResume() {
        // Turns off the window transition animation when returning to this screen.
        overridePendingTransition(0, 0);
        super.onResume();
        // Reports the resume to the JPush SDK; onPause reports the pause in the same way.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        // The animation is suppressed only when the activity is really closing, not when it is
        // merely paused.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
        super.onPause();
        JPushInterface.onPause(this);
    }

    /*
     * The home key moves the task to the background; other keys keep the
     * default behavior.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the home key and returns true; every other key uses the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Fetch the fragment matching the id parameter, otherwise throw an
     * IllegalArgumentException
     *
     * @param id
     */
    public void fetchSecondaryFragment(String id) {

        // Creates a new fragment instance on each call, so the previous one's state is not reused;
        // a null id throws a NullPointerException here.
        if (id.equals(DOWNLOAD)) {
            mFragment = new MyDownLoad();
        } else if (id.equals(DOWNLOADLIST)) {
            mFragment = new DownLoadDetail();
        } else if (id.equals(BOOKLIST)) {
            mFragment = new BookList();
        } else if (id.equals(UNITLIST)) {
            mFragment = new UnitList();
        } else if (id.equals(Prefecture)) {
            mFragment = new SelectPrefecture();
        } else if (id.equals(BOOKDETAIL)) {
            mFragment = new BookDetailList();
        } else {
            throw new IllegalArgumentException("Wrong fragment id.");
        }
    }



}
