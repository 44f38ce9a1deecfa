/*
 * EventBus message carrying the remaining countdown time as text, formatted mm:ss by TimerCounter.
 */
package org.videolan.vlc.gui.video;

/**
 * 计时变化 发送事件
 */

public class EventTimerChanged {
    public String remainTimes;

    public EventTimerChanged(String remainTimes) {
        this.remainTimes = remainTimes;
    }
}
