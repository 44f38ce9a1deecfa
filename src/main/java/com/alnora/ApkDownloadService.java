/*
 * Downloads an APK on a background thread from the URL the application object supplies, saves it
 * to a fixed path, and hands it to the system package installer. Bound clients start, cancel and
 * poll the download through DownloadBinder. The worker reports back by posting messages to
 * mHandler and by calling an optional callback. Message 1 carries a percentage, 0 means the stream
 * ended, and 2 means cancel or failure. The binder, the worker and the handler share progress,
 * canceled, lastRate and callback.
 */
package com.alnora;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alnora.zhijiao.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.videolan.vlc.MainApplication;

public class ApkDownloadService extends Service {
	private boolean serviceIsDestroy = false;

	private DownloadBinder binder;
	private Context mContext = this;
	private static final int NOTIFY_ID = 0;
	private NotificationManager mNotificationManager;
	private Thread downLoadThread;
	private boolean canceled;
	private int progress;
	private MainApplication app;
	private NotificationUpdateActivity.ICallbackResult callback;

	/**
	 * Created with no looper argument, so it binds to the thread that constructs the service, and
	 * notifications and the application's download flag are updated there rather than on the
	 * download thread.
	 */
	private Handler mHandler = new Handler() {

		@TargetApi(16)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 下载完成，安装
			case 0:
				app.setDownload(false);
				mNotificationManager.cancel(NOTIFY_ID);
				installApk();
				break;
			// 下载进度更新
			case 1:
				int rate = msg.arg1;
				app.setDownload(true);
				// The completion notification is posted only when the percentage reaches 100,
				// under id 123, so it stays separate from the in-progress notification under
				// NOTIFY_ID.
				if (rate >= 100) {
					Notification.Builder builder1 = new Notification.Builder (getApplicationContext());
					builder1.setSmallIcon(R.drawable.ic_launcher);
					builder1.setTicker("\u663e\u793a\u7b2c\u4e8c\u4e2a\u901a\u77e5");
					builder1.setContentTitle("\u4e0b\u8f7d\u5b8c\u6210");
					builder1.setContentText("\u5b89\u88c5\u5305\u5df2\u4e0b\u8f7d\u5b8c\u6bd5\uff01");
					builder1.setWhen(System.currentTimeMillis());
					builder1.setDefaults(Notification.DEFAULT_ALL);
					builder1.setAutoCancel(true);
					Intent intent = new Intent(getApplicationContext(), NotificationUpdateActivity.class);
					// Tapping the completion notification opens NotificationUpdateActivity.
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 ,intent , 0);
					builder1.setContentIntent(pendingIntent);
					Notification notification1 = builder1.build();

					mNotificationManager.notify(123, notification1);
				}
				break;
			// 取消通知
			case 2:
				app.setDownload(false);
				mNotificationManager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returns the binder built in onCreate.
		return (IBinder) binder;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the application's download flag so it does not stay set after the service ends.
		app.setDownload(false);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		binder = new DownloadBinder();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		app = (MainApplication) getApplication();
	}

	public class DownloadBinder extends Binder {

		public void start() {
			// A call made while downLoadThread is still alive does nothing, so only one download
			// runs at a time.
			if (downLoadThread == null || !downLoadThread.isAlive()) {
				progress = 0;
				setUpNotification();

				// This wrapper thread calls startDownload, which resets canceled and then starts
				// the real worker through downloadApk.
				new Thread() {
					@Override
					public void run() {
						startDownload();
					}
				}.start();
			}
		}

		public void cancel() {
			// Only sets the flag; the worker checks it after each write, so the loop stops after
			// the current chunk.
			canceled = true;
		}

		public int getProgress() {
			return progress;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean serviceIsDestroy() {
			return serviceIsDestroy;
		}

		public void cancelNotification() {
			mHandler.sendEmptyMessage(2);
		}

		public void addCallback(NotificationUpdateActivity.ICallbackResult callback) {
			ApkDownloadService.this.callback = callback;
		}
	}

	private void startDownload() {
		canceled = false;
		downloadApk();
	}

	@TargetApi(16)
	private void setUpNotification() {

		Notification.Builder builder = new Notification.Builder (getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("\u663e\u793a\u7b2c\u4e00\u4e2a\u901a\u77e5");
		builder.setContentTitle("\u5b89\u88c5\u5305\u6b63\u5728\u4e0b\u8f7d\u4e2d...");
		builder.setContentText("\u8bf7\u60a8\u8010\u5fc3\u7b49\u5f85");
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.build();

		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	// 下载安装包并通知进度
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(app.getApkUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// The float cast keeps the fraction from truncating to zero; for example,
					// 51200 of 102400 bytes gives 50.
					progress = (int) (((float) count / length) * 100);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					// Throttles updates to one per percentage point. With lastRate 49, a progress
					// of 50 is sent, while a further 49 or 50 is not.
					if (progress >= lastRate + 1) {
						mHandler.sendMessage(msg);
						lastRate = progress;
						if (callback != null)
							callback.OnBackResult(progress);
					}
					// read returns -1 at end of stream. Message 0 then triggers the install, and
					// setting canceled ends the loop.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(0);// 下载完成
						canceled = true;
						break;
					}
					fos.write(buf, 0, numread);


				} while (!canceled);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// On failure, message 2 removes the in-progress notification and clears the
				// download flag, and the exception goes to the callback.
				mHandler.sendEmptyMessage(2);
				if (callback != null)
					callback.OnBackResult(e);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
				if (callback != null)
					callback.OnBackResult(e);
			}
		}
	};
	private int lastRate = 0;

	/**
	 * One fixed file name in the application's download path, so each download overwrites the
	 * previous file.
	 */
	private static final String saveFileName = MainApplication.getDownloadPath() + "alnora.apk";

	private void downloadApk() {

		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	// 安装下载好的apk
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Installs only if the file exists. FLAG_ACTIVITY_NEW_TASK is required to start an
		// activity from a service context.
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the APK MIME type lets the package installer handle the intent.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(i);
			if (callback != null)
				callback.OnBackResult("finish");
		}
	}
}
