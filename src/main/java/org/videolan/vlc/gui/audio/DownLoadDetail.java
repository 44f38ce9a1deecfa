/*
 * Shows one book's downloaded resources as a tree and lets the user play or delete them. Rows are
 * loaded from YbjcService into mDatas1, and every change is pushed to the tree adapter with
 * setList(..., 3) plus notifyDataSetChanged. Row state is kept as marker substrings inside each
 * FileBean name: ---0/---1 marks the playing row, $$$0/$$$1 marks selection, and ===0/===1 is
 * switched across all rows when delete mode is entered or left. While flag is true, a TimeCount
 * thread posts message 1 every 2000 ms, and the handler merges download progress into the rows
 * until nothing is pending.
 */
package org.videolan.vlc.gui.audio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnora.adapter.SimpleTreeAdapter2;
import com.alnora.entity.FileBean;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.gui.PlaybackServiceFragment;
import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.Util;

public class DownLoadDetail extends PlaybackServiceFragment {
	public static final String TAG = "alnora/AudioAlbumFragment";

	private String mTitle;

	private ArrayList<MediaWrapper> mMediaList;

	private TreeListViewAdapter mAdapter;
	private ListView lv;
	private List<FileBean> mDatas1 = new ArrayList<FileBean>();
	private YbjcService ybjcService;
	String bookid;
	boolean first = true;
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * fragment. It acts only on what == 1 ticks from TimeCount, and only while flag is still true.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (flag) {
					// aa stays true only if no matched row from findYbjcbase4 still lacks
					// sourceComplete "1"; any incomplete match clears it.
					boolean aa = true;
					List<FileBean> mDatas2 = ybjcService
							.findYbjcbase4(bookid);
					// An empty or null progress result ends polling for this view.
					if (mDatas2 == null || mDatas2.size() <= 0) {
						flag = false;
					} else {
						if (FucUtil.isNetworkConnected(getActivity())) {
							for (int i = 0; i < mDatas1.size(); i++) {
								// Only 9-character ids that are not yet complete take the percent
								// of the first progress row with the same id; break stops at that
								// match.
								if (mDatas1.get(i).get_id().length() == 9
										&& !"1".equals(mDatas1.get(i)
												.getSourceComplete())) {
									for (FileBean b : mDatas2) {
										if (mDatas1.get(i).get_id()
												.equals(b.get_id())) {
											mDatas1.get(i).setPercent(
													b.getPercent());
											if (!"1".equals(b
													.getSourceComplete())
													&& aa) {
												aa = false;
											}
											break;
										}
									}
								}
							}
							// When nothing is still downloading, polling stops and the rows are
							// reloaded from storage. The reload drops the ---1 marker, so it is
							// reapplied when the playing book is this screen's book.
							if (aa) {
								flag = false;
								mDatas1 = ybjcService
										.findYbjcbase3(bookid);
								if (mService != null
										&& mService.getCurrentMediaWrapper() != null
										&& MainApplication
												.getBookid()
												.equals(MainApplication
														.getBookid1())) {
									updateList1(mService
											.getCurrentMediaWrapper().nodeid);
								}
							}
							// Runs even when aa is false, so merged percentages show on every
							// tick.
							mAdapter.setList(mDatas1, 3);
							mAdapter.notifyDataSetChanged();
						} else {
							// Without a network, polling stops and restarts only when onCreateView
							// runs again.
							flag = false;
						}
					}

				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Read by the TimeCount loop on its own thread and cleared from the UI side to end it.
	 */
	boolean flag = true;
	/**
	 * True between delete() and deleteCancel(); it switches tap handling from playing to
	 * selecting.
	 */
	boolean del = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// if savedInstanceState is not null, the fragment has been restored from last saved state
		if (savedInstanceState != null)
			setMediaList(savedInstanceState.<MediaWrapper>getParcelableArrayList("list"), savedInstanceState.getString("title"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setMediaList(ArrayList<MediaWrapper> mediaList, String title) {
		mMediaList = mediaList;
		mTitle = title;
	}

	/**
	 * 选择播放资源的页面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_tree_list, container, false);

		lv = (ListView) v.findViewById(R.id.unit);

		ybjcService = new YbjcService(getActivity());
		// getBookid1 is this screen's book; getBookid is compared against it as the book the
		// player list was built for, and is set from it on first play.
		bookid = MainApplication.getBookid1();
		mDatas1 = ybjcService.findYbjcbase3(bookid);

		// Highlights the playing row only when the player's list belongs to this same book.
		if (mService != null
				&& mService.getCurrentMediaWrapper() != null
				&& MainApplication.getBookid().equals(
						MainApplication.getBookid1())) {
			updateList1(mService.getCurrentMediaWrapper().nodeid);
		}

		// The adapter constructor declares reflective exceptions, which are only logged here.
		try {
			mAdapter = new SimpleTreeAdapter2<FileBean>(lv, getActivity(),
					mDatas1, 3);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// 如果当前没有编辑删除,正常播放
					if (!del) {
						// 3-character ids are group nodes; tapping one toasts the part of its name
						// before "---".
						if (node.getId().length() == 3) {
							ToastUtil.show(getActivity(), node.getName()
									.split("---")[0]);
						}

						if (node.isLeaf() && node.getId().length() == 9) {
							// A percent text containing "/" is treated as unfinished, so playback
							// is refused with a wait message.
							if (node.getPercent() != null
									&& node.getPercent().contains("/")) {
								ToastUtil.show(getActivity(), "稍等片刻，下完就播！");
							} else {
								if (mService != null) {

									// The first tap builds the "download" play list for this book
									// and loads it at the tapped node's index. Later taps only
									// jump within that list through playIndex. Nothing in this
									// class sets first back to true.
									if (first) {
										MainApplication.setListType("download");
										MainApplication.setBookid(bookid);
										MainApplication.reloadList();

										int index = MainApplication
												.getPlayIndexByList(node
														.getId());
										mService.load(
												MainApplication.getMediaWrapper(),
												index);
										first = false;
									} else {
										int index = MainApplication
												.getPlayIndexByList(node
														.getId());
										mService.playIndex(index);
									}
									// Moves the ---1 marker to the tapped row.
									updateList1(node.getId());
								}
							}
						}
					} else {// 删除操作
						node.getName();
						// For a leaf, the $$$ marker of the first row with the same id is flipped,
						// either 1 to 0 or 0 to 1.
						if (node.isLeaf()) {
							for (int i = 0; i < mDatas1.size(); i++) {
								FileBean f = mDatas1.get(i);
								if (node.getId().equals(f.get_id())
										&& f.getName().contains("$$$1")) {
									mDatas1.get(i).setName(
											mDatas1.get(i).getName()
													.replace("$$$1", "$$$0"));
									break;
								} else {
									if (node.getId().equals(f.get_id())
											&& f.getName().contains("$$$0")) {
										mDatas1.get(i).setName(
												mDatas1.get(i).getName()
														.replace("$$$0", "$$$1"));
										break;
									}
								}
							}
							mAdapter.setList(mDatas1, 3);
							mAdapter.notifyDataSetChanged();
						} else {
							if (node.getId().length() == 3) {
								ToastUtil.show(getActivity(), node.getName()
										.split("---")[0]);
								// A selected group whose parent id has one character clears every
								// row whose id starts with the group's 3 characters; otherwise all
								// those rows are selected. For example, group "001" covers "001"
								// and "001002003". substring(0, 3) needs every id to have at least
								// 3 characters.
								if (node.getName().contains("$$$1")
										&& node.getpId().length() == 1)
								{
									for (int i = 0; i < mDatas1.size(); i++) {
										if (mDatas1.get(i).get_id()
												.substring(0, 3)
												.equals(node.getId())) {
											mDatas1.get(i)
													.setName(
															mDatas1.get(i)
																	.getName()
																	.replace(
																			"$$$1",
																			"$$$0"));
										}
									}

								} else {
									for (int i = 0; i < mDatas1.size(); i++) {
										if (mDatas1.get(i).get_id()
												.substring(0, 3)
												.equals(node.getId())) {
											mDatas1.get(i)
													.setName(
															mDatas1.get(i)
																	.getName()
																	.replace(
																			"$$$0",
																			"$$$1"));
										}
									}
								}
								mAdapter.setList(mDatas1, 3);
								mAdapter.notifyDataSetChanged();
							}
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
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Resets flag before starting the thread, so a view recreated after onDestroyView polls
		// again.
		flag = true;
		new Thread(new TimeCount()).start();
		return v;
	}

	/**
	 * Sleeps before each post, so the first refresh comes about 2000 ms after start. flag is
	 * checked only after each message, so one tick may still arrive after it is cleared; the
	 * handler checks flag again for that reason.
	 */
	public class TimeCount implements Runnable {
		long time = 2000;

		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(time);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onDestroyView() {

		// Clearing flag ends the TimeCount loop and stops the progress merge.
		if (flag) {
			flag = false;
		}
		super.onDestroyView();
	}

	/**
	 * Enters delete mode and switches ===0 to ===1 in every row name.
	 */
	public void delete() {
		del = true;
		for (int i = 0; i < mDatas1.size(); i++) {
			mDatas1.get(i).setName(
					mDatas1.get(i).getName().replace("===0", "===1"));
		}
		mAdapter.setList(mDatas1, 3);
		mAdapter.notifyDataSetChanged();
	}

	public void playChanged() {
		if (MainApplication.getCurrentAudio() != null) {
			String nodeid = MainApplication.getCurrentAudio().getId();
			updateList1(nodeid);
		}
	}

	/**
	 * Sets ---1 on each row whose id equals nodeid and turns any other ---1 back to ---0, leaving
	 * one highlighted row when ids are unique. nodeid must not be null.
	 */
	public void updateList1(String nodeid) {
		for (int i = 0; i < mDatas1.size(); i++) {
			FileBean f = mDatas1.get(i);
			if (nodeid.equals(f.get_id())) {
				mDatas1.get(i).setName(
						mDatas1.get(i).getName().replace("---0", "---1"));
			} else {
				if (f.getName().contains("---1")) {
					mDatas1.get(i).setName(
							mDatas1.get(i).getName().replace("---1", "---0"));
				}
			}
		}
		mAdapter.setList(mDatas1, 3);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks every row selected by replacing $$$0 with $$$1; noSelectAll does the reverse.
	 */
	public void selectAll() {
		for (int i = 0; i < mDatas1.size(); i++) {
			mDatas1.get(i).setName(
					mDatas1.get(i).getName().replace("$$$0", "$$$1"));
		}
		mAdapter.setList(mDatas1, 3);
		mAdapter.notifyDataSetChanged();
	}

	public void noSelectAll() {
		for (int i = 0; i < mDatas1.size(); i++) {
			mDatas1.get(i).setName(
					mDatas1.get(i).getName().replace("$$$1", "$$$0"));
		}
		mAdapter.setList(mDatas1, 3);
		mAdapter.notifyDataSetChanged();
	}

	public void doDelete() {
		// Deletion is refused while the service plays a list built for this book.
		if (mService != null && mService.isPlaying()
				&& MainApplication.getBookid().equals(bookid)) {
			ToastUtil.show(getActivity(), "正在播放本书资源，无法删除！");

		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle("确认删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean df = false;
					String nodeids = "";
					// Only selected 9-character rows with a local path are taken. Each file is
					// deleted if present, and its id is appended as a quoted item, giving for
					// example 'a','b', with a trailing comma.
					for (int i = 0; i < mDatas1.size(); i++) {
						if (mDatas1.get(i).get_id().length() == 9
								&& mDatas1.get(i).getName().contains("$$$1")
								&& mDatas1.get(i).getSourceUrlLocal() != null) {
							File f1 = new File(mDatas1.get(i).getSourceUrlLocal());
							if (f1.isFile() && f1.exists()) {
								f1.delete();
							}
							nodeids += ("'" + mDatas1.get(i).get_id() + "',");
							df = true;
						}
					}
					if (df) {
						// The last comma is dropped, so 'a','b', becomes 'a','b' before the flag
						// update.
						ybjcService
								.updateSourceFlag1(nodeids.substring(0,
										nodeids.length() - 1));
						// The reload returns stored names, so ===1 is reapplied because delete
						// mode is still on.
						mDatas1 = ybjcService.findYbjcbase3(bookid);
						for (int i = 0; i < mDatas1.size(); i++) {
							mDatas1.get(i).setName(
									mDatas1.get(i).getName()
											.replace("===0", "===1"));
						}
						mAdapter.setList(mDatas1, 3);
						mAdapter.notifyDataSetChanged();
						MainApplication.reloadList();
						// Reopens the rebuilt list at the old play index if that index is still
						// within its size, otherwise at 0; nothing opens when the list is empty.
						int index = MainApplication.getPlayIndex();
						if (MainApplication.getList() != null
								&& MainApplication.getList().size() > 0) {

							if (MainApplication.getList().size() > index) {
								Util.openList1(getActivity(),
										MainApplication.getMediaWrapper(),
										index);
							} else {
								Util.openList1(getActivity(),
										MainApplication.getMediaWrapper(), 0);
							}
						}
						ToastUtil.show(getActivity(), "资源已删除！");
					} else {
						ToastUtil.show(getActivity(), "请选择资源！");
					}
				}
			});
			ad.setNegativeButton("取消", null);
			ad.show();
		}
	}

	public void deleteCancel() {
		del = false;
		for (int i = 0; i < mDatas1.size(); i++) {
			mDatas1.get(i).setName(
					mDatas1.get(i).getName().replace("===1", "===0"));
		}
		mAdapter.setList(mDatas1, 3);
		mAdapter.notifyDataSetChanged();
	}

	public void goback(View v) {
		getActivity().finish();

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list and title that onCreate restores through setMediaList.
		outState.putParcelableArrayList("list", mMediaList);
		outState.putString("title", mTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.audio_list_browser,
				menu);

		// The menu is filled with position 0; the real row comes from the menu info in
		// onContextItemSelected.
		int position = 0;

		setContextMenuItems(menu, v, position);
	}

	private void setContextMenuItems(Menu menu, View v, int position) {
		menu.setGroupVisible(R.id.songs_view_only, false);

		menu.findItem(R.id.audio_list_browser_delete).setVisible(false);
		if (!AndroidDevices.isPhone()) {
			menu.setGroupVisible(R.id.phone_only, true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menu) {
		// Hidden fragments leave the item to the default handling.
		if (!getUserVisibleHint())
			return super.onContextItemSelected(menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menu
				.getMenuInfo();
		// && binds tighter than ||, so super handles the item when info is null or
		// handleContextItemSelected returns false.
		return (info != null)
				&& handleContextItemSelected(menu, info.position) || super.onContextItemSelected(menu);
	}

	/**
	 * Indexes mMediaList, which exists only after setMediaList or a state restore; unknown ids go
	 * to the default handling.
	 */
	private boolean handleContextItemSelected(MenuItem item, int position) {
		boolean result = true;
		final int id = item.getItemId();
		if (id == R.id.audio_list_browser_set_song) {
			AudioUtil.setRingtone(mMediaList.get(position), getActivity());
		} else if (id == R.id.audio_list_browser_append) {
			mService.append(mMediaList.get(position));
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
}
