/*
 * Holds a book id and two price strings, kept as text rather than numbers.
 */
package com.alnora.zhijiao.android.domain;

/**
 * 支付书籍价格
 */

public class BookPrice {
	public String book_id;
	public String price;
	public String android_price;
}
