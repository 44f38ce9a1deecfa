package com.alnora.zhijiao.android.domain;

import java.util.List;

/**
 * The whole qrcode/find_series_list response: envelope and the QR resources of the series.
 */
public class OrderInfoSeries {

    /**
     * code is text, so compare it as a string, not a number.
     */
    private String code;
    private String msg;
    /**
     * May be null. RsBean adds no fields of its own to QrInfo.
     */
    private List<RsBean> rs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<RsBean> getRs() {
        return rs;
    }

    public void setRs(List<RsBean> rs) {
        this.rs = rs;
    }

    /**
     * One QR resource of the series.
     */
    public static class RsBean extends QrInfo {
    }
}
