/*
 * Part of the stand-in for the app's server: the notices of the message list. /v1/message_list/
 * answers a site's notices, newest first, each with its create_time as epoch seconds in a string;
 * /v1/message_check/ counts a site's notices newer than a time (epoch seconds), for the red dot.
 * The notices live in the store's "messages" list, which a new data file starts with a few of.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageArea {

    public static final int BAD_REQUEST = 418;

    private final Store store;

    private MessageArea(StandInServer server) {
        this.store = server.store();
    }

    static void register(StandInServer server) {
        MessageArea area = new MessageArea(server);
        area.seed(server.now() / 1000);
        server.route("POST", "/v1/message_list/", area::messageList);
        server.route("POST", "/v1/message_check/", area::messageCheck);
    }

    /** A notice as the list answers it. */
    public static JsonObject message(int id, String site, long createTime, String titleCn, String titleEn,
                                     String noticeCn, String noticeEn, String url) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("tile_cn", titleCn);
        message.addProperty("tile_en", titleEn);
        message.addProperty("notice_cn", noticeCn);
        message.addProperty("notice_en", noticeEn);
        message.addProperty("url", url);
        message.addProperty("site", site);
        message.addProperty("create_time", String.valueOf(createTime));
        return message;
    }

    /** The first notices of a new data file, from a week ago to yesterday. */
    private void seed(long now) {
        synchronized (store) {
            if (store.map("seeded").has("messages")) {
                return;
            }
            JsonArray messages = store.list("messages");
            messages.add(message(store.nextId("messages"), "dorbetor", now - 7 * 86400, "欢迎使用导览", "Welcome to the guide",
                    "地图上点选景点即可收听讲解。", "Tap a sight on the map to hear its story.", ""));
            messages.add(message(store.nextId("messages"), "dorbetor", now - 3 * 86400, "夜游开放时间调整", "New evening opening hours",
                    "本周起夜游开放至22:00。", "From this week the evening tour is open until 22:00.", "http://m.scenic-area.example/notice/night.htm"));
            messages.add(message(store.nextId("messages"), "dorbetor", now - 86400, "周末民俗表演", "Folk shows this weekend",
                    "周六、周日上午十点在戏台演出。", "Saturday and Sunday at 10:00 on the opera stage.", "http://m.scenic-area.example/notice/show.htm"));
            store.map("seeded").addProperty("messages", true);
            store.save();
        }
    }

    /** The site's notices newer than the time (epoch seconds), newest first. */
    private List<JsonObject> newer(String site, long time) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : store.list("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (site.equals(message.get("site").getAsString()) && message.get("create_time").getAsLong() > time) {
                    found.add(message);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return found;
    }

    private void messageList(StandInServer.Call call) throws IOException {
        String site = call.form().get("site");
        if (site == null || site.isEmpty()) {
            call.reply(StandInServer.error(BAD_REQUEST, "缺少 site"));
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject message : newer(site, Long.MIN_VALUE)) {
            data.add(message);
        }
        call.reply(StandInServer.ok(data));
    }

    private void messageCheck(StandInServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        String site = form.get("site");
        long time;
        try {
            time = Long.parseLong(form.get("time"));
        } catch (NumberFormatException e) {
            time = -1;
        }
        if (site == null || site.isEmpty() || time < 0) {
            call.reply(StandInServer.error(BAD_REQUEST, "缺少 site 或 time"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", newer(site, time).size());
        call.reply(StandInServer.ok(data));
    }
}
