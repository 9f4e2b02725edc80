/*
 * Part of the stand-in for the app's server: the map tab's guide server (api.scenic-guide.example).
 * The scenic area "dorbetor" has two maps, the town (map "dorbetor", 45056 x 12288 px) and the
 * village (map "wucun", 20480 x 12288 px), each laid straight over its GPS box (the boxes of
 * MyUtil.isInRegionA/B, GCJ-02); every GPS value here is worked out from a map pixel that way,
 * gis_x being the longitude and gis_y the latitude.
 * /v1/labels/ answers the area's labels (those without a time window, or whose window holds
 * now_time); /v1/pic_gis_point/ calibration points on a grid over each map, when the app's
 * data_version is older; /v1/annotation_data/ a label's details (a festival label's through
 * FestivalArea); /v1/markpoint/nearest/ the nearest point of the path network;
 * /v1/shortestpath_angle/ Dijkstra over the walks (short_path) and, between the two maps, the way
 * by the shuttle bus (bus_path: walk to the stop, ride, walk on); /v1/scene_label/ the 3-D scenes,
 * id 0 being the package every scene needs; /wz/<version>/<zip>.zip a scene's package, zipped
 * from the folder of that name in the store's "wz" folder (made the first time with a share
 * image and a note), the archive's top folder named after the zip.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class MapArea {

    public static final String SITE = "dorbetor";
    public static final int NO_SITE = 420;
    public static final int BAD_REQUEST = 418;
    public static final int NOT_FOUND = 404;

    /** The calibration data's version; an app holding it gets no points. */
    static final int PIC_GIS_VERSION = 1;

    /** A map: its size in pixels and its GPS box. */
    static final class MapFrame {
        final String site;
        final int width, height;
        final double west, east, south, north;

        MapFrame(String site, int width, int height, double west, double east, double south, double north) {
            this.site = site;
            this.width = width;
            this.height = height;
            this.west = west;
            this.east = east;
            this.south = south;
            this.north = north;
        }

        double longitude(double x) {
            return west + x / width * (east - west);
        }

        double latitude(double y) {
            return north - y / height * (north - south);
        }
    }

    static final MapFrame TOWN = new MapFrame("dorbetor", 45056, 12288,
            120.475905653212, 120.491067599826, 30.7451629231771, 30.7537699110243);
    static final MapFrame VILLAGE = new MapFrame("wucun", 20480, 12288,
            120.483689670139, 120.491451117622, 30.758176703559, 30.764336859809);

    static MapFrame frame(String site) {
        return VILLAGE.site.equals(site) ? VILLAGE : TOWN;
    }

    /**
     * The labels: id, map, x, y, type (the category bar's id), subtype (its sub-bar's id),
     * ann_type (1: straight to "go here"), scene (a scene label's id), icon, prior, name, name_en,
     * regular (search pattern), intro, intro_en, phone, opening time, price.
     */
    static final Object[][] LABELS = {
            {11, "dorbetor", 12000, 6000, 1, 0, 0, 1, "", 1, "邮局", "Post Office", "(?i)post|youju", "百年老邮局，至今可寄明信片。", "A century-old post office that still sends postcards.", "0573-88000011", "09:00-17:00", ""},
            {12, "dorbetor", 22528, 5200, 1, 0, 0, 2, "", 1, "西清堂", "Xiqing Hall", "(?i)xiqing", "清代大宅，满堂雕花木门。", "A Qing-era house full of carved wooden doors.", "", "08:30-17:30", "¥20"},
            {13, "dorbetor", 33000, 7600, 1, 0, 0, 0, "", 2, "东栅码头", "East Pier", "(?i)pier|boat", "摇橹船由此出发游河。", "Where the rowing boats leave for the river.", "", "08:00-18:00", "¥80"},
            {14, "dorbetor", 26000, 1500, 1, 0, 0, 0, "", 1, "古镇大剧院", "Grand Theatre", "(?i)theatre|theater", "戏剧节的主剧场。", "The festival's main stage.", "0573-88000014", "10:00-22:00", ""},
            {15, "dorbetor", 18000, 3000, 1, 0, 0, 0, "", 2, "秀水廊剧场", "Xiushui Theatre", "(?i)theatre|theater", "临水的小剧场。", "A small theatre by the water.", "", "10:00-22:00", ""},
            {16, "dorbetor", 30000, 4000, 1, 0, 0, 0, "", 2, "蚌湾剧场", "Bangwan Theatre", "(?i)theatre|theater", "老厂房改建的剧场。", "A theatre in an old mill.", "", "10:00-22:00", ""},
            {101, "dorbetor", 16000, 8200, 2, 1, 0, 0, "", 1, "三白酒坊", "Rice Wine House", "(?i)wine", "古法酿制三白酒。", "Rice wine brewed the old way.", "0573-88000101", "08:00-20:00", "¥30"},
            {102, "dorbetor", 20500, 8800, 2, 1, 0, 0, "", 2, "姑嫂饼店", "Sister Cake Shop", "(?i)cake", "酥香的姑嫂饼。", "Crisp sister cakes.", "0573-88000102", "08:00-20:00", "¥15"},
            {111, "dorbetor", 27000, 6800, 2, 2, 0, 0, "", 1, "蓝印花布坊", "Indigo Cloth Shop", "(?i)indigo|cloth", "手工蓝印花布。", "Hand-printed indigo cloth.", "0573-88000111", "09:00-18:00", "¥60"},
            {301, "dorbetor", 9000, 8600, 3, 0, 0, 0, "", 1, "河畔民宿", "Riverside Inn", "(?i)inn", "临水而居的民宿。", "An inn by the water.", "0573-88000301", "", "¥480"},
            {401, "dorbetor", 30500, 9200, 3, 0, 0, 0, "", 1, "枕水酒店", "Water Pillow Hotel", "(?i)hotel", "景区内的酒店。", "A hotel inside the area.", "0573-88000401", "", "¥880"},
            {402, "dorbetor", 37500, 8000, 3, 0, 0, 0, "", 2, "石桥客栈", "Stone Bridge Lodge", "(?i)lodge", "石桥边的客栈。", "A lodge by the stone bridge.", "0573-88000402", "", "¥360"},
            {501, "dorbetor", 14500, 7000, 4, 0, 1, 0, "label_icon_toilet.png", 1, "公共厕所", "Toilet", "(?i)toilet|wc", "", "", "", "", ""},
            {502, "dorbetor", 32000, 6000, 4, 0, 1, 0, "label_icon_toilet.png", 1, "公共厕所", "Toilet", "(?i)toilet|wc", "", "", "", "", ""},
            {21, "wucun", 8000, 8200, 1, 0, 0, 0, "", 1, "乌村码头", "Wucun Pier", "(?i)pier", "乌村的游船码头。", "The village's boat pier.", "", "08:00-17:00", ""},
            {22, "wucun", 14000, 6200, 1, 0, 0, 0, "", 1, "稻田", "Rice Fields", "(?i)rice|field", "可以下田体验农事。", "Try farm work in the fields.", "", "08:00-17:00", ""},
            {121, "wucun", 6000, 4200, 2, 1, 0, 0, "", 1, "农家餐厅", "Farm Kitchen", "(?i)farm|kitchen", "田里现摘的农家菜。", "Farm dishes picked from the fields.", "0573-88000121", "10:30-20:00", "¥50"},
            {321, "wucun", 15000, 3200, 3, 0, 0, 0, "", 1, "乌村酒店", "Wucun Hotel", "(?i)hotel", "村里的度假酒店。", "The village's resort hotel.", "0573-88000321", "", "¥980"},
            {511, "wucun", 11000, 10500, 4, 0, 1, 0, "label_icon_toilet.png", 1, "公共厕所", "Toilet", "(?i)toilet|wc", "", "", "", "", ""},
    };

    /** The path network's points: id, map, x, y, name, type (1 a shuttle-bus stop). */
    static final Object[][] POINTS = {
            {5001, "dorbetor", 4000, 7000, "西入口", 0},
            {5002, "dorbetor", 12000, 6400, "邮局路口", 0},
            {5003, "dorbetor", 16000, 8000, "酒坊路口", 0},
            {5004, "dorbetor", 22528, 5600, "西清堂前", 0},
            {5005, "dorbetor", 26000, 2000, "剧院广场", 0},
            {5006, "dorbetor", 28000, 6600, "蓝印路口", 0},
            {5007, "dorbetor", 33000, 7400, "东栅码头", 0},
            {5008, "dorbetor", 9000, 8200, "河畔", 0},
            {5009, "dorbetor", 30500, 8800, "枕水桥", 0},
            {5010, "dorbetor", 37500, 7800, "石桥", 0},
            {5396, "dorbetor", 36000, 1000, "北门", 0},
            {5100, "dorbetor", 40000, 10500, "东栅车站", 1},
            {3257, "wucun", 10000, 11800, "乌村南门", 0},
            {3001, "wucun", 8000, 8400, "乌村码头", 0},
            {3002, "wucun", 14000, 6400, "稻田", 0},
            {3003, "wucun", 6000, 4400, "农家", 0},
            {3004, "wucun", 15000, 3400, "乌村酒店", 0},
            {3005, "wucun", 11000, 10200, "乌村广场", 0},
            {3100, "wucun", 16000, 11000, "乌村车站", 1},
    };

    /** The walks between points (both ways); 5396-3257 is the road joining the two maps. */
    static final int[][] WALKS = {
            {5001, 5008}, {5001, 5002}, {5008, 5003}, {5002, 5003}, {5002, 5004}, {5003, 5004},
            {5004, 5005}, {5004, 5006}, {5005, 5396}, {5006, 5007}, {5006, 5009}, {5007, 5009},
            {5007, 5010}, {5010, 5396}, {5010, 5100}, {5396, 3257}, {3257, 3005}, {3005, 3001},
            {3001, 3002}, {3001, 3003}, {3002, 3004}, {3003, 3004}, {3257, 3100}, {3005, 3100}, {3100, 3002}};

    /** The shuttle bus line, from the town's stop to the village's, along the joining road. */
    static final int[] BUS_LINE = {5100, 5396, 3257, 3100};

    /** The 3-D scenes: id, x, y, name, name_en, type (progress art), level, build, layer, zip, scene. */
    static final Object[][] SCENES = {
            {0, 0, 0, "公共资源", "Common", 0, 0, 1, 0, "common", ""},
            {1, 12000, 6000, "邮局", "Post Office", 31, 1, 1, 1, "youju", "wuzhenyouju"},
            {2, 22528, 5200, "西清堂", "Xiqing Hall", 32, 1, 1, 1, "xiqingtang", "xiqingtang"},
    };

    static final String SHARE = "share.jpg";

    private final Map<Integer, JsonObject> labels = new LinkedHashMap<>();
    private final Map<Integer, Object[]> labelRows = new HashMap<>();
    private final Map<Integer, JsonObject> points = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> walks = new HashMap<>();
    private final File packages;

    private MapArea(StandInServer server) {
        for (Object[] row : LABELS) {
            labels.put((Integer) row[0], label(row));
            labelRows.put((Integer) row[0], row);
        }
        for (Object[] row : POINTS) {
            points.put((Integer) row[0], point(row));
        }
        for (int[] walk : WALKS) {
            neighbours(walk[0]).add(walk[1]);
            neighbours(walk[1]).add(walk[0]);
        }
        packages = server.store().folder("wz");
    }

    static void register(StandInServer server) throws IOException {
        MapArea area = new MapArea(server);
        area.seedPackages();
        server.route("POST", "/v1/labels/", area::labels);
        server.route("GET", "/v1/pic_gis_point/", area::picGisPoints);
        server.route("GET", "/v1/annotation_data/", area::annotationData);
        server.route("GET", "/v1/markpoint/nearest/", area::nearest);
        server.route("POST", "/v1/shortestpath_angle/", area::shortestPath);
        server.route("GET", "/v1/scene_label/", area::sceneLabels);
        server.route("GET", "/wz/*", area::scenePackage);
    }

    /** A copy of the label as /v1/labels/ answers it, or null. */
    static JsonObject labelById(int id) {
        for (Object[] row : LABELS) {
            if ((Integer) row[0] == id) {
                return label(row);
            }
        }
        return null;
    }

    private static JsonObject label(Object[] row) {
        MapFrame frame = frame((String) row[1]);
        int x = (Integer) row[2];
        int y = (Integer) row[3];
        JsonObject label = new JsonObject();
        label.addProperty("id", (Integer) row[0]);
        label.addProperty("x", x);
        label.addProperty("y", y);
        label.addProperty("type", (Integer) row[4]);
        label.addProperty("subtype", (Integer) row[5]);
        label.addProperty("ann_type", (Integer) row[6]);
        label.addProperty("scene", (Integer) row[7]);
        label.addProperty("site", (String) row[1]);
        label.addProperty("icon_name", (String) row[8]);
        label.addProperty("activity", 0);
        label.addProperty("subActivity", 0);
        label.addProperty("prior", (Integer) row[9]);
        label.addProperty("key", "label");
        label.addProperty("level", (Integer) row[9]);
        label.addProperty("name", (String) row[10]);
        label.addProperty("name_en", (String) row[11]);
        label.addProperty("intro", (String) row[13]);
        label.addProperty("regular", (String) row[12]);
        label.addProperty("begin_time", 0);
        label.addProperty("end_time", 0);
        label.addProperty("gis_x", frame.longitude(x));
        label.addProperty("gis_y", frame.latitude(y));
        return label;
    }

    private static JsonObject point(Object[] row) {
        MapFrame frame = frame((String) row[1]);
        int x = (Integer) row[2];
        int y = (Integer) row[3];
        JsonObject point = new JsonObject();
        point.addProperty("id", (Integer) row[0]);
        point.addProperty("name", (String) row[4]);
        point.addProperty("level", 1);
        point.addProperty("type", (Integer) row[5]);
        point.addProperty("created_at", "2026-10-01 08:00:00");
        point.addProperty("pic_x", x);
        point.addProperty("pic_y", y);
        point.addProperty("gis_x", (float) frame.longitude(x));
        point.addProperty("gis_y", (float) frame.latitude(y));
        point.addProperty("updated_at", "2026-10-01 08:00:00");
        JsonArray keywords = new JsonArray();
        keywords.add(frame.site);
        point.add("keywords", keywords);
        return point;
    }

    private List<Integer> neighbours(int id) {
        List<Integer> list = walks.get(id);
        if (list == null) {
            list = new ArrayList<>();
            walks.put(id, list);
        }
        return list;
    }

    private static boolean knownSite(StandInServer.Call call, String site) throws IOException {
        if (!SITE.equals(site)) {
            call.reply(StandInServer.error(NO_SITE, "unknown site"));
            return false;
        }
        return true;
    }

    private void labels(StandInServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        if (!knownSite(call, form.get("site"))) {
            return;
        }
        long now;
        try {
            now = Long.parseLong(form.get("now_time"));
        } catch (NumberFormatException e) {
            call.reply(StandInServer.error(BAD_REQUEST, "now_time must be a time"));
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject label : labels.values()) {
            long begin = label.get("begin_time").getAsLong();
            long end = label.get("end_time").getAsLong();
            if ((begin == 0 && end == 0) || (begin <= now && now <= end)) {
                data.add(label);
            }
        }
        call.reply(StandInServer.ok(data));
    }

    /** A grid of columns x rows points over the map, inset by half a cell. */
    private static void grid(MapFrame frame, int columns, int rows, JsonArray into) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int x = (int) (frame.width * (column + 0.5) / columns);
                int y = (int) (frame.height * (row + 0.5) / rows);
                JsonObject point = new JsonObject();
                point.addProperty("id", into.size() + 1);
                point.addProperty("pic_x", x);
                point.addProperty("pic_y", y);
                point.addProperty("gis_x", frame.longitude(x));
                point.addProperty("gis_y", frame.latitude(y));
                into.add(point);
            }
        }
    }

    private void picGisPoints(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        if (!knownSite(call, query.get("site"))) {
            return;
        }
        int version;
        try {
            version = Integer.parseInt(query.get("data_version"));
        } catch (NumberFormatException e) {
            call.reply(StandInServer.error(BAD_REQUEST, "data_version must be a number"));
            return;
        }
        JsonArray picGis = new JsonArray();
        if (version < PIC_GIS_VERSION) {
            // Different column counts keep the two maps' pixel positions apart.
            grid(TOWN, 24, 8, picGis);
            grid(VILLAGE, 12, 8, picGis);
        }
        JsonObject data = new JsonObject();
        data.addProperty("data_version", PIC_GIS_VERSION);
        data.add("pic_gis", picGis);
        call.reply(StandInServer.ok(data));
    }

    private void annotationData(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        int id;
        int language;
        try {
            id = Integer.parseInt(query.get("id"));
            language = Integer.parseInt(query.get("language"));
        } catch (NumberFormatException e) {
            call.reply(StandInServer.error(BAD_REQUEST, "id and language must be numbers"));
            return;
        }
        if ("1".equals(query.get("subActivity"))) {
            JsonObject detail = FestivalArea.showDetail(query.get("activity"), id, language);
            call.reply(detail == null ? StandInServer.error(NOT_FOUND, "no such show") : StandInServer.ok(detail));
            return;
        }
        Object[] row = labelRows.get(id);
        if (row == null || !row[1].equals(query.get("site"))) {
            call.reply(StandInServer.error(NOT_FOUND, "no such label"));
            return;
        }
        boolean english = language == 1;
        int scene = (Integer) row[7];
        JsonObject detail = new JsonObject();
        detail.addProperty("title", (String) row[english ? 11 : 10]);
        detail.addProperty("content", (String) row[english ? 14 : 13]);
        detail.addProperty("id", id);
        detail.addProperty("scene", scene);
        detail.addProperty("phone_num", (String) row[15]);
        if (text((String) row[16]) != null) {
            detail.add("time", text((String) row[16]));
        }
        if (text((String) row[17]) != null) {
            detail.add("price", text((String) row[17]));
        }
        detail.addProperty("type", (Integer) row[4]);
        JsonArray actions = new JsonArray();
        if (scene != 0) {
            actions.add("scene");
        }
        detail.add("action_type", actions);
        call.reply(StandInServer.ok(detail));
    }

    /** A detail line ({"url": text}), or null for no text. */
    static JsonObject text(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("url", text);
        return info;
    }

    /** Metres between two GPS points (longitude, latitude), on a sphere. */
    static double metres(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.toRadians(lat1 - lat2);
        double b = Math.toRadians(lng1 - lng2);
        return 2 * 6378137 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
    }

    private double metres(JsonObject p, JsonObject q) {
        return metres(p.get("gis_x").getAsDouble(), p.get("gis_y").getAsDouble(),
                q.get("gis_x").getAsDouble(), q.get("gis_y").getAsDouble());
    }

    private void nearest(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        if (!knownSite(call, query.get("site"))) {
            return;
        }
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(query.get("gis_x"));
            lat = Double.parseDouble(query.get("gis_y"));
        } catch (NumberFormatException | NullPointerException e) {
            call.reply(StandInServer.error(BAD_REQUEST, "gis_x and gis_y must be numbers"));
            return;
        }
        JsonObject best = null;
        double bestMetres = Double.MAX_VALUE;
        for (JsonObject point : points.values()) {
            double d = metres(lng, lat, point.get("gis_x").getAsDouble(), point.get("gis_y").getAsDouble());
            if (d < bestMetres) {
                bestMetres = d;
                best = point;
            }
        }
        call.reply(StandInServer.ok(best));
    }

    /** Dijkstra over the walks: the points from source to destination, or an empty list. */
    private List<Integer> walk(int source, int destination) {
        Map<Integer, Double> distance = new HashMap<>();
        Map<Integer, Integer> previous = new HashMap<>();
        List<Integer> open = new ArrayList<>(points.keySet());
        for (Integer id : open) {
            distance.put(id, Double.MAX_VALUE);
        }
        distance.put(source, 0.0);
        while (!open.isEmpty()) {
            Integer nearest = open.get(0);
            for (Integer id : open) {
                if (distance.get(id) < distance.get(nearest)) {
                    nearest = id;
                }
            }
            open.remove(nearest);
            if (nearest == destination || distance.get(nearest) == Double.MAX_VALUE) {
                break;
            }
            for (Integer next : neighbours(nearest)) {
                double d = distance.get(nearest) + metres(points.get(nearest), points.get(next));
                if (d < distance.get(next)) {
                    distance.put(next, d);
                    previous.put(next, nearest);
                }
            }
        }
        List<Integer> path = new ArrayList<>();
        if (distance.get(destination) == Double.MAX_VALUE) {
            return path;
        }
        for (Integer id = destination; id != null; id = previous.get(id)) {
            path.add(id);
        }
        Collections.reverse(path);
        return path;
    }

    /** The chained segments along the points. */
    private JsonArray segments(List<Integer> path) {
        JsonArray segments = new JsonArray();
        for (int i = 0; i + 1 < path.size(); i++) {
            JsonObject from = points.get(path.get(i));
            JsonObject to = points.get(path.get(i + 1));
            double lat = Math.toRadians(from.get("gis_y").getAsDouble());
            double east = (to.get("gis_x").getAsDouble() - from.get("gis_x").getAsDouble()) * Math.cos(lat);
            double north = to.get("gis_y").getAsDouble() - from.get("gis_y").getAsDouble();
            float angle = bearing(east, north);
            boolean sameMap = from.getAsJsonArray("keywords").equals(to.getAsJsonArray("keywords"));
            JsonObject segment = new JsonObject();
            segment.add("source", from);
            segment.add("destination", to);
            segment.addProperty("angle", angle);
            // On the map y grows downwards; the road between the maps has only its real bearing.
            segment.addProperty("mapAngle", sameMap ? bearing(to.get("pic_x").getAsFloat() - from.get("pic_x").getAsFloat(),
                    from.get("pic_y").getAsFloat() - to.get("pic_y").getAsFloat()) : angle);
            segments.add(segment);
        }
        return segments;
    }

    /** Degrees clockwise from north (up), 0 to 360. */
    private static float bearing(double east, double north) {
        double degrees = Math.toDegrees(Math.atan2(east, north));
        return (float) (degrees < 0 ? degrees + 360 : degrees);
    }

    private void shortestPath(StandInServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        if (!knownSite(call, form.get("site"))) {
            return;
        }
        int source;
        int destination;
        try {
            source = Integer.parseInt(form.get("source_id"));
            destination = Integer.parseInt(form.get("destination_id"));
        } catch (NumberFormatException e) {
            call.reply(StandInServer.error(BAD_REQUEST, "source_id and destination_id must be numbers"));
            return;
        }
        if (!points.containsKey(source) || !points.containsKey(destination)) {
            call.reply(StandInServer.error(NOT_FOUND, "no such point"));
            return;
        }
        List<Integer> bus = new ArrayList<>();
        String sourceMap = points.get(source).getAsJsonArray("keywords").get(0).getAsString();
        String destinationMap = points.get(destination).getAsJsonArray("keywords").get(0).getAsString();
        if (!sourceMap.equals(destinationMap)) {
            List<Integer> line = new ArrayList<>();
            for (int stop : BUS_LINE) {
                line.add(stop);
            }
            if (!TOWN.site.equals(sourceMap)) {
                Collections.reverse(line);
            }
            bus.addAll(walk(source, line.get(0)));
            if (bus.isEmpty()) {
                bus.add(source);
            }
            bus.addAll(line.subList(1, line.size()));
            List<Integer> rest = walk(line.get(line.size() - 1), destination);
            if (!rest.isEmpty()) {
                bus.addAll(rest.subList(1, rest.size()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("short_path", segments(walk(source, destination)));
        data.add("bus_path", segments(bus));
        call.reply(StandInServer.ok(data));
    }

    private static JsonObject scene(Object[] row) {
        JsonObject scene = new JsonObject();
        scene.addProperty("id", (Integer) row[0]);
        scene.addProperty("pic_x", (Integer) row[1]);
        scene.addProperty("pic_y", (Integer) row[2]);
        scene.addProperty("name", (String) row[3]);
        scene.addProperty("name_en", (String) row[4]);
        scene.addProperty("type", (Integer) row[5]);
        scene.addProperty("level", (Integer) row[6]);
        scene.addProperty("build", (Integer) row[7]);
        scene.addProperty("layer", (Integer) row[8]);
        scene.addProperty("zip", (String) row[9]);
        scene.addProperty("share", SHARE);
        scene.addProperty("scene", (String) row[10]);
        return scene;
    }

    private void sceneLabels(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        if (!knownSite(call, query.get("site"))) {
            return;
        }
        if (query.get("version") == null || query.get("version").isEmpty()) {
            call.reply(StandInServer.error(BAD_REQUEST, "no version"));
            return;
        }
        JsonArray data = new JsonArray();
        for (Object[] row : SCENES) {
            data.add(scene(row));
        }
        call.reply(StandInServer.ok(data));
    }

    /** Each scene's folder, made the first time: the share image and a note naming the scene. */
    private void seedPackages() throws IOException {
        for (Object[] row : SCENES) {
            File folder = new File(packages, (String) row[9]);
            if (!folder.isDirectory()) {
                folder.mkdirs();
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x2a3c95 + 0x101010 * (Integer) row[0];
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ImageIO.write(image, "jpg", new File(folder, SHARE));
                Files.write(new File(folder, "scene.txt").toPath(),
                        (row[3] + " / " + row[4] + "\nscene: " + row[10] + "\nlayer: " + row[8] + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static final Pattern PACKAGE = Pattern.compile("/wz/([^/]+)/([A-Za-z0-9_]+)\\.zip");

    private void scenePackage(StandInServer.Call call) throws IOException {
        Matcher m = PACKAGE.matcher(call.path());
        File folder = m.matches() ? new File(packages, m.group(2)) : null;
        boolean known = false;
        for (Object[] row : SCENES) {
            known |= m.matches() && row[9].equals(m.group(2));
        }
        if (!known || !folder.isDirectory()) {
            call.reply(404, StandInServer.error(NOT_FOUND, "no such package"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
            zip.closeEntry();
            File[] files = folder.listFiles();
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        call.reply(200, "application/zip", bytes.toByteArray());
    }
}
