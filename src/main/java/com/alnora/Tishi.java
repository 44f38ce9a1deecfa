/*
 * Warns about mobile-data use before playback continues. onCreate schedules message 1 for one
 * second later, and the handler then shows a non-cancelable dialog. One button sets
 * MainApplication.is4gplay, moves mService to the next item and closes the screen a second later
 * through message 2. The other button pauses mService and closes the screen at once. onDestroy
 * drops pending messages so neither message fires after the activity is gone.
 */
package com.alnora;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alnora.zhijiao.android.R;

import java.lang.ref.WeakReference;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.AudioPlayerContainerActivity;

/***
 * 
 * @Title : Tishi.java
 * @Description:用&&3g网络播放时提示
 */
public class Tishi extends AudioPlayerContainerActivity {

	/**
	 * Checked in the handler so the dialog is built only while the activity is still alive and not
	 * finishing.
	 */
	WeakReference<Tishi> contextWeakReference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tishi);
		MainApplication.addActivity(this);
		contextWeakReference = new WeakReference<Tishi>(this);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks and messages before super.onDestroy stops a delayed 1 or 2 from
		// reaching a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (contextWeakReference.get() != null
						&& !contextWeakReference.get().isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Tishi.this);
					builder.setTitle("提示")
							.setMessage("资源耗费流量较大，建议在wifi下使用！")
							.setPositiveButton("豪才不会介意这些",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											go();
										}
									});
					builder.setNegativeButton("听你的乖乖",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mService.pause();
									finish();
								}
							});
					builder.setCancelable(false);
					builder.show();
				}
				break;
			case 2:
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void go() {
		MainApplication.is4gplay = true;
		mService.next();
		// Closing is deferred by 1000 ms through message 2 instead of calling finish here.
		handler.sendEmptyMessageDelayed(2, 1000);
	}
}
