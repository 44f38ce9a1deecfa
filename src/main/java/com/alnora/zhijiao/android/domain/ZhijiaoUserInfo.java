/*
 * Holds one user's account values, all as public Strings with no checks, so ids and times stay
 * text and any unset field reads null.
 */
package com.alnora.zhijiao.android.domain;

public class ZhijiaoUserInfo {
    public String username;
    public String email;
    public String nickname;
    public String mobile;
    public String openid;
    public String client_id;

    public String id;
    public String oauth_token;
    public String token_time;
    public String vail_code;
    public String head_photo;
    public String fullname;
    public String status;
    public String create_time;
    public String device_id;

}
