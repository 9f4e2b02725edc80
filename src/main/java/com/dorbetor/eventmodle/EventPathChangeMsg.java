/*
 * Event payload carrying one pathChanged flag, set in the constructor.
 */
package com.dorbetor.eventmodle;

public class EventPathChangeMsg {
    public boolean pathChanged;

    public EventPathChangeMsg(boolean pathChanged) {
        this.pathChanged = pathChanged;
    }
}
