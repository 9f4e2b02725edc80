/*
 * Both lists start empty. roompics nests a list of picture strings inside each of its elements.
 */
package com.dorbetor.bean;

import java.util.ArrayList;

/**
 * 不同展厅的相关信息
 */
public class RoomInfo {

    public ArrayList<String> roomnames = new ArrayList<>();  //房间名字
    public ArrayList<ArrayList<String>> roompics = new ArrayList<>();  //房间图片
}
