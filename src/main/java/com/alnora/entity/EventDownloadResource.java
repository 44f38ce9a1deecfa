/*
 * Wraps one BookDetail in a final field that is set once at construction.
 */
package com.alnora.entity;

public class EventDownloadResource {
    public final BookDetail resource;

    public EventDownloadResource(BookDetail resource) {
        this.resource = resource;
    }
}
