package com.alnora.zhijiao.android.domain;

import java.util.List;

/**
 * rs of qrcode/my_qr_collect: one page of the user's favourite QR resources.
 */
public class MIneCollectInfo {

    private int totalnum;
    /**
     * May be null. Each ListBean carries every QrInfo field, so it can be passed wherever a QrInfo
     * is expected.
     */
    private List<ListBean> list;

    public int getTotalnum() {
        return totalnum;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One favourite: the QR resource (as in QrInfo) with its book name and when it was added.
     */
    public static class ListBean extends QrInfo {

        private String book_name;
        private String collection_time;

        public String getBook_name() {
            return book_name;
        }

        public String getCollection_time() {
            return collection_time;
        }
    }
}
