/*
 * Carries one item's details as plain mutable data: text for names, cover, links and times, and
 * numbers for prices, flags and statuses. Each getter returns its field and each setter only
 * overwrites it, with no validation or conversion. Prices come in four separate fields of three
 * types, and no method here keeps them consistent.
 */
package com.alnora.zhijiao.android.domain;

/**
 * Only the implicit no-argument constructor exists, so unset ints read 0, the double reads 0.0 and
 * the strings read null.
 */
public class PayInfo {

    private int id;
    private String cover;
    private String name;
    private String subhead;
    /**
     * Sale window bounds and the other times are stored as text, so checking whether a moment
     * falls between sale_begintime and sale_endtime needs the caller to parse them first.
     */
    private String sale_endtime;
    private String sale_begintime;
    private String application_time;
    private String desc_url;
    private String qr_application_time;
    /**
     * sale_price is text, price and ios_price are ints and android_price is a double; setting
     * price to 30 leaves getAndroid_price at 0.0 and getSale_price at null.
     */
    private String sale_price;
    private int status;
    private int category_id;
    private int is_allow_activate;
    /**
     * A plain int with no unit or range enforced.
     */
    private int code_long;
    private double android_price;
    private String qr_publish_time;
    /**
     * qr_status, qr_version and qr_check_status are ints in this class but Strings in
     * OrderInfoss.BookBean.
     */
    private int qr_status;
    private String content;
    private int qr_version;
    private int price;
    private String publish_time;
    private int is_top;
    private String create_time;
    private int qr_check_status;
    private int is_free;
    /**
     * An int holds at most 2147483647, so running Integer.parseInt on BookBean's text order_no to
     * fill this field throws NumberFormatException for larger or non-numeric values.
     */
    private int order_no;
    /**
     * version is an int and resource_version below is a String; they are independent fields.
     */
    private int version;
    private int book_type;

    private String resource_version;

    private int is_pay;
    private int check_status;

    private int ios_price;
    private int languages_id;

    /**
     * book_resource stores only the number given and is not linked to any resource object.
     */
    private int book_resource;
    private String qr_name;


    public String getQr_name() {
        return qr_name;
    }

    public void setQr_name(String qr_name) {
        this.qr_name = qr_name;
    }
    public int getIos_price() {
        return ios_price;
    }

    public void setIos_price(int ios_price) {
        this.ios_price = ios_price;
    }



    public int getBook_resource() {
        return book_resource;
    }

    public void setBook_resource(int book_resource) {
        this.book_resource = book_resource;
    }

    public int getLanguages_id() {
        return languages_id;
    }

    public void setLanguages_id(int languages_id) {
        this.languages_id = languages_id;
    }


    public int getCheck_status() {
        return check_status;
    }

    public void setCheck_status(int check_status) {
        this.check_status = check_status;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }


    public String getResource_version() {
        return resource_version;
    }

    public void setResource_version(String resource_version) {
        this.resource_version = resource_version;
    }



    public int getBook_type() {
        return book_type;
    }

    public void setBook_type(int book_type) {
        this.book_type = book_type;
    }

    public int getOrder_no() {
        return order_no;
    }

    public void setOrder_no(int order_no) {
        this.order_no = order_no;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getSale_endtime() {
        return sale_endtime;
    }

    public void setSale_endtime(String sale_endtime) {
        this.sale_endtime = sale_endtime;
    }

    public String getSale_begintime() {
        return sale_begintime;
    }

    public void setSale_begintime(String sale_begintime) {
        this.sale_begintime = sale_begintime;
    }

    public String getApplication_time() {
        return application_time;
    }

    public void setApplication_time(String application_time) {
        this.application_time = application_time;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getQr_application_time() {
        return qr_application_time;
    }

    public void setQr_application_time(String qr_application_time) {
        this.qr_application_time = qr_application_time;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getIs_allow_activate() {
        return is_allow_activate;
    }

    public void setIs_allow_activate(int is_allow_activate) {
        this.is_allow_activate = is_allow_activate;
    }

    public int getCode_long() {
        return code_long;
    }

    public void setCode_long(int code_long) {
        this.code_long = code_long;
    }

    /**
     * Returns the raw double, which is only an approximation for most decimal prices: 0.1 * 3
     * yields 0.30000000000000004, so round it before display or comparison.
     */
    public double getAndroid_price() {
        return android_price;
    }

    public void setAndroid_price(double android_price) {
        this.android_price = android_price;
    }

    public String getQr_publish_time() {
        return qr_publish_time;
    }

    public void setQr_publish_time(String qr_publish_time) {
        this.qr_publish_time = qr_publish_time;
    }

    public int getQr_status() {
        return qr_status;
    }

    public void setQr_status(int qr_status) {
        this.qr_status = qr_status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQr_version() {
        return qr_version;
    }

    public void setQr_version(int qr_version) {
        this.qr_version = qr_version;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getQr_check_status() {
        return qr_check_status;
    }

    public void setQr_check_status(int qr_check_status) {
        this.qr_check_status = qr_check_status;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

}
