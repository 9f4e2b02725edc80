/*
 * Holds one settings row; the type-only constructor leaves title empty and both images at 0, while
 * the titled constructors fix type to 1 and default showLine to true.
 */
package com.dorbetor.bean;

public class SettingItem {
    public String title = "";
    public int frontImg = 0;
    public int backImg = 0;
    public int type = 0;
    public boolean showLine;

    public SettingItem(int type){
        this.type = type;
    }

    public SettingItem(String title, int frontImg, int backImg){
        this(title,frontImg,backImg,true);
    }

    public SettingItem(String title, int frontImg, int backImg, boolean showLine){
        this.title = title;
        this.frontImg = frontImg;
        this.backImg = backImg;
        type = 1;
        this.showLine = showLine;
    }
}
