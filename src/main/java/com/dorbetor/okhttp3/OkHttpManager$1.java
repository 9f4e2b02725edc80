package com.dorbetor.okhttp3;

import com.dorbetor.tool.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

// 利用 okhttp3 的 Interceptor 打印返回数据
class OkHttpManager$1 implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        responseBody.contentLength();

        if (!OkHttpManager.checkEncoded(manager, response.headers())) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = OkHttpManager.UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(OkHttpManager.UTF8);
                } catch (UnsupportedCharsetException e) {
                    return response;
                }
            }
            if (!manager.isPlainText(buffer)) {
                return response;
            }
            String bodyString = buffer.clone().readString(charset);
            LogUtil.log("OkHttpManager", " response.url():" + response.request().url());
            LogUtil.log("OkHttpManager"," response.body():" + bodyString);
        }
        return response;
    }

    OkHttpManager manager;
}
