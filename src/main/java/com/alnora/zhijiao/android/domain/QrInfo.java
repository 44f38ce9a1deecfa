/*
 * Holds one resource record as plain mutable data, with the same field names as
 * OrderInfoss.QrInfoBean plus ios_price, ios_product_id, order_no and update_time. Getters return
 * fields and setters overwrite them with no checks. Several shared fields use different types than
 * in QrInfoBean, so moving data between the two classes needs explicit conversion.
 */
package com.alnora.zhijiao.android.domain;

/**
 * The implicit constructor leaves strings null, ints 0 and booleans false.
 */
public class QrInfo {

    /**
     * All three price fields (ios_price, price, android_price) are Strings here, unlike
     * QrInfoBean's int price; a value such as "9.90" stays text until a caller parses it.
     */
    private String ios_price;
    /**
     * id and book_id are Strings here but ints in QrInfoBean; Integer.parseInt on empty or
     * non-numeric text throws NumberFormatException.
     */
    private String id;
    private String price;
    /**
     * resource_time and resource_size are ints here, the reverse of QrInfoBean, where they are
     * Strings.
     */
    private int resource_time;
    private int resource_size;
    private String name;
    private String resource_name;
    private int resource_type;
    private String create_time;
    private String media_content;
    /**
     * is_series is an int with any value accepted, not a boolean like is_collection.
     */
    private int is_series;
    private String comment;
    private int catalog_id;
    /**
     * Boolean flags default to false, so an unset flag reads the same as an explicit false.
     */
    private boolean is_collection;
    private String media_url;
    private String book_id;
    private String resource;
    private String qr_code;
    private String version;
    private String html_url;
    private String ios_product_id;
    private String android_price;
    private int qr_type;
    private String order_no;
    /**
     * update_time is kept as raw text and has no counterpart in QrInfoBean.
     */
    private String update_time;
    private boolean is_activate;

    public String getIos_price() {
        return ios_price;
    }

    public void setIos_price(String ios_price) {
        this.ios_price = ios_price;
    }



    /**
     * Named isIs_activate because the bean rule for boolean getters adds is to the field name
     * is_activate.
     */
    public boolean isIs_activate() {
        return is_activate;
    }

    public void setIs_activate(boolean is_activate) {
        this.is_activate = is_activate;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIs_collection() {
        return is_collection;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    public int getResource_time() {
        return resource_time;
    }

    public void setResource_time(int resource_time) {
        this.resource_time = resource_time;
    }

    public int getResource_size() {
        return resource_size;
    }

    public void setResource_size(int resource_size) {
        this.resource_size = resource_size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedia_content() {
        return media_content;
    }

    public void setMedia_content(String media_content) {
        this.media_content = media_content;
    }

    public int getIs_series() {
        return is_series;
    }

    public void setIs_series(int is_series) {
        this.is_series = is_series;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getAndroid_price() {
        return android_price;
    }

    public void setAndroid_price(String android_price) {
        this.android_price = android_price;
    }

    public String getHtml_url() {
        return html_url;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }

    public String getIos_product_id() {
        return ios_product_id;
    }

    public void setIos_product_id(String ios_product_id) {
        this.ios_product_id = ios_product_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQr_type() {
        return qr_type;
    }

    public void setQr_type(int qr_type) {
        this.qr_type = qr_type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public int getResource_type() {
        return resource_type;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

}
