/*
 * Fetches the message list through the module and turns the JSON reply into Message objects for
 * the view. loadMessageList builds a callback that parses the body, checks errcode, maps each
 * element of the data array with Gson and passes the list to the view if it is still attached. The
 * module runs the request with that callback and the caller's listener. detach clears both the
 * view and the module, so replies that arrive later are parsed but not shown, and loadMessageList
 * needs the module, so it must run before detach.
 */
package com.dorbetor.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.bean.Message;
import com.dorbetor.module.IMessageListModule;
import com.dorbetor.module.MessageListModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.ui.uiinterface.IMessageListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MessageListPresenter implements IPresenter {

    private IMessageListView view;
    private IMessageListModule module;
    private Gson gson;
    /**
     * Rebuilt on each successful load, so it replaces the previous list rather than adding to it.
     */
    private ArrayList<Message> messages;

    public MessageListPresenter(IMessageListView view) {
        this.view = view;
        // module starts null in a new instance, so this always creates a MessageListModule.
        if (module == null) {
            module = new MessageListModule();
        }
    }

    public void detach() {
        view = null;
        module = null;
    }

    // 加载消息列表
    public void loadMessageList(Map formBody, OnHttpListener listener) {
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String utf8) {
                JsonParser parser = new JsonParser();
                gson = new Gson();
                JsonObject jsonObject = parser.parse(utf8)
                        .getAsJsonObject();
                int errCode = jsonObject.get("errcode").getAsInt();
                // A nonzero errcode leaves the view untouched. Only code 0 reaches the data array;
                // for example, a data array of three objects yields a three-item list.
                if (errCode == 0) {
                    JsonArray data = jsonObject.get("data")
                            .getAsJsonArray();
                    messages = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        JsonElement jsonElement = data.get(i);
                        Message message = gson.fromJson(jsonElement, Message.class);
                        messages.add(message);
                    }
                    // view is null after detach, so a reply that lands later is parsed but not
                    // shown.
                    if(view !=null){
                        view.showMessages(messages);
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        };
        String messageUrl="http://api.arts-festival.example/v1/message_list/";
        module.fetchMessageList(messageUrl, formBody, callBackUTF8, listener);
    }
}
