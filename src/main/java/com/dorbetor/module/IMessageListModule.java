package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 普通消息模块相关API
 *
 */
public interface IMessageListModule {

    /**
     * 查询普通消息列表
     */
    void fetchMessageList(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);
}
