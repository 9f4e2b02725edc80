/*
 * Submits feedback by passing url, the raw params Map, the fileList strings, callback and listener
 * to uploadFiles on OkHttpManager.getInstance().
 */
package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 反馈模块相关API
 */
public class FeedbcakModule implements IFeedbcakModule {

    /**
     * 发送反馈消息（含文件）
     */
    @Override
    public void submitFeedback(String url, Map params, ArrayList<String> fileList, CallBackUTF8 callBack, OnHttpListener listener) {
        OkHttpManager.getInstance().uploadFiles(url, params, fileList, callBack, listener);
    }
}
