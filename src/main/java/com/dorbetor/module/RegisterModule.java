/*
 * Implements IRegisterModule by sending the caller's pre-built String body through postJson on
 * OkHttpManager.getInstance() with a null listener. Both methods make the same call.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;

public class RegisterModule implements IRegisterModule {


    @Override
    public void registerAccount(String url, String requestBody, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }

    @Override
    public void verifyRegistration(String url, String requestBody, CallBackUTF8 callBack) {

        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }
}
