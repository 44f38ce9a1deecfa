package com.alnora.zhijiao.android.zhijiaoutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.alnora.util.GsonUtils;
import com.alnora.util.UUIDUtil;
import com.google.gson.JsonSyntaxException;

import org.videolan.vlc.MainApplication;

public class CommonUtil {

    /** Set by Index's background check: whether the device has an app-management screen. */
    private static boolean haveManageAppTools;

    /** The app's versionName ("" if it cannot be read). */
    public static String getVersionName() {
        Context context = MainApplication.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be unset. Null becomes "" so that the appversion header always has a
            // value.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device id sent as device_id/udid: the system ANDROID_ID, or the app's own persisted
     * id where the system has none.
     */
    public static String getUUID() {
        Context context = MainApplication.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getString returns null when the setting is absent. An empty id is replaced by the app's
        // own stored id as well.
        if (TextUtils.isEmpty(id)) {
            id = UUIDUtil.getLocalUUID();
        }
        return id;
    }

    public static String toJson(Object obj) {
        return GsonUtils.toJson(obj);
    }

    /** The bean in json, or null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> cls) {
        // Text that is only whitespace also gives null, before Gson sees it.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        try {
            return GsonUtils.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The app icon as a Bitmap (the picture attached to shares). */
    public static Bitmap getIconBitmapFromAssets(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // The drawable's own bitmap is returned, so recycling it also affects the icon drawable.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Icons that report no intrinsic size (-1) are drawn on a 144 x 144 px bitmap.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 144;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 144;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /** The content type shown for a tab index (the tabs are in the same order as the types). */
    public static int getType(int index) {
        return index;
    }

    /** Whether the system offers a screen to manage installed apps. */
    public static boolean checkManageAppTools(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        // Returns true when at least one activity answers the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void setHaveManageAppTools(boolean have) {
        haveManageAppTools = have;
    }
}
