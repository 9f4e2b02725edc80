/*
 * Declares login and code requests that each take a url, a request body already built as a String
 * and a CallBackUTF8, with no OnHttpListener.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;

/**
 * OkHttp返回方式为CallBackXXX的API。
 */
public interface ILoginModule {

    void loginWithPassword(String url, String requestBody, CallBackUTF8 callBack);


    void loginWithCode(String url, String requestBody, CallBackUTF8 callBack);


    void loginWithToken(String url, String requestBody, CallBackUTF8 callBack);


    void sendCode(String url, String requestBody, CallBackUTF8 callBack);

}
