/*
 * A base activity that wraps each screen in a shared title-bar layout. onCreate sets that frame
 * and looks up the title, content area, back view and right-side controls, and the overridden
 * setContentView variants place subclass layouts inside the content frame. Taps on back and on the
 * right-side views go through one listener, to onBackPressed or to the overridable
 * onRightButtonClick. The class also keeps a lazily built image loader, a loading dialog gated by
 * the pause flag, and analytics resume and pause calls. It registers itself in two global activity
 * lists in onCreate and leaves them in onDestroy.
 */
package com.alnora;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.view.MarqueeTextView;

/**
 * 带标题栏的基础Activity
 */
public class BaseTabActivity extends FragmentActivity implements View.OnClickListener {

    protected ProgressDialog dialog;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    /**
     * This is false from onResume until onPause. openDialog reads it so that no dialog is shown
     * while the activity is paused.
     */
    public boolean isPause;


    private FrameLayout mContent = null;
    protected MarqueeTextView mTitle = null;
    protected RelativeLayout mTitleBar = null;
    protected ImageView backView;
    protected Context mContext;
    protected View mRightView;
    protected TextView mRightLabel;
    private ImageView mRightIcon;
    protected LinearLayout llGuide;
    protected ImageView iv_guide;
    protected ImageView iv_guide1;
    protected View title_devide;

    /**
     * A failid of 0 selects R.drawable.touming. The chosen drawable serves as the loading,
     * empty-URI and failure image, and images are cached in memory and on disk and decoded as
     * RGB_565.
     */
    private void initImageLoad(int failid) {
        if (failid == 0) {
            failid = R.drawable.touming;
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(failid)
                .showImageForEmptyUri(failid)
                .showImageOnFail(failid).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The options are built only on the first call, so that call's failid sets the placeholder for
     * every later image. For example, calling with 0 and then with some icon still shows touming
     * for both.
     */
    protected final void setCachedImage(ImageView iv, String url, int failid) {
        if (imageLoader == null) {
            initImageLoad(failid);
        }
        imageLoader.displayImage(url, iv, options);
    }

    private String mPageName;

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        MobclickAgent.onResume(this);
    }

    /**
     * onCreate already creates the dialog, so this branch only runs if dialog has since been set
     * to null. Only that path also sets setCanceledOnTouchOutside(false).
     */
    public void openDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("\u6570\u636e\u52a0\u8f7d\u4e2d...");
            dialog.setCancelable(true);
        }
        // godetail is false from here until closeDialog sets it back to true.
        godetail = false;
        // Calls made while paused or while the dialog is showing do nothing, so back-to-back calls
        // give one dialog. A call skipped while paused is not replayed on resume.
        if (!isPause && !dialog.isShowing()) {
            dialog.show();
        }
    }
    boolean godetail = true;

    public void closeDialog() {
        godetail = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Closes the soft keyboard whenever the activity leaves the foreground.
        hiddenKey();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZhijiaoConstants.activitieList.add(this);
        MainApplication.addActivity(this);
        // This calls the Activity version explicitly, because this class's setContentView adds
        // views into mContent, which is still null until this frame has been set and looked up
        // below.
        super.setContentView(R.layout.activity_tab_base_title);

        // Every id looked up here must exist in activity_tab_base_title. Subclasses must call
        // super.onCreate before their own setContentView so that mContent is set.
        mTitleBar = (RelativeLayout) findViewById(R.id.common_title_bar);
        mContent = (FrameLayout) findViewById(R.id.root_content);
        mRightLabel = (TextView) findViewById(R.id.right_label);
        mRightIcon = (ImageView) findViewById(R.id.right_icon);


        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        iv_guide1 = (ImageView) findViewById(R.id.iv_guide1);
        llGuide = (LinearLayout) findViewById(R.id.ll_guide);
        title_devide = findViewById(R.id.title_devide);
        backView = (ImageView) mTitleBar.findViewById(R.id.btn_back);
        backView.setOnClickListener(mClickListener);
        mRightLabel.setOnClickListener(mClickListener);
        mRightIcon.setOnClickListener(mClickListener);
        mRightView = mTitleBar.findViewById(R.id.btn_right);
        // The right button stays hidden until setRightButtonLabel or setRightButtonIcon shows it.
        mRightView.setVisibility(View.GONE);
        mRightView.setOnClickListener(mClickListener);
        mTitle = (MarqueeTextView) mTitleBar.findViewById(R.id.text_sourcename);


        dialog = new ProgressDialog(this);
        dialog.setMessage("\u6570\u636e\u52a0\u8f7d\u4e2d...");
        dialog.setCancelable(true);
    }

    /**
     * Label mode and icon mode exclude each other: showing the label hides the icon here, and
     * setRightButtonIcon does the reverse.
     */
    protected void setRightButtonLabel(String label) {
        mRightView.setVisibility(View.VISIBLE);
        mRightLabel.setText(label);
        mRightLabel.setVisibility(View.VISIBLE);
        mRightIcon.setVisibility(View.GONE);
    }

    protected void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
        mRightLabel.setTextColor(color);
    }

    protected void setBackBackground(int imageId) {
        backView.setImageResource(imageId);
    }

    protected void setRightButtonEnable(boolean enable) {
        mRightView.setEnabled(enable);
        mRightLabel.setEnabled(enable);
        mRightIcon.setEnabled(enable);
    }

    protected void setRightButtonIcon(int icon) {
        mRightView.setVisibility(View.VISIBLE);
        mRightLabel.setVisibility(View.GONE);
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setBackgroundResource(icon);
    }

    /**
     * btn_right, right_label and right_icon all lead to onRightButtonClick, so a subclass only
     * overrides that one method to handle the right side.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                onBackPressed();
            } else if (id == R.id.btn_right
                    || id == R.id.right_label
                    || id == R.id.right_icon) {
                onRightButtonClick();
            }
        }
    };

    /**
     * 设置标题
     */
    public void setTitle(int title) {
        // This has the same signature as Activity.setTitle(int), so resource-id titles also go
        // through the visibility check below.
        this.setTitle(getString(title));
    }

    /**
     * 标题栏可见时设置标题
     */
    public void setTitle(String title) {
        // The title is dropped when the bar is hidden. Text set after hideTitleBar is not shown if
        // the bar is made visible again later.
        if (mTitleBar != null && mTitleBar.getVisibility() == View.VISIBLE) {
            mTitle.setText(title);
        }
    }

    public void hideTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    public void settitleBarColor() {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(Color.parseColor("#74A8FE"));
        }
    }

    /**
     * 内容加载到标题栏下方的内容区域
     */
    public void setContentView(int layoutResID) {
        // Inflating with mContent as root attaches the layout below the title bar. Repeated calls
        // add more children instead of replacing the earlier ones.
        LayoutInflater.from(this).inflate(layoutResID, mContent);
    }

    public void setContentView(View view) {
        mContent.addView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContent.addView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        mContent.addView(view, params);
    }


    /**
     * The title bar uses mClickListener, not this method; it stays empty unless a subclass
     * overrides it.
     */
    public void onClick(View v) {

    }

    protected void onRightButtonClick() {

    }

    /**
     * This is set in onDestroy and also in onBackPressed, before the activity finishes, so code
     * that checks it treats a back press as teardown.
     */
    protected boolean destroyed = false;

    @Override
    protected void onDestroy() {
        destroyed = true;
        MainApplication.removeActivity(this);
        ZhijiaoConstants.activitieList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        destroyed = true;
        super.onBackPressed();
    }

    protected void hiddenKey() {
        try {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // swallowed, so pausing without a focused view does nothing here.
            inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
}
