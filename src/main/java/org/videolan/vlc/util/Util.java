/*
 * Drives PlaybackService from outside: one helper stops it, and one loads a list through a
 * short-lived client connection.
 */
package org.videolan.vlc.util;

import android.content.Context;
import android.content.Intent;

import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * Stops the player and forgets its list (sign out, account change).
     */
    public static void stop(Context context) {
        Intent intent = new Intent(PlaybackService.ACTION_REMOTE_STOP);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        context.stopService(new Intent(context, PlaybackService.class));
    }

    /**
     * Loads a list into the player and plays it from index.
     */
    public static void openList1(Context context, final List<MediaWrapper> list, final int index) {
        // The copy is what gets loaded, so later changes to the caller's list do not reach the
        // player; a null list loads an empty one.
        final List<MediaWrapper> copy = list != null ? new ArrayList<MediaWrapper>(list) : new ArrayList<MediaWrapper>();
        // The one-slot array lets the callback reach the client it was handed to, which is
        // assigned only after the callback is built.
        final PlaybackService.Client[] client = new PlaybackService.Client[1];
        client[0] = new PlaybackService.Client(context.getApplicationContext(), new PlaybackService.Client.Callback() {
            @Override
            public void onConnected(PlaybackService service) {
                service.load(copy, index);
                // The client disconnects as soon as the list is loaded, so each call binds only
                // briefly.
                client[0].disconnect();
            }

            @Override
            public void onDisconnected() {
            }
        });
        client[0].connect();
    }
}
