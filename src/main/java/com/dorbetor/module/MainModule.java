/*
 * Implements IMainModule as thin calls on OkHttpManager.getInstance(), passing arguments on
 * unchanged. String-keyed requests go to getWithCallback and object-keyed ones to postForm.
 * requestWithTimeout is the only method that changes manager settings and returns the Call.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * 数据模块的实现
 */
public class MainModule implements IMainModule {


    @Override
    public void sendStringRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }

    @Override
    public Call requestWithTimeout(String url, int timeout, Callback callback, OnHttpListener listener) {
        OkHttpManager manager = OkHttpManager.getInstance();
        // The timeout goes in as setTimeouts' first argument, with 30 and 30 for the other two.
        // The call is made on the manager instance rather than on this request.
        manager.setTimeouts(timeout, 30, 30);
        // No params are sent, and the okhttp3 Callback and the returned Call pass straight through
        // getWithCallback.
        return manager.getWithCallback(url, null, callback, listener);
    }


    @Override
    public void requestWithoutListener(String url, Map<String, String> params, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, null);
    }


    @Override
    public void sendFormRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        // sendFormRequest makes the same getWithCallback call as sendStringRequest and getRequest.
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }


    @Override
    public void sendObjectRequest(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }

    @Override
    public void postRequest(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }


    @Override
    public void getRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }
}
