/*
 * Loads animation settings from three JSON asset files on a background thread and keeps them for
 * later reads. The constructor starts the load. A worker parses the frame list, the animation map
 * and the boat path map in that order, then sends a message with what set to 110 to the given
 * handler. The getters return whatever has been parsed so far, so the maps stay null until that
 * message arrives.
 */
package com.dorbetor.tool;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.BoatAnim;
import com.dorbetor.bean.FrameAnimData;
import com.dorbetor.bean.dorbetor.WZAnimationData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动画json解析类，作用于线程中
 */

public class WZReadAnimationConfig {

    private ArrayList<WZAnimationData> animationList = new ArrayList<>();
    /**
     * Filled on the worker thread, one FrameAnimData per element of the asset's JSON array.
     */
    private ArrayList<FrameAnimData> frameAnimList = new ArrayList<>();
    private Map<String,WZAnimationData> animationMap;
    private Map<String, ArrayList<BoatAnim>> boatAnimMap;
    private Handler handler;

    public WZReadAnimationConfig(Handler handler) {
        this.handler = handler;
        loadConfigs();
    }

    private void loadConfigs() {
        if (animationList.size() <= 0) {
            Runnable load = new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    try {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();

                        inputStream = MyApplication.appContext.getAssets().open("config_animation_frame.json");
                        String frameJson = MyUtil.readStreamToString(inputStream);
                        JsonArray frameArray = parser.parse(frameJson).getAsJsonArray();

                        for (JsonElement temp : frameArray) {
                            FrameAnimData data = gson.fromJson(temp, FrameAnimData.class);
                            frameAnimList.add(data);
                        }

                        inputStream = MyApplication.appContext.getAssets().open("wz_data/wz_config_animation.json");
                        String animationJson = MyUtil.readStreamToString(inputStream);
                        // The TypeToken keeps the generic key and value types, so Gson builds a
                        // HashMap of WZAnimationData objects rather than raw maps.
                        Type type = new TypeToken<HashMap<String,WZAnimationData>>(){}.getType();
                        animationMap = gson.fromJson(animationJson, type);

                        //小船动画文件
                        inputStream = MyApplication.appContext.getAssets().open("wz_data/config_boat_coordirate.json");
                        String boatAnimJson = MyUtil.readStreamToString(inputStream);
                        Type boatAnim = new TypeToken<HashMap<String,ArrayList<BoatAnim>>>(){}.getType();
                        boatAnimMap = gson.fromJson(boatAnimJson, boatAnim);

                        // Sent only after all three files have parsed. An IOException in any of
                        // them stops the load with no message and leaves earlier results in place;
                        // with a null handler the load finishes silently.
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 110;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Each instance makes a new single-thread executor that runs the load once.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(load);
        }
    }

    public ArrayList<FrameAnimData> getFrameAnimList() {
        return frameAnimList;
    }

    public Map<String,WZAnimationData> getAnimationMap() {
        return animationMap;
    }

    public Map<String, ArrayList<BoatAnim>> getBoatAnimMap() {
        return boatAnimMap;
    }
}
