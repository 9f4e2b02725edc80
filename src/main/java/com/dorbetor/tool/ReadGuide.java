/*
 * Loads guide pages from JSON asset files on one background thread and passes each parsed list to
 * the listener. Each loadFile call queues a task that stores the file name in a shared field and
 * then runs the shared MyRunable, which parses the array into GuideData objects. The queued tasks
 * run one at a time, so they never read or write fileName, guideList and the parser at the same
 * time.
 */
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
    /**
     * Public and read inside each task, so it must be set before a queued load runs; when it is
     * null, that load's result is dropped.
     */
    public ReadCompleteListener listener;
    private MyRunable runnable;
    private ExecutorService executor;
    private String fileName;
    private JsonParser parser;

    /**
     * The executor, runnable and parser are created once and reused for every load.
     */
    public ReadGuide(Context context) {
        this.context = context;
        runnable = new MyRunable();
        executor = Executors.newSingleThreadExecutor();
        gson = new Gson();
        parser = new JsonParser();
    }

    /**
     * Work is queued on one thread, so loads run in order. Each task sets its own file name just
     * before it runs, so a later call cannot replace it.
     */
    public void loadFile(final String assetFileName) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                fileName = assetFileName;
                runnable.run();
            }
        });
    }

    class MyRunable implements Runnable {
        @Override
        public void run() {
            InputStream input = null;

            // Each load fills a new list, so the next load does not clear the one the listener got.
            guideList = new ArrayList<>();

            try {
                // Any exception, whether a missing file or bad JSON, is printed and the listener
                // is not called for that file; loads queued after it still run.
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

    /**
     * Called on the worker thread, not the main thread.
     */
    public interface ReadCompleteListener {
        void onGuideLoaded(ArrayList<GuideData> guideList);
    }
}
