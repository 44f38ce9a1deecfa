package com.alnora.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alnora.common.Constant;
import com.alnora.common.UrlConst;
import com.alnora.entity.AuthCode;
import com.alnora.util.MD5;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Asks the SSO server to send a verification code by SMS or e-mail. The request is signed with a
 * time-based one-time password, in three steps (all SSO JSON calls, answers {code,msg,rs}):
 * <ol>
 * <li>{@link UrlConst#SSO_GET_SERVER_TIME}: rs {@code {"server_time": epoch millis}};</li>
 * <li>the TOTP key, cached under {@link Constant#SSO_TOTP_KEY}; when none is cached it is fetched
 * from {@link UrlConst#SSO_GET_TOTP_KEY} with device_id, app_name and server_time:
 * rs {@code {"result": key}};</li>
 * <li>the code request to the given url with ran_number, app_name, app_code_token, token,
 * device_id, phone or email, server_time and linkType, where token is the 6-digit TOTP
 * (HMAC-SHA1 with the key's UTF-8 bytes, 30 second steps counted from server_time) and
 * app_code_token is MD5(app_name + ran_number + server_time) in upper-case hex.</li>
 * </ol>
 * The callback runs on the calling thread: onResponse(msg) when the code was sent, otherwise
 * onError(exception with the message, code), code {@link Constant#GET_CODE_TOTPKEY_FAILURE} when
 * the key could not be had or was refused.
 */
public class GetCodeService {

    /**
     * The key's bytes are taken as UTF-8, whatever the device's default charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The code onError gets when the server sent no numeric code.
     */
    private static final int NETWORK_ERROR = -1;
    private static final long TOTP_STEP_MILLIS = 30 * 1000L;

    public interface GetCodeCallback {
        void onResponse(String response);

        void onError(Exception e, int code);
    }

    public static Builder init() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String url;
        private String paramType;
        private String linkType;
        private String phoneOrEmail;
        private String tag = "GetCodeService";

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The full sms_code or email_code URL. */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** "phone" or "email": the name the number or address is sent under. */
        public Builder setParamType(String paramType) {
            this.paramType = paramType;
            return this;
        }

        /** "0" register, "2" forgotten password. */
        public Builder setLinkType(String linkType) {
            this.linkType = linkType;
            return this;
        }

        public Builder setPhoneOrEmial(String phoneOrEmail) {
            this.phoneOrEmail = phoneOrEmail;
            return this;
        }

        /** The log tag of the calling screen. */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public GetCodeService build() {
            return new GetCodeService(this);
        }
    }

    private final Context context;
    private final String url;
    private final String paramType;
    private final String linkType;
    private final String phoneOrEmail;
    private final String tag;

    private GetCodeService(Builder b) {
        context = b.context;
        url = b.url;
        // Any value other than PARAM_EMAIL, null included, falls back to phone, so the number or
        // address is always sent under one of the two names.
        paramType = Constant.PARAM_EMAIL.equals(b.paramType) ? Constant.PARAM_EMAIL : Constant.PARAM_PHONE;
        linkType = b.linkType;
        phoneOrEmail = b.phoneOrEmail;
        tag = b.tag;
    }

    public void getCode(final GetCodeCallback callback) {
        // Server time comes first because both the TOTP counter and app_code_token are built from
        // the server's clock, not the device's.
        new SSOHttpClient(context).post(UrlConst.SSO_GET_SERVER_TIME, JsonTools.toJson(new HashMap<String, String>()),
                new StepHandler(callback, NETWORK_ERROR) {
                    @Override
                    void onStep(AuthCode authCode) {
                        withKey(authCode.server_time, callback);
                    }
                });
    }

    /** Step 2: the cached TOTP key, or a new one from the server. */
    private void withKey(final long serverTime, final GetCodeCallback callback) {
        // A cached key skips the key request entirely; this class only ever writes the key, never
        // clears it.
        String key = SharePCach.loadStringCach(Constant.SSO_TOTP_KEY);
        if (!TextUtils.isEmpty(key)) {
            requestCode(serverTime, key, callback);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constant.PARAM_DEVICE_ID, CommonUtil.getUUID());
        params.put(Constant.PARAM_APP_NAME, appName());
        params.put(Constant.PARAM_SERVER_TIME, String.valueOf(serverTime));
        new SSOHttpClient(context).post(UrlConst.SSO_GET_TOTP_KEY, JsonTools.toJson(params),
                new StepHandler(callback, Constant.GET_CODE_TOTPKEY_FAILURE) {
                    @Override
                    void onStep(AuthCode authCode) {
                        // An answer with rs but no result counts as a key failure, and nothing is
                        // cached.
                        if (TextUtils.isEmpty(authCode.result)) {
                            callback.onError(new Exception("获取totpKey失败"), Constant.GET_CODE_TOTPKEY_FAILURE);
                            return;
                        }
                        // Cached before the code request, so a later call skips this step even if
                        // the request below fails.
                        SharePCach.saveStringCach(Constant.SSO_TOTP_KEY, authCode.result);
                        requestCode(serverTime, authCode.result, callback);
                    }
                });
    }

    /** Step 3: the signed code request. */
    private void requestCode(long serverTime, String key, final GetCodeCallback callback) {
        String appName = appName();
        // 100000 plus 0..899999 is always six digits, 100000 to 999999.
        String ranNumber = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        String time = String.valueOf(serverTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constant.PARAM_RAN_NUMBER, ranNumber);
        params.put(Constant.PARAM_APP_NAME, appName);
        // For app name "a.b", ran number "123456" and time "60000", the MD5 is taken over
        // "a.b12345660000".
        params.put(Constant.PARAM_APP_CODE_TOKEN, new MD5().getMD5ofStr(appName + ranNumber + time));
        // Uses the same serverTime as the server_time field, so the server can recompute the token
        // from what it receives.
        params.put(Constant.PARAM_TOKEN, totp(key, serverTime));
        params.put(Constant.PARAM_DEVICE_ID, CommonUtil.getUUID());
        params.put(paramType, phoneOrEmail);
        params.put(Constant.PARAM_SERVER_TIME, time);
        params.put(Constant.PARAM_LINKTYPE, linkType);
        Log.i(tag, "request " + paramType + " code, linkType " + linkType);
        new SSOHttpClient(context).post(url, JsonTools.toJson(params),
                new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {
                    // Starts at -1 and is replaced only when onSuccessCode runs before onFailure;
                    // a non-numeric code leaves -1.
                    private int code = NETWORK_ERROR;

                    @Override
                    protected void onSuccessCode(String c) {
                        code = parseCode(c, NETWORK_ERROR);
                    }

                    @Override
                    protected void onSuccessMsg(String msg) {
                        callback.onResponse(msg);
                    }

                    @Override
                    protected void onFailure(Throwable error, String content) {
                        callback.onError(new Exception(content, error), code);
                    }
                });
    }

    private String appName() {
        return context.getPackageName();
    }

    /** RFC 6238 TOTP: HMAC-SHA1, 30 second steps, 6 digits. */
    private static String totp(String key, long timeMillis) {
        // For a server time of 95000 ms the counter is 3.
        long counter = timeMillis / TOTP_STEP_MILLIS;
        byte[] msg = new byte[8];
        // The counter goes in as 8 big-endian bytes, as TOTP requires.
        for (int i = 7; i >= 0; i--) {
            msg[i] = (byte) (counter & 0xff);
            counter >>>= 8;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(msg);
            // The offset is 0..15, so offset + 3 is at most 18, still inside the 20-byte SHA-1
            // hash.
            int offset = hash[hash.length - 1] & 0x0f;
            // The top bit is masked off so the value is a non-negative 31-bit number.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // Zero-padded to six digits: 4321 gives "004321".
            return String.format("%06d", binary % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA1 unavailable", e);
        }
    }

    private static int parseCode(String code, int otherwise) {
        try {
            // A null or non-numeric code throws a RuntimeException, and the fallback is used
            // instead.
            return Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /**
     * One of the first two steps: its rs goes to onStep; a refused or failed call, or an answer
     * without rs, ends the request through callback.onError with the server's code (failureCode
     * when there is none).
     */
    private abstract static class StepHandler extends DomainHttpResponseHandler<AuthCode> {
        private final GetCodeCallback callback;
        private int code;
        /**
         * Guards against reporting an error from onFinish after a result was already given.
         */
        private boolean done;

        StepHandler(GetCodeCallback callback, int failureCode) {
            super(AuthCode.class);
            this.callback = callback;
            this.code = failureCode;
        }

        @Override
        protected void onSuccessCode(String c) {
            // "0" means success, so failureCode stays as the code for any later error.
            if (!"0".equals(c)) {
                code = parseCode(c, code);
            }
        }

        abstract void onStep(AuthCode authCode);

        @Override
        protected void onDomainSuccess(AuthCode authCode) {
            // Set before onStep, so onFinish adds no error even when onStep goes on to another
            // request.
            done = true;
            onStep(authCode);
        }

        @Override
        protected void onFailure(Throwable error, String content) {
            done = true;
            callback.onError(new Exception(content, error), code);
        }

        @Override
        public void onFinish() {
            // Reached when neither a result nor a failure was delivered, so the caller still hears
            // that the request ended.
            if (!done) {
                done = true;
                callback.onError(new Exception("解析数据异常"), code);
            }
        }
    }
}
