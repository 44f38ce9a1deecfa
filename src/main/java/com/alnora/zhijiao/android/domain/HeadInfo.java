/*
 * Wraps a single public file_url string, its only field.
 */
package com.alnora.zhijiao.android.domain;

public class HeadInfo {
	// 文件地址
	public String file_url;
}
