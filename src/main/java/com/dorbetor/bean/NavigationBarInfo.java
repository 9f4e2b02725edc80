/*
 * Plain data holder for one top navigation category and its list of sub-categories; the fields are
 * public and the getters only return them, with no copying or null checks.
 */
package com.dorbetor.bean;

import java.util.List;

/**
 * 顶部导航的一个分类（wz/wc_nav_config.json），sub 为其子分类
 */
public class NavigationBarInfo {
    public int id;
    public String name;
    public String en_name;
    public String en_name_normal;
    public List<SubType> sub;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubType> getSub() {
        return sub;
    }

    /**
     * One sub-category entry; like its parent it only holds values and does no validation.
     */
    public static class SubType {
        public int id;
        public String title;
        public String en_title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getEn_title() {
            return en_title;
        }
    }
}
