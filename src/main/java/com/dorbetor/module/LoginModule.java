/*
 * Implements ILoginModule by sending each pre-built String body through postJson on
 * OkHttpManager.getInstance() with a null listener. All four methods make the identical call, so
 * they differ only by the url and body the caller gives.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;

public class LoginModule implements ILoginModule {


    @Override
    public void loginWithPassword(String url, String requestBody, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }


    @Override
    public void loginWithCode(String url, String requestBody, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }


    @Override
    public void loginWithToken(String url, String requestBody, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }


    @Override
    public void sendCode(String url, String requestBody, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }
}
