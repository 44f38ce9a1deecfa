package com.alnora.zhijiao.android.zhijiaoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.zhijiao.android.config.ZhijiaoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar pictures: scaled down before upload, saved as JPEG, kept in a memory cache by file name.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Longest side, in pixels, of a picture prepared for upload. */
    private static final int MAX_SIDE = 480;

    /** Pictures already loaded, by file name. */
    public static SoftHashMap<String, Bitmap> mSoftHashMap = new SoftHashMap<String, Bitmap>();

    /** The picture in file, decoded at a size whose longest side is at most 480 px; null if unreadable. */
    public static Bitmap getDealWithBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Halves while the halved picture is still 480 or more on a side. For example, 4000 x 3000
        // stops at sample 8, since 4000/16 = 250, and decodes at 500 x 375.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // For an unreadable file this returns null, and so does the method.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.max(w, h);
        if (side > MAX_SIDE) {
            // Integer division rounds down: 500 x 375 becomes 480 x 360.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w * MAX_SIDE / side, h * MAX_SIDE / side, true);
            // createScaledBitmap can return the same bitmap, which must then stay unrecycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Saves bitmap as a JPEG under ZhijiaoConstants.PICPATH; returns its path, or "" on failure. */
    public static String savePhoto(Bitmap bitmap) {
        // The bitmap is never recycled here; the caller keeps it.
        if (bitmap == null) {
            return "";
        }
        File dir = new File(ZhijiaoConstants.PICPATH);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return "";
        }
        File file = new File(dir, ZhijiaoConstants.imageName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90. A false result from compress gives "", the same as an I/O error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return "";
            }
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + file, e);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
