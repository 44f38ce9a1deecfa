/*
 * An empty marker object with no state; its type alone is the signal.
 */
package com.alnora.entity;

/**
 * 关闭播放器
 */
public class EventClosePlayer {
    public EventClosePlayer() {

    }
}
