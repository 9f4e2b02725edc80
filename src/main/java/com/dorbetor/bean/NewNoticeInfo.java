/*
 * Pairs a notice id with its text.
 */
package com.dorbetor.bean;

public class NewNoticeInfo {
    public int id;
    public String notice;
}
