/*
 * Shows short toasts from a string or a string resource id; the one-argument form uses
 * MainApplication's app context, so callers need no Context.
 */
package com.alnora.util;

import android.content.Context;
import android.widget.Toast;

import org.videolan.vlc.MainApplication;

public class ToastUtil {

	public static void show(Context ctx,String info){
		Toast toast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void show(Context ctx,int info){
		Toast toast = Toast.makeText(ctx, info, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void show(String info){
		Toast toast = Toast.makeText(MainApplication.getAppContext(), info, Toast.LENGTH_SHORT);
		toast.show();
	}
}
