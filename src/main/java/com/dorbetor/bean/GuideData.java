/*
 * Carries a guide entry's name, image string and top value.
 */
package com.dorbetor.bean;

public class GuideData {
    public String name;
    public String img;
    public int top;
}
