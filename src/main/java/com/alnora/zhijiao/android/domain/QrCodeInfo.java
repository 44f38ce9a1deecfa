package com.alnora.zhijiao.android.domain;

/**
 * rs of qrcode/validate_qrcode: the scanned QR resource and the book it belongs to.
 */
public class QrCodeInfo {

    private QrInfo qr_info;
    /**
     * Book fields use the PayInfo type. Either object may be null when its key is absent.
     */
    private PayInfo book_info;

    public QrInfo getQr_info() {
        return qr_info;
    }

    public void setQr_info(QrInfo qr_info) {
        this.qr_info = qr_info;
    }

    public PayInfo getBook_info() {
        return book_info;
    }

    public void setBook_info(PayInfo book_info) {
        this.book_info = book_info;
    }
}
