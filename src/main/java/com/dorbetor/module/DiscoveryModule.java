/*
 * Sends the discovery request by passing url, object-keyed params, callback and listener unchanged
 * to postForm on OkHttpManager.getInstance().
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 发现模块相关API
 */
public class DiscoveryModule implements IDiscoveryModule {

    @Override
    public void requestDiscovery(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }
}
