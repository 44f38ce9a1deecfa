package com.zaldenix.headlinelibrary.callback;

/**
 * Player events passed on by AudioPlayerService.setListener.
 */
public interface IPlayerListener
{
    /** The source is prepared and can start. */
    void onPrepare();

    /** Playback reached the end (also after an error). */
    void onFinish();

    /** Buffered share of a streamed source, 0-100. */
    void onBufferChange(int percent);

    /** The player reported an error. */
    void onError();
}
