package com.alnora.zhijiao.android.zhijiaoutil;

import android.text.TextUtils;
import android.util.Log;

import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.config.LogUtils;
import com.google.gson.JsonSyntaxException;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONException;

/**
 * Callbacks of one SSO call made through {@link SSOHttpClient}. The server answers
 * {"code":"0","msg":"…","rs":{…}}: every answer goes to onSuccessCode(code); code "0" then goes
 * to onSuccessMsg(msg) and, when rs is an object, to onDomainSuccess(rs as T); any other code,
 * or no answer, goes to onFailure with the server's msg (or a network message). onStart and
 * onFinish frame the call. All run on the thread that made the call.
 */
public class DomainHttpResponseHandler<T> {

    private static final String TAG = "DomainHttpResponse";
    private static final String SUCCESS_CODE = "0";

    /**
     * The class that rs is parsed into. It is kept here because T is erased at runtime.
     */
    private final Class<T> cLass;

    public DomainHttpResponseHandler(Class<T> cLass) {
        this.cLass = cLass;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    protected void onDomainSuccess(T domain) {
    }

    /** The server's msg of a successful call. */
    protected void onSuccessMsg(String msg) {
    }

    /** The code of every answer, successful or not. */
    protected void onSuccessCode(String code) {
    }

    /** A refused or failed call; content is the server's msg or a network message, shown as a toast. */
    protected void onFailure(Throwable error, String content) {
        // Empty content shows no toast. An override drops the toast unless it calls super.
        if (!TextUtils.isEmpty(content)) {
            ToastUtil.show(content);
        }
    }

    /** An HTTP answer with a body (called by SSOHttpClient). */
    void handleResponse(String body) {
        try {
            LogUtils.i("-------SSO返回数据-----" + body);
            Map<String, String> jsonMap = null;
            if (!TextUtils.isEmpty(body)) {
                try {
                    jsonMap = JsonTools.toMap(body);
                } catch (JSONException e) {
                    jsonMap = null;
                }
            }
            if (jsonMap == null || !jsonMap.containsKey("code")) {
                onFailure(null, "解析数据失败");
                return;
            }
            String code = jsonMap.get("code");
            String msg = jsonMap.get("msg");
            // This fires before the code is checked, so refused calls reach onSuccessCode before
            // onFailure.
            onSuccessCode(code);
            if (!SUCCESS_CODE.equals(code)) {
                onFailure(null, msg);
                return;
            }
            onSuccessMsg(msg);
            String rs = jsonMap.get("rs");
            // If rs is missing, JSON null, an array or plain text, onDomainSuccess is skipped and
            // onFailure is not called.
            if (rs != null && rs.trim().startsWith("{")) {
                T domain;
                try {
                    domain = GsonUtils.fromJson(rs.trim(), cLass);
                } catch (JsonSyntaxException e) {
                    onFailure(e, "解析数据异常");
                    return;
                }
                if (domain != null) {
                    onDomainSuccess(domain);
                }
            }
        } catch (RuntimeException e) {
            // Exceptions from parsing and from subclass callbacks stop here. SSOHttpClient still
            // calls onFinish.
            Log.e(TAG, "SSO response handling failed", e);
        }
    }

    /**
     * An HTTP error or no answer (called by SSOHttpClient). A body in the usual form still
     * reports its code and msg.
     */
    void handleFailure(int statusCode, String body, Throwable error) {
        try {
            String content = null;
            if (!TextUtils.isEmpty(body)) {
                try {
                    Map<String, String> jsonMap = JsonTools.toMap(body);
                    // An error answer in the usual form reports its code before onFailure, just as
                    // a successful one does.
                    if (jsonMap.containsKey("code")) {
                        onSuccessCode(jsonMap.get("code"));
                    }
                    content = jsonMap.get("msg");
                } catch (JSONException e) {
                    content = null;
                }
            }
            // The server's msg wins. Without one, a timeout gets its own message and every other
            // failure gets the general one.
            if (TextUtils.isEmpty(content)) {
                content = error instanceof SocketTimeoutException ? "当前网络状况不佳，连接超时"
                        : "网络连接失败，请检查网络后重试";
            }
            LogUtils.i("===SSO onFailure==" + statusCode + "==" + error);
            onFailure(error, content);
        } catch (RuntimeException e) {
            Log.e(TAG, "SSO failure handling failed", e);
        }
    }
}
