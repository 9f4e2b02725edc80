/*
 * Groups the discovery screen's data. Every collection is created empty at construction, so the
 * fields start out non-null.
 */
package com.dorbetor.bean;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发现界面的数据对象
 */
public class DiscoveryInfo {
    public ArrayList<GzEvent> tops=new ArrayList<>();
    public ArrayList<GzOldEvent> activities=new ArrayList<>();
    public Map<String,ArrayList<JsonObject>> labels=new HashMap<>();
    public ArrayList<ArrayList<Recommend>> recommends=new ArrayList<>();
}
