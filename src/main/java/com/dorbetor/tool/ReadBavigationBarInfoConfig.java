/*
 * Loads two navigation-bar configurations from JSON arrays in the app's assets during
 * construction, parsing each element into a NavigationBarInfo with Gson. Loading runs
 * synchronously on the calling thread. The caller then picks one of the two lists with
 * getNavigationBarInfos.
 */
package com.dorbetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorbetor.bean.NavigationBarInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadBavigationBarInfoConfig {
    private Gson gson = new Gson();
    private List<NavigationBarInfo> wzNavList = new ArrayList<>();
    private List<NavigationBarInfo> wcNavList = new ArrayList<>();

    private Context context;

    public ReadBavigationBarInfoConfig(Context context) {
        this.context = context;
        loadConfig(wzNavList, "wz_data/wz_nav_config.json");
        loadConfig(wcNavList, "wz_data/wc_nav_config.json");
    }

    /**
     * Returns at once if the list already holds entries. Only IOException is caught, so a missing
     * asset leaves the list empty. Malformed JSON throws an unchecked Gson exception out of the
     * constructor.
     */
    private void loadConfig(List<NavigationBarInfo> navList, String fileName){
        if (navList != null && navList.size() > 0) {
            return;
        }

        InputStream input = null;
        try {
            input = context.getAssets().open(fileName);
            String configString = MyUtil.readStreamToString(input);
            JsonParser jsonParser = new JsonParser();
            JsonArray navigationBarInfos = jsonParser.parse(configString).getAsJsonArray();
            for (JsonElement navigationBarInfo : navigationBarInfos) {
                NavigationBarInfo info = gson.fromJson(navigationBarInfo, NavigationBarInfo.class);
                navList.add(info);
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

    /**
     * True selects the list loaded from wz_nav_config.json, false the one from wc_nav_config.json.
     * The internal list itself is returned, so changes made by the caller are seen by later calls.
     */
    public List<NavigationBarInfo> getNavigationBarInfos(boolean isDorbetor) {
        return isDorbetor?wzNavList:wcNavList;
    }
}
