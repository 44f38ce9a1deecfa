/*
 * Renders a tree of nodes in a ListView with three row layouts, chosen by the length of each
 * node's id: 3 characters, 6 characters, or any other length. Each row's state is packed into the
 * node's name as marker substrings. getConvertView asks getItemViewType for the row type, then
 * either inflates a new row and tags it with a holder or reads the holder from a recycled row. It
 * then sets the label, its colour, the checkbox and the icon from those markers.
 */
package com.alnora.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.zhijiao.android.R;

import java.util.List;

public class SimpleTreeAdapter1<T> extends TreeListViewAdapter<T>
{

	public SimpleTreeAdapter1(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel);
	}

	/**
	 * Row type codes returned by getItemViewType. They must stay between 0 and VIEW_TYPE minus 1,
	 * because ListView uses them as indexes into its recycled views.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int VIEW_TYPE = 3;

	@Override
	public int getItemViewType(int position)
	{
		// Example: id "001" has length 3 and gives TYPE_1, "001002" gives TYPE_2, and an id of any
		// other length falls to TYPE_3.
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
	public int getViewTypeCount()
	{
		return VIEW_TYPE;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent)
	{
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		String name;
		int type = getItemViewType(position);
		name = node.getName();
		// A fresh row inflates the layout for its type and stores its holder as the view tag, so a
		// recycled row can skip the findViewById lookups.
		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.list_item2, parent, false);
				holder1 = new ViewHolder1();
				holder1.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
				holder1.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				holder1.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.list_item3, parent, false);
				holder2 = new ViewHolder2();
				holder2.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
				holder2.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = mInflater.inflate(R.layout.list_item1, parent, false);
				holder3 = new ViewHolder3();
				holder3.videoType = (ImageView) convertView.findViewById(R.id.id_icon);
				holder3.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				holder3.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder3);
				break;
			}
		} else
		{
			// The cast only holds if the recycled view was inflated for the same row type; a
			// mismatch throws ClassCastException.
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
		switch (type)
		{
		case TYPE_1:
			// Only the text before the first "---" is shown. The checkbox appears only when the
			// name contains "===1" and is ticked only with "$$$1". For example, "Unit---x===1$$$1"
			// shows "Unit" with a ticked box.
			holder1.label.setText(name.split("---")[0]);
			if (name.contains("===1"))
			{
				holder1.item_cb.setVisibility(View.VISIBLE);
				if (name.contains("$$$1"))
					holder1.item_cb.setChecked(true);
				else
					holder1.item_cb.setChecked(false);
			} else
				holder1.item_cb.setVisibility(View.GONE);
			break;
		case TYPE_2:
			holder2.label.setText(name);
			break;
		case TYPE_3:
			holder3.videoType = (ImageView) convertView
					.findViewById(R.id.id_icon);
			String[] ws = name.split("---");
			holder3.label.setText(ws[0]);
			// The colour is set on every bind, so recycled rows are reset as well: orange for
			// "---1", grey otherwise.
			if (name.contains("---1")) // 选中
				holder3.label.setTextColor(mContext.getResources().getColor(
						R.color.orange500));
			else
				holder3.label.setTextColor(mContext.getResources().getColor(
						R.color.grey600));
			// The checkbox replaces the icon only when both "===1" and "down_load_ok0" are
			// present. Otherwise the checkbox is hidden and the icon shown, so exactly one of the
			// two is visible.
			if (name.contains("===1") && name.contains("down_load_ok0"))
			{
				holder3.videoType.setVisibility(View.GONE);
				holder3.item_cb.setVisibility(View.VISIBLE);
				if (name.contains("$$$1"))
					holder3.item_cb.setChecked(true);
				else
					holder3.item_cb.setChecked(false);
			} else
			{
				holder3.item_cb.setVisibility(View.GONE);
				holder3.videoType.setVisibility(View.VISIBLE);
				// Each branch under "###1" sets the same drawable, and each branch of the else
				// case sets the other one. The icon therefore depends only on whether "###1" is
				// present.
				if (name.contains("###1")) // 播放
				{
					if (name.contains("---1"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_playasaudio_off_normal);
					} else if (name.contains("down_load_ok2"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_playasaudio_off_normal);
					} else if (name.contains("down_load_ok1"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_playasaudio_off_normal);
					} else
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_playasaudio_off_normal);
					}
				} else
				// 未播放
				{
					if (name.contains("---1"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_xiazai_w);
					} else if (name.contains("down_load_ok1"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_xiazai_w);
					} else if (name.contains("down_load_ok2"))
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_xiazai_w);
					} else
					{
						holder3.videoType
								.setImageResource(R.drawable.ic_xiazai_w);
					}
				}
			}
			break;
		}

		return convertView;
	}
	private final class ViewHolder3
	{
		ImageView videoType;
		TextView label;
		ImageView icon;
		CheckBox item_cb;
	}

	private final class ViewHolder2
	{
		TextView label;
		ImageView icon;
	}

	private final class ViewHolder1
	{
		TextView label;
		ImageView icon;
		CheckBox item_cb;
	}
}
