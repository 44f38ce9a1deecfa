/*
 * Holds a panel name and its products, each ProductBean pairing a title with a logo value. There
 * are only getters and no constructors, so every field stays null unless something outside these
 * classes fills it.
 */
package com.alnora.zhijiao.android.domain;

import java.util.List;

/**
 * rs of app/check_hzf_status: the partner panel title and its products.
 */
public class CheckhzfInfo {

    private String name;
    private List<ProductBean> productList;

    public String getName() {
        return name;
    }

    public List<ProductBean> getProductList() {
        return productList;
    }

    public static class ProductBean {

        private String title;
        private String product_logo;

        public String getTitle() {
            return title;
        }

        public String getProduct_logo() {
            return product_logo;
        }
    }
}
