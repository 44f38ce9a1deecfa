/*
 * An empty marker object with no state; its type alone is the signal.
 */
package com.alnora.entity;

/**
 * 播放器暂停
 */
public class EventPlayerPause {
    public EventPlayerPause() {
    }
}
