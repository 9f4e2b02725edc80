/*
 * Declares general requests for MainModule, most taking a CallBackUTF8 plus an OnHttpListener.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public interface IMainModule {

    void sendStringRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);

    void sendFormRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);

    void sendObjectRequest(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);

    void getRequest(String url, Map<String, String> params, CallBackUTF8 callBack, OnHttpListener listener);

    void postRequest(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener);

    /**
     * Unlike the others, it takes a plain okhttp3 Callback and a timeout and returns the Call,
     * which the caller can keep to cancel the request.
     */
    Call requestWithTimeout(String url, int timeout, Callback callback, OnHttpListener listener);

    /**
     * Same shape as getRequest, but with no listener.
     */
    void requestWithoutListener(String url, Map<String, String> params, CallBackUTF8 callBack);

}
