/*
 * Part of the stand-in for the app's server: the update check. /v1/version/ answers the site's
 * latest Android release (the store's "release" map: version, force, intro, file) as the app's
 * UpdateInfo, its "load" naming the release file at /download/<file>, which is served from the
 * store's "releases" folder. A new data file starts with release 1.0 (the app's own version), so
 * nothing is offered until the release is raised; its file is then a placeholder archive, not an
 * APK signed like the app, so the app's check before install refuses it.
 */
package com.dorbetor.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class VersionArea {

    public static final int BAD_REQUEST = 418;

    private final Store store;

    private VersionArea(StandInServer server) {
        this.store = server.store();
    }

    static void register(StandInServer server) {
        VersionArea area = new VersionArea(server);
        area.seed();
        server.route("GET", "/v1/version/", area::version);
        server.route("GET", "/download/*", area::download);
    }

    private void seed() {
        synchronized (store) {
            JsonObject release = store.map("release");
            if (release.has("version")) {
                return;
            }
            release.addProperty("id", 1);
            release.addProperty("name", "dorbetor");
            release.addProperty("version", "1.0");
            release.addProperty("force", false);
            release.addProperty("intro_cn", "修复了一些问题");
            release.addProperty("intro_en", "Fixes");
            release.addProperty("file", "dorbetor.apk");
            store.save();
        }
    }

    /** The release of the asked site and channel; "load" is the file's address on this server. */
    private void version(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        String site = query.get("site");
        if (site == null || site.isEmpty() || !"android".equals(query.get("channel"))) {
            call.reply(StandInServer.error(BAD_REQUEST, "缺少 site 或 channel"));
            return;
        }
        JsonObject data;
        synchronized (store) {
            data = store.map("release").deepCopy();
        }
        data.addProperty("site", site);
        data.addProperty("channel", "android");
        data.addProperty("url", "http://api.service.example/download/");
        data.addProperty("load", "http://api.service.example/download/" + data.remove("file").getAsString());
        call.reply(StandInServer.ok(data));
    }

    /** A file from the releases folder; the current release's file is made a placeholder if missing. */
    private void download(StandInServer.Call call) throws IOException {
        String name = call.path().substring("/download/".length());
        File file = new File(store.folder("releases"), name);
        boolean current;
        synchronized (store) {
            current = name.equals(store.map("release").get("file").getAsString());
        }
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || (!current && !file.exists())) {
            call.reply(404, StandInServer.error(404, "no such file"));
            return;
        }
        if (!file.exists()) {
            Files.write(file.toPath(), ("placeholder release " + name + "\n").getBytes("UTF-8"));
        }
        call.reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }
}
