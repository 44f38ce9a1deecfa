/*
 * Wraps code and msg strings with a list of OrderInfo entries in rs.
 */
package com.alnora.zhijiao.android.domain;

import java.util.List;

public class OrderInfoResult {
	public String code;
	public String msg;
	public List<OrderInfo> rs;
}
