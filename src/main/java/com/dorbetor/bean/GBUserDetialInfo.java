/*
 * Holds a user's profile in public fields, including login data such as phone, token, password and
 * openid. The class is Serializable, so these fields are written as they stand whenever an
 * instance is serialized.
 */
package com.dorbetor.bean;

import java.io.Serializable;

public class GBUserDetialInfo implements Serializable {

    public String avator;
    public boolean followed;
    public String name;
    public int power;
    public int followed_count;
    public int sex;
    public String group_name;
    public String phone;
    public String token;
    public String signature;
    public int follower_count;
    public int group_id;
    public String password;
    public int id;
    public String openid;

    /**
     * The text includes phone, token and password exactly as stored, and leaves out openid.
     */
    @Override
    public String toString() {
        return "GBUserDetialInfo{" +
                "avator='" + avator + '\'' +
                ", followed=" + followed +
                ", name='" + name + '\'' +
                ", power=" + power +
                ", followed_count=" + followed_count +
                ", sex=" + sex +
                ", group_name='" + group_name + '\'' +
                ", phone='" + phone + '\'' +
                ", token='" + token + '\'' +
                ", signature='" + signature + '\'' +
                ", follower_count=" + follower_count +
                ", group_id=" + group_id +
                ", password='" + password + '\'' +
                ", id=" + id +
                '}';
    }
}
