package com.alnora.zhijiao.android.domain;

/**
 * An element of the qrcode/find_series_list rs array: one QR resource of a series.
 */
public class QrPlayerInfo extends QrInfo {
}
