/*
 * Part of the stand-in for the app's server: what the map tab asks for when it opens. labels
 * answers the scenic area's map labels (both maps' sites) that are current at the request's
 * now_time (a label with an end_time is shown only between begin_time and end_time, in seconds);
 * pic_gis_point answers the points that tie map pixels to GPS positions when the app's data_version
 * is older than the server's, else an empty list (the app keeps its own file); scene_label answers
 * the 3-D scenes (id 0 is the common package every scene needs); wz_activity_opt answers the
 * festival now running, or one with an empty name when none is. Each is kept in the store
 * ("map_labels", "pic_gis", "scene_labels", "festival"), which starts as the small data set below.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

public class MapArea {

    public static final int NO_SITE = 420;

    static final String LABELS = "["
            + label(1, 29900, 6500, 1, 1, "dorbetor", "游客中心", "Visitor Centre", 120.4830, 30.7490) + ","
            + label(2, 31200, 7100, 1, 1, "dorbetor", "古戏台", "Old Stage", 120.4855, 30.7482) + ","
            + label(3, 28400, 5900, 2, 1, "dorbetor", "茶馆", "Teahouse", 120.4805, 30.7495) + ","
            + label(4, 10240, 6144, 1, 1, "wucun", "村口", "Village Gate", 120.4875, 30.7610) + "]";

    static final String SCENES = "["
            + "{\"id\":0,\"pic_x\":0,\"pic_y\":0,\"name\":\"公共资源\",\"name_en\":\"Common\",\"type\":0,\"level\":0,\"build\":1,\"layer\":0,\"zip\":\"common\",\"share\":\"\",\"scene\":\"\"},"
            + "{\"id\":2,\"pic_x\":31200,\"pic_y\":7100,\"name\":\"古戏台\",\"name_en\":\"Old Stage\",\"type\":31,\"level\":1,\"build\":1,\"layer\":0,\"zip\":\"old_stage\",\"share\":\"share.jpg\",\"scene\":\"xiqingtang\"}]";

    static final String FESTIVAL = "{\"id\":0,\"name\":\"\",\"name_en\":\"\",\"times\":[]}";

    /** Map A's GPS box (as MyUtil.isInRegionA) and its size in map pixels. */
    static final double LAT_TOP = 30.7537699, LAT_BOTTOM = 30.7451629, LNG_LEFT = 120.4759057, LNG_RIGHT = 120.4910676;
    static final int MAP_WIDTH = 45056, MAP_HEIGHT = 12288;

    private static String label(int id, int x, int y, int type, int subtype, String site, String name, String nameEn, double gisX, double gisY) {
        return "{\"id\":" + id + ",\"x\":" + x + ",\"y\":" + y + ",\"type\":" + type + ",\"subtype\":" + subtype
                + ",\"ann_type\":0,\"scene\":0,\"site\":\"" + site + "\",\"icon_name\":\"\",\"activity\":0,\"subActivity\":0,\"prior\":" + id
                + ",\"key\":\"normal\",\"level\":1,\"name\":\"" + name + "\",\"name_en\":\"" + nameEn + "\",\"intro\":\"\",\"regular\":\"\""
                + ",\"begin_time\":0,\"end_time\":0,\"gis_x\":" + gisX + ",\"gis_y\":" + gisY + "}";
    }

    /** Version 1 of the pixel/GPS points: a 4 x 3 grid over map A (gis_x longitude, gis_y latitude). */
    static JsonObject picGis() {
        JsonArray points = new JsonArray();
        int id = 1;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                int x = MAP_WIDTH * (2 * column + 1) / 8;
                int y = MAP_HEIGHT * (2 * row + 1) / 6;
                JsonObject point = new JsonObject();
                point.addProperty("id", id++);
                point.addProperty("pic_x", x);
                point.addProperty("pic_y", y);
                point.addProperty("gis_x", LNG_LEFT + (LNG_RIGHT - LNG_LEFT) * x / MAP_WIDTH);
                point.addProperty("gis_y", LAT_TOP - (LAT_TOP - LAT_BOTTOM) * y / MAP_HEIGHT);
                points.add(point);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("data_version", 1);
        data.add("pic_gis", points);
        return data;
    }

    static void register(StandInServer server) {
        JsonArray labels = server.store().list("map_labels");
        JsonArray scenes = server.store().list("scene_labels");
        JsonObject picGis = server.store().map("pic_gis");
        JsonObject festival = server.store().map("festival");
        if (labels.size() == 0) {
            labels.addAll(new JsonParser().parse(LABELS).getAsJsonArray());
            scenes.addAll(new JsonParser().parse(SCENES).getAsJsonArray());
            for (Map.Entry<String, JsonElement> entry : picGis().entrySet()) {
                picGis.add(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(FESTIVAL).getAsJsonObject().entrySet()) {
                festival.add(entry.getKey(), entry.getValue());
            }
        }
        server.route("POST", "/v1/labels/", call -> labels(call, labels));
        server.route("GET", "/v1/pic_gis_point/", call -> picGisPoints(call, picGis));
        server.route("GET", "/v1/scene_label/", call -> call.reply(StandInServer.ok(scenes)));
        server.route("GET", "/v1/wz_activity_opt/", call -> call.reply(StandInServer.ok(festival)));
    }

    private static boolean knownSite(String site) {
        return "dorbetor".equals(site);
    }

    private static void labels(StandInServer.Call call, JsonArray labels) throws IOException {
        Map<String, String> form = call.form();
        if (!knownSite(form.get("site"))) {
            call.reply(StandInServer.error(NO_SITE, "unknown site"));
            return;
        }
        long now = Long.parseLong(form.getOrDefault("now_time", "0"));
        JsonArray current = new JsonArray();
        for (JsonElement element : labels) {
            JsonObject label = element.getAsJsonObject();
            long end = label.get("end_time").getAsLong();
            if (end == 0 || (label.get("begin_time").getAsLong() <= now && now <= end)) {
                current.add(label);
            }
        }
        call.reply(StandInServer.ok(current));
    }

    private static void picGisPoints(StandInServer.Call call, JsonObject picGis) throws IOException {
        Map<String, String> query = call.query();
        if (!knownSite(query.get("site"))) {
            call.reply(StandInServer.error(NO_SITE, "unknown site"));
            return;
        }
        int version = picGis.get("data_version").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("data_version", version);
        if (Integer.parseInt(query.getOrDefault("data_version", "0")) < version) {
            data.add("pic_gis", picGis.get("pic_gis"));
        } else {
            data.add("pic_gis", new JsonArray());
        }
        call.reply(StandInServer.ok(data));
    }
}
