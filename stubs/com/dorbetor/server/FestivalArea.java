/*
 * Part of the stand-in for the app's server: the festival server (api.arts-festival.example) and
 * the festival's page. One festival, a theatre festival of three days at the town's three theatres
 * (MapArea's labels 14, 15 and 16), with small street shows between them; a day is its local
 * midnight (UTC+8) in epoch seconds, and the shows' times are epoch seconds too.
 * /v1/wz_activity_opt/ answers the running festival: the store's "festival" map names it by id
 * ("running"); a new data file has none running, and then the answer has an empty name, so the app
 * shows no festival button. /v1/wz_opera_list/ its programme (rows the days,
 * columns the theatres, a cell each show); /v1/wz_opera_list_by_day/ the theatres with that day's
 * shows (venus) and that day's street shows (minus_act); /v1/opera_annotation/ a show's details;
 * MapArea's annotation_data asks showDetail for a street show's. /web/CurrentArt/ is the
 * festival's page, listing the programme; /web/ReviewPage/ looks back on the plays over by the
 * server's clock.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class FestivalArea {

    static final int ACTIVITY = 7;
    static final String NAME = "古镇戏剧节";
    static final String NAME_EN = "Theatre Festival";
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final LocalDate FIRST_DAY = LocalDate.of(2026, 10, 22);
    static final int DAYS = 3;

    /** The theatres (MapArea label ids) and their colours in the programme. */
    static final Object[][] VENUES = {{14, "#c0392b"}, {15, "#2980b9"}, {16, "#27ae60"}};

    /** The plays: id, day (0 the first), theatre, begin, end, name, name_en, country, country_en. */
    static final Object[][] OPERAS = {
            {701, 0, 14, "19:30", "21:00", "茶馆", "Teahouse", "中国", "China"},
            {702, 0, 15, "14:00", "15:30", "牡丹亭", "The Peony Pavilion", "中国", "China"},
            {703, 1, 14, "19:30", "22:00", "哈姆雷特", "Hamlet", "英国", "United Kingdom"},
            {704, 1, 16, "15:00", "16:30", "茶馆", "Teahouse", "中国", "China"},
            {705, 2, 15, "19:30", "21:30", "等待戈多", "Waiting for Godot", "法国", "France"},
            {706, 2, 14, "14:00", "15:30", "牡丹亭", "The Peony Pavilion", "中国", "China"},
            {707, 2, 14, "19:30", "21:00", "海鸥", "The Seagull", "俄罗斯", "Russia"},
    };

    /** The street shows on the town map: id, days, x, y, begin, end, name, name_en, intro, intro_en. */
    static final Object[][] SHOWS = {
            {801, new int[]{0, 1, 2}, 20000, 7000, "10:00", "16:00", "街头木偶", "Street Puppets", "古镇街巷里的木偶戏。", "Puppets in the town's lanes."},
            {802, new int[]{1}, 28000, 8500, "14:00", "17:00", "评弹", "Pingtan Ballads", "水边的评弹演唱。", "Ballads sung by the water."},
            {803, new int[]{0, 2}, 12500, 9000, "11:00", "12:00", "花鼓戏", "Flower-drum Show", "热闹的花鼓戏。", "A lively flower-drum show."},
    };

    static void register(StandInServer server) {
        server.route("GET", "/v1/wz_activity_opt/", call -> activity(server.store(), call));
        server.route("POST", "/v1/wz_opera_list/", FestivalArea::operaList);
        server.route("POST", "/v1/wz_opera_list_by_day/", FestivalArea::operaListByDay);
        server.route("GET", "/v1/opera_annotation/", FestivalArea::operaAnnotation);
        server.route("GET", "/web/CurrentArt/", FestivalArea::page);
        server.route("GET", "/web/ReviewPage/", call -> review(server, call));
    }

    /** The day's midnight, epoch seconds. */
    static long day(int index) {
        return FIRST_DAY.plusDays(index).atStartOfDay(ZONE).toEpochSecond();
    }

    /** A time of the day ("19:30"), epoch seconds. */
    static long time(int day, String clock) {
        String[] parts = clock.split(":");
        return day(day) + Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L;
    }

    /** The day as the programme's rows name it. */
    static String row(int day) {
        return FIRST_DAY.plusDays(day).format(DateTimeFormatter.ofPattern("MM-dd"));
    }

    private static JsonObject venue(int id) {
        return MapArea.labelById(id);
    }

    private static String color(int venue) {
        for (Object[] row : VENUES) {
            if ((Integer) row[0] == venue) {
                return (String) row[1];
            }
        }
        return "#888888";
    }

    private static JsonObject cell(Object[] opera) {
        int day = (Integer) opera[1];
        int venue = (Integer) opera[2];
        JsonObject cell = new JsonObject();
        cell.addProperty("row", row(day));
        cell.addProperty("color", color(venue));
        cell.addProperty("name", (String) opera[5]);
        cell.addProperty("name_en", (String) opera[6]);
        cell.addProperty("col", venue(venue).get("name").getAsString());
        cell.addProperty("id", (Integer) opera[0]);
        cell.addProperty("key", "opera");
        cell.addProperty("label_id", venue);
        cell.addProperty("site", MapArea.SITE);
        cell.addProperty("begin_time", time(day, (String) opera[3]));
        cell.addProperty("end_time", time(day, (String) opera[4]));
        cell.addProperty("intro", opera[3] + "-" + opera[4]);
        cell.addProperty("country_name_cn", (String) opera[7]);
        cell.addProperty("country_name_en", (String) opera[8]);
        cell.addProperty("activity", ACTIVITY);
        cell.addProperty("type", sharing(opera));
        return cell;
    }

    /** The plays on the opera's day at its theatre: the programme lays out a cell of one, two or three (its type). */
    private static int sharing(Object[] opera) {
        int count = 0;
        for (Object[] other : OPERAS) {
            if (other[1].equals(opera[1]) && other[2].equals(opera[2])) {
                count++;
            }
        }
        return count;
    }

    /** A street show on the given day as a map label of the festival. */
    private static JsonObject show(Object[] show, int day) {
        int x = (Integer) show[2];
        int y = (Integer) show[3];
        JsonObject label = new JsonObject();
        label.addProperty("id", (Integer) show[0]);
        label.addProperty("x", x);
        label.addProperty("y", y);
        label.addProperty("type", 1);
        label.addProperty("subtype", 0);
        label.addProperty("ann_type", 0);
        label.addProperty("scene", 0);
        label.addProperty("site", MapArea.SITE);
        label.addProperty("icon_name", "");
        label.addProperty("activity", ACTIVITY);
        label.addProperty("subActivity", 1);
        label.addProperty("prior", 1);
        label.addProperty("key", "activity");
        label.addProperty("level", 1);
        label.addProperty("name", (String) show[6]);
        label.addProperty("name_en", (String) show[7]);
        label.addProperty("intro", (String) show[8]);
        label.addProperty("regular", "");
        label.addProperty("begin_time", time(day, (String) show[4]));
        label.addProperty("end_time", time(day, (String) show[5]));
        label.addProperty("gis_x", MapArea.TOWN.longitude(x));
        label.addProperty("gis_y", MapArea.TOWN.latitude(y));
        return label;
    }

    /** Answers an error and false unless the request names this site and festival. */
    private static boolean known(StandInServer.Call call, Map<String, String> params, boolean withActivity) throws IOException {
        if (!MapArea.SITE.equals(params.get("site"))) {
            call.reply(StandInServer.error(MapArea.NO_SITE, "unknown site"));
            return false;
        }
        if (withActivity && !String.valueOf(ACTIVITY).equals(params.get("activity"))) {
            call.reply(StandInServer.error(MapArea.NOT_FOUND, "no such activity"));
            return false;
        }
        return true;
    }

    private static void activity(Store store, StandInServer.Call call) throws IOException {
        JsonElement running;
        synchronized (store) {
            running = store.map("festival").get("running");
        }
        boolean runs = running != null && running.getAsInt() == ACTIVITY;
        JsonObject activity = new JsonObject();
        activity.addProperty("id", runs ? ACTIVITY : 0);
        activity.addProperty("name", runs ? NAME : "");
        activity.addProperty("name_en", runs ? NAME_EN : "");
        JsonArray times = new JsonArray();
        for (int day = 0; runs && day < DAYS; day++) {
            times.add(day(day));
        }
        activity.add("times", times);
        call.reply(StandInServer.ok(activity));
    }

    private static void operaList(StandInServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        if (!known(call, form, true)) {
            return;
        }
        JsonArray rows = new JsonArray();
        for (int day = 0; day < DAYS; day++) {
            rows.add(row(day));
        }
        JsonArray cols = new JsonArray();
        for (Object[] venue : VENUES) {
            JsonObject label = venue((Integer) venue[0]);
            JsonObject col = new JsonObject();
            col.add("name", label.get("name"));
            col.add("name_en", label.get("name_en"));
            cols.add(col);
        }
        JsonArray cells = new JsonArray();
        for (Object[] opera : OPERAS) {
            cells.add(cell(opera));
        }
        JsonObject data = new JsonObject();
        data.add("row", rows);
        data.add("col", cols);
        data.add("cell", cells);
        call.reply(StandInServer.ok(data));
    }

    private static void operaListByDay(StandInServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        if (!known(call, form, true)) {
            return;
        }
        long time;
        try {
            time = Long.parseLong(form.get("day"));
        } catch (NumberFormatException e) {
            call.reply(StandInServer.error(MapArea.BAD_REQUEST, "day must be a time"));
            return;
        }
        // The festival day holding the time, or none.
        int day = -1;
        for (int d = 0; d < DAYS; d++) {
            if (day(d) <= time && time < day(d + 1)) {
                day = d;
            }
        }
        JsonArray venus = new JsonArray();
        for (Object[] venue : VENUES) {
            JsonObject label = venue((Integer) venue[0]);
            JsonArray operas = new JsonArray();
            for (Object[] opera : OPERAS) {
                if ((Integer) opera[1] == day && opera[2].equals(venue[0])) {
                    operas.add(cell(opera));
                }
            }
            label.add("operas", operas);
            venus.add(label);
        }
        JsonArray minusAct = new JsonArray();
        for (Object[] show : SHOWS) {
            for (int showDay : (int[]) show[1]) {
                if (showDay == day) {
                    minusAct.add(show(show, day));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("minus_act", minusAct);
        data.add("venus", venus);
        call.reply(StandInServer.ok(data));
    }

    private static void operaAnnotation(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        if (!known(call, query, false)) {
            return;
        }
        Object[] found = null;
        for (Object[] opera : OPERAS) {
            if (String.valueOf(opera[0]).equals(query.get("opera_id"))) {
                found = opera;
            }
        }
        if (found == null) {
            call.reply(StandInServer.error(MapArea.NOT_FOUND, "no such opera"));
            return;
        }
        boolean english = "1".equals(query.get("language"));
        JsonObject venue = venue((Integer) found[2]);
        String when = row((Integer) found[1]) + " " + found[3] + "-" + found[4];
        JsonObject detail = new JsonObject();
        detail.addProperty("title", (String) found[english ? 6 : 5]);
        detail.addProperty("content", english
                ? "From " + found[8] + ", " + when + " at the " + venue.get("name_en").getAsString() + "."
                : found[7] + "剧目，" + when + "，" + venue.get("name").getAsString() + "。");
        detail.addProperty("id", (Integer) found[0]);
        detail.addProperty("scene", 0);
        detail.addProperty("phone_num", "");
        detail.add("time", MapArea.text(when));
        detail.addProperty("type", 3);
        detail.add("action_type", new JsonArray());
        call.reply(StandInServer.ok(detail));
    }

    /** A street show's details (annotation_data with subActivity 1), or null. */
    static JsonObject showDetail(String activity, int id, int language) {
        if (!String.valueOf(ACTIVITY).equals(activity)) {
            return null;
        }
        for (Object[] show : SHOWS) {
            if ((Integer) show[0] == id) {
                boolean english = language == 1;
                JsonObject detail = new JsonObject();
                detail.addProperty("title", (String) show[english ? 7 : 6]);
                detail.addProperty("content", (String) show[english ? 9 : 8]);
                detail.addProperty("id", id);
                detail.addProperty("scene", 0);
                detail.addProperty("phone_num", "");
                detail.add("time", MapArea.text(show[4] + "-" + show[5]));
                detail.addProperty("type", 1);
                detail.add("action_type", new JsonArray());
                return detail;
            }
        }
        return null;
    }

    private static void page(StandInServer.Call call) throws IOException {
        call.reply(200, "text/html; charset=utf-8", html(NAME, Long.MAX_VALUE));
    }

    private static void review(StandInServer server, StandInServer.Call call) throws IOException {
        call.reply(200, "text/html; charset=utf-8", html("往期回顾 · " + NAME, server.now() / 1000));
    }

    /** A page of the plays that end before the given time (epoch seconds). */
    private static byte[] html(String title, long before) {
        StringBuilder html = new StringBuilder("<html><meta charset=\"utf-8\"><body><h1>" + title + "</h1><ul>");
        for (Object[] opera : OPERAS) {
            if (time((Integer) opera[1], (String) opera[4]) >= before) {
                continue;
            }
            html.append("<li>").append(row((Integer) opera[1])).append(' ').append(opera[3]).append(' ')
                    .append(opera[5]).append(" · ").append(venue((Integer) opera[2]).get("name").getAsString()).append("</li>");
        }
        html.append("</ul></body></html>");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }
}
