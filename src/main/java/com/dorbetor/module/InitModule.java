/*
 * Implements IInitModule by routing each request to OkHttpManager.getInstance() with every
 * argument passed unchanged. sendGet goes to get with no params, sendPost to postForm and
 * sendWithStringParams to getWithCallback.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

/**
 * 初始化数据
 */
public class InitModule implements IInitModule {


    @Override
    public void sendGet(String url, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().get(url, callBack, listener);
    }

    @Override
    public void sendPost(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }


    @Override
    public void sendWithStringParams(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }
}
