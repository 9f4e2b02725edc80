/*
 * Part of the stand-in for the app's server: feedback. /v1/add_feedback/ takes a multipart form
 * with description, contact and any number of files (each part that has a file name), keeps the
 * text in the store's "feedback" list and writes each file into the store's "feedback" folder,
 * listing its stored name, sent name, type and size with the text. A blank description is
 * refused with HTTP 400, as the app reads a refusal, and nothing of it is kept.
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.nio.file.Files;

public class FeedbackArea {

    public static final int BAD_REQUEST = 418;

    private final StandInServer server;
    private final Store store;

    private FeedbackArea(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StandInServer server) {
        FeedbackArea area = new FeedbackArea(server);
        server.route("POST", "/v1/add_feedback/", area::addFeedback);
    }

    private void addFeedback(StandInServer.Call call) throws IOException {
        MultipartForm form = new MultipartForm(call);
        String description = form.fields.get("description");
        if (description == null || description.trim().isEmpty()) {
            call.reply(400, StandInServer.error(BAD_REQUEST, "反馈内容不能为空"));
            return;
        }
        JsonObject feedback = new JsonObject();
        JsonArray photos = new JsonArray();
        int id = store.nextId("feedback");
        for (MultipartForm.FilePart part : form.files) {
            File file = new File(store.folder("feedback"), id + "_" + photos.size() + "_" + new File(part.fileName).getName());
            Files.write(file.toPath(), part.data);
            JsonObject photo = new JsonObject();
            photo.addProperty("file", file.getName());
            photo.addProperty("name", part.fileName);
            photo.addProperty("type", part.contentType);
            photo.addProperty("size", part.data.length);
            photos.add(photo);
        }
        for (Map.Entry<String, String> field : form.fields.entrySet()) {
            feedback.addProperty(field.getKey(), field.getValue());
        }
        feedback.addProperty("id", id);
        feedback.addProperty("create_time", server.now() / 1000);
        feedback.add("photos", photos);
        store.list("feedback").add(feedback);
        store.save();
        call.reply(StandInServer.ok(null));
    }
}
