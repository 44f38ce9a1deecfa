/*
 * Shows a tree of FileBean-backed nodes in a ListView with three row layouts, picked by node-id
 * length (3, 6, or other). Row state is read from marker substrings in each node's name.
 * getConvertView takes the type from getItemViewType, then inflates and tags a holder for a new
 * row or reads the tag of a recycled one. It then fills the label, checkbox, icon and a progress
 * text taken from node.getPercent(). The constructor keeps the data list typed as FileBean, so
 * getFileBean can look entries up by id.
 */
package com.alnora.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.entity.FileBean;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.zhijiao.android.R;

import java.util.List;

public class SimpleTreeAdapter2<T> extends TreeListViewAdapter<T> {
	private Context mContext;
	private YbjcService ybjcService;
	/**
	 * Same list reference as the datas passed to the superclass, cast unchecked to FileBean. A
	 * list of another element type fails only when getFileBean casts an element it reads.
	 */
	List<FileBean> list;
	public SimpleTreeAdapter2(ListView mTree, Context context, List<T> datas,int defaultExpandLevel) throws IllegalArgumentException,
	IllegalAccessException{
		super(mTree, context, datas, defaultExpandLevel);
		mContext=context;
		list = (List<FileBean>) datas;
		ybjcService = new YbjcService(mContext);
	}
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int VIEW_TYPE = 3;

	@Override
	public int getItemViewType(int position) {
		// Example: id "001" (length 3) is TYPE_1, "001002" (length 6) is TYPE_2, and any other
		// length is TYPE_3. The returned code must stay below getViewTypeCount.
		Node n = mNodes.get(position);
		// The row type is derived from the length of the node id
		switch (n.getId().length())
		{
		case 3:
			return TYPE_1;
		case 6:
			return TYPE_2;
		default:
			return TYPE_3;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		String name;
		int type = getItemViewType(position);
		name = node.getName();
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.list_item2, parent,
						false);
				holder1 = new ViewHolder1();
				holder1.icon = (ImageView) convertView
						.findViewById(R.id.id_treenode_icon);
				holder1.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				holder1.item_cb = (CheckBox) convertView
						.findViewById(R.id.item_cb);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.list_item3, parent,
						false);
				holder2 = new ViewHolder2();
				holder2.icon = (ImageView) convertView
						.findViewById(R.id.id_treenode_icon);
				holder2.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				// Leaf rows use a layout that also carries the downlod_size text view, which the
				// TYPE_3 branch below fills.
				convertView = mInflater.inflate(R.layout.list_item_download_flag, parent,
						false);
				holder3 = new ViewHolder3();
				holder3.videoType = (ImageView) convertView
						.findViewById(R.id.id_icon);
				holder3.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				holder3.downlod_size=(TextView) convertView.findViewById(R.id.downlod_size);
				holder3.item_cb = (CheckBox) convertView
						.findViewById(R.id.item_cb);
				convertView.setTag(holder3);
				break;
			}
		}else
		{
			// The tag cast relies on the recycled view having been inflated for the same row type.
			switch (type)
			{
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			// The label is the text before the first "---". The checkbox shows only for "===1" and
			// is ticked only for "$$$1".
			holder1.label.setText(name.split("---")[0]);
			if(name.contains("===1")){
				holder1.item_cb.setVisibility(View.VISIBLE);
				if(name.contains("$$$1"))
					holder1.item_cb.setChecked(true);
				else
					holder1.item_cb.setChecked(false);
			}
			else{
				holder1.item_cb.setVisibility(View.GONE);
			}
			break;
		case TYPE_2:
			holder2.label.setText(name);
			break;
		case TYPE_3:
			holder3.videoType = (ImageView) convertView
					.findViewById(R.id.id_icon);
			String[] ws=name.split("---");
			
			holder3.label.setText(ws[0]);
			// The progress text is rewritten on every bind, so a recycled row never keeps another
			// node's value.
			holder3.downlod_size.setText(node.getPercent());
			if(name.contains("---1"))//选中
				holder3.label.setTextColor(mContext.getResources().getColor(R.color.orange500));
			else
				holder3.label.setTextColor(mContext.getResources().getColor(R.color.grey600));
			// Here "===1" alone switches the row to checkbox mode and hides the icon. For example,
			// "Clip---1===1" shows "Clip" in orange with an unticked box.
			if(name.contains("===1")){
					holder3.videoType.setVisibility(View.GONE);
					holder3.item_cb.setVisibility(View.VISIBLE);
					if(name.contains("$$$1"))
						holder3.item_cb.setChecked(true);
					else
						holder3.item_cb.setChecked(false);
				}else{
					holder3.item_cb.setVisibility(View.GONE);
					holder3.videoType.setVisibility(View.VISIBLE);
					// In icon mode the drawable depends only on "###1". The progress text turns
					// orange for "---1" and grey otherwise, matching the label colour.
					if(name.contains("###1")){//播放
						if(name.contains("---1")){
							holder3.videoType.setImageResource(R.drawable.ic_playasaudio_off_normal);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.orange500));
						}else if(name.contains("down_load_ok2")){
							holder3.videoType.setImageResource(R.drawable.ic_playasaudio_off_normal);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}else if(name.contains("down_load_ok1")){
							holder3.videoType.setImageResource(R.drawable.ic_playasaudio_off_normal);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}else{
							holder3.videoType.setImageResource(R.drawable.ic_playasaudio_off_normal);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}
					
					}else{//未播放
						if(name.contains("---1")){
							holder3.videoType.setImageResource(R.drawable.ic_xiazai_w);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.orange500));
						}else if(name.contains("down_load_ok1")){
							holder3.videoType.setImageResource(R.drawable.ic_xiazai_w);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}else if(name.contains("down_load_ok2")){
							holder3.videoType.setImageResource(R.drawable.ic_xiazai_w);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}
						else{
							holder3.videoType.setImageResource(R.drawable.ic_xiazai_w);
							holder3.downlod_size.setTextColor(mContext.getResources().getColor(R.color.grey600));
						}
					}
				}
			break;
		}


		return convertView;
	
	}
   /**
    * Linear search over the constructor's list, comparing each get_id() with fileid. The first
    * match wins, and null is returned when none matches or the list is empty.
    */
   public FileBean getFileBean(String fileid)
   {
	   FileBean fileBean = null;
		for (int i = 0; i < list.size(); i++)
		{
			if (((FileBean) list.get(i)).get_id().equals(fileid))
			{
				fileBean = (FileBean) list.get(i);
				break;
			}
		}
		return fileBean;
   }
	/**
	 * Holder for leaf rows; downlod_size shows the progress text from node.getPercent().
	 */
	private final class ViewHolder3 {
		ImageView videoType;
		TextView label;
		ImageView icon;
		CheckBox item_cb;
		TextView downlod_size;
	}

	private final class ViewHolder2 {
		TextView label;
		ImageView icon;
	}

	private final class ViewHolder1 {
		TextView label;
		ImageView icon;
		CheckBox item_cb;
	}
}
