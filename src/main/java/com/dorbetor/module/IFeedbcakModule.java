package com.dorbetor.module;

import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 反馈模块相关API
 */
public interface IFeedbcakModule {


    /**
     * 发送反馈消息（含文件）
     */
    void submitFeedback(String url, Map params, ArrayList<String> fileList, CallBackUTF8 callBack, OnHttpListener listener);
}
