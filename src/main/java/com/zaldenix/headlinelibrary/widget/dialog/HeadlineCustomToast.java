/*
 * Keeps one shared instance that shows short toasts using the application context held by
 * HeadlinesRuntimeManager. A new message cancels the toast still held in the toast field before
 * the next one is made. Nothing is shown while no application context has been set.
 */
package com.zaldenix.headlinelibrary.widget.dialog;

import android.content.Context;
import android.widget.Toast;

import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;

/**
 * Shows the library's short messages, one at a time, with the context kept by
 * HeadlinesRuntimeManager.
 */
public class HeadlineCustomToast
{
    private static HeadlineCustomToast instance;

    private Toast toast;

    private HeadlineCustomToast()
    {
    }

    public static synchronized HeadlineCustomToast getInstance()
    {
        if (instance == null)
        {
            instance = new HeadlineCustomToast();
        }
        return instance;
    }

    public void showToast(int stringResId)
    {
        Context context = HeadlinesRuntimeManager.getApplicationContext();
        if (context == null)
        {
            return;
        }
        // Cancelling first lets the new message replace the one on screen instead of queuing
        // behind it.
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(context, stringResId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
