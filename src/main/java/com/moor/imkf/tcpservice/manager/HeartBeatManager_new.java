/*
 * A process-wide singleton that sends a periodic heartbeat through SocketManager. The constructor
 * starts a background HandlerThread. onloginSuccess puts a handler on that thread's looper; the
 * handler sends the packet and reposts itself every heartInterval while isConnected is true. reset
 * and onServerDisconn stop the cycle by clearing the flag and the queued message. onServiceDestory
 * also quits the thread, and the thread is never created again, while getInstance keeps returning
 * the same object.
 */
package com.moor.imkf.tcpservice.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.moor.imkf.utils.LogUtil;

/**
 * Ps.这个对象的生命周期是随着app的存活而存活的。为了保证心跳包一直在，除非程序退出，否则不要onServiceDestory。
 */
public class HeartBeatManager_new {
    private static HeartBeatManager_new heartBeatManager;
    private Context context;

    private static final int MSG_UPDATE_INFO = 0x110;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * handleMessage checks this on every tick, so clearing it ends the loop at the next tick even
     * if a message was already queued.
     */
    boolean isConnected = false;
    //心跳时间间隔10秒
    private int heartInterval = 10 * 1000;


    private HeartBeatManager_new(Context context) {
        this.context = context;
        handlerThread = new HandlerThread("heart");
        handlerThread.start();
    }

    /**
     * The first caller's context is kept for the life of the process. Contexts passed on later
     * calls are ignored.
     */
    public static HeartBeatManager_new getInstance(Context context) {
        if (heartBeatManager == null) {
            heartBeatManager = new HeartBeatManager_new(context);
        }
        return heartBeatManager;
    }


    /**
     * 登录成功，开始定时发送心跳
     */
    public void onloginSuccess() {
        isConnected = true;
        // Each call stores a new Handler in the field, bound to the background looper.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isConnected) {
                    sendHeartBeatPacket();
                    // The next tick is queued 10,000 ms after the send returns, so the period is
                    // the interval plus the time the send takes.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_INFO, heartInterval);
                }
            }
        };
        // The first message is sent without delay, so the first heartbeat goes out immediately
        // after login rather than 10 s later.
        handler.sendEmptyMessage(MSG_UPDATE_INFO);
    }

    /**
     * 重置心跳包状态
     */
    public void reset() {

        isConnected = false;
        if (handler != null) {
            // Removing the queued tick together with clearing the flag stops the loop without
            // waiting for another send.
            handler.removeMessages(MSG_UPDATE_INFO);
        }
    }

    public void onServerDisconn() {
        reset();
    }

    public void onServiceDestory() {
        reset();
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * 发送心跳
     */
    public void sendHeartBeatPacket() {
        // A partial wake lock keeps the CPU running while the packet is written.
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"7moor_heartBeat_wakelock");
        wl.acquire();
        try {
            LogUtil.d("给服务器发送心跳3","3");
            // The packet is the string "3" followed by a newline.
            SocketManager.getInstance(context).sendData("3" +"\n");
        } finally {
            // Releasing in finally frees the wake lock even when sendData throws.
            wl.release();
        }
    }
}
