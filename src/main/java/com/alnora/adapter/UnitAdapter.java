/*
 * Lists BookDetail entries as rows with a title, content text and a cover image, using a view
 * holder stored in each row's tag. setList swaps the backing list and triggers a redraw. getView
 * binds the item at the given position. It falls back to a bundled image when the cover URL is
 * null or empty, and otherwise lets the injected ImageLoader fetch the cover with the given
 * options.
 */
package com.alnora.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.entity.BookDetail;
import com.alnora.zhijiao.android.R;

import java.util.List;

public class UnitAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context mContext;
	private List<BookDetail> list;
	/**
	 * Holds the holder of the row most recently bound. It is overwritten on each getView call and
	 * carries no state between calls.
	 */
	private ViewHolder viewHolder;
	DisplayImageOptions options1;
	ImageLoader imageLoader;
	
	public UnitAdapter(Context mContext,List<BookDetail> Data,ImageLoader imageLoader,DisplayImageOptions options1) {
		this.mContext = mContext;
		this.list = Data;
		this.inflater = LayoutInflater.from(mContext); 
		this.imageLoader=imageLoader;
		this.options1=options1;
	}
	/**
	 * The list is kept by reference, so later changes to it appear only after another
	 * notifyDataSetChanged.
	 */
	public void setList(List<BookDetail> Data) {
		this.list = Data;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookDetail u = this.list.get(position);
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
	        convertView = inflater.inflate( R.layout.item_unit, null); 
	        viewHolder.unit_content = (TextView)convertView.findViewById(R.id.unit_content);
	        viewHolder.unit_title=(TextView)convertView.findViewById(R.id.unit_title);
	        viewHolder.unit_cover=(ImageView)convertView.findViewById(R.id.unit_cover);
	        convertView.setTag(viewHolder); 
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.unit_title.setText(u.getName());
		viewHolder.unit_content.setText(u.getContent());
		String headimg =u.getCover();
		if (headimg == null || "".equals(headimg)) {
			viewHolder.unit_cover.setImageResource(R.drawable.default_image);
		} else {
			  imageLoader.displayImage(headimg, viewHolder.unit_cover, options1, null);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they do not stay the same for an item across setList calls.
		return position;
	}

	static class ViewHolder 
	{
		private TextView unit_title;
		private TextView unit_content;
		private ImageView unit_cover;
	}
}
