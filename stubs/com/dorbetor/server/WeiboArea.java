/*
 * Part of the stand-in for the app's server: Weibo's users/show.json, which LoginUtils asks for
 * the signed-in Weibo user's profile. The Weibo stand-in (SsoHandler) makes the user up, so the
 * profile is made from its uid: a name from the uid, no description or picture, gender "m".
 */
package com.dorbetor.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class WeiboArea {

    static void register(StandInServer server) {
        server.route("GET", "/2/users/show.json", WeiboArea::showUser);
    }

    private static void showUser(StandInServer.Call call) throws IOException {
        Map<String, String> query = call.query();
        String uid = query.get("uid");
        if (uid == null || uid.isEmpty() || query.get("access_token") == null || query.get("access_token").isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "auth faild");
            error.addProperty("error_code", 21301);
            call.reply(400, error);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(uid));
        user.addProperty("idstr", uid);
        user.addProperty("name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
        user.addProperty("description", "");
        user.addProperty("profile_image_url", "");
        user.addProperty("gender", "m");
        call.reply(user);
    }
}
