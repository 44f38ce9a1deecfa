package com.alnora.zhijiao.android.zhijiaoutil;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Client for the SSO server: posts a JSON object body and hands the {code,msg,rs} answer to a
 * {@link DomainHttpResponseHandler}. Thirty second timeout, with the os and app version headers.
 */
public class SSOHttpClient extends AsyncHttpClient {

    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";

    private final Context mContext;

    public SSOHttpClient(Context context) {
        super();
        mContext = context;
        // Applies to both connecting and waiting for the answer.
        setTimeout(30 * 1000);
        addHeader("os", "android");
        // The version is read once, when the client is built.
        addHeader("appversion", CommonUtil.getVersionName());
    }

    /** Posts jsonBody (a JSON object, see JsonTools.toJson) to url. */
    public <T> void post(String url, String jsonBody, final DomainHttpResponseHandler<T> handler) {
        StringEntity entity;
        try {
            // A null body is sent as "{}". Every Java platform supports UTF-8, so the catch below
            // is not reached.
            entity = new StringEntity(jsonBody == null ? "{}" : jsonBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The type is set on the entity and also passed to post, which sends it as the
        // Content-Type header.
        entity.setContentType(CONTENT_TYPE);
        post(mContext, url, entity, CONTENT_TYPE, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // Any 2xx answer goes here, even an empty one; the handler decides from the code
                // field.
                handler.handleResponse(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.handleFailure(statusCode, responseBody, error);
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }
        });
    }
}
