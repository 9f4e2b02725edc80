package com.dorbetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorbetor.bean.GuideData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadGuide {
    private Gson gson = null;
    private Context context;
    private ArrayList<GuideData> guideList = new ArrayList<>();
    public ReadCompleteListener listener;
    private MyRunable runnable;
    private ExecutorService executor;
    private String fileName;
    private JsonParser parser;

    public ReadGuide(Context context) {
        this.context = context;
        runnable = new MyRunable();
        executor = Executors.newSingleThreadExecutor();
        gson = new Gson();
        parser = new JsonParser();
    }

    /**
     * Work is queued on one thread, so loads run in order. fileName is read when the task runs, so
     * a later call can replace the name before an earlier task starts.
     */
    public void loadFile(String assetFileName) {
        fileName = assetFileName;
        executor.submit(runnable);
    }

    class MyRunable implements Runnable {
        @Override
        public void run() {
            InputStream input = null;

            // guideList is reused; the listener gets the same list that the next load clears.
            guideList.clear();

            try {
                input = context.getAssets().open(fileName);
                String configString = MyUtil.readStreamToString(input);
                JsonArray guideData = parser.parse(configString).getAsJsonArray();
                for (int i = 0; i < guideData.size(); i++) {
                    JsonElement child = guideData.get(i);
                    GuideData data = gson.fromJson(child, GuideData.class);
                    guideList.add(data);
                }

                if (listener != null) {
                    listener.onGuideLoaded(guideList);
                }
            } catch (Exception e) {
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

    public interface ReadCompleteListener {
        void onGuideLoaded(ArrayList<GuideData> guideList);
    }
}
