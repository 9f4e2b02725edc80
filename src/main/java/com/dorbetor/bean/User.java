/*
 * Serializable user record with id, name, avator, group_id and group_name.
 */
package com.dorbetor.bean;

import java.io.Serializable;

public class User implements Serializable{
    public int id;
    public String name;
    public String avator;
    public int group_id;
    public String group_name;
}
