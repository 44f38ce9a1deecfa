/*
 * Row view for a tree list. It inflates one of four item layouts into itself according to the
 * level passed in, then looks up the child views by id. Callers read those views through the
 * public fields.
 */
package com.alnora.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

/**
 * 根据 level 选择条目布局
 */
public class TreeItemLayout extends LinearLayout {
	/**
	 * These are filled after inflation. Any of them is null when the chosen layout lacks that id,
	 * because findViewById returns null for ids it cannot find.
	 */
	public TextView label;
	public ImageView icon;
	public ImageView videoType;
	public CheckBox item_cb;

	public TreeItemLayout(Context context, int level) {
		super(context);
		// Level 2 picks list_item3, level 1 picks list_item2 and level 4 picks the download-flag
		// layout; any other value, including 0 and 3, falls back to list_item1.
		if (level == 2) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item3, this);
		} else if (level == 1) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item2, this);
		} else if (level == 4) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item_download_flag, this);
		} else {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item1, this);
		}

		// Note the id mapping: videoType comes from id_icon, while icon comes from
		// id_treenode_icon.
		videoType = (ImageView) findViewById(R.id.id_icon);
		label = (TextView) findViewById(R.id.id_treenode_label);
		item_cb = (CheckBox)findViewById(R.id.item_cb);
		icon = (ImageView) findViewById(R.id.id_treenode_icon);
	}
}
