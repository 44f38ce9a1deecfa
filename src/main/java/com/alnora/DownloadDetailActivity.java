/*
 * Shows the downloadable files of one book as a tree list and refreshes each entry's progress text
 * about every 100 ms. onCreate loads the FileBean records for the "bookID" extra through
 * YbjcService, wraps them in SimpleTreeAdapter2 and starts a TimeCount thread. That thread posts
 * message 1 to the handler in a loop while flag is true. The handler runs on the main thread,
 * rebuilds the "localM/totalM" text for each entry by comparing the local file length with the
 * recorded size, redraws the list and clears flag once nothing is pending; onDestroy clears it
 * too.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alnora.adapter.SimpleTreeAdapter2;
import com.alnora.entity.FileBean;
import com.alnora.entity.bean.Node;
import com.alnora.entity.bean.TreeListViewAdapter;
import com.alnora.service.YbjcService;
import com.alnora.zhijiao.android.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.MainApplication;

public class DownloadDetailActivity extends Activity {
	private Context context;
	private View view;
	private ListView lv;
	private TreeListViewAdapter mAdapter;
	private YbjcService ybjcService;
	Integer id;
	/**
	 * Records for the current book; onCreate replaces this initial empty list with the service
	 * result, and the handler reads it on each tick.
	 */
	private List<FileBean> mDatas2 = new ArrayList<FileBean>();
	/**
	 * After onCreate this refers to the same list object as mDatas2, so names changed through
	 * updateList are the ones the adapter is given on the next tick.
	 */
	List<FileBean> fileList = new ArrayList<FileBean>();
	int hasIncomplete = 0;
	/**
	 * Created while the activity is built on the main thread, so it is bound to the main looper
	 * and handleMessage may touch views even though the messages come from TimeCount's thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				hasIncomplete = 0;
				for (int i = 0; i < mDatas2.size(); i++) {
					// An entry counts as pending when it has a local path and its completion
					// marker is not "1"; entries without a local path keep their old percent text.
					if (mDatas2.get(i).getSourceUrlLocal() != null
							&& !"".equals(mDatas2.get(i).getSourceUrlLocal())&&mDatas2.get(i).getSourceComplete()!="1"&&!"1".equals(mDatas2.get(i).getSourceComplete()) ) {
						hasIncomplete = 1;
						// sourceSize is a byte count held as text and must parse as a number.
						// Example: "5242880" gives 5242880 / 1024 / 1024 = 5.0, so a 1572864-byte
						// local file shows "1.5M/5.0M".
						double sizeMb = Double.parseDouble(mDatas2.get(i)
								.getSourceSize());
						sizeMb = sizeMb / 1024 / 1024;
						// round to one decimal place
						BigDecimal b = new BigDecimal(sizeMb);
						sizeMb = b.setScale(1, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						File localFile = new File(mDatas2.get(i)
								.getSourceUrlLocal());
						if (localFile.exists()) {
							double localMb = localFile.length();
							localMb = localMb / 1024 / 1024;
							BigDecimal b2 = new BigDecimal(localMb);
							localMb = b2.setScale(1, BigDecimal.ROUND_HALF_UP)
									.doubleValue();
							mDatas2.get(i).setPercent(localMb + "M/" + sizeMb
									+ "M");
						} else {
							mDatas2.get(i).setPercent("0M/" + sizeMb + "M");
						}

					}
				}
				// hasIncomplete is reset on each tick; the list is redrawn every tick and
				// the loop stops once no entry is pending.
				mAdapter.setList(mDatas2, 10);
				mAdapter.notifyDataSetChanged();
				if (hasIncomplete == 0) {
					flag = false;
				}

			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * volatile because the TimeCount thread reads it while the main thread writes it in the
	 * handler and in onDestroy.
	 */
	volatile boolean flag = true;
	public class TimeCount implements Runnable {
		long time=100;
		@Override
		public void run() {

			// Each pass sleeps `time` ms and then posts one tick, so the loop ends at most one
			// tick after flag is cleared.
			while (flag) {
				try {
					Thread.sleep(time);
					Message message = new Message();
					message.what = 1;
					DownloadDetailActivity.this.handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_detail);
		MainApplication.addActivity(this);
		lv = (ListView) this.findViewById(R.id.checklistview);
		ybjcService = new YbjcService(this);
		Intent intent = getIntent();
		String bookID = intent.getExtras().getString("bookID");
		mDatas2 = ybjcService.findYbjcbase(bookID);
		fileList = mDatas2;
		try {
			mAdapter = new SimpleTreeAdapter2<FileBean>(lv, this, mDatas2,
					10);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					// Only leaves toggle; taps on inner nodes are ignored.
					if (!node.isLeaf()) {
						return;
					} else {
						String values = node.getName();
						// A leaf's name carries a "%%%" marker followed by "1" or "0", and a tap
						// flips it, e.g. "Lesson%%%1" becomes "Lesson%%%0"; the node and the
						// matching record in fileList get the same new name.
						if (values.contains("%%%")) {
							if ("1".equals(values.split("%%%")[1])) {
								node.setName(values.replace("%%%1", "%%%0"));
								updateList(node.getId(),values.replace("%%%1", "%%%0"));
							} else {
								node.setName(values.replace("%%%0", "%%%1"));
								updateList(node.getId(),values.replace("%%%0", "%%%1"));
							}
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
		// A transparent selector, so tapped rows get no highlight.
		lv.setSelector(new ColorDrawable(0));
		Thread timeThread = new Thread(new TimeCount());
		timeThread.start();

	}

	public void goback(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		flag = false;
		super.onDestroy();
	}
	/**
	 * Renames the first record whose _id equals id and stops; nothing changes when no record
	 * matches.
	 */
	public void updateList(String id,String name){
		for (int i = 0; i < fileList.size(); i++) {
			if(fileList.get(i).get_id().equals(id)){
				fileList.get(i).setName(name);
				break;
			}
		}
	}

}
