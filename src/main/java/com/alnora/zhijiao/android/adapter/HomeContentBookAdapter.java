/*
 * ViewPager adapter whose page views come pre-built in list, paired by index with the book data in
 * list1. instantiateItem attaches the view at a position and binds its cover, activation badge,
 * description tip and click handling. The page count comes from list1, so list must hold at least
 * as many views. notifyDataSetChanged and getItemPosition together force every page to be rebuilt
 * after a refresh.
 */
package com.alnora.zhijiao.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.service.DownBookDetail;
import com.alnora.zhijiao.android.widgets.BookDesDialog;

import java.util.List;

public class HomeContentBookAdapter extends PagerAdapter {
	int count = 0;
	List<View> list;
	Context context;
	List<Books> list1;
	/**
	 * Number of getItemPosition calls still to answer POSITION_NONE after the last refresh.
	 */
	private int mChildCount = 0;
	// 显示图片的配置
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	ProgressDialog dialog;
	YbjcService ybService;
	
	public HomeContentBookAdapter(Context context,
								  List<View> list, List<Books> list1,YbjcService ybService,ProgressDialog dialog) {
		this.list = list;
		this.context = context;
		this.list1 = list1;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhijiao_loading_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zhijiao_loading_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zhijiao_loading_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		imageLoader = ImageLoader.getInstance();
		this.ybService=ybService;
		this.dialog=dialog;

	}

	@Override
	public void notifyDataSetChanged() {
		// With 5 books, the next 5 getItemPosition calls return POSITION_NONE, so ViewPager
		// destroys and re-instantiates those pages with the new data.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Once the counter reaches 0, the default answer applies, which keeps pages in place.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by identity because instantiateItem returns the page view itself.
		return arg0 == arg1;
	}

	/**
	 * Removes the view stored at this index, the same one instantiateItem added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(list.get(position), 0);
		// The view is attached before binding; the same object is returned as the page key.
		View vContainer=list.get(position);
		ImageView v = (ImageView) vContainer.findViewById(R.id.main_image);
		ImageView tipView = (ImageView) vContainer.findViewById(R.id.iv_tip);
		ImageView moreView = (ImageView) vContainer.findViewById(R.id.iv_more);
		ImageView iv_active = (ImageView) vContainer.findViewById(R.id.iv_active);
		final String version = list1.get(position).getVersion();
		final String is_activate = list1.get(position).getIs_activate();
		// The badge shows only when is_activate is exactly "false".
		if("false".equals(is_activate)){
			iv_active.setVisibility(View.VISIBLE);
		}else{
			iv_active.setVisibility(View.GONE);
		}
		final Books books = list1.get(position);
		String url = list1.get(position).getCover();
		final String bookid = list1.get(position).getBookID();
		// An entry with book id "999" gets the local more_default image and the more icon instead
		// of a loaded cover and the tip.
		if("999".equals(bookid)){
			v.setImageResource(R.drawable.more_default);
			moreView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
		}else{
			imageLoader.displayImage(url, v, options, null);
			moreView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
		}
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(books.getContent())) {
					ToastUtil.show("没有简介内容");
				} else {
					BookDesDialog bookDesDialog = new BookDesDialog(context, books.getContent());
					bookDesDialog.show();
				}
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expiry is checked first, so an expired entry, even "999", only shows a toast;
				// validDate is compared with currentTimeMillis as epoch milliseconds.
				if (System.currentTimeMillis() > books.getValidDate()) {
					ToastUtil.show("此书已过期");
				} else if ("999".equals(bookid)) {
					ZhijiaoMoreBookActivity.invoke(context);
				} else {
					// Other books go to DownBookDetail with the dialog and service passed to the
					// constructor.
					DownBookDetail.downLoadBookDetail(dialog, context, ybService, bookid, version, books);
				}
			}
		});

		return vContainer;
	}

	@Override
	public int getCount() {
		// A null list1 gives zero pages.
		return list1!=null?list1.size():0;
	}
}
