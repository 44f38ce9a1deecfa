/*
 * An empty marker object with no state; its type alone is the signal.
 */
package com.alnora.entity;

/**
 * desc： 用于刷新资源列表
 */
public class EventRefreshList {
    public EventRefreshList() {
    }
}
