/*
 * Event payload with one hasNewMessage flag, which stays false until assigned.
 */
package com.dorbetor.eventmodle;

public class NewNotifycationMsg {
    public boolean hasNewMessage;
}
