/*
 * Models an order-list response as plain serializable beans: the outer object holds code, msg and
 * a list rs of RsBean orders, and each RsBean holds one order's fields plus a BookBean and a
 * QrInfoBean. Every field is private and reached only through a getter/setter pair whose name
 * repeats the field name, underscores included, such as getQr_info for qr_info. Setters store the
 * given reference as is and getters return it, so a list or bean passed in stays shared with the
 * caller. Nothing is validated or derived: unset strings and objects read as null, unset ints as 0
 * and booleans as false.
 */
package com.alnora.zhijiao.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * All three nested bean types implement Serializable as well, because default Java serialization
 * writes the whole reachable graph and throws NotSerializableException on any member that doesn't;
 * the list placed in rs has to be serializable at run time too.
 */
public class OrderInfoTwo implements Serializable {

    private String code;
    private String msg;
    /**
     * rs stays null until setRs runs, so callers iterating getRs need a null check first.
     */
    private List<RsBean> rs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the same list object held in rs, not a copy, so adding or removing through it
     * changes this response's contents.
     */
    public List<RsBean> getRs() {
        return rs;
    }

    /**
     * Keeps the caller's list reference directly; later edits the caller makes to that list show
     * up through getRs.
     */
    public void setRs(List<RsBean> rs) {
        this.rs = rs;
    }

    /**
     * As a static nested class, RsBean needs no enclosing OrderInfoTwo instance and can be created
     * and serialized on its own.
     */
    public static class RsBean implements Serializable {

        /**
         * book_id is a string here, while QrInfoBean.book_id is an int, so matching the two takes
         * a conversion such as String.valueOf.
         */
        private String book_id;
        private String orderdate;
        private String order_type;
        private String order_id;
        private String status;
        private String trade_price;
        /**
         * book and qr_info can each be null, so reach their fields only after a null check.
         */
        private BookBean book;
        private QrInfoBean qr_info;
        /**
         * valid_date is kept as raw text with no conversion, unlike OrderInfo.getValidDate, which
         * scales it by 1000.
         */
        private String valid_date;
        /**
         * ordertype and order_type are two separate fields with their own accessors; setting one
         * never changes the other.
         */
        private String ordertype;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the nested QrInfoBean itself, so edits made through it alter this RsBean's data.
         */
        public QrInfoBean getQr_info() {
            return qr_info;
        }

        public void setQr_info(QrInfoBean qr_info) {
            this.qr_info = qr_info;
        }

        public String getOrderdate() {
            return orderdate;
        }

        public void setOrderdate(String orderdate) {
            this.orderdate = orderdate;
        }

        /**
         * Passes the text straight through; an empty string stays empty and is not turned into
         * null.
         */
        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public BookBean getBook() {
            return book;
        }

        public void setBook(BookBean book) {
            this.book = book;
        }

        public String getValid_date() {
            return valid_date;
        }

        public void setValid_date(String valid_date) {
            this.valid_date = valid_date;
        }

        /**
         * Reads ordertype only, never order_type; use the accessor that matches the field the data
         * was filled into.
         */
        public String getOrdertype() {
            return ordertype;
        }

        public void setOrdertype(String ordertype) {
            this.ordertype = ordertype;
        }

        /**
         * trade_price stays a string, so arithmetic needs parsing first, and text such as "9.90"
         * keeps its trailing zero.
         */
        public String getTrade_price() {
            return trade_price;
        }

        public void setTrade_price(String trade_price) {
            this.trade_price = trade_price;
        }

        /**
         * order_id is stored as given; nothing here checks that it is non-empty or unique within
         * rs.
         */
        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        /**
         * Every BookBean field is a string, including flags such as is_free, is_pay and
         * is_allow_activate, so a flag test has to compare text with equals rather than read a
         * boolean.
         */
        public static class BookBean implements Serializable {

            private String is_allow_activate;
            private String book_type;
            private String id;
            private String languages_id;
            private String cover;
            private String name;
            private String subhead;
            /**
             * qr_application_time and qr_publish_time are text, so string order matches time order
             * only when both values share one fixed-width format.
             */
            private String qr_application_time;
            private String qr_check_status;
            private String category_id;
            private String order_no;
            private String qr_publish_time;
            private String ios_product_id;
            private String qr_version;
            private String qr_status;
            private String is_free;
            private String is_pay;

