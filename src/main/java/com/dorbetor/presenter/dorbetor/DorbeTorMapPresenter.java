/*
 * Loads festival map data and hands parsed beans to the map view: the current activity, one
 * opera's annotation detail, the opera list for a day, and the full opera list. Each public load
 * method fills a parameter map and wraps the matching private handler in a CallBackUTF8 built with
 * the caller's listener. It then passes the callback and the listener to a module call. Every
 * handler first checks that the view is present, then reads errcode. A nonzero code or a network
 * error leads to onRequestFailed, while code 0 has Gson map data into the bean that the view
 * shows.
 */
package com.dorbetor.presenter.dorbetor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireInfo;
import com.dorbetor.module.IDorbeTorMapModule;
import com.dorbetor.module.DorbeTorMapModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.presenter.IPresenter;
import com.dorbetor.ui.uiinterface.IDorbeTorMapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DorbeTorMapPresenter implements IPresenter {

    private IDorbeTorMapView view;
    private IDorbeTorMapModule module;
    /**
     * Created once in the constructor and reused by every handler.
     */
    private Gson gson;

    public DorbeTorMapPresenter(IDorbeTorMapView view) {
        this.view = view;
        if (module == null) {
            module = new DorbeTorMapModule();
        }
        gson = new Gson();
    }

    private void handleActivityInfo(String json) {
        // The whole reply is ignored when view is null, so no parsing happens without a view.
        if (view != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json)
                    .getAsJsonObject();
            int errCode = jsonObject.get("errcode")
                    .getAsInt();
            if (errCode != 0) {// 获取场次信息失败
                view.onRequestFailed();
            } else {
                // data is passed as a JsonElement, so any JSON shape reaches Gson here. The other
                // handlers need data to be an object and fail otherwise.
                JsonElement data = jsonObject.get("data");
                ActivityInfo activity = gson.fromJson(data, ActivityInfo.class);
                view.showActivity(activity);
            }
        }
    }

    private void handleTheateRepertoire(String json) {
        if (view != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json)
                    .getAsJsonObject();
            int errCode = jsonObject.get("errcode")
                    .getAsInt();
            if (errCode != 0) {// 获取剧目信息失败
                view.onRequestFailed();
            } else {
                JsonObject data = jsonObject.get("data")
                        .getAsJsonObject();
                TheateRepertoireInfo theateRepertoireInfo = gson
                        .fromJson(data, TheateRepertoireInfo.class);
                view.showRepertoire(theateRepertoireInfo);
            }
        }
    }

    private void handleMarkDetail(String json) {
        if (view != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json)
                    .getAsJsonObject();
            int errCode = jsonObject.get("errcode")
                    .getAsInt();
            if (errCode != 0) {// 获取标注详情失败
                view.onRequestFailed();
            } else {
                // getAsJsonObject("data") casts the member to an object, the same as
                // get("data").getAsJsonObject() in the other handlers.
                JsonObject data = jsonObject.getAsJsonObject("data");
                MarkDetailInfo markDetailInfo = gson.fromJson(data, MarkDetailInfo.class);
                view.showMarkDetail2(markDetailInfo);
            }
        }
    }

    private void handleAnnotations(String json) {
        if (view != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            int errCode = jsonObject.get("errcode").getAsInt();
            if (errCode != 0) {// 获取当天剧目列表失败
                view.onRequestFailed();
            } else {
                JsonObject data = jsonObject.get("data")
                        .getAsJsonObject();
                // data must hold both the minus_act and venus arrays. Each element becomes an
                // AnnotationTemplate, kept in order; for example, two minus_act entries and one
                // venus entry give lists of sizes 2 and 1.
                JsonArray minus_act = data.getAsJsonArray("minus_act");
                JsonArray venus = data.getAsJsonArray("venus");
                List<AnnotationTemplate> minusAct = new ArrayList<>();
                List<AnnotationTemplate> venusList = new ArrayList<>();
                for (JsonElement jsonElement : minus_act) {
                    AnnotationTemplate template = gson
                            .fromJson(jsonElement, AnnotationTemplate.class);
                    minusAct.add(template);
                }
                for (JsonElement jsonElement : venus) {
                    AnnotationTemplate template = gson
                            .fromJson(jsonElement, AnnotationTemplate.class);
                    venusList.add(template);
                }
                view.showAnnotations(minusAct, venusList);
            }
        }
    }

    // 加载剧场活动信息
    public void loadActivity(OnHttpListener listener) {
        // The activity request sends an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String utf8) {
                handleActivityInfo(utf8);
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        };
        String url = "http://api.arts-festival.example/v1/wz_activity_opt/";
        module.getMapInfo(url, map, callBackUTF8, listener);
    }

    public void loadOperaAnnotation(String site, int operaId, int language,
            OnHttpListener listener) {
        Map<String, String> map = new HashMap<>();
        // Numbers are sent as decimal text and site goes in as given; for example, operaId 7 and
        // language 1 become "7" and "1".
        map.put("opera_id", String.valueOf(operaId));
        map.put("language", String.valueOf(language));
        map.put("site", site);
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String utf8) {
                handleMarkDetail(utf8);
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        };
        String url = "http://api.arts-festival.example/v1/opera_annotation/";
        // The annotation detail uses getMapRoute, a different module call from the activity
        // request, with the same callback and listener pair.
        module.getMapRoute(url, map, callBackUTF8, listener);
    }

    public void loadOperaListByDay(String site, int activity, long day,
            OnHttpListener listener) {
        Map<Object, Object> paramsMap = new HashMap<>();
        paramsMap.put("site", site);
        paramsMap.put("activity", String.valueOf(activity));
        // day is put in as a Long rather than text, unlike activity, so this map holds mixed value
        // types.
        paramsMap.put("day", day);
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String utf8) {
                handleAnnotations(utf8);
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        };
        String url = "http://api.arts-festival.example/v1/wz_opera_list_by_day/";
        // The day list is posted with postMapInfo, and its reply must carry the two annotation
        // arrays read by handleAnnotations.
        module.postMapInfo(url, paramsMap, callBackUTF8, listener);
    }

    // 加载剧场场次信息
    public void loadOperaList(String site, int activity, OnHttpListener listener) {
        Map<Object, Object> paramsMap = new HashMap<>();
        paramsMap.put("site", site);
        paramsMap.put("activity", String.valueOf(activity));
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String utf8) {
                handleTheateRepertoire(utf8);
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onRequestFailed();
                }
            }
        };
        String url = "http://api.arts-festival.example/v1/wz_opera_list/";
        // The full list goes through postMapRoute, and its data object is mapped into a single
        // TheateRepertoireInfo.
        module.postMapRoute(url, paramsMap, callBackUTF8, listener);
    }
}
