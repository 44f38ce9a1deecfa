/*
 * Makes a downloaded item the default ringtone. It checks that the item is local and, on Android 6
 * and later, that the app may write system settings. It then registers the file in the external
 * audio media store as a ringtone and points the default ringtone at the new row. Each early
 * return or failure shows a short message.
 */
package org.videolan.vlc.gui.audio;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alnora.util.ToastUtil;

import org.videolan.vlc.MediaWrapper;

import java.io.File;

public class AudioUtil {

    /**
     * Makes a downloaded item the phone's ringtone.
     */
    public static void setRingtone(MediaWrapper media, Context context) {
        if (media == null || !media.isLocal()) {
            ToastUtil.show(context, "资源未下载完成，不能设为铃声");
            return;
        }
        // setActualDefaultRingtoneUri writes a system setting, which from Android 6 needs this
        // permission granted by the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            ToastUtil.show(context, "没有修改系统设置的权限，无法设置铃声");
            return;
        }
        File file = new File(media.getLocalPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, media.getTitle() != null ? media.getTitle() : file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // These four flags list the row only as a ringtone, not as a notification, alarm or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider creates no row.
            if (uri == null) {
                ToastUtil.show(context, "设置铃声失败");
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(context, "已设为铃声");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "设置铃声失败");
        }
    }
}
