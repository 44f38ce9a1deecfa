/*
 * Holds one help entry's fields, all strings, including version and ranking.
 */
package com.alnora.zhijiao.android.domain;

public class HelpInfo {
	public String id;
	public String name;
	public String url;
	public String version;
	public String status;
	public String new_msg;
	public String ranking;
}
