/*
 * A serializable record for one book that gathers catalog details, activation and licensing flags,
 * prices and order data in one object, and can carry a nested BookBean. Most fields are public and
 * also have plain getters and setters, so either way of access reads the same storage. Only two
 * accessors compute anything. getValidDate turns a seconds string into milliseconds and treats an
 * empty or "0" value as never expiring. getBookID falls back to id when bookID is empty. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding, removing
 * or retyping fields changes it.
 */
package com.alnora.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 书类
 *
 */
public class Books implements Serializable{

    /**
     * Used as the fallback in getBookID whenever bookID is null or empty.
     */
    public String id;           // 书编号
    public String uid;          // uid
    public String cover;        // 封面
    public String create_time;  // 创建时间
    public String status;       // 0：无效  1：有效
    public String name;         // 书名
    public String content;      // 简介
    public String version;      // 版本号
    public String book_resource;// 书资源存放路径
    public String desc_url;     // 简介资源
    public String publish_time; // 发布时间
    public String is_activate;  // 登陆成功后产品是否被激活，1为已激活，0为未激活，只下载激活后才显示在“我的图书”中
    public String is_allow_activate; // 该产品激活后是否可用，0为不可用1为可用
    public String resource_version;// 资源版本号
    /**
     * This is a boxed Integer, so it stays null until set and getCode_long passes that null
     * through; unboxing it into an int would throw NullPointerException.
     */
    public Integer code_long; // 激活码有效期
    /**
     * This is a primitive, so it is false until set; its accessor is isIs_new rather than
     * getIs_new.
     */
    public boolean is_new;
    public String resource;
    public String comment;
    public String order_no;

    /**
     * Unlike most fields, this one and the other private order fields below are reachable only
     * through their accessors.
     */
    private String orderdate;
    private int book_id;
    private String order_id;
    /**
     * BookBean implements Serializable, so a non-null book is written along with its Books.
     */
    private BookBean book;
    /**
     * All three prices are kept as raw strings and this class never parses them, unlike
     * trade_price, which is a double.
     */
    public String result_price;
    public String price;
    public String android_price;
    /**
     * This string is a separate field from the boolean is_collections; setIs_collections writes
     * only the boolean and never touches this one.
     */
    public String is_collection;
    /**
     * ordertype and order_type are two independent fields, each with its own getter and setter, so
     * setting one leaves the other unchanged.
     */
    private String ordertype;
    public String order_type;
    /**
     * This is a primitive double, so it reads 0.0 until set.
     */
    private double trade_price;

    public String subhead;
    public String coverLocal;//图书封面本地路径
    /**
     * May be left empty, because getBookID substitutes id in that case.
     */
    public String bookID; //图书ID
    public String html_url;
    public String media_url;
    /**
     * This is 0 until set, which is neither of the two listed types.
     */
    public int sszytype;//试用资源类型 1音频 2视频
    public String sale_price;//图书价格属性
    public String is_free;//是否开启免试权限 0否 1是
    public String is_pay; // 是否支持下载 0否 1是
    public String languages_id;
    public String category_id;
    //以下是图书增加属性
    public String systype;
    public String qrname;
    public String application;
    public int sourceCount;            //资源增加字段
    /**
     * This is a boxed Long, so getSourcesize returns null until a value is set.
     */
    public Long sourcesize;            //资源增加字段

    /**
     * Returns is_series, which is declared further down; instance fields are visible to methods
     * regardless of where they are declared.
     */
    public String getIs_series() {
        return is_series;
    }

    public void setIs_series(String is_series) {
        this.is_series = is_series;
    }

    public String is_series;

    public String is_top;
    /**
     * This is 0 until set, which matches neither the 1 nor the 2 case.
     */
    public int resource_type;//是否为华文教材 1-华文教材 2-非华文教材
    public boolean is_collections; // 是否支持收藏

    public String check_status;

    public String qr_code;

    public int getSszytype() {
        return sszytype;
    }

    public void setSszytype(int sszytype) {
        this.sszytype = sszytype;
    }

    public String getResult_price() {
        return result_price;
    }

