package com.dorbetor.bean;

public class GBPoint {
    /**
     * Package-private, so only classes in this package write these fields.
     */
    double x;//longtitute
    double y;//latitude
}
