/*
 * Groups one item's values as public mutable fields with no accessors or checks, so any code can
 * change them directly; unset ints read 0, booleans false and strings null.
 */
package com.alnora.zhijiao.android.domain;

public class ViewItem {
    public int id;
    /**
     * item's name
     */
    public String name;
    /**
     * item's res address
     */
    public String url;
    public int price;
    public int type;

    public String address;


    public String comment;

    public int resource_id;
    public String resource;
    public boolean is_activate;
    public boolean is_collection;
    public int is_series;
    public String media_url;
    public String html_url;
    public String qr_code;
    public String qrname;
    public int resource_type;


}
