package com.zaldenix.headlinelibrary.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zaldenix.headlinelibrary.manager.HeadlinesRuntimeManager;
import com.zaldenix.headlinelibrary.model.UploadRecordResult;
import com.zaldenix.headlinelibrary.network.HeadlineNetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Times one listening session (start to stop) and uploads it as a study record.
 */
public class HeadlineStudyRecordUtil
{
    private static final String TAG = "HeadlineStudyRecord";

    private static HeadlineStudyRecordUtil instance;

    /**
     * SimpleDateFormat is not thread-safe. It is only used inside the synchronized methods of the
     * single instance. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private String lessonId;
    private String beginTime;

    private HeadlineStudyRecordUtil()
    {
    }

    public static synchronized HeadlineStudyRecordUtil getInstance()
    {
        if (instance == null)
        {
            instance = new HeadlineStudyRecordUtil();
        }
        return instance;
    }

    /**
     * Starts a session for the headline with this id (an unfinished earlier one is dropped).
     */
    public synchronized void recordStart(String id)
    {
        // A null id is stored as "" so the upload sends an empty lesson id rather than null.
        lessonId = id != null ? id : "";
        beginTime = timeFormat.format(new Date());
    }

    /**
     * Ends the running session, if any, and uploads it.
     *
     * @param type      the headline type (voa, csvoa, news...), sent as Lesson
     * @param endFlg    "1" when listened to the end, else "0"
     * @param testMode  the test mode, "0" for plain listening
     * @param wordCount words in the text listened to
     */
    public synchronized void recordStop(String type, String endFlg, String testMode, int wordCount)
    {
        // A stop without a start, or a second stop, uploads nothing.
        if (beginTime == null)
        {
            return;
        }
        // Copy and clear under the lock so the async upload keeps this session's values and a
        // following recordStart cannot change them.
        String begin = beginTime;
        String end = timeFormat.format(new Date());
        String id = lessonId;
        beginTime = null;
        lessonId = null;

        String appId = HeadlinesRuntimeManager.getAppId();
        String uid = HeadlinesRuntimeManager.getUid();
        // The signature is computed over the raw id and times, while the times sent are
        // URL-encoded; both must change together. The request runs on the io scheduler, and with
        // no observeOn the callbacks run there too.
        HeadlineNetwork.getUploadStudyRecordApi()
                .uploadStudyRecord("json", appId, HeadlinesRuntimeManager.getAppName(),
                        encode(type), id, uid, encode(Build.MODEL), deviceId(),
                        encode(begin), encode(end), endFlg, wordCount, testMode, "android",
                        HeadlinesRuntimeManager.sign(uid, appId, id, begin, end))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UploadRecordResult>()
                {
                    @Override
                    public void onCompleted()
                    {
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // The record is only logged on failure; it is not kept or retried.
                        Log.e(TAG, "study record upload failed", e);
                    }

                    @Override
                    public void onNext(UploadRecordResult result)
                    {
                        Log.i(TAG, "study record uploaded, result " + (result != null ? result.result : null));
                    }
                });
    }

    private static String deviceId()
    {
        Context context = HeadlinesRuntimeManager.getApplicationContext();
        String id = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        // No application context yet, or no ANDROID_ID, sends "".
        return id != null ? id : "";
    }

    private static String encode(String value)
    {
        try
        {
            // A null value is encoded as "". UTF-8 is supported on every Java platform, so the
            // catch only turns the checked exception into an unchecked one.
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
