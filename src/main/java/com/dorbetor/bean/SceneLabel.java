package com.dorbetor.bean;

/**
 * 场景标签数据
 */
public class SceneLabel {
    /**
     * A scene label. share and scene are strings.
     */
    public int id;
    public int pic_x;  //图中x点
    public int pic_y;
    public String name;  //名称
    public String name_en;  //英文名
    public int type;  //点的类型
    public int level;  //点的级别
    public int build;  //建筑编号
    public int layer;  //楼层信息
    public String zip;  //zip信息
    public String share;  //是否处于共享区域
    public String scene;  //当前地点的场景
}
