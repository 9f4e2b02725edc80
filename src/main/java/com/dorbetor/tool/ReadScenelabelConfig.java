/*
 * Builds the scene-label list synchronously during construction from a cached server response
 * stored in SharedPreferences. The cached text must be a JSON object with a numeric errcode and a
 * data array, and each array element becomes a SceneLabel. getLabels then returns that list.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.dorbetor.bean.SceneLabel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ReadScenelabelConfig {
    private Gson gson = new Gson();
    private List<SceneLabel> labels = new ArrayList<>();
    private Context context;

    public ReadScenelabelConfig(Context context, String key) {
        this.context = context;
        loadLabels(key);
    }

    /**
     * Returns early if labels are already present. The preference key is "sceneLabel" plus the
     * given key, so key "3" reads "sceneLabel3" from the "cacheData" file; with no cached text the
     * list stays empty.
     */
    private void loadLabels(String key) {
        if (labels != null && labels.size() > 0) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("cacheData", Context.MODE_PRIVATE);
        String labelString = preferences.getString("sceneLabel"+key, "");
        if (labelString.length() > 0) {
            JsonParser parser = new JsonParser();
            JsonObject result = parser.parse(labelString).getAsJsonObject();
            int errocode = result.get("errcode").getAsInt();
            //接口正常返回
            if (errocode == 0) {
                JsonArray labelsArray = result.get("data").getAsJsonArray();// data数组
                for (JsonElement child : labelsArray) {
                    // Each element is re-serialized and read through a lenient JsonReader, so Gson
                    // accepts relaxed JSON syntax when mapping it to SceneLabel.
                    JsonReader reader = new JsonReader(new StringReader(child.toString()));
                    reader.setLenient(true);
                    SceneLabel label = gson.fromJson(reader, SceneLabel.class);
                    labels.add(label);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, which is empty rather than null when nothing was loaded.
     */
    public List<SceneLabel> getLabels() {
        return labels;
    }
}
