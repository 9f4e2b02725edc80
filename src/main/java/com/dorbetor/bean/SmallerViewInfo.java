/*
 * Plain data holder for one positioned image entry: key, image name, position, action, x/y and
 * sel_x/sel_y coordinates, and image size.
 */
package com.dorbetor.bean;

public class SmallerViewInfo {

    public int id;
    public String key;
    public String image_name;
    public int pos_x;
    public int pos_y;
    public int action;
    public int x;
    public int y;
    public int sel_x;
    public int sel_y;
    public int image_width;
    public int image_height;

    @Override
    public String toString() {
        // Prints every field in declaration order and quotes the two strings, so a null key or
        // image_name shows as 'null'.
        return "SmallerViewInfo{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", image_name='" + image_name + '\'' +
                ", pos_x=" + pos_x +
                ", pos_y=" + pos_y +
                ", action=" + action +
                ", x=" + x +
                ", y=" + y +
                ", sel_x=" + sel_x +
                ", sel_y=" + sel_y +
                ", image_width=" + image_width +
                ", image_height=" + image_height +
                '}';
    }
}
