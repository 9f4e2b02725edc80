/*
 * Loads hot-spot areas from a JSON asset on a background thread and delivers them through an
 * Android Handler. Each element is parsed into a HotPointArea, and its points are replaced by
 * scaled copies. The finished list is sent as a message with what 100 and the list as obj. The
 * asset is opened through MyApplication.appContext, which must be set before construction.
 */
package com.dorbetor.tool;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.HotPointArea;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadHotPointAreaConfig {
    private Gson gson = new Gson();
    private String fileName;
    private ArrayList<HotPointArea> areas = new ArrayList<>();
    private Handler handler;

    public ReadHotPointAreaConfig(Handler handler, String fileName) {
        this.fileName = fileName;
        this.handler = handler;
        startLoading();
    }

    /**
     * A new single-thread executor per instance runs one load task, so the constructor returns
     * before loading completes.
     */
    private void startLoading() {
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        threadPool.submit(new MyRunable());
    }

    class MyRunable implements Runnable {
        @Override
        public void run() {
            InputStream input = null;
            try {
                input = MyApplication.appContext.getAssets().open(fileName);
                String configString = MyUtil.readStreamToString(input);
                JsonParser parser = new JsonParser();
                JsonArray areaArray = parser.parse(configString).getAsJsonArray();
                // Clearing before parsing makes the message carry only this file's areas.
                if (areas != null) {
                    areas.clear();
                }
                for (JsonElement child : areaArray) {
                    HotPointArea area = gson.fromJson(child, HotPointArea.class);

                    // 坐标放大8倍
                    ArrayList<PointF> points = new ArrayList<>();
                    for (PointF point : area.getPoints()) {
                        // Creates new PointF objects instead of changing the parsed ones: a point
                        // (1.5, 2) becomes (12, 16).
                        PointF newPoint = new PointF(point.x * 8, point.y * 8);
                        points.add(newPoint);
                    }
                    area.setPoints(points);

                    areas.add(area);
                }

                // The handler receives the instance's own list, not a copy, on the handler's
                // thread. Without a handler, or after an IOException, no message is sent.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = areas;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
