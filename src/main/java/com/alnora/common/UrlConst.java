/*
 * Builds each SSO endpoint by appending a fixed path to one host string. All fields are
 * compile-time constants, so Java inlines them into the classes that read them, and changing the
 * host needs those classes recompiled too.
 */
package com.alnora.common;

public final class UrlConst {

    public static final String HOST_ADDRES_SSO="https://sso.learnapp.example";
    /**
     SSO 接口
     **/
    public static final String SSO_GET_SERVER_TIME=HOST_ADDRES_SSO+"/sso/3.0/sso/server_time";
    public static final String SSO_LOGIN_NEW=HOST_ADDRES_SSO+"/sso/3.0/sso/login";//新版登录接口-更新
    public static final String SSO_REGISTER_NEW=HOST_ADDRES_SSO+"/sso/3.0/sso/register";//新版注册
    public static final String SSO_GET_SMS_CODE=HOST_ADDRES_SSO+"/sso/3.0/sso/sms_code";//获取手机验证码
    public static final String SSO_GET_EMAIL_CODE_NEW=HOST_ADDRES_SSO+"/sso/3.0/sso/email_code";//获取邮箱验证码
    public static final String SSO_GET_TOTP_KEY=HOST_ADDRES_SSO+"/sso/3.0/sso/totp_key";//获取totpKey

}
