/*
 * Shows a two-button alert whose positive button opens this app's page in the system settings,
 * where permissions can be changed.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DialogUtil {

    /**
     * Tells the user the camera permission has been turned off for the app (scanning cannot
     * work), with a button to the app's settings page.
     */
    public static void initHiddenSuccessDialog(final Context context) {
        // show() runs at once, so context must be able to host a window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("相机权限已被禁止，无法扫描二维码。请在设置-应用-权限中允许使用相机。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package URI opens this app's own details page rather than the list
                        // of all apps.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // NEW_TASK lets the start succeed even when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no settings screen can handle the intent, the dialog is already
                        // dismissed and nothing else happens.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