    public void setResult_price(String result_price) {
        this.result_price = result_price;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getAndroid_price() {
        return android_price;
    }

    public void setAndroid_price(String android_price) {
        this.android_price = android_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean is_collections() {
        return is_collections;
    }

    public void setIs_collections(boolean is_collections) {
        this.is_collections = is_collections;
    }

    /**
     * Returns the expiry in epoch milliseconds, with Long.MAX_VALUE standing for "no expiry", so
     * any comparison with the current time never sees such a book as expired.
     */
    public long getValidDate() {
        // An empty, null or "0" valid_date all give Long.MAX_VALUE.
        if (TextUtils.isEmpty(valid_date) || "0".equals(valid_date)) return Long.MAX_VALUE;
        // valid_date holds seconds, so "86400" becomes 86400000. A non-numeric string throws
        // NumberFormatException, and values above about 9.2e15 seconds overflow when multiplied.
        return Long.parseLong(valid_date) * 1000;
    }

    /**
     * Holds a count of epoch seconds as a string; it is read only through getValidDate's
     * conversion.
     */
    public String valid_date; // 到期时间

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    /**
     * Prefers bookID and falls back to id. For example, bookID "" with id "42" returns "42", and
     * bookID "7" returns "7" whatever id is.
     */
    public String getBookID() {
        return !TextUtils.isEmpty(bookID) ? bookID : id;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getCoverLocal() {
        return coverLocal;
    }

    public void setCoverLocal(String coverLocal) {
        this.coverLocal = coverLocal;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBook_resource() {
        return book_resource;
    }

    public void setBook_resource(String book_resource) {
        this.book_resource = book_resource;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getDesc_url() {
        return desc_url;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getIs_allow_activate() {
        return is_allow_activate;
    }

    public void setIs_allow_activate(String is_allow_activate) {
        this.is_allow_activate = is_allow_activate;
    }

    public String getIs_activate() {
        return is_activate;
    }

    public void setIs_activate(String is_activate) {
        this.is_activate = is_activate;
    }

    public String getResource_version() {
        return resource_version;
    }

    public void setResource_version(String resource_version) {
        this.resource_version = resource_version;
    }

    public Integer getCode_long() {
        return code_long;
    }

    public void setCode_long(Integer code_long) {
        this.code_long = code_long;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    /**
     * May return null, since the backing field is a boxed Long.
     */
    public Long getSourcesize() {
        return sourcesize;
    }

    public void setSourcesize(Long sourcesize) {
        this.sourcesize = sourcesize;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public int getResource_type() {
        return resource_type;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public String getSystype() {
        return systype;
    }

    public void setSystype(String systype) {
        this.systype = systype;
    }

    public String getQrname() {
        return qrname;
    }

    public void setQrname(String qrname) {
        this.qrname = qrname;
    }

    public String getHtml_url() {
        return html_url;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    /**
     * Returns the stored nested reference itself, or null if setBook was never called.
     */
    public BookBean getBook() {
        return book;
    }

    public void setBook(BookBean book) {
        this.book = book;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public double getTrade_price() {
        return trade_price;
    }

    public void setTrade_price(double trade_price) {
        this.trade_price = trade_price;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * A static nested class, so it needs no outer Books instance. Its ids and flags are ints,
     * while the outer class holds the same-named values as strings.
     */
    public static class BookBean implements Serializable {
        private int book_type;
        private int is_allow_activate;
        private int category_id;
        private String cover;
        private int id;
        private String name;
        private String subhead;
        /**
         * This is an int here, while Books.order_no is a String.
         */
        private int order_no;
        private String qr_application_time;
        private int qr_status;
        private String qr_publish_time;
        private String ios_product_id;
        private int qr_version;
        private int qr_check_status;
        /**
         * This is an int, while is_pay beside it and Books.is_free are strings.
         */
        private int is_free;
        private String is_pay;
        private int languages_id;

        public int getLanguages_id() {
            return languages_id;
        }

        public void setLanguages_id(int languages_id) {
            this.languages_id = languages_id;
        }

        public String getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(String is_pay) {
            this.is_pay = is_pay;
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

        public String getQr_application_time() {
            return qr_application_time;
        }

        public void setQr_application_time(String qr_application_time) {
            this.qr_application_time = qr_application_time;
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

        public int getQr_status() {
            return qr_status;
        }

        public void setQr_status(int qr_status) {
            this.qr_status = qr_status;
        }

        public String getQr_publish_time() {
            return qr_publish_time;
        }

        public void setQr_publish_time(String qr_publish_time) {
            this.qr_publish_time = qr_publish_time;
        }

        public String getIos_product_id() {
            return ios_product_id;
        }

        public void setIos_product_id(String ios_product_id) {
            this.ios_product_id = ios_product_id;
        }

        public int getQr_version() {
            return qr_version;
        }

        public void setQr_version(int qr_version) {
            this.qr_version = qr_version;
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
}
