package com.alnora.zhijiao.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base of the list adapters: holds the context, an inflater and the rows; subclasses write
 * getView.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;

    public SuperAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    /**
     * Loads the image at url into iv through Universal Image Loader, showing defaultResId while it
     * loads and when the url is empty or fails.
     */
    protected void setCachedImage(ImageView iv, String url, int defaultResId) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving bitmap memory.
        // Images are cached both in memory and on disc, so the same url loads once.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(url, iv, options);
    }
}
