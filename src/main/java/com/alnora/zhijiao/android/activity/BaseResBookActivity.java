/*
 * Base activity that puts each subclass layout inside a shared title frame and keeps itself in two
 * activity lists from creation to destruction. It also gives subclasses a lazily built image
 * loader and a shared progress dialog that stays hidden while the activity is paused. `onCreate`
 * must run before a subclass calls `setContentView`, since every overload here adds views into the
 * frame found there.
 */
package com.alnora.zhijiao.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.AudioPlayerContainerActivity;

public class BaseResBookActivity extends AudioPlayerContainerActivity {
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 全局标记变量：是否销毁
     **/
    protected boolean destroyed = false;
    /**
     * The `root_content` frame that receives subclass layouts; it is null until `onCreate` runs.
     */
    private FrameLayout mContent = null;
    /**进度条**/
    protected ProgressDialog dialog;
    /** imageLoader 和显示图片库初始化  **/
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	/**
	 * 初始化图片下载器
	 */
	private void initImageLoad(int failid) {
		// Falls back to the `touming` drawable when `failid` is 0; the same drawable is used for
		// loading, empty-URI and failed states.
		int defaultid = R.drawable.touming;
		if (failid != 0) {
			defaultid = failid;
		}
		// Images are cached in memory and on disc, and decoded as RGB_565 at 2 bytes per pixel
		// instead of the 4 that ARGB_8888 uses.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultid).showImageForEmptyUri(defaultid)
				.showImageOnFail(defaultid).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 展示缓存图片
	 * 
	 * @param iv
	 * @param imageUrl
	 */
	protected final void setCachedImage(ImageView iv,
			String imageUrl, int failid) {
		// Options are built only once, so failid from the first call applies to every later image.
		// displayImage is called with these options.
		if (imageLoader == null) {
			initImageLoad(failid);
		}
		imageLoader.displayImage(imageUrl, iv, options);
	}
	protected void onResume() {
		super.onResume();
		// Clears the pause flag so that `openDialog` can show the dialog again.
		isPause = false;
	}
	/**
	 * True between `onPause` and `onResume`; while true, `openDialog` prepares the dialog but does
	 * not show it.
	 */
	public boolean isPause = false;
	public  void openDialog() {
		// Recreates the dialog if it is null, although `onCreate` already builds one.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("数据加载中...");
			dialog.setCancelable(true);
		}
		// Set to false while a dialog is open and back to true by `closeDialog`.
		godetail = false;
		if(!isPause){
			dialog.show();
		}

	}
	boolean godetail = true;
	public  void closeDialog() {
		godetail = true;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	protected void onPause() {
		super.onPause();
		isPause = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加当前页到页面管理 List
		ZhijiaoConstants.activitieList.add(this);
		MainApplication.addActivity(this);

		// Calls the superclass version directly to install the title frame. The overrides below
		// would try to inflate into `mContent`, which is still null at this point.
		super.setContentView(R.layout.activity_tab_book_title);
		mContent = (FrameLayout) findViewById(R.id.root_content);
	    dialog = new ProgressDialog(this);
		dialog.setMessage("数据加载中...");
		dialog.setCancelable(true);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with `mContent` as root attaches the subclass layout under the title frame.
		LayoutInflater.from(this).inflate(layoutResID, mContent);
	}

	@Override
	public void setContentView(View view) {
		mContent.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContent.addView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		mContent.addView(view, params);
	}

	@Override
	protected void onDestroy() {
		// `destroyed` also turns true in `onBackPressed`, before the activity is actually
		// destroyed.
		destroyed = true;
		MainApplication.removeActivity(this);
		// 移除当前页到页面管理 List
		ZhijiaoConstants.activitieList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		destroyed = true;
		super.onBackPressed();
	}
}
