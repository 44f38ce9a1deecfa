/*
 * Plain holder for the signed-in account: credentials, display names, third-party identifiers,
 * contact details and checkTime. It has no logic; each method only reads or writes one field.
 */
package com.alnora.entity;

/**
 * The logged-in account, matching a loginUser row.
 */
public class LoginUser {
    /**
     * id, realName, loginCode and bindBaiduUserid have getters but no setters, so this class never
     * changes them after construction; they read as 0 or null unless other code fills them.
     */
    private int id;
    private String userName;
    private String password;
    private String realName;
    private int loginCode;
    private String bindBaiduUserid;
    private String oauth_token;
    private String nickname;
    private String openid;
    private String uid;
    /**
     * An int, not a boolean; this class puts no range on it.
     */
    private int isUse;
    private String phone;
    private String mail;
    /**
     * This class fixes no unit or range for it.
     */
    private long checkTime;

    public LoginUser() {
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public int getLoginCode() {
        return loginCode;
    }

    public String getBindBaiduUserid() {
        return bindBaiduUserid;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }
}
