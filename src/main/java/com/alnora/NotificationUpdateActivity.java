/*
 * Shows the progress of an APK download run by ApkDownloadService and closes the screen when the
 * service reports the end. onCreate builds the views, shows 0% and binds to the service. Once
 * connected, the activity registers its callback, starts the download through the binder and shows
 * the progress the binder already holds. Every callback result is handled on the UI thread: an
 * Integer moves the bar, "finish" closes the screen, and an Exception shows a toast and closes it.
 * onDestroy detaches the callback and then unbinds.
 */
package com.alnora;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;

/**
 * 安装包下载界面：绑定 ApkDownloadService，显示下载进度；下载完成后由服务启动安装并通知本界面关闭。
 */
public class NotificationUpdateActivity extends Activity {

    private ProgressBar mProgressBar;
    private TextView tvProgress;
    private TextView tvCancel;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, which is why the cancel
     * button and onDestroy check it first.
     */
    private ApkDownloadService.DownloadBinder binder;
    /**
     * Set true on connection; onDestroy calls unbindService only when it is true and then clears
     * it, so the unbind runs at most once.
     */
    private boolean isBinded;

    /**
     * 下载服务的回调：进度（Integer，下载线程中调用）、下载失败的异常（下载线程中调用）或 "finish"（主线程）。
     */
    public interface ICallbackResult {
        void OnBackResult(Object result);
    }

    private final ICallbackResult callback = new ICallbackResult() {
        @Override
        public void OnBackResult(final Object result) {
            // Views may only be touched on the main thread, and progress and errors come from the
            // download thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result that is neither "finish", an Integer nor an Exception is ignored.
                    if ("finish".equals(result)) {
                        finish();
                    } else if (result instanceof Integer) {
                        showProgress((Integer) result);
                    } else if (result instanceof Exception) {
                        ToastUtil.show("下载失败");
                        finish();
                    }
                }
            });
        }
    };

    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (ApkDownloadService.DownloadBinder) service;
            isBinded = true;
            // The callback is registered before start(), so updates sent as soon as the download
            // starts reach this screen.
            binder.addCallback(callback);
            binder.start();
            showProgress(binder.getProgress());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_update);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_update);
        tvProgress = (TextView) findViewById(R.id.tv_update_progress);
        tvCancel = (TextView) findViewById(R.id.tv_update_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // binder is still null if cancel is tapped before the service connects; the
                // download flag is cleared and the screen closes either way.
                if (binder != null) {
                    binder.cancel();
                    binder.cancelNotification();
                }
                MainApplication.isDownload = false;
                finish();
            }
        });
        // Shows 0% until the service connects and reports.
        showProgress(0);
        Intent intent = new Intent(this, ApkDownloadService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clamps to the range 0..100, so 130 shows as 100% and -5 shows as 0%.
     */
    private void showProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        mProgressBar.setProgress(progress);
        tvProgress.setText("已下载 " + progress + "%");
    }

    @Override
    protected void onDestroy() {
        // Passes null as the callback before unbinding.
        if (binder != null) {
            binder.addCallback(null);
        }
        if (isBinded) {
            unbindService(conn);
            isBinded = false;
        }
        super.onDestroy();
    }
}
