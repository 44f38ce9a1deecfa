// Stand-in for the 7moor IM SDK's SocketManager (not served by any registry). The app names no
// 7moor server and nothing here opens a connection, so sendData (the heartbeat "3\n") has no socket
// to write to and only logs what it was given.
package com.moor.imkf.tcpservice.manager;

import android.content.Context;

import com.moor.imkf.utils.LogUtil;

public class SocketManager {
    private static SocketManager instance;

    private SocketManager(Context context) {
    }

    public static synchronized SocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocketManager(context);
        }
        return instance;
    }

    public void sendData(String data) {
        LogUtil.d("SocketManager", "not connected, not sent: " + data.trim());
    }
}
