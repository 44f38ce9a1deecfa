/*
 * Shows downloaded books as rows with a cover, a name, the cached size in megabytes and a resource
 * count. It reuses rows through a ViewHolder kept in each view's tag. setItemList swaps the list
 * but does not call notifyDataSetChanged itself.
 */
package com.alnora.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.entity.Books;
import com.alnora.zhijiao.android.R;

import java.math.BigDecimal;
import java.util.List;

import org.videolan.vlc.util.BitmapUtil;

public class BookListViewAdapte extends BaseAdapter {
	private static final String TAG = BookListViewAdapte.class.getSimpleName();
	private List<Books> coll;
	private LayoutInflater mInflater;
	Context context;

	public BookListViewAdapte(Context context, List<Books> l) {
		this.context = context;
		coll = l;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setItemList(List<Books> l){
		coll = l;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Books book = coll.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is given; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.activity_book_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.book_cover = (ImageView) convertView.findViewById(R.id.book_cover);
			viewHolder.book_title = (TextView) convertView.findViewById(R.id.book_title);
			viewHolder.book_size = (TextView) convertView.findViewById(R.id.book_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.book_title.setText(book.getName());
		// Bytes are turned into megabytes and rounded half-up to one decimal. 1,572,864 bytes
		// gives 1.5, and 1,100,000 bytes gives about 1.049, which rounds to 1.0.
		double size = book.getSourcesize().longValue();
		size = size/1024.0/1024.0;
		BigDecimal b = new BigDecimal(size);  
		size = b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		viewHolder.book_size.setText("本地缓存： " + size +"M / "+book.getSourceCount()+"个资源");
		// The cover is set only for a non-empty local path that decodes to a bitmap; otherwise it is cleared.
		viewHolder.book_cover.setImageDrawable(null);
		if (book.getCoverLocal() != null&&!"".equals(book.getCoverLocal())) {
            Bitmap bitmap = BitmapUtil.getImgbyPath(book.getCoverLocal());
            if (bitmap != null) {
            	viewHolder.book_cover.setImageBitmap(bitmap);
            }
        }
		return convertView;
	}

	/** 每个条目中包含的组件 */
	static class ViewHolder {
		/**
		 * The three views below are found and filled in getView.
		 */
		public ImageView book_cover;
		public TextView book_title;
		public TextView book_size;
		Button updatepassword;
	}

}
