/*
 * Declares map info and route requests, which DorbeTorMapModule implements. The get pair takes
 * string-to-string params and the post pair takes object-to-object params.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 获取地图数据相关API
 *
 */
public interface IDorbeTorMapModule {

    void getMapInfo(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);

    void postMapInfo(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);

    void postMapRoute(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);

    void getMapRoute(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);

}
