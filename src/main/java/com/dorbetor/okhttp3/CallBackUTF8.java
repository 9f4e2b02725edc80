/*
 * Turns OkHttp's background callbacks into main-thread calls. The body is read as a string on
 * OkHttp's thread, then a posted runnable sends code 200 to onSuccess and every other code, along
 * with transport failures, to onError, and shows a notice to the user. The optional listener is
 * told the request finished on both paths. This matches the onRequestStart that OkHttpManager
 * fires after queuing a call.
 */
package com.dorbetor.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.dorbetor.MyApplication;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class CallBackUTF8 implements Callback {

    /**
     * May be null: subclasses built with super(null) get no start or finish hooks, and each use
     * checks for null first.
     */
    private OnHttpListener listener = null;
    /**
     * Bound to the main looper, so onSuccess, onError and the listener always run on the UI
     * thread, whatever thread OkHttp calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public CallBackUTF8(OnHttpListener listener) {
        this.listener = listener;
    }

    public abstract void onSuccess(Response response, String jsonString);

    public abstract void onError(Call call, IOException e);

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On failure the listener hears of the finish before onError runs, the reverse of
                // the order in onResponse.
                if (listener != null) {
                    listener.onRequestFinish();
                }
                onError(call, e);
                // With no connectivity only a localized network message is shown. Otherwise
                // timeouts and connect failures each show their own fixed message, and any other
                // IOException only prints its stack trace.
                if(!MyUtil.isNetworkConnected(MyApplication.appContext)){
                    SystemNotification.getInstance().show(MyUtil.getLocalizedText("network_wrong"));
                }else {
                    if (e instanceof java.net.SocketTimeoutException) {
                        SystemNotification.getInstance().show("请求超时");
                    }
                    if (e instanceof ConnectException) {
                        SystemNotification.getInstance().show("连接异常");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        // string() reads the whole body and closes it. That is done here, before posting, so the
        // blocking read stays off the UI thread.
        final String content = response.body().string();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.code() == 200) {
                    onSuccess(response, content);
                } else {
                    // Any non-200 code, for example 404, reaches onError as an IOException whose
                    // message carries the code. Subclasses therefore handle HTTP and transport
                    // errors in one place.
                    onError(call, new IOException("错误码：" + response.code()));
                    // A 403 clears every stored cookie in the shared client's jar and shows no
                    // notice. The cast holds because OkHttpManager always builds its client with a
                    // ClearableCookieJar.
                    if (response.code() == 403){
                        ((ClearableCookieJar) OkHttpManager.getInstance().getClient().cookieJar()).clear();
                    }else {
                        LogUtil.log("错误信息：" + response.message() + " 错误码：" + response.code());
                        SystemNotification.getInstance().show("服务器异常");
                    }
                }
                if (listener != null) {
                    listener.onRequestFinish();
                }
            }
        });
    }
}
