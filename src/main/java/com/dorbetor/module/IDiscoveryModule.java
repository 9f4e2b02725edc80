/*
 * Declares the single discovery request, which DiscoveryModule implements with a postForm call.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 发现模块相关API
 */
public interface IDiscoveryModule {

    void requestDiscovery(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);
}
