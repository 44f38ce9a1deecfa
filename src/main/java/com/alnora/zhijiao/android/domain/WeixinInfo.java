/*
 * Holds several public String values, including an order id and a sign, for Java serialization and
 * Gson.
 */
package com.alnora.zhijiao.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeixinInfo implements Serializable{

    public String order_id;
    public String appid;

    public String noncestr;
    public String partnerid;
    public String prepayid;

    /**
     * package is a Java keyword, so Gson maps the JSON key package to packageinfo.
     */
    @SerializedName("package")
    public String packageinfo;
    public String sign;
    public String timestamp;




}
