/*
 * Holds shared string keys and code values: request parameter names, splash ad keys, register and
 * forget-password type codes, and one integer server return code. Every member is static, so it is
 * read without an instance.
 */
package com.alnora.common;

public class Constant {
    /**
     * SSO 相关序列Key
     */
    public static final String SSO_TOTP_KEY= "totp_key";
    public static final String PARAM_RAN_NUMBER="ran_number";
    public static final String PARAM_APP_NAME= "app_name";
    public static final String PARAM_APP_CODE_TOKEN="app_code_token";
    public static final String PARAM_TOKEN="token";
    public static final String PARAM_DEVICE_ID="device_id";
    public static final String PARAM_PHONE="phone";
    public static final String PARAM_SERVER_TIME = "server_time";

    public static final String PARAM_LINKTYPE="linkType";
    public static final String PARAM_CODE="code";
    public static final String PARAM_EMAIL="email";

    /**
     * These splash keys are static but not final, so any code can reassign them at run time, and
     * the new value is then seen by every reader in the process.
     */
    public static String SPLASH_AD_URL="splash_ad_url";
    public static String SPLASH_AD_LINK_URL="splash_ad_link_url";
    public static String SPLASH_AD_TITLE="splash_ad_title";
    public static String SPLASH_EVENT_NAME="splash_event_name";
    public static String SPLASH_AD_TIME="splash_ad_time";

    /**
     * 注册 忘记密码 类型
     */
    public final static String REGISTER_TYPE="0"; //注册
    public final static String FORGET_TYPE="2";//忘记密码
    public static final String GET_CODE_REGISTER_PHONE_TYPE="0"; //注册 用 手机号
    public static final String GET_CODE_REGISTER_EMAIL_TYPE="1";//获取邮箱:用于注册
    public static final String GET_CODE_FORGET_TYPE="2";  //修改密码
    public static final String GET_CODE_BANDING_EMAIL_TYPE="3";
    /**
     * Shares the value "0" with REGISTER_TYPE and GET_CODE_REGISTER_PHONE_TYPE, so a comparison by
     * value alone cannot tell these apart.
     */
    public static final String GET_CODE_BANDING_PHONE_TYPE="0";


    /**
     * 请求服务返回码定义
     */
    public static final int GET_CODE_TOTPKEY_FAILURE= 1609;//获取totpKey失败

}
