/*
 * EventBus message for a countdown that ended or was cleared; hideDialog tells listeners whether
 * to close.
 */
package org.videolan.vlc.gui.video;

/**
 * 计时结束 发送事件
 */

public class EventTimerEnd {
    public boolean hideDialog;

    public EventTimerEnd(boolean hideDialog) {
        this.hideDialog = hideDialog;
    }
}
