/*
 * Header entry holding a name and a name_en.
 */
package com.dorbetor.bean.dorbetor;

public class WZCellTopInfo {
    public String name;

    public String name_en;
}
