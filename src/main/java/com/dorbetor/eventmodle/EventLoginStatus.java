/*
 * Event payload with one loggedIn flag, which stays false until assigned.
 */
package com.dorbetor.eventmodle;

public class EventLoginStatus {

    public boolean loggedIn;

}
