/*
 * Fetches the message list by handing url, object-keyed params, callback and listener unchanged to
 * postForm on OkHttpManager.getInstance().
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 普通消息模块相关API
 *
 */
public class MessageListModule implements IMessageListModule {

    @Override
    public void fetchMessageList(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }
}
