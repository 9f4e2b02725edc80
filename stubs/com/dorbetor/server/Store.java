/*
 * Part of the stand-in for the app's server (which can't be had): the server's data, one JSON
 * object of named lists and maps, written to its data file after every change so it outlasts a
 * restart.
 */
package com.dorbetor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Store {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    private final File file;
    private final JsonObject data;

    public Store(File file) throws IOException {
        this.file = file;
        if (file.isFile() && file.length() > 0) {
            data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            data = new JsonObject();
        }
    }

    /** The named list, created empty the first time. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The named map, created empty the first time. */
    public synchronized JsonObject map(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The next id of the named sequence, starting at 1. */
    public synchronized int nextId(String name) {
        JsonObject ids = map("ids");
        int id = ids.has(name) ? ids.get(name).getAsInt() + 1 : 1;
        ids.addProperty(name, id);
        return id;
    }

    /** The named folder next to the data file (for uploaded files), made the first time. */
    public synchronized File folder(String name) {
        File folder = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".files" + File.separator + name);
        folder.mkdirs();
        return folder;
    }

    public synchronized void save() {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            File tmp = File.createTempFile("store", ".json", parent);
            Files.write(tmp.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
