/*
 * Part of the stand-in for the app's server: the discovery tab. get_all_recommend answers the
 * site's top events, past events and recommendations (labels "1" food, "3" folk, "4" hotels, each
 * with its rooms: a title and images each), kept per site in the store's "recommend" map, which
 * starts as the small data set below; get_notice answers the site's notices for the town
 * introduction, each with id and notice, from the store's "notices" map. A request without a
 * known site gets an error. The images and web
 * pages the data names are served too: each image is a small PNG of one colour, each page a short
 * HTML page with the item's name.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DiscoveryArea {

    public static final int NO_SITE = 420;

    /** The image each name stands for: its colour. */
    static final String[][] IMAGES = {
            {"top1", "c0392b"}, {"top2", "2980b9"}, {"top3", "27ae60"},
            {"old1", "8e44ad"}, {"old2", "d35400"}, {"old3", "16a085"},
            {"food1", "f39c12"}, {"folk1", "7f8c8d"}, {"hotel1", "2c3e50"}, {"hotel2", "e67e22"}};

    static final String IMG = "http://api.service.example/images/";
    static final String WEB = "http://api.festival.example/web/";

    public static final String DATA = "{\"dorbetor\":{"
            + "\"tops\":["
            + "{\"id\":1,\"order\":1,\"site\":\"dorbetor\",\"web_url\":\"" + WEB + "EventPage/?id=1\",\"type\":1,\"image_uri\":\"" + IMG + "top1.png\","
            + "\"title_ch\":\"古镇戏剧节\",\"title_en\":\"Town Theatre Festival\",\"subtitle_ch\":\"十月开幕\",\"subtitle_en\":\"Opens in October\",\"type_url\":\"" + WEB + "HotelOrder/?id=1\"},"
            + "{\"id\":2,\"order\":2,\"site\":\"dorbetor\",\"web_url\":\"" + WEB + "EventPage/?id=2\",\"type\":0,\"image_uri\":\"" + IMG + "top2.png\","
            + "\"title_ch\":\"水上灯会\",\"title_en\":\"Lantern Night\",\"subtitle_ch\":\"每晚七点\",\"subtitle_en\":\"Every night at seven\",\"type_url\":\"\"},"
            + "{\"id\":3,\"order\":3,\"site\":\"dorbetor\",\"web_url\":\"" + WEB + "EventPage/?id=3\",\"type\":0,\"image_uri\":\"" + IMG + "top3.png\","
            + "\"title_ch\":\"蓝印花布展\",\"title_en\":\"Indigo Cloth Show\",\"subtitle_ch\":\"染坊开放\",\"subtitle_en\":\"The dye house is open\",\"type_url\":\"\"}],"
            + "\"activities\":["
            + "{\"id\":1,\"icon\":\"" + IMG + "old1.png\",\"name_ch\":\"往届回顾\",\"name_en\":\"Review\",\"site\":\"dorbetor\"},"
            + "{\"id\":2,\"icon\":\"" + IMG + "old2.png\",\"name_ch\":\"互联网大会\",\"name_en\":\"Internet Forum\",\"site\":\"dorbetor\"},"
            + "{\"id\":3,\"icon\":\"" + IMG + "old3.png\",\"name_ch\":\"艺术节\",\"name_en\":\"Arts Festival\",\"site\":\"dorbetor\"}],"
            + "\"labels\":{"
            + "\"1\":[{\"type\":1,\"id\":11,\"name_ch\":\"三白酒坊\",\"name_en\":\"Rice Wine House\",\"site\":\"dorbetor\",\"subtitle_ch\":\"老字号\",\"subtitle_en\":\"An old name\","
            + "\"icon_uri\":\"" + IMG + "food1.png\",\"images\":[" + room("酒坊", "food1") + "],\"top\":1,\"bg_uri\":\"" + IMG + "food1.png\",\"label_id\":101}],"
            + "\"3\":[{\"type\":3,\"id\":31,\"name_ch\":\"河畔民宿\",\"name_en\":\"Riverside Inn\",\"site\":\"dorbetor\",\"subtitle_ch\":\"临水而居\",\"subtitle_en\":\"By the water\","
            + "\"icon_uri\":\"" + IMG + "folk1.png\",\"images\":[" + room("客房", "folk1", "old2") + "," + room("庭院", "top3") + "],\"top\":1,\"bg_uri\":\"" + IMG + "folk1.png\",\"label_id\":301}],"
            + "\"4\":[{\"type\":4,\"id\":41,\"name_ch\":\"枕水酒店\",\"name_en\":\"Water Pillow Hotel\",\"site\":\"dorbetor\",\"subtitle_ch\":\"景区内\",\"subtitle_en\":\"Inside the area\","
            + "\"icon_uri\":\"" + IMG + "hotel1.png\",\"images\":[" + room("大床房", "hotel1") + "," + room("湖景房", "hotel2", "old3") + "],\"top\":1,\"bg_uri\":\"" + IMG + "hotel1.png\",\"label_id\":401},"
            + "{\"type\":4,\"id\":42,\"name_ch\":\"石桥客栈\",\"name_en\":\"Stone Bridge Lodge\",\"site\":\"dorbetor\",\"subtitle_ch\":\"近东栅\",\"subtitle_en\":\"Near the east gate\","
            + "\"icon_uri\":\"" + IMG + "hotel2.png\",\"images\":[" + room("标准间", "hotel2") + "],\"top\":0,\"bg_uri\":\"" + IMG + "hotel2.png\",\"label_id\":402}]}}}";

    /** The town introduction's notices, per site. */
    public static final String NOTICES = "{\"dorbetor\":["
            + "{\"id\":1,\"notice\":\"古镇临水而建，石桥与老街相连。\"},"
            + "{\"id\":2,\"notice\":\"景区开放时间 8:00-22:00，夜游自 18:00 起。\"}]}";

    /** A recommendation's room as the app reads it: a JSON string holding its title and image URLs. */
    private static String room(String title, String... images) {
        JsonObject room = new JsonObject();
        room.addProperty("title", title);
        JsonArray urls = new JsonArray();
        for (String image : images) {
            urls.add(IMG + image + ".png");
        }
        room.add("images", urls);
        return new JsonPrimitive(room.toString()).toString();
    }

    /** The store's named map, filled from the data the first time. */
    private static JsonObject seed(JsonObject sites, String data) {
        if (sites.size() == 0) {
            for (Map.Entry<String, JsonElement> site : new JsonParser().parse(data).getAsJsonObject().entrySet()) {
                sites.add(site.getKey(), site.getValue());
            }
        }
        return sites;
    }

    static void register(StandInServer server) {
        JsonObject sites = seed(server.store().map("recommend"), DATA);
        JsonObject notices = seed(server.store().map("notices"), NOTICES);
        server.route("POST", "/v1/get_all_recommend/", call -> bySite(call, sites));
        server.route("POST", "/v1/get_notice/", call -> bySite(call, notices));
        for (String[] image : IMAGES) {
            server.route("GET", "/images/" + image[0] + ".png", call -> call.reply(200, "image/png", StandInServer.png(8, Integer.parseInt(image[1], 16))));
        }
        for (String page : new String[]{"EventPage", "HotelOrder", "ReviewPage", "InternetView", "ArtFestival", "ShareView"}) {
            server.route("GET", "/web/" + page + "/", call -> page(call, page, sites));
        }
    }

    /** What the map keeps for the form's site, or an error for an unknown site. */
    private static void bySite(StandInServer.Call call, JsonObject sites) throws IOException {
        Map<String, String> form = call.form();
        JsonElement site = form.get("site") == null ? null : sites.get(form.get("site"));
        call.reply(site == null ? StandInServer.error(NO_SITE, "unknown site") : StandInServer.ok(site));
    }

    /** A page with the title of the top event it shows (by id), or else the page's name. */
    private static void page(StandInServer.Call call, String page, JsonObject sites) throws IOException {
        String title = page;
        for (Map.Entry<String, JsonElement> site : sites.entrySet()) {
            for (JsonElement top : site.getValue().getAsJsonObject().getAsJsonArray("tops")) {
                if (top.getAsJsonObject().get("id").getAsString().equals(call.query().get("id"))) {
                    title = top.getAsJsonObject().get("title_ch").getAsString();
                }
            }
        }
        call.reply(200, "text/html; charset=utf-8", ("<html><meta charset=\"utf-8\"><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
