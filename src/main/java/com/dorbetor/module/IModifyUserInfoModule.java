/*
 * Declares user-info updates that each report only through a CallBackUTF8. updateUserInfoAsJson
 * takes object-keyed params, and the others take string-to-object params.
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;

import java.util.ArrayList;
import java.util.Map;

/**
 * 修改信息模块相关API
 */
public interface IModifyUserInfoModule {

    void updateUserInfoAsJson(String url, Map<Object, Object> params, CallBackUTF8 callBack);

    /**
     * fileList carries the strings to upload alongside params.
     */
    void updateUserInfoWithImages(String url, Map<String, Object> params, ArrayList<String> fileList, CallBackUTF8 callBack);

    void updateUserField(String url, Map<String, Object> params, CallBackUTF8 callBack);

    void updateUserSettings(String url, Map<String, Object> params, CallBackUTF8 callBack);

}
