/*
 * Holds the detail of one book as plain string fields plus three lists, each exposed through a
 * getter and setter that store and return references without copying or validation. The one
 * derived value is getValidDate, which turns the raw valid_date text into a long and maps empty or
 * "0" to Long.MAX_VALUE. Because the class is Serializable, serializing an instance also
 * serializes the palyroles, unit and zones lists, so their element types must be serializable as
 * well.
 */
package com.alnora.zhijiao.android.domain.bookdetail;

import android.text.TextUtils;

import com.alnora.entity.BookRoles;

import java.io.Serializable;
import java.util.ArrayList;

public class BookDetailByUnit implements Serializable {

    private String id;

    private String name;

    private String cover;

    private String create_time;

    private String status;

    private String book_resource;

    private String publish_time;

    private String desc_url;

    /**
     * Flags such as is_activate, is_top, is_pay, is_free and is_collection are kept as String, not
     * boolean, so callers must compare their text, and a missing value stays null.
     */
    private String is_activate;

    private String resource_version;

    private String version;

    private String content;

    private String code_long;

    private String is_top;

    private String application;

    private String sale_price;

    /**
     * Raw text of the validity value: getValid_date returns it unchanged, while getValidDate
     * parses it, so a non-numeric string here only fails when getValidDate is called.
     */
    private String valid_date;

    private String check_status;

    private String category_id;

    private String is_pay;

    private String is_allow_activate;

    private String order_no;

    /**
     * Both price and sale_price stay unparsed text; nothing here converts them to numbers or
     * checks that they are numeric.
     */
    private String price;

    private String is_free;

    private String sale_begintime;

    private String application_time;

    /**
     * The three lists start null and stay null until a setter runs, so callers must check for null
     * before iterating.
     */
    private ArrayList<BookRoles> palyroles;

    private ArrayList<BookUnit> unit;

    private ArrayList<BookZone> zones;

    private String is_collection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode_long() {
        return code_long;
    }

    public void setCode_long(String code_long) {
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

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public String getCheck_status() {
        return check_status;
    }

    public void setCheck_status(String check_status) {
        this.check_status = check_status;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getIs_allow_activate() {
        return is_allow_activate;
    }

    public void setIs_allow_activate(String is_allow_activate) {
        this.is_allow_activate = is_allow_activate;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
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

    public ArrayList<BookRoles> getPalyroles() {
        return palyroles;
    }

    /**
     * Stores the caller's list itself, so later changes made through that reference show up in
     * this object and the other way round.
     */
    public void setPalyroles(ArrayList<BookRoles> palyroles) {
        this.palyroles = palyroles;
    }

    public ArrayList<BookUnit> getUnit() {
        return unit;
    }

    public void setUnit(ArrayList<BookUnit> unit) {
        this.unit = unit;
    }

    public ArrayList<BookZone> getZones() {
        return zones;
    }

    public void setZones(ArrayList<BookZone> zones) {
        this.zones = zones;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(String is_collection) {
        this.is_collection = is_collection;
    }

    /**
     * Returns Long.MAX_VALUE when valid_date is null, empty or exactly "0", so no other result
     * exceeds that case; otherwise it parses the text and multiplies by 1000, so "120" gives
     * 120000.
     */
    public long getValidDate() {
        // TextUtils.isEmpty is true for both null and the empty string, so neither reaches
        // parseLong.
        if (TextUtils.isEmpty(valid_date) || "0".equals(valid_date)) {
            return Long.MAX_VALUE;
        } else {
            // Long.parseLong throws NumberFormatException for text that is not a plain integer,
            // such as " 120" or "12.5", and a parsed value above Long.MAX_VALUE / 1000 wraps
            // around in the multiplication instead of failing.
            return Long.parseLong(valid_date) * 1000;
        }
    }
}
