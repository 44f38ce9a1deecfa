/*
 * Holds one order record as plain mutable data. The outer class carries the order's id, status,
 * dates, type and paid price. The nested static class QrInfoBean describes a linked resource and
 * BookBean describes the ordered book. Every getter returns its field and every setter only
 * overwrites it, with no checks, conversions or derived values. Nested beans are held by
 * reference, so a caller who changes a bean after passing it to setQr_info or setBook sees that
 * change here too. A field-based JSON mapper such as Gson uses these snake_case field names as
 * keys unless told otherwise, so renaming a field changes which key fills it.
 */
package com.alnora.zhijiao.android.domain;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with null strings and
 * null nested beans, 0 for ints and 0.0 for the price, until setters or a mapper fill it.
 */
public class OrderInfoss {

    /**
     * Null until set; getQr_info returns whatever reference was last stored, null included, so
     * callers must check before reading nested fields.
     */
    private QrInfoBean qr_info;
    private String status;
    /**
     * Dates are kept as the raw strings given; nothing here parses or checks their format, so
     * comparing two of them compares text, not time.
     */
    private String orderdate;
    /**
     * Order-level book id, kept apart from book.id and qr_info.book_id; setBook does not copy the
     * nested id here, so the three values can differ.
     */
    private int book_id;
    private BookBean book;
    private String valid_date;
    /**
     * ordertype (text) and order_type (int) are two independent fields; setting one leaves the
     * other unchanged, so a reader must use whichever one the data actually fills.
     */
    private String ordertype;
    /**
     * Stored as a binary double, which holds most decimal amounts only approximately: 0.1 + 0.2
     * gives 0.30000000000000004, so totals and equality tests need rounding.
     */
    private double trade_price;
    private String order_id;
    private int order_type;

    public QrInfoBean getQr_info() {
        return qr_info;
    }

    public void setQr_info(QrInfoBean qr_info) {
        this.qr_info = qr_info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
     * Returns the stored reference itself, so changes made through the returned BookBean alter
     * this order's book.
     */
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

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    /**
     * Static nested, so it can be built without an outer instance, as new
     * OrderInfoss.QrInfoBean(), which a reflection-based mapper needs in order to create it on its
     * own.
     */
    public static class QrInfoBean {

        /**
         * The price is held here as text, while the price field further down is an int; the two
         * are separate and no method converts between them.
         */
        private String android_price;

        private boolean is_activate;

        private String create_time;

        private boolean is_collection;

        private int book_id;

        private String resource;
        private String qr_code;
        private String version;
        private String media_url;
        private String html_url;
        /**
         * Numeric id here, while QrInfo keeps its id as a String, so copying between the two needs
         * Integer.parseInt, which throws NumberFormatException on non-numeric text.
         */
        private int id;
        private int qr_type;
        /**
         * Length and size are text in this bean but ints in QrInfo's fields of the same names.
         */
        private String resource_time;
        private String resource_size;

        private String name;
        private String resource_name;
        private int resource_type;

        /**
         * is_series is an int, unlike the boolean is_activate and is_collection, and any int value
         * is accepted.
         */
        private int is_series;
        private String comment;

        private String media_content;
        private int catalog_id;

        public String getAndroid_price() {
            return android_price;
        }

        public void setAndroid_price(String android_price) {
            this.android_price = android_price;
        }

        /**
         * Named isIs_activate because the bean rule for boolean getters adds the is prefix to the
         * field name is_activate.
         */
        public boolean isIs_activate() {
            return is_activate;
        }

        public void setIs_activate(boolean is_activate) {
            this.is_activate = is_activate;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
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

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMedia_url() {
            return media_url;
        }

        public void setMedia_url(String media_url) {
            this.media_url = media_url;
        }

        public String getHtml_url() {
            return html_url;
        }

        public void setHtml_url(String html_url) {
            this.html_url = html_url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        /**
         * Declared after its accessors; Java fields are visible throughout the class body, so this
         * placement changes nothing, and the field still starts at 0.
         */
        private int price;

        public int getQr_type() {
            return qr_type;
        }

        public void setQr_type(int qr_type) {
            this.qr_type = qr_type;
        }

        public String getResource_time() {
            return resource_time;
        }

        public void setResource_time(String resource_time) {
            this.resource_time = resource_time;
        }

        public String getResource_size() {
            return resource_size;
        }

        public void setResource_size(String resource_size) {
            this.resource_size = resource_size;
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


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMedia_content() {
            return media_content;
        }

        public void setMedia_content(String media_content) {
            this.media_content = media_content;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public int getIs_series() {
            return is_series;
        }

        public void setIs_series(int is_series) {
            this.is_series = is_series;
        }

        public int getCatalog_id() {
            return catalog_id;
        }

        public void setCatalog_id(int catalog_id) {
            this.catalog_id = catalog_id;
        }
    }

    /**
     * Static nested like QrInfoBean; holds the book's own id and flags, independent of the outer
     * order's book_id.
     */
    public static class BookBean {

        private int book_type;
        /**
         * order_no is text here, while PayInfo holds a field of the same name as an int.
         */
        private String order_no;
        private String cover;
        private int id;
        private String qr_application_time;
        private String ios_product_id;
        private String name;
        /**
         * The is_ flags are ints with no range check; for example, setIs_pay(7) stores 7 and
         * getIs_pay returns 7.
         */
        private int is_allow_activate;
        /**
         * qr_check_status and qr_status are Strings here but ints in PayInfo.
         */
        private String qr_check_status;
        private int category_id;
        private String qr_status;
        private int is_pay;
        private String qr_publish_time;
        private int is_free;
        private String qr_version;
        private String subhead;
        private int languages_id;

        public int getLanguages_id() {
            return languages_id;
        }

        public void setLanguages_id(int languages_id) {
            this.languages_id = languages_id;
        }

        /**
         * Returns 0 both when 0 was set and when nothing was set, since int fields default to 0;
         * the two cases can't be told apart.
         */
        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public int getBook_type() {
            return book_type;
        }

        public void setBook_type(int book_type) {
            this.book_type = book_type;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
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

        public int getIs_free() {
            return is_free;
        }

        public void setIs_free(int is_free) {
            this.is_free = is_free;
        }
    }
}
