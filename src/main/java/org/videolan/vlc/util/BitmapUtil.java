package org.videolan.vlc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtil {

    /**
     * Decodes a local image file; null when there is none or it can't be read.
     */
    public static Bitmap getImgbyPath(String localPath) {
        if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile())
            return null;
        try {
            return BitmapFactory.decodeFile(localPath);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(localPath, options);
        }
    }
}
