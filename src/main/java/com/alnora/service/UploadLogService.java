/*
 * Reads the pending log rows and the signed-in user when started, posts the rows in one
 * asynchronous request, and stops the service after that request ends, whatever the outcome. With
 * no rows or no user it stops at once and sends nothing. START_NOT_STICKY means a service killed
 * mid-upload is not restarted for this start.
 */
package com.alnora.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alnora.entity.UserLog;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Uploads the user's action log (the userlog rows written before today) to the log endpoint
 * ({@link ZhijiaoConstants#url_log}) as form fields oauth_token, log (a JSON array of the rows)
 * and the common params; deletes those rows once the server answers code "0", then stops.
 */
public class UploadLogService extends Service {

    private static final String TAG = "UploadLogService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final UserService userService = new UserService(this);
        List<UserLog> logs = userService.findUploadLog();
        ZhijiaoUserInfo user = AccountManager.getZhijiaoUserInfo();
        if (logs.isEmpty() || user == null) {
            // stopSelf(startId) stops the service only if no newer start has arrived, so a later
            // start's own upload is not cut short.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        RequestParams params = new RequestParams();
        params.put("oauth_token", user.oauth_token);
        // All rows go as one JSON text in a single form field.
        params.put("log", GsonUtils.toJson(logs));
        ZhijiaoConstants.fillCommonParam(params);
        new ZhijiaoHttpClient().post(ZhijiaoConstants.url_log, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    // An empty body gives a null map, which falls to the refused branch like any
                    // code other than "0".
                    Map<String, String> map = TextUtils.isEmpty(responseBody) ? null : JsonTools.toMap(responseBody);
                    if (map != null && "0".equals(map.get("code"))) {
                        // Rows are deleted only after the server accepts them; on refusal, a bad
                        // answer or a failure this start leaves them in place.
                        userService.deleteUserLog();
                    } else {
                        Log.w(TAG, "log upload refused: " + responseBody);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "bad answer to log upload", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Log.w(TAG, "log upload failed: " + statusCode, error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so every upload ends with the
                // stop.
                stopSelf(startId);
            }
        });
        // Returns before the upload completes; the response handlers finish the work later.
        return START_NOT_STICKY;
    }
}
