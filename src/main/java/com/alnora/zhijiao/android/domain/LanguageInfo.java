/*
 * Describes one language by id, name, abbr, create_time and a select string.
 */
package com.alnora.zhijiao.android.domain;

public class LanguageInfo {
    public String id;
    public String name;
    public String abbr;
    public String create_time;
    public String select;
}
