/*
 * Event payload carrying one guiding flag, set in the constructor.
 */
package com.dorbetor.eventmodle;

public class EventGuidingMsg {
    public boolean guiding;

    public EventGuidingMsg(boolean guiding) {
        this.guiding = guiding;
    }
}
