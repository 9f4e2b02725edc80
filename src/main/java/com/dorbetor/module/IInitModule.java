/*
 * Declares the startup requests. sendGet takes no params, sendPost takes object-keyed params and
 * sendWithStringParams takes string-keyed ones, each with a callback and listener.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 初始化模块的接口
 */
public interface IInitModule {

    void sendGet(String url, CallBackUTF8 callBack, OnHttpListener listener);

    void sendPost(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);

    void sendWithStringParams(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);


}
