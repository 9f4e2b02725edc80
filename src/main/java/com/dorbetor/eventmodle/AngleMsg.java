/*
 * Event payload carrying a horizontal and a vertical float angle, both set in the constructor.
 */
package com.dorbetor.eventmodle;

public class AngleMsg {

    public float horizontalAngle;
    public float verticalAngle;

    public AngleMsg(float horizontal, float vertical) {
        horizontalAngle = horizontal;
        verticalAngle = vertical;
    }

}
