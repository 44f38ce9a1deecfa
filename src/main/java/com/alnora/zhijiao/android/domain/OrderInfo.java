/*
 * Holds one order's fields as public strings plus its Books and QrInfo; getValidDate scales
 * valid_date by 1000, treating blank or "0" as unlimited.
 */
package com.alnora.zhijiao.android.domain;

import android.text.TextUtils;

import com.alnora.entity.Books;

public class OrderInfo {
    public String book_id;
    public Books book;
    public String orderdate;
    public String order_type;
    public String order_id;
    public String status;
    public String trade_price;
    public String valid_date;
    public QrInfo qr_info;//二维码信息


    //获取有效期
    public long getValidDate() {
        //有效日期为空，或者为0，表示没期限
        if (TextUtils.isEmpty(valid_date) || "0".equals(valid_date)) {
            return Long.MAX_VALUE;
        } else {
            // For example, "1500" gives 1500000; non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            return Long.parseLong(valid_date) * 1000;
        }
    }
}
