/*
 * Loads sound entries once, at construction, from the bundled asset wz_data/wz_sound.json: the
 * text is parsed as a JSON array and Gson maps each element to SoundData in file order.
 * getSoundDataList returns the same list object, so changes a caller makes show up here.
 */
package com.dorbetor.tool.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.SoundData;
import com.dorbetor.tool.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadSoundDateFile {

    private String fileName;
    private List<SoundData> soundDataList = new ArrayList<>();

    public ReadSoundDateFile(String fileName) {
        this.fileName = fileName;
        loadSounds();
    }

    private void loadSounds() {
        if (soundDataList.size() <= 0) {
            InputStream inputStream = null;
            try {
                inputStream = MyApplication.appContext.getAssets().open("wz_data/wz_sound.json");
                Gson gson = new Gson();
                String data = MyUtil.readStreamToString(inputStream);
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(data).getAsJsonArray();
                // Only IOException is caught: a document that is not an array, or an element Gson
                // cannot map, throws out of the constructor. An IOException keeps the entries
                // added so far, or none.
                for (JsonElement jsonElement : array) {
                    SoundData soundData = gson.fromJson(jsonElement, SoundData.class);
                    soundDataList.add(soundData);
                }
            } catch (IOException e) {

            } finally {
                // The stream is closed on every path, including after a failed parse.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public List<SoundData> getSoundDataList() {
        return soundDataList;
    }
}
