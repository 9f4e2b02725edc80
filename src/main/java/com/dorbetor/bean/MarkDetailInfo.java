/*
 * Holds the detail shown for one marked point: a title, content, a phone number, four positioned
 * images, a type and the possible action names. ImageInfo is an inner class, so each instance
 * belongs to an enclosing MarkDetailInfo object.
 */
package com.dorbetor.bean;

import java.util.Arrays;

public class MarkDetailInfo {
    public String title;  // 名称
    public String content;  // 内容
    public int id;  // 点的标签实体id
    public int scene; // 当前属于场景id
    public String phone_num; // 电话号码

    public ImageInfo price;
    public ImageInfo time;  // 时间
    public ImageInfo phone;  // 电话
    public ImageInfo bottom_image;  // 底部图片
    public int type;        //指纹种类
    public String[] action_type;
    //指纹可能响应事件

    public class ImageInfo {
        /**
         * Together with x, y, width and hight, gives an image's source and its placement box.
         */
        public String url;
        public int x;
        public int y;
        public int width;
        public int hight;

        @Override
        public String toString() {
            return "ImageInfo{" +
                    "url='" + url + '\'' +
                    ", x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", hight=" + hight +
                    '}';
        }
    }

    /**
     * Omits scene. Each ImageInfo prints through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "MarkDetailInfo{" +
                "title='" + title + '\'' +
                ", action_type=" + Arrays.toString(action_type) +
                ", type=" + type +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", phone_num='" + phone_num + '\'' +
                ", price=" + price +
                ", time=" + time +
                ", phone=" + phone +
                ", bottom_image=" + bottom_image +
                '}';
    }
}
