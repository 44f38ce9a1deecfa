/*
 * Holds two public Strings and can be written by Java serialization.
 */
package com.alnora.zhijiao.android.domain;

import java.io.Serializable;

public class ZhifubaoInfo implements Serializable{


    public String orderInfo;
    public String order_id;

}
