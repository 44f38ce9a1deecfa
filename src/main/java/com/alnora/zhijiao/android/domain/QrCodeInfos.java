package com.alnora.zhijiao.android.domain;

import java.util.List;

/**
 * rs of qrcode/detail_qr_book: the book fields (as in PayInfo) and its units of QR resources.
 */
public class QrCodeInfos extends PayInfo {

    /**
     * May be null. Units keep the order of the response.
     */
    private List<UnitsBean> units;

    public List<UnitsBean> getUnits() {
        return units;
    }

    public void setUnits(List<UnitsBean> units) {
        this.units = units;
    }

    /**
     * One unit: its title and the QR resources in it.
     */
    public static class UnitsBean {

        private String text;
        /**
         * ChildrenBean adds nothing to OrderInfoss.QrInfoBean, so code written for that type
         * accepts these resources too.
         */
        private List<ChildrenBean> children;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        /**
         * One QR resource of a unit; same fields as an order's QR details.
         */
        public static class ChildrenBean extends OrderInfoss.QrInfoBean {
        }
    }
}
