/*
 * Serializable holder for one dialogue role, so that lists of it can travel as intent extras;
 * DialogueReportActivity matches lines to a role through id and shows name and icon_url.
 */
package com.alnora.entity;

import java.io.Serializable;

/**
 * A dialogue role of a book (server key "palyroles"), matching a book_palyroles row.
 */
public class BookRoles implements Serializable {
    /**
     * equals is not overridden, so roles are compared by reference, not by id.
     */
    private String id;
    private String name;
    private String icon_url;
    private String book_id;

    public BookRoles() {
    }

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

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }
}
