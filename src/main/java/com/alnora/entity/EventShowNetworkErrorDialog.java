/*
 * An empty marker object with no state; its type alone is the signal.
 */
package com.alnora.entity;

public class EventShowNetworkErrorDialog {
    public EventShowNetworkErrorDialog() {
    }
}
