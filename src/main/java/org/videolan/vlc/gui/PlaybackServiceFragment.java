/*
 * Gives a fragment the player only while it is started. On start it asks its host activity for a
 * helper and registers with it. If the host has none, it makes and starts its own helper with
 * itself as the callback. onStop undoes whichever step was taken, and the two callbacks keep
 * mService current either way.
 */
package org.videolan.vlc.gui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.videolan.vlc.PlaybackService;

/**
 * A fragment that gets the player from its activity's binding (or binds it itself when the
 * activity has none) while it is started.
 */
public class PlaybackServiceFragment extends Fragment implements PlaybackService.Client.Callback {

    protected PlaybackService mService;
    private PlaybackServiceActivity.Helper mHelper;
    private boolean mOwnHelper;

    /**
     * The host types are tried in this order; any other host, or no host, gives null.
     */
    private PlaybackServiceActivity.Helper findHelper() {
        Activity activity = getActivity();
        if (activity instanceof AudioPlayerContainerActivity)
            return ((AudioPlayerContainerActivity) activity).getHelper();
        if (activity instanceof SecondaryActivity)
            return ((SecondaryActivity) activity).getHelper();
        if (activity instanceof PlaybackServiceActivity)
            return ((PlaybackServiceActivity) activity).getHelper();
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper = findHelper();
        // Remembered so that onStop stops a helper this fragment started, and only unregisters
        // from one it does not own.
        mOwnHelper = mHelper == null;
        if (mOwnHelper) {
            mHelper = new PlaybackServiceActivity.Helper(getActivity(), this);
            mHelper.onStart();
        } else {
            mHelper.registerFragment(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mHelper != null) {
            if (mOwnHelper)
                mHelper.onStop();
            else
                mHelper.unregisterFragment(this);
            // Clearing it makes a repeated onStop do nothing.
            mHelper = null;
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }
}
