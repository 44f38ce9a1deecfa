/*
 * Lets the user pick which resources of the current book to download from a tree list. It loads
 * the book's flat FileBean list from YbjcService and feeds it to a tree adapter. Each item's
 * checked state is kept inside its name as a flag after "%%%": "1" means checked and "0" means
 * unchecked. Tapping a node flips flags, the check-all toggle flips every item, and three tabs
 * show name-filtered views of the same items. getResource1 then starts DownloadService once for
 * each checked item that has a source URL.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.adapter.SimpleTreeAdapter1;
import com.alnora.entity.FileBean;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;

public class DownLoadSelectActivity extends Activity {
	/**
	 * 全的树结构
	 */
	private List<FileBean> mDatas2 = new ArrayList<>();
	private LinearLayout unit, reading, vocabulary;
	private View view;
	ListView popwindowLinear;
	private ListView lv;
	private TreeListViewAdapter mAdapter;
	private Context context;
	TextView user_yb1;
	View unit_line, reading_line, vocabulary_line;
	CheckBox item_cb1, item_cb2;
	TextView check_all;
	private PopupWindow popupWindow;
	LinearLayout select_user;
	Integer id;
	private YbjcService ybjcService;
	LinearLayout title_check;
	/**
	 * Assigned the same list object as mDatas2 in onCreate, so a flag changed through l is visible
	 * through mDatas2 at the same index.
	 */
	List<FileBean> l = new ArrayList<>();
	List<FileBean> l1 = new ArrayList<>();
	/**
	 * Tells the check-all toggle which way to flip next.
	 */
	private boolean isCheckAll = false;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.unit:
				unit(v);
				unit_line.setVisibility(View.VISIBLE);
				reading_line.setVisibility(View.INVISIBLE);
				vocabulary_line.setVisibility(View.INVISIBLE);
				break;
			case R.id.reading:
				reading(v);
				unit_line.setVisibility(View.INVISIBLE);
				reading_line.setVisibility(View.VISIBLE);
				vocabulary_line.setVisibility(View.INVISIBLE);
				break;
			case R.id.vocabulary:
				vocabulary(v);
				unit_line.setVisibility(View.INVISIBLE);
				reading_line.setVisibility(View.INVISIBLE);
				vocabulary_line.setVisibility(View.VISIBLE);
				break;
			case R.id.check_all:
				// The replace only changes a flag that is in the opposite state, so items already
				// in the target state stay as they are. For example, "Unit 1%%%0" becomes "Unit
				// 1%%%1". The adapter is then reset to the full list even if a tab filter was
				// showing.
				if (isCheckAll) {
					for (int i = 0; i < l.size(); i++) {
						l.get(i).setName(
								l.get(i).getName().replace("%%%1", "%%%0"));
					}
					mAdapter.setList(l, 10);
					mAdapter.notifyDataSetChanged();
					check_all.setText("全选");
					isCheckAll = false;
				} else {
					for (int i = 0; i < l.size(); i++) {
						l.get(i).setName(
								l.get(i).getName().replace("%%%0", "%%%1"));
					}
					mAdapter.setList(l, 10);
					mAdapter.notifyDataSetChanged();
					check_all.setText("取消全选");
					isCheckAll = true;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_select);
		MainApplication.addActivity(this);
		context = this;
		lv = (ListView) findViewById(R.id.checklistview);
		ybjcService = new YbjcService(this);
		unit = (LinearLayout) findViewById(R.id.unit);
		unit_line = findViewById(R.id.unit_line);
		reading = (LinearLayout) findViewById(R.id.reading);
		reading_line = findViewById(R.id.reading_line);
		vocabulary = (LinearLayout) findViewById(R.id.vocabulary);
		vocabulary_line = findViewById(R.id.vocabulary_line);
		unit.setOnClickListener(listener);
		reading.setOnClickListener(listener);
		vocabulary.setOnClickListener(listener);
		check_all = (TextView) findViewById(R.id.check_all);
		check_all.setOnClickListener(listener);
		// Loads the items for the book id currently held by MainApplication.
		mDatas2 = ybjcService.findBookDownLoadSelect(MainApplication
				.getBookid1());
		l = mDatas2;
		try {
			mAdapter = new SimpleTreeAdapter1<>(lv, this, mDatas2, 10);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					String s = node.getName();
					// For a flagged leaf, the part after "%%%" is its current flag. Both the tree
					// node and the matching FileBean get the flipped name so they stay in step.
					if (node.isLeaf() && s.contains("%%%")) {
						if ("1".equals(s.split("%%%")[1])) {
							node.setName(s.replace("%%%1", "%%%0"));
							updateList(node.getId(),
									s.replace("%%%1", "%%%0"));
						} else {
							node.setName(s.replace("%%%0", "%%%1"));
							updateList(node.getId(),
									s.replace("%%%0", "%%%1"));
						}
						mAdapter.notifyDataSetChanged();
					}
					// A node whose pId is one character also sets the flag on related items, using
					// the node's flag from before any flip. If it was "1", they all become "0";
					// otherwise they all become "1". The related items are those whose parent id
					// equals that pId, or whose parent id starts with "00" plus it. For example,
					// pId "3" matches parent ids "3" and "003…".
					if (node.getpId().length() == 1 && s.contains("%%%")) {
						if (node.getpId().length() == 1) {
							String[] ss = s.split("%%%");
							for (int i = 0; i < l.size(); i++) {
								if (l.get(i).getParentId().length() > 1
										&& l.get(i).getParentId()
												.substring(0, 3)
												.equals("00" + node.getpId())) {
									if ("1".equals(ss[1])) {
										l.get(i)
												.setName(
														l.get(i)
																.getName()
																.replace(
																		"%%%1",
																		"%%%0"));
									} else {
										l.get(i)
												.setName(
														l.get(i)
																.getName()
																.replace(
																		"%%%0",
																		"%%%1"));
									}
								} else if (l.get(i).getParentId()
										.equals(node.getpId())) {
									if ("1".equals(ss[1])) {
										l.get(i)
												.setName(
														l.get(i)
																.getName()
																.replace(
																		"%%%1",
																		"%%%0"));
									} else {
										l.get(i)
												.setName(
														l.get(i)
																.getName()
																.replace(
																		"%%%0",
																		"%%%1"));
									}
								}
							}
							mAdapter.setList(l, 10);
							mAdapter.notifyDataSetChanged();
						}

					}
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		lv.setAdapter(mAdapter);
		lv.setSelector(new ColorDrawable(0));

	}

	// 点击主页面返回
	public void goback(View v) {
		finish();
	}

	/**
	 * Renames only the first item whose _id matches; when nothing matches, the list is left
	 * unchanged.
	 */
	public void updateList(String id, String name) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).get_id().equals(id)) {
				l.get(i).setName(name);
				break;
			}
		}
	}

	public void download(View v) {

		finish();
	}

	public void unit(View v) {
		mAdapter.setList(mDatas2, 10);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides items whose names contain "Viewing" or "Vocabulary". The filtered list holds the same
	 * FileBean objects, so flags set here also appear in the full list.
	 */
	public void reading(View v) {
		List<FileBean> l1 = new ArrayList<>();
		for (FileBean ff : mDatas2) {
			if (ff.getName().contains("Viewing")
					|| ff.getName().contains("Vocabulary")) {
				continue;
			}
			l1.add(ff);

		}
		mAdapter.setList(l1, 10);
		mAdapter.notifyDataSetChanged();

	}

	public void vocabulary(View v) {
		List<FileBean> l2 = new ArrayList<>();
		// Hides items whose names contain "Viewing" or "Reading", keeping the rest in their
		// original order.
		for (FileBean ff : mDatas2) {
			if (ff.getName().contains("Viewing")
					|| ff.getName().contains("Reading")) {
				continue;
			}
			l2.add(ff);
		}
		mAdapter.setList(l2, 10);
		mAdapter.notifyDataSetChanged();

	}

	/** 获得选中的资源 */
	public void getResource1(View v) {
		// Records the book as downloading, then walks items by index. Reading the flag from l at
		// the same index as mDatas2 works because both names refer to one list.
		MainApplication.addDownloadBookId(MainApplication.getBookid1());
		for (int i = 0; i < mDatas2.size(); i++) {
			// Items with a null or empty source URL are skipped even when checked.
			if (mDatas2.get(i).getSourceUrl() != null
					&& !"".equals(mDatas2.get(i).getSourceUrl())) {
				if (l.get(i).getName().contains("%%%1")) {
					Log.e("----", mDatas2.get(i).get_id() + "======");
					Intent intent = new Intent();
					intent.setClass(context, DownloadService.class);
					Bundle bundle = new Bundle();
					bundle.putString("mUrl", mDatas2.get(i).getSourceUrl());
					bundle.putString("bookID", mDatas2.get(i).getBook_id());
					bundle.putString("nodeID", mDatas2.get(i).get_id());
					bundle.putBoolean("isCheckDownload", false);
					intent.putExtras(bundle);
					// Starts one DownloadService request per checked item, passing its URL, book
					// id and node id.
					startService(intent);
				}

			}
		}
		// The toast is shown however many downloads were started, including none.
		ToastUtil.show(this, "已加入到下载列表!");
	}

}
