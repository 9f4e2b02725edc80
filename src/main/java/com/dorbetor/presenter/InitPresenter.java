/*
 * Runs startup network work: checking for an app update, counting unread messages, and downloading
 * an update APK to app-specific storage. checkUpdate and checkMessage use ordinary CallBackUTF8
 * subclasses, so parsing runs on the main thread, only errcode 0 replies reach the view, and
 * errors are ignored. downloadApk overrides onResponse and onFailure directly. That skips
 * CallBackUTF8's main-thread posting and string read, so the file streams on OkHttp's thread and
 * the download callbacks reach the view from that thread.
 */
package com.dorbetor.presenter;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.UpdateInfo;
import com.dorbetor.module.IInitModule;
import com.dorbetor.module.InitModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.ui.uiinterface.IinitView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class InitPresenter implements IPresenter {
    private IinitView view;
    private Gson gson;
    private JsonParser parser;
    private IInitModule module;

    public InitPresenter(IinitView view) {
        this.view = view;
        gson = new Gson();
        parser = new JsonParser();

        // module is always null during construction, so a new module is always created.
        if (module == null) {
            module = new InitModule();
        }
    }

    /**
     * For example, {errcode:0, data:{count:3}} sets the message count to 3. Any other errcode does
     * nothing.
     */
    private void handleMessageCount(String body) {
        JsonObject object = parser.parse(body).getAsJsonObject();
        int errorCode = object.get("errcode").getAsInt();
        if (errorCode == 0) {
            if (view != null) {
                JsonObject dataObject = object.get("data").getAsJsonObject();
                int count = dataObject.get("count").getAsInt();
                view.setMessageCount(count);
            }
        }
    }

    public void downloadApk(String url) {
        // No listener is passed, so no start or finish hooks fire for the download.
        CallBackUTF8 callBack = new CallBackUTF8(null) {
            @Override
            public void onSuccess(Response response, String body) {

            }

            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                // Runs on OkHttp's thread, not the main looper, because this override replaces
                // CallBackUTF8's posting version.
                call.cancel();
                if (view != null) {
                    view.onDownloadFailed();
                }
            }

            @Override
            public void onResponse(final Call call, final Response response)  {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                if (response.code() == 200) {
                    LogUtil.log(" onDownloading aa= " + MyApplication.appContext.getExternalFilesDir
                            (Environment.DIRECTORY_DOWNLOADS) + "/Update.apk");
                    // A fixed file name in the app's external downloads folder, so each download
                    // overwrites the previous one.
                    File file = new File(MyApplication.appContext.getExternalFilesDir(Environment
                            .DIRECTORY_DOWNLOADS) + "/Update.apk");
                    try {
                        is = response.body().byteStream();//获取到流
                        long total = response.body().contentLength();//获取到文件的大小
                        fos = new FileOutputStream(file);//构建FileOutputStream
                        long sum = 0;//储存总的字节大小
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;//将之前的下载完成的字节数与len相加
                            // Percent done from bytes written so far. For example, 1024 of 4096
                            // bytes gives 25.0.
                            float progress = sum * 1.0f / total * 100;//计算进度
                            if (view != null)
                                view.setProgress(progress);

                        }
                        fos.flush();
                        if (view != null)
                            view.onDownloadComplete();
                    } catch (Exception e) {
                        // Any exception while opening or streaming reports failure. The finally
                        // block then closes both streams and ignores errors from closing.
                        if (view != null)
                            view.onDownloadFailed();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {

                        }
                    }
                } else {
                    // A non-200 reply fails without reading the body.
                    if (view != null)
                        view.onDownloadFailed();
                }
            }
        };
        module.sendGet(url, callBack, null);
    }

    public void checkUpdate(Map<String, String> paras, OnHttpListener listener) {
        CallBackUTF8 callback = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String body) {
                // errcode 0 data is mapped by Gson into UpdateInfo and shown. Other codes do
                // nothing.
                JsonObject object = parser.parse(body).getAsJsonObject();
                int errcode = object.get("errcode").getAsInt();
                if (errcode == 0) {
                    if (view != null) {
                        JsonObject dataObject = object.get("data").getAsJsonObject();
                        UpdateInfo info = gson.fromJson(dataObject, UpdateInfo.class);
                        view.showUpdate(info);
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        };
        // String-valued params are sent through the module's string-params path, and the caller's
        // listener brackets the request.
        module.sendWithStringParams("http://api.service.example/v1/version/", paras, callback, listener);
    }

    public void checkMessage(Map<Object, Object> param, OnHttpListener listener) {
        CallBackUTF8 callBack = new CallBackUTF8(listener) {
            @Override
            public void onSuccess(Response response, String body) {
                handleMessageCount(body);
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        };
        // Sent through the module's post path, and the reply count goes to handleMessageCount on
        // the main thread.
        module.sendPost("http://api.service.example/v1/message_check/", param, callBack, listener);
    }
}
