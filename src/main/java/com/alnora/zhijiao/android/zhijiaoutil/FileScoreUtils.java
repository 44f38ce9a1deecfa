package com.alnora.zhijiao.android.zhijiaoutil;

import android.util.Log;

import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.videolan.vlc.MainApplication;

/**
 * The speaking-score log: one text file per day ("score_yyyy-MM-dd.txt") in the app's files
 * directory, uploaded and deleted by the splash screens once the day is over.
 */
public class FileScoreUtils {

    private static final String TAG = "FileScoreUtils";

    /** The score log directory, ending with "/". */
    public static String getScoreLogFilePath() {
        return MainApplication.getInstance().getFilesDir().getPath() + "/score_log/";
    }

    /** The day of millis as "yyyy-MM-dd" (part of each log file's name). */
    public static String getYMDTime(long millis) {
        // Locale.US keeps ASCII digits in file names whatever the device locale. A new
        // SimpleDateFormat is built per call because instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Appends one line "userId,resourceUrl,score,type,yyyy-MM-dd HH:mm:ss" to today's file. type is
     * "5" for a word, "3" for a sentence.
     */
    public static synchronized void logScore(String resourceUrl, int score, String type) {
        long now = System.currentTimeMillis();
        File dir = new File(getScoreLogFilePath());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        ZhijiaoUserInfo user = AccountManager.getZhijiaoUserInfo();
        // Without a signed-in user, the first field is empty, so each line still has five fields.
        String userId = user == null || user.id == null ? "" : user.id;
        String line = userId + "," + resourceUrl + "," + score + "," + type + ","
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)) + "\r\n";
        Writer out = null;
        try {
            // The file name and the time field come from the same instant, so a line always lands
            // in the file of its own date. true appends.
            out = new OutputStreamWriter(new FileOutputStream(new File(dir, "score_" + getYMDTime(now) + ".txt"), true), "UTF-8");
            out.write(line);
        } catch (IOException e) {
            Log.w(TAG, "cannot write score log", e);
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
