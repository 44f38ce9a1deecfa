/*
 * Carries account details as public strings; implementing Serializable lets Java serialization
 * write it.
 */
package com.alnora.zhijiao.android.domain;

import java.io.Serializable;

public class FindUserInfo implements Serializable {
    public String username;
    public String mobile;
    public String email;
    public String openid;
    public String nickname;
}
