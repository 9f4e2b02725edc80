/*
 * Plain data holder for an update record with its url, version string, force flag and intro_cn and
 * intro_en texts.
 */
package com.dorbetor.bean;

public class UpdateInfo {
    public int id;
    public String name;
    public String channel;
    public String url;
    public String load;
    public String version;
    public boolean force;
    public String intro_cn;
    public String intro_en;
    public String site;
}
