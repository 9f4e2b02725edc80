/*
 * Owns one process-wide OkHttpClient and builds GET, JSON, form and multipart requests on it.
 * getInstance creates the client lazily with a persistent cookie jar, a disk cache and an
 * interceptor that passes every request URL through localUrl. Each send method queues the call
 * asynchronously and only then fires the listener's onRequestStart, so results arrive through the
 * callback, usually a CallBackUTF8. setTimeouts replaces the static client, so callers get it
 * through getClient instead of holding an old reference.
 */
package com.dorbetor.okhttp3;

import android.net.Uri;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.dorbetor.MyApplication;
import com.dorbetor.tool.LogUtil;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpManager {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OkHttpManager instance = null;

    /**
     * Static and reassigned by setTimeouts. Each rebuild passes in the same cookieJar and cache,
     * so cookies and cached responses survive it.
     */
    private static OkHttpClient client;
    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Cookies persist in SharedPreferences through the application context, which must already be
     * set when getInstance first runs.
     */
    ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.appContext));
    private File cacheFile = new File(MyApplication.appContext.getCacheDir(), "OKHTTPCacheFile");
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes of response cache on disk.
     */
    private Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);//设置缓存

    private OkHttpManager() {
        // The rewriting interceptor is copied by newBuilder in setTimeouts, so every later client
        // keeps it too.
        client = new OkHttpClient().newBuilder()
                .cookieJar(cookieJar)
                .cache(cache)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(localUrl(chain.request().url().toString())).build()))
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 本机的替身服务器：系统属性 dorbetor.server（如 http://127.0.0.1:8081）设置时，代码里写死的
     * 每个服务器地址都换成它的协议、主机和端口，路径和参数不变；没有设置时原地址不变。
     * 图片和地图瓦片的地址也经由这里。
     */
    public static String localUrl(String url) {
        // If the property is missing or does not parse as an http(s) URL, or the url itself does
        // not parse, url comes back unchanged. Otherwise only the scheme, host and port are
        // swapped. HttpUrl.port() yields the scheme's default port, for example 80 for http, when
        // the property names none.
        String server = System.getProperty("dorbetor.server");
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        HttpUrl source = url == null ? null : HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private String getMimeType(String url) {
        // The guess comes only from the file name's extension, via the JDK name map. An unknown
        // extension falls back to the generic binary type.
        String type = URLConnection.getFileNameMap().getContentTypeFor(url);
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // identity means no transformation, so only a real coding such as gzip counts as encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Copies at most the first 64 bytes, leaving the caller's buffer unread, and checks up to 16
     * code points from that copy. Any control character other than whitespace marks the body as
     * binary. A multibyte character cut off by the 64-byte limit throws EOFException, which also
     * counts as not plain text.
     */
    static boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        // Runs on every call, not only the first. A connect timeout outside 1000–5000 ms, for
        // example 10000 ms set through setTimeouts, is reset to 5000 ms connect with 30 s write
        // and read.
        if (client.connectTimeoutMillis() < 1000 || client.connectTimeoutMillis() > 5000) {
            instance.setTimeouts(5000, 30, 30);
        }
        return instance;
    }

    public String appendParams(String url, Map<String, String> params) {
        // An empty url, null params or an empty map returns url as given.
        if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
            return url;
        }
        String result = url + "?";
        for (String key : params.keySet()) {
            String value = params.get(key);
            result = result + key + "\u003d" + value + "&";
        }
        // Drops the trailing '&'. For example, /a with {x=1, y=2} becomes /a?x=1&y=2, in the map's
        // iteration order.
        result = result.substring(0, result.length() - 1);
        return result;
    }

    public OkHttpClient getClient() {
        return client;
    }


    /**
     * The connect timeout is in milliseconds, but write and read are in seconds.
     */
    public void setTimeouts(int connectionTimeout, int writeTimeout, int readTimeout) {
        if (client != null) {
            client = client.newBuilder()
                    .cookieJar(cookieJar)
                    .cache(cache)
                    .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();
        }
    }

    public void get(String url, CallBackUTF8 callBack, OnHttpListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the callback later runs on OkHttp's dispatcher. The
        // listener hears of the start only after the call is queued.
        call.enqueue(callBack);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    public void postJson(String url, String jsonStr, CallBackUTF8 callBack, OnHttpListener listener) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset\u003dutf-8"), jsonStr);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    public void postForm(String url, Map<Object, Object> params, CallBackUTF8 callBack, OnHttpListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Object key : params.keySet()) {
                // Keys must be Strings, or the cast throws ClassCastException. Values go through
                // String.valueOf, so a null value is sent as the text null.
                builder.add((String) key, String.valueOf(params.get(key)));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    public void uploadFiles(String url, Map params, ArrayList<String> filePaths, CallBackUTF8 callBack, OnHttpListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // params is read without a null check, unlike in postForm. filePaths may be null.
        for (Object key : params.keySet()) {
            builder.addFormDataPart(String.valueOf(key), String.valueOf(params.get(key)));
        }
        if (filePaths != null) {
            for (int i = 0; i < filePaths.size(); i++) {
                String filePath = filePaths.get(i);
                if (!filePath.equals("")) {
                    // The name is the text after the last '/'. A path with no slash is used whole,
                    // because lastIndexOf returns -1.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    MediaType fileType = MediaType.parse(getMimeType(fileName));
                    String absolutePath = Uri.parse(filePath).getPath();
                    // The part's field name is the MIME major type, for example image for a .png,
                    // so files of the same kind share one field name.
                    builder.addFormDataPart(fileType.type(), fileName, RequestBody.create(fileType, new File(absolutePath)));
                }
            }
        }
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "YOUR_CLIENT_ID")
                .url(url)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    /**
     * Takes a plain Callback rather than a CallBackUTF8 and returns the Call, so the caller can
     * cancel it. Params are added to the query string by appendParams.
     */
    public Call getWithCallback(String url, Map<String, String> params, Callback callBack, OnHttpListener listener) {
        url = appendParams(url, params);
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        if (listener != null) {
            listener.onRequestStart();
        }
        return call;
    }

    // 利用 okhttp3 的 Interceptor 打印返回数据
    static class ResponseLogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            responseBody.contentLength();

            // Bodies with a content coding such as gzip are passed through without being logged.
            if (!manager.isEncoded(response.headers())) {
                BufferedSource source = responseBody.source();
                // request(Long.MAX_VALUE) buffers the whole body. Logging reads a clone of that
                // buffer, so whoever consumes the response downstream still gets the full body.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Charset charset = OkHttpManager.UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        // Uses the charset named in Content-Type, or UTF-8 when it names none. An
                        // unsupported charset returns the response without logging it.
                        charset = contentType.charset(OkHttpManager.UTF8);
                    } catch (UnsupportedCharsetException e) {
                        return response;
                    }
                }
                // Binary-looking bodies, judged on their first 64 bytes, are not logged.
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
}
