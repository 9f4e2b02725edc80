/*
 * Sends user-info updates through OkHttpManager.getInstance() with a null listener, so results
 * arrive only through the CallBackUTF8. One method serializes its params to JSON and posts them
 * with postJson, and the other three use uploadFiles.
 */
package com.dorbetor.module;

import com.google.gson.Gson;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 修改信息模块相关API
 */
public class ModifyUserInfoModule implements IModifyUserInfoModule {


    @Override
    public void updateUserInfoAsJson(String url, Map<Object, Object> params, CallBackUTF8 callBack) {
        // A new Gson turns the object map into the JSON string body.
        String requestBody = new Gson().toJson(params);
        OkHttpManager.getInstance().postJson(url, requestBody, callBack, null);
    }


    @Override
    public void updateUserInfoWithImages(String url, Map<String, Object> params, ArrayList<String> fileList, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().uploadFiles(url, params, fileList, callBack, null);
    }


    @Override
    public void updateUserField(String url, Map<String, Object> params, CallBackUTF8 callBack) {
        // updateUserField and updateUserSettings pass null as the file list, so only params go to
        // uploadFiles.
        OkHttpManager.getInstance().uploadFiles(url, params, null, callBack, null);
    }


    @Override
    public void updateUserSettings(String url, Map<String, Object> params, CallBackUTF8 callBack) {
        OkHttpManager.getInstance().uploadFiles(url, params, null, callBack, null);
    }
}
