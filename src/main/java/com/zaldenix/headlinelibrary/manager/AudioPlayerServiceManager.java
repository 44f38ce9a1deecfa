/*
 * Lazily created singleton that binds AudioPlayerService with the application context and caches
 * the service once connected. A caller arriving before the connection parks its listener,
 * replacing any that is still waiting, and the connection callback fires it once after making sure
 * the player exists. unbindPlayerService resets every field, so the next bind starts over.
 */
package com.zaldenix.headlinelibrary.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaldenix.headlinelibrary.service.AudioPlayerService;

/**
 * Binds AudioPlayerService through the application context and keeps the bound, initialised
 * instance, where the notification receiver finds it.
 */
public class AudioPlayerServiceManager
{
    public interface OnServiceReadyListener
    {
        void onServiceReady(AudioPlayerService service);
    }

    private static AudioPlayerServiceManager instance;

    private Context context;
    private boolean bound;
    private AudioPlayerService playerService;
    private OnServiceReadyListener readyListener;

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // A binder of another type leaves the manager waiting, with the parked listener kept.
            if (!(binder instanceof AudioPlayerService.MyBinder))
            {
                return;
            }
            playerService = ((AudioPlayerService.MyBinder) binder).getService();
            // init runs only when the service has no player yet, so reconnecting to a live service
            // keeps its player.
            if (playerService.getPlayer() == null)
            {
                playerService.init();
            }
            if (readyListener != null)
            {
                // The field is cleared before the call, so the listener fires once even if it
                // binds again.
                OnServiceReadyListener listener = readyListener;
                readyListener = null;
                listener.onServiceReady(playerService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the cached service is dropped; bound stays true, so a new listener waits for
            // the next connection.
            playerService = null;
        }
    };

    private AudioPlayerServiceManager()
    {
    }

    public static synchronized AudioPlayerServiceManager getInstance()
    {
        if (instance == null)
        {
            instance = new AudioPlayerServiceManager();
        }
        return instance;
    }

    /**
     * Binds the service if needed; the listener is called once the service is ready (at once if
     * it already is).
     */
    public void bindPlayerService(Context ctx, OnServiceReadyListener listener)
    {
        if (playerService != null)
        {
            if (listener != null)
            {
                listener.onServiceReady(playerService);
            }
            return;
        }
        readyListener = listener;
        if (bound)
        {
            return;
        }
        // The application context outlives the Activity that asks, so the binding is not tied to
        // that screen.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context = app;
        // bound records whether bindService accepted the request; if it was refused, a later call
        // tries again.
        bound = app.bindService(new Intent(app, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds; the service then stops and releases its player.
     */
    public void unbindPlayerService()
    {
        if (bound && context != null)
        {
            context.unbindService(connection);
        }
        bound = false;
        playerService = null;
        readyListener = null;
    }

    public AudioPlayerService getPlayerService()
    {
        return playerService;
    }
}
