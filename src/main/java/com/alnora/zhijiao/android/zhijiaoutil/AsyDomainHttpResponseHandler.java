/*
 * Handles text HTTP responses that carry a JSON envelope with "code", "msg" and "rs" keys.
 * onSuccess reads the code and branches on it. It turns "rs" into an object or list of the class
 * given at construction, then passes the result through parseObject to callbacks that subclasses
 * override. Login-expiry, error and empty-body cases show toasts instead. Exceptions during this
 * handling go to onFailure, which logs and shows a toast on socket timeouts before deferring to
 * the base class.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.config.LogUtils;
import com.alnora.zhijiao.android.domainmanager.AccountManager;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.videolan.vlc.MainApplication;

public class AsyDomainHttpResponseHandler<T> extends TextHttpResponseHandler {
    protected String msg;
    /**
     * Target type that parseJson uses to build a single object or the elements of a list from
     * "rs".
     */
    private Class<T> cLass;//记录执行类

    public AsyDomainHttpResponseHandler(Class<T> cLassName) {
        cLass = cLassName;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        try {
            LogUtils.i("-------网络返回数据-----" + s);
            // An empty or null body only shows a toast; no subclass callback runs.
            if (!TextUtils.isEmpty(s)) {
                Map<String, String> jsonMap = JsonTools.toMap(s);
                if (jsonMap != null && jsonMap.containsKey("code")) {
                    String code = jsonMap.get("code");
                    // Runs before the branch on the code, so subclasses see every code, including
                    // the error codes.
                    onSuccessCode(code);
                    // For code "0", onSuccessReturnString first gets the whole raw body, then the
                    // message, then the parsed "rs". A null parse result, from an absent, non-JSON
                    // or malformed "rs", shows a toast instead of a callback.
                    if ("0".equals(code)) {
                        onSuccessReturnString(s);
                        onSuccessMsg(jsonMap.get("msg"));
                        Object domain = parseJson(jsonMap.get("rs"));
                        if (domain != null) {
                            //成功执行
                            parseObject(domain);
                        } else {
                            ToastUtil.show("解析数据异常");
                        }
                    } else if ("2".equals(code)) { // 登录失效
                        AccountManager.userLogout();
                        ToastUtil.show("登录失效，需要重新登录");
                    } else if ("101".equals(code) || "102".equals(code) || "104".equals(code) || "105".equals(code)
                            || "106".equals(code)) {
                        // For these codes a failed parse is silent. onSuccessReturnCode always
                        // gets the raw "rs" string, even when parsing gives nothing.
                        Object domain = parseJson(jsonMap.get("rs"));
                        onSuccessReturnCode(jsonMap.get("msg"), code, jsonMap.get("rs"));
                        onSuccessMsg(jsonMap.get("msg"));
                        if (domain != null) {
                            //成功执行
                            parseObject(domain);
                        }

                    } else if ("该资源不存在系列资源".equals(jsonMap.get("msg"))) {

                    } else {// 弹出错误信息
                        ToastUtil.show(jsonMap.get("msg"));

                    }


                } else {
                    // Reached when the body is not a JSON map or has no "code" key.
                    ToastUtil.show("解析jsonresult失败");

                }


            } else {
                ToastUtil.show("网络数据为空");

            }
        } catch (Exception ex) {
            // Any exception, including one thrown by a subclass callback, is logged and reported
            // to the failure callback.
            LogUtils.i("=======" + ex.toString());
            onFailure(s, ex);
        }
    }

    /**
     * 请求失败，超时时提示用户并记录日志.
     *
     * @param responseBody
     * @param error
     */
    @Override
    public void onFailure(String responseBody, Throwable error) {
        // Only timeouts get a toast. Every failure is logged and then handed to the base class.
        if (error instanceof SocketTimeoutException) {
            ToastUtil.show(MainApplication.getInstance(), "当前网络状况不佳，连接超时");

        }
        LogUtils.i("===onFailure==responseBody==" + responseBody);
        LogUtils.i("===onFailure==Throwable==" + error.toString());
        super.onFailure(responseBody, error);

    }

    @Override
    public void onFailure(Throwable error) {
        LogUtils.i("===onFailure==Throwable==" + error.toString());
        super.onFailure(error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.i("===onFailure==statusCode==" + statusCode);
        LogUtils.i("===onFailure==Throwable==" + error.toString());
        super.onFailure(statusCode, headers, responseBody, error);
    }

    /**
     * Chooses the callback by runtime type: List goes to the list path, String to
     * onSuccessReturnString, and anything else is cast to T without a check.
     */
    private void parseObject(Object domain) {
        if (domain instanceof List) {
            onSuccess((List<T>) domain);
        } else if (domain instanceof String) {
            onSuccessReturnString((String) domain);
        } else {
            onSuccess((T) domain);
        }
    }

    protected void onSuccess(T domain) {
        // Guards against a null object so that onDomainSuccess never receives null.
        if (domain == null) {
            onFailure(null, "解析出的对象为空");
        } else {
            onDomainSuccess(domain);
        }
    }

    protected void onSuccessMsg(String msg) {
    }

    /**
     * The default logs the user out on code "2". A subclass that overrides this replaces that
     * behaviour.
     */
    protected void onSuccessCode(String code) {
        // 登录失效
        if ("2".equals(code)) {
            AccountManager.userLogout();
            ToastUtil.show("登录失效，需要重新登录");
        }
    }

    //带code
    protected void onSuccessReturnCode(String msg, String code, String data) {

    }

    private void onSuccess(List<T> domain) {
        if (domain == null) {
            onFailure(null, "解析出的列表为空");
        } else {
            onDomainListSuccess(domain);
        }
    }

    /*
     * String
     */
    protected void onSuccessReturnString(String domain) {

    }

    protected void onDomainSuccess(T domain) {

    }

    protected void onDomainListSuccess(List<T> domainList) {

    }

    private Object parseJson(String data) {
        Object domain = null;
        // Trimming first lets "rs" values with leading whitespace still match a bracket.
        if (data == null) {
            return null;
        }
        try {
            // A null or absent "rs" returns null above, like an unparsable value.
            String trim = data.trim();
            // For example, " {..} " becomes one cLass object through Gson and "[{..}]" becomes a
            // list through JsonTools. A bare value such as "5" matches neither branch and stays
            // null.
            if (trim.startsWith("{")) {
                domain = GsonUtils.fromJson(trim, cLass);
            } else if (trim.startsWith("[")) {
                domain = JsonTools.toListBeanNoKey(trim, cLass);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            LogUtils.i("==e=====" + e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return domain;
    }

}
