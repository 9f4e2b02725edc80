/*
 * Parses a JSON reply into a list of strings and hands it to the owning presenter's view. The
 * nested callback passes no listener, so no start or finish hooks fire. Its presenter field must
 * be set before the reply arrives.
 */
package com.dorbetor.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.ui.uiinterface.IArInfoView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ArInfoPresenter {

    IArInfoView view;

    static class ArInfoCallback extends CallBackUTF8 {
        ArInfoPresenter presenter;

        @Override
        public void onSuccess(Response response, String body) {
            // Expects an envelope with errcode and data. Only errcode 0 with a data array reaches
            // the view, and each element is read as a string. Other codes, and onError, are
            // silently ignored.
            JsonObject object = new JsonParser().parse(body).getAsJsonObject();
            int errorCode = object.get("errcode").getAsInt();
            if (errorCode == 0) {
                JsonArray array = object.get("data").getAsJsonArray();
                ArrayList<String> list = null;
                if (array != null) {
                    list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        list.add(array.get(i).getAsString());
                    }
                    presenter.view.showArInfo(list);
                }
            }
        }

        @Override
        public void onError(Call call, IOException e) {

        }

        protected ArInfoCallback() {
            super(null);
        }
    }
}
