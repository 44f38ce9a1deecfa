/*
 * Groups a list of Books under a single name string.
 */
package com.alnora.zhijiao.android.domain;

import com.alnora.entity.Books;

import java.util.List;

public class BooksMarket {
    public String name;
    public List<Books> list;
}
