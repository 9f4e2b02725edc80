/*
 * Lists the kinds a PListObject reports; booleans appear as separate TRUE and FALSE kinds.
 */
package com.dorbetor.tool.plist;

/**
 * plist 值的种类
 */
public enum PListObjectType {
    ARRAY, DATA, DATE, DICT, REAL, INTEGER, STRING, TRUE, FALSE
}
