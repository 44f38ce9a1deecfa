/*
 * Base for the app's fragments: in onCreate it builds a cancelable progress dialog and a shared
 * ImageLoader with display options, and it records once the fragment has been paused. openDialog
 * and closeDialog toggle the godetail flag, which stays false while a load is shown as running.
 */
package com.alnora.zhijiao.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.zhijiao.android.R;

public class BaseFragment extends Fragment {

    protected ProgressDialog dialog;
    /**
     * Set to false by openDialog and back to true by closeDialog, so true means no load is marked
     * as running.
     */
    boolean godetail = true;

    protected final void setCachedImage(ImageView iv, String url, int failedId) {

    }

    /**
     * Set true in onPause; nothing in this class sets it back to false, so after the first pause
     * openDialog no longer shows the dialog unless a subclass resets it.
     */
    public boolean isPause = false;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from getActivity, so it needs the fragment to be attached, which holds by the time
        // onCreate runs.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setMessage("数据下载中...");
        initImageLoad();
    }


    /**
     * 初始化成员变量
     */
    private void initImageLoad() {
        // The same drawable is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touming) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.touming) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.touming) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }


    public void openDialog() {
        // Builds a dialog only if none exists; onCreate normally has already made one.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("数据加载中...");
            dialog.setCancelable(true);
        }
        godetail = false;
        if (isPause == false)
            dialog.show();
    }

    public void closeDialog() {
        godetail = true;
        // The null check lets closeDialog run safely even when no dialog has been created yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
