/*
 * Loads the discovery screen's recommendations and notices through the module and turns each JSON
 * reply into calls on the view. Both fetch methods send a site parameter. fetchRecommend uses an
 * anonymous callback tied to the caller's listener, while fetchNotice uses NoticeCallback with no
 * listener and sets its presenter field before sending. Replies use an errcode/data envelope:
 * errcode 0 is rendered, and any other code goes to showError as text. Both response handlers skip
 * all work when view is null.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.bean.DiscoveryInfo;
import com.dorbetor.bean.NewNoticeInfo;
import com.dorbetor.bean.Recommend;
import com.dorbetor.module.DiscoveryModule;
import com.dorbetor.module.IDiscoveryModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.ui.uiinterface.IDiscoveryActivityView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DiscoveryPresenter implements IPresenter {
    private IDiscoveryActivityView view;
    private IDiscoveryModule module = new DiscoveryModule();
    private Gson gson;

    public DiscoveryPresenter(IDiscoveryActivityView view) {
        this.view = view;
        gson = new Gson();
    }

    /**
     * Groups recommendations by label key. data.labels maps each key to an array of JSON objects,
     * each non-empty array becomes one list in dis.recommends, and every item is tagged by its
     * key. For example, labels {1:[a,b], 2:[], 4:[c]} give two lists: [a,b] tagged food_recommend
     * and [c] tagged hotel_recommend. A non-empty key with no case keeps whatever titleType Gson
     * parsed.
     */
    private void handleRecommendResponse(String body) {
        if (view != null) {
            JsonObject reObject = new JsonParser().parse(body).getAsJsonObject();
            int errCode = reObject.get("errcode").getAsInt();

            if (errCode == 0) {
                JsonObject jsonObject = reObject.get("data").getAsJsonObject();
                DiscoveryInfo dis = gson.fromJson(jsonObject, DiscoveryInfo.class);
                // Cleared first, so only the regrouped lists built below remain, whatever Gson
                // read into recommends.
                dis.recommends.clear();
                for (String key : dis.labels.keySet()) {
                    ArrayList<JsonObject> item = dis.labels.get(key);
                    if (item.size() > 0) {
                        ArrayList<Recommend> temp = new ArrayList<>();
                        for (JsonObject s : item) {
                            Recommend rec = gson.fromJson(s, Recommend.class);
                            switch (key) {
                                case "1":
                                    rec.titleType = "food_recommend";
                                    break;
                                case "3":
                                    rec.titleType = "folk_recommend";
                                    break;
                                case "4":
                                    rec.titleType = "hotel_recommend";
                                    break;
                            }
                            temp.add(rec);
                        }
                        dis.recommends.add(temp);
                    }
                }

                view.showDiscoveryInfo(dis);
            } else {
                view.showError(String.valueOf(errCode));
            }
        }
    }

    /**
     * Joins notices into id:notice lines separated by newlines, with none after the last one. For
     * example, notices 3 and 5 give "3:A\n5:B". An empty data array shows an empty title.
     */
    final void handleNoticeResponse(String body) {
        if (view != null) {
            JsonObject returnObj = new JsonParser().parse(body).getAsJsonObject();
            int errcode = returnObj.get("errcode").getAsInt();
            if (errcode == 0) {
                JsonArray array = returnObj.getAsJsonArray("data");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    NewNoticeInfo info = gson.fromJson(element, NewNoticeInfo.class);
                    sb.append(info.id)
                            .append(":")
                            .append(info.notice);
                    if (i < array.size() - 1) {
                        sb.append("\n");
                    }
                }
                view.showTitle(sb.toString());
            } else {
                view.showError(String.valueOf(errcode));
            }
        }
    }

    public void fetchRecommend(String site, OnHttpListener httpListener) {
        Map<Object, Object> param = new HashMap<>();
        param.put("site", site);

        CallBackUTF8 callback = new CallBackUTF8(httpListener) {
            @Override
            public void onSuccess(Response response, String body) {
                handleRecommendResponse(body);
            }

            @Override
            public void onError(Call call, IOException e) {
                // Any transport or non-200 failure shows a fixed server-fault message, unless the
                // view is gone.
                if (DiscoveryPresenter.this.view != null)
                    DiscoveryPresenter.this.view.showError("服务器故障");
            }
        };
        // The caller's listener is passed to both the callback and the module, so its start and
        // finish hooks bracket this request.
        module.requestDiscovery("http://api.service.example/v1/get_all_recommend/", param, callback, httpListener);

    }

    public void fetchNotice(String site) {
        Map<Object, Object> param = new HashMap<>();
        param.put("site", site);

        NoticeCallback callback = new NoticeCallback();
        // Must be set before sending, because onSuccess dereferences presenter on the main thread
        // once the reply arrives.
        callback.presenter = this;
        module.requestDiscovery("http://api.service.example/v1/get_notice/", param, callback, null);
    }

    /**
     * Static, so it reaches its presenter only through the explicit field. It is built with no
     * listener, and its errors are ignored.
     */
    static class NoticeCallback extends CallBackUTF8 {
        DiscoveryPresenter presenter;

        @Override
        public void onSuccess(Response response, String body) {
            presenter.handleNoticeResponse(body);
        }

        @Override
        public void onError(Call call, IOException e) {
        }

        protected NoticeCallback() {
            super(null);
        }
    }
}
