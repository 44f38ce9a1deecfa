/*
 * Holds an int type plus content, time and name strings.
 */
package com.alnora.zhijiao.android.domain;

public class ConcellItem {

	public int type;
	public String content;
	public String time;
	public String name;

}
