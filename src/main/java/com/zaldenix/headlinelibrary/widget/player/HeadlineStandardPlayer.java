package com.zaldenix.headlinelibrary.widget.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The headline audio player: a MediaPlayer that loads a path (file or URL) asynchronously.
 */
public class HeadlineStandardPlayer extends MediaPlayer
{
    private static final String TAG = "HeadlineStandardPlayer";

    /**
     * MediaPlayer has no getter for its error listener, so it is kept here to report synchronous
     * failures of setVideoPath.
     */
    private OnErrorListener onErrorListener;

    public HeadlineStandardPlayer()
    {
        super();
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener)
    {
        onErrorListener = listener;
        super.setOnErrorListener(listener);
    }

    /**
     * Sets the source and prepares it asynchronously; the prepared listener fires when it can
     * start. The player must be idle (new or reset).
     */
    public void setVideoPath(String path)
    {
        try
        {
            setDataSource(path);
            prepareAsync();
        }
        catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e)
        {
            Log.e(TAG, "cannot open " + path, e);
            if (onErrorListener != null)
            {
                // A synchronous failure is reported through the same listener as playback errors,
                // with MEDIA_ERROR_UNKNOWN and extra 0.
                onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Stops playback and releases the player; it cannot be used afterwards.
     */
    public void stopPlayback()
    {
        try
        {
            // isPlaying and stop throw IllegalStateException in states such as error. Catching it
            // lets release run in every case.
            if (isPlaying())
            {
                stop();
            }
        }
        catch (IllegalStateException e)
        {
            Log.w(TAG, "stop in wrong state", e);
        }
        // After release, any further call on this player throws IllegalStateException.
        release();
    }
}
