/*
 * Serves map info and route requests by handing every argument unchanged to
 * OkHttpManager.getInstance(). The string-keyed gets go to getWithCallback and the object-keyed
 * posts go to postForm.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

public class DorbeTorMapModule implements IDorbeTorMapModule {

    @Override
    public void getMapInfo(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }

    /**
     * postMapInfo and postMapRoute make the same call, as do getMapInfo and getMapRoute, so only
     * the caller's url tells them apart.
     */
    @Override
    public void postMapInfo(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }


    @Override
    public void postMapRoute(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().postForm(url, params, callBack, listener);
    }


    @Override
    public void getMapRoute(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().getWithCallback(url, params, callBack, listener);
    }

}
