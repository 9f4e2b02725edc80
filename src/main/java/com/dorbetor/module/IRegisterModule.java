package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;

/**
 * 注册模块所有的相关API
 */
public interface IRegisterModule {

    /**
     * 注册账号
     */
    void registerAccount(String url, String requestBody, CallBackUTF8 callBack);


    /**
     * 验证注册
     */
    void verifyRegistration(String url, String requestBody, CallBackUTF8 callBack);

}
