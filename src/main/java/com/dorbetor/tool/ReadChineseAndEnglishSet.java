/*
 * Loads the Chinese and English text tables from the single asset chinese_english_set.json on a
 * background thread and hands them to a listener. Each array element becomes a LanguageInfo whose
 * key maps to cn_name in one map and to en_name in the other. After parsing, the listener is
 * called on the worker thread in order: the Chinese map, the English map, then onLoadFinished.
 */
package com.dorbetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorbetor.bean.LanguageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadChineseAndEnglishSet {
    private Gson gson = null;
    private Context context;
    private Map<String, String> cnMap = new HashMap<>();
    private Map<String, String> enMap = new HashMap<>();
    public ReadCompleteListener listener;

    /**
     * Loading starts at once on a background thread; the listener is set before it starts.
     */
    public ReadChineseAndEnglishSet(Context c, ReadCompleteListener listener) {
        context = c;
        this.listener = listener;
        gson = new Gson();
        startLoading();
    }

    /**
     * Each instance creates its own single-thread executor and submits one task, so loads started
     * by separate instances can run at the same time.
     */
    private void startLoading() {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.submit(new MyRunable());
    }

    class MyRunable implements Runnable {
        @Override
        public void run() {
            InputStream input = null;

            cnMap.clear();
            enMap.clear();

            try {
                input = context.getAssets().open("chinese_english_set.json");
                String configString = MyUtil.readStreamToString(input);
                JsonParser parser = new JsonParser();
                JsonArray entries = parser.parse(configString).getAsJsonArray();
                for (int i = 0; i < entries.size(); i++) {
                    JsonElement child = entries.get(i);
                    LanguageInfo info = gson.fromJson(child, LanguageInfo.class);
                    // Entries with a null or empty key are skipped. When two entries share a key,
                    // the later one wins in both maps, and a null cn_name or en_name is stored as
                    // null.
                    if (info.key != null && info.key.length() > 0) {
                        cnMap.put(info.key, info.cn_name);
                        enMap.put(info.key, info.en_name);
                    }
                }

                // The listener receives the instance's own maps, not copies, and only after every
                // entry is parsed; on a read failure none of the callbacks run.
                if (listener != null) {
                    listener.onChineseLoaded(cnMap);
                    listener.onEnglishLoaded(enMap);

                    listener.onLoadFinished();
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

    /**
     * Every callback runs on the loading thread, not the main thread, so UI work inside them has
     * to be posted back.
     */
    public interface ReadCompleteListener {

        void onChineseLoaded(Map<String, String> cnMap);

        void onEnglishLoaded(Map<String, String> enMap);

        void onLoadFinished();
    }
}
