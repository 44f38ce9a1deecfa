package com.alnora.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.videolan.vlc.MainApplication;

/**
 * Network state, encrypted download URLs and the local paths downloads are saved under.
 */
public class FucUtil {

    private static final String TAG = "FucUtil";

    /** getAPNType: no network. */
    private static final int NETTYPE_NONE = -1;
    /** getAPNType: Wi-Fi (or another non-mobile network such as ethernet). */
    private static final int NETTYPE_WIFI = 1;
    /** getAPNType: mobile data through a wap APN. */
    private static final int NETTYPE_CMWAP = 2;
    /** getAPNType: mobile data through a net APN. */
    private static final int NETTYPE_CMNET = 3;

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The system service is fetched from the application context so no Activity is held.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected is needed because the active network can still be connecting.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the active network is mobile data (2G/3G/4G). */
    public static boolean is3GConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * -1 without a network, 1 on Wi-Fi (or another non-mobile network), 2 or 3 on mobile data
     * (3 when the APN is a "net" one, 2 otherwise).
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String extra = info.getExtraInfo();
            // The extra info holds the APN name: "cmnet" gives 3, while "cmwap" or a null name
            // gives 2.
            if (extra != null && extra.toLowerCase().endsWith("net")) {
                return NETTYPE_CMNET;
            }
            return NETTYPE_CMWAP;
        }
        // Every connected non-mobile type is reported as Wi-Fi.
        return NETTYPE_WIFI;
    }

    /**
     * The plain URL of an encrypted URL field, as {@link DesUtil#decrypt(String)} gives it; "" for
     * an empty field or one that does not decrypt.
     */
    public static String getDownloadUrl(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            // A bad field yields "", so callers cannot tell it apart from an empty one.
            return DesUtil.decrypt(encrypted);
        } catch (Exception e) {
            Log.w(TAG, "cannot decrypt url field", e);
            return "";
        }
    }

    private static String md5(String url) {
        return new MD5().getMD5ofStr(url);
    }

    /** Local media path for url in the older scheme: download dir + MD5(url); "" for no url. */
    public static String getDownloadFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // This scheme has no extension, so files saved under it are found only through this path.
        return MainApplication.getDownloadPath1() + md5(url);
    }

    /** Local media path for url: download dir + MD5(url) + the url's file extension; "" for no url. */
    public static String getDownloadFilePathNew(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A url ending in "/v/a.mp4?t=1" gives MD5(url) + ".mp4".
        return MainApplication.getDownloadPath1() + md5(url) + extension(url);
    }

    /** Local subtitle path for url in the older scheme: download dir + MD5(url) + ".srt"; "" for no url. */
    public static String getDownloadSrtFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return MainApplication.getDownloadPath1() + md5(url) + ".srt";
    }

    /**
     * Local subtitle path for url: download dir + MD5(url) + "_srt" + the url's file extension
     * (never the same file as {@link #getDownloadFilePathNew(String)}); "" for no url.
     */
    public static String getDownloadSrtFilePathNew(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The "_srt" suffix keeps the subtitle apart from the media file even when both share an
        // extension.
        return MainApplication.getDownloadPath1() + md5(url) + "_srt" + extension(url);
    }

    /** The extension of the url's last path segment, with its dot ("" when it has none). */
    private static String extension(String url) {
        String path = url;
        // The query and fragment are cut off so their dots and slashes are not taken for the file
        // name.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // With no '/', lastIndexOf gives -1, so the whole path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // No dot, a leading dot as in ".hidden", or a trailing dot all mean no extension.
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        String ext = name.substring(dot);
        // Only 1 to 5 letters or digits count, so an odd tail such as ".php%3F" yields "".
        return ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : "";
    }

    /** Free bytes usable on the storage that holds the download directory. */
    public static long getSize(Context context) {
        File dir = new File(MainApplication.getDownloadPath1());
        // The walk goes up to the nearest existing directory, since a missing path reports 0
        // usable bytes.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            // Used when no ancestor exists, as with a relative path.
            dir = context.getFilesDir();
        }
        return dir.getUsableSpace();
    }

    /**
     * Copies the files (and sub-directories) of fromDir into toDir. Returns 0 when done, -1 when
     * fromDir is missing or a copy failed.
     */
    public static int CopySdcardFile(String fromDir, String toDir) {
        File from = new File(fromDir);
        File[] files = from.listFiles();
        // listFiles is null when fromDir is missing, is not a directory, or cannot be read.
        if (files == null) {
            return -1;
        }
        File to = new File(toDir);
        if (!to.exists() && !to.mkdirs()) {
            return -1;
        }
        // Copying goes on after a failure so as much as possible is copied; any failure makes the
        // result -1.
        int result = 0;
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                if (CopySdcardFile(f.getPath(), target.getPath()) != 0) {
                    result = -1;
                }
            } else if (copyFile(f, target) != 0) {
                result = -1;
            }
        }
        return result;
    }

    private static int copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "copy " + from + " failed", e);
            return -1;
        } finally {
            // Both streams are closed even when opening or copying failed partway.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
