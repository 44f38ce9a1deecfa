/*
 * Holds one tag of a book: the book it belongs to, a numeric tag id and a display name, each with
 * a getter and a setter.
 */
package com.alnora.entity;

/**
 * A tag (tab) of a book, matching a book_tag row.
 */
public class Tag {
    private String book_id;
    /**
     * Numeric, unlike book_id, which is a string.
     */
    private int tag_id;
    private String tag_name;

    public Tag() {
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