            public String getLanguages_id() {
                return languages_id;
            }

            public void setLanguages_id(String languages_id) {
                this.languages_id = languages_id;
            }

            /**
             * Keeps the 'get' prefix because is_pay is a String; only boolean fields get the isIs_
             * form, as in QrInfoBean.
             */
            public String getIs_pay() {
                return is_pay;
            }

            public void setIs_pay(String is_pay) {
                this.is_pay = is_pay;
            }

            public String getBook_type() {
                return book_type;
            }

            public void setBook_type(String book_type) {
                this.book_type = book_type;
            }

            /**
             * order_no is a string here but an int in QrInfoBean, so comparing the two needs one
             * side converted.
             */
            public String getOrder_no() {
                return order_no;
            }

            public void setOrder_no(String order_no) {
                this.order_no = order_no;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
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

            /**
             * category_id and languages_id are ids held as strings; the bean performs no lookup on
             * them.
             */
            public String getCategory_id() {
                return category_id;
            }

            public void setCategory_id(String category_id) {
                this.category_id = category_id;
            }

            public String getIs_allow_activate() {
                return is_allow_activate;
            }

            public void setIs_allow_activate(String is_allow_activate) {
                this.is_allow_activate = is_allow_activate;
            }

            public String getQr_status() {
                return qr_status;
            }

            public void setQr_status(String qr_status) {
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

            public String getQr_version() {
                return qr_version;
            }

            public void setQr_version(String qr_version) {
                this.qr_version = qr_version;
            }

            public String getQr_check_status() {
                return qr_check_status;
            }

            public void setQr_check_status(String qr_check_status) {
                this.qr_check_status = qr_check_status;
            }

            public String getIs_free() {
                return is_free;
            }

            /**
             * Accepts any string, null included, and stores it unchanged.
             */
            public void setIs_free(String is_free) {
                this.is_free = is_free;
            }
        }

        /**
         * QrInfoBean mixes types: ids, counts and prices are primitive ints that read 0 when
         * unset, texts are strings, and is_collection and is_activate are booleans that start
         * false.
         */
        public static class QrInfoBean implements Serializable {

            private int book_id;
            private String qr_code;
            /**
             * android_price is a string while price and ios_price are ints; Integer.parseInt("12")
             * gives 12 but "12.50" throws NumberFormatException, so check the text before
             * converting.
             */
            private String android_price;
            private String html_url;
            private int id;
            private String name;
            private String media_url;
            private String ios_product_id;
            private String media_content;
            /**
             * An unset price reads as 0 and can't be told apart from a real zero.
             */
            private int price;
            private int qr_type;
            private String update_time;
            private String resource_name;
            private int resource_type;
            private String create_time;
            private String resource;
            private String comment;
            private int catalog_id;
            /**
             * resource_time and resource_size are ints, so neither can hold a value above
             * Integer.MAX_VALUE, 2147483647.
             */
            private int resource_time;
            private int resource_size;
            private boolean is_collection;
            private int version;
            private int order_no;
            private boolean is_activate;
            private int is_series;
            private int ios_price;

            public int getIos_price() {
                return ios_price;
            }

            public void setIos_price(int ios_price) {
                this.ios_price = ios_price;
            }

            /**
             * The JavaBean rule prefixes boolean getters with 'is', which doubles up with the
             * field's own is_ prefix; renaming the field changes the property name that
             * introspection derives.
             */
            public boolean isIs_activate() {
                return is_activate;
            }

            public void setIs_activate(boolean is_activate) {
                this.is_activate = is_activate;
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

            /**
             * There is no null state, so both not collected and never filled read as false.
             */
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

            /**
             * is_series is an int despite its is_ prefix, so its getter is getIs_series and
             * callers choose which values count as true.
             */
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

            public int getBook_id() {
                return book_id;
            }

            public void setBook_id(int book_id) {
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

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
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

            /**
             * Stores the int as given; zero and negative values are accepted unchanged.
             */
            public void setCatalog_id(int catalog_id) {
                this.catalog_id = catalog_id;
            }
        }
    }
}
