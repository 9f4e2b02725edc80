/*
 * Backs the main map screen by fetching scene data and turning server JSON into objects for the
 * view. prepareData checks whether the language's extracted data folder exists and whether its
 * stored version is older than the newest one. If so, it downloads a zip, over Wi-Fi or after the
 * user agrees to use mobile data, streams it to disk with progress, and unzips it. The fetch
 * methods each pair a request on the main module with an anonymous callback, whose parse method
 * checks errcode and hands the result to the view. Annotation details and scene labels are cached
 * in the cacheData preferences. release clears the view and lists so late callbacks stop at the
 * view null checks.
 */
package com.dorbetor.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.LocationPicPosByGis;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.module.IMainModule;
import com.dorbetor.module.MainModule;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.tool.FileUtils;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.tool.UnzipListener;
import com.dorbetor.tool.ZipUtil;
import com.dorbetor.ui.uiinterface.IMainActivityView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

public class MainPresenter implements IPresenter {
    private IMainActivityView view;
    private Gson gson;
    /**
     * Refilled on each parseRoutes call and handed to the view together with busPaths.
     */
    private List<LineSegment> shortPaths = new ArrayList<>();
    private List<LineSegment> busPaths = new ArrayList<>();
    /**
     * Cleared and refilled by parseTemplates, whether the JSON came from the server or from the
     * bundled asset.
     */
    private List<AnnotationTemplate> templates = new ArrayList<>();
    /**
     * The call currently in flight for the zip download, so cancelDownload can stop it; set back
     * to null once the whole body has been written.
     */
    private Call downloadCall;
    /**
     * Target file of the zip download, named after the last path segment of the request URL;
     * cancelDownload deletes it.
     */
    private File downloadFile;
    private UnzipListener unzipListener;
    public boolean enabled = true;
    private IMainModule module;
    /**
     * Holds the cacheData preferences that fetchAnnotationData and fetchSceneLabel write with
     * cacheEditor and read back as offline fallbacks.
     */
    private SharedPreferences cachePrefs;
    private SharedPreferences.Editor cacheEditor;
    /**
     * Static and set by prepareData, so it must run before any download or unzip, which build
     * paths from it.
     */
    private static File filesDir;
    private String zipPath;
    /**
     * Folder for one language's unpacked data; prepareData uses its existence to decide whether a
     * download is needed.
     */
    private File extractDir;

    public MainPresenter(IMainActivityView mainActivityView) {
        view = mainActivityView;
        module = new MainModule();
        gson = new Gson();

        // Opened once here so all cache writes share one editor; each write calls apply.
        cachePrefs = MyApplication.appContext.getSharedPreferences("cacheData",Context.MODE_PRIVATE);
        cacheEditor = cachePrefs.edit();
    }

    /**
     * Chooses how to start a download by connection type. Over Wi-Fi it starts at once; on another
     * connection it asks first with a dialog; with no network it hides the progress the caller has
     * just shown.
     */
    private void checkNetworkAndDownload(Context context, final int version, final String dataType) {
        if (MyUtil.isWifiConnected(context)) {//是否WiFi
            downloadZip(dataType, version);
        } else if (MyUtil.isNetworkConnected(context)) {
            // Dialog theme depends on API level: Material light alert on Lollipop and later, holo
            // light before.
            int themeResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT;
            AlertDialog dialog = new AlertDialog.Builder(context, themeResId)
                    .setTitle(MyUtil.getText("tips_title"))
                    .setMessage(MyUtil.getText("cellular_data_tips"))
                    .setPositiveButton(MyUtil.getText("download_continue"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadZip(dataType, version);
                        }
                    })
                    .setNegativeButton(MyUtil.getText("download_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (view != null)
                                view.hideDownloadProgress();
                        }
                    }).create();
            // Touching outside cannot dismiss the dialog, so the user must pick one of the two
            // buttons, and the cancel path always hides the progress.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (view != null) { // 无网络，下载未开始
            view.hideDownloadProgress();
        }
    }

    /**
     * Deletes the old extracted data, then requests the zip. The callback overrides the
     * okhttp-level onResponse and onFailure itself to stream the raw body to a file, so the string
     * hooks at the end are left empty.
     */
    private void downloadZip(final String key,final int pkgVersion) {
        FileUtils.deleteFile(extractDir); // 旧数据在确定下载时才删除
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {
            // Per-download flag: a failed request is retried once, and a second failure ends the
            // download.
            private boolean retried = false;

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call or a failure after the retry ends the download and hides the
                // progress.
                if (call.isCanceled() || retried) { // 用户取消了下载，或重试一次仍失败
                    if (view != null)
                        view.hideDownloadProgress();
                    return;
                }
                retried = true;
                call.cancel();
                // The retry reuses this callback (this), so a failure of the retry finds retried
                // already set; it gets a 15000 timeout where the first attempt passes 200.
                downloadCall = module.requestWithTimeout("http://api.scenic-guide.example"+zipPath, 15000, this,null);
            }

            @Override
            public void onResponse(Call call,Response response) {
                // Records the live call, which may be the retried one, so cancelDownload can reach
                // it while the body streams.
                downloadCall = call;

                if (response.code() != 200) {
                    if (view != null)
                        view.hideDownloadProgress();
                    return;
                }

                InputStream is = null;
                FileOutputStream fout = null;
                byte[] buffer = new byte[2048];
                int len = 0;
                long total = 0;
                // The file takes the last URL segment as its name; for a zipPath ending in /en.zip
                // the file is filesDir/en.zip.
                downloadFile = new File(filesDir.getPath() + "/" + getFileName(response.request().url().toString()));
                try {
                    is = response.body().byteStream();
                    long totalBytes = response.body().contentLength();
                    float rate;
                    fout = new FileOutputStream(downloadFile);
                    while ((len = is.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                        total += len;
                        // Percent done from bytes so far over contentLength, for example 1024 of
                        // 4096 bytes gives 25.0.
                        rate = total * (1.0f) / totalBytes * 100.0f;
                        if (view != null) {
                            view.setDownloadProgress(rate);
                        }
                    }
                    fout.flush();

                    // A version of -1 means none is recorded; otherwise the language key gets this
                    // version, which prepareData compares on later starts.
                    if (pkgVersion != -1) { //记录已下载版本
                        SharedPreferences.Editor sharedEditor = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
                        sharedEditor.putInt(key, pkgVersion).apply();
                    }
                    // Cleared before unzipping, so from here on cancelDownload returns false and
                    // no longer deletes the file.
                    downloadCall = null;
                    unzipListener = new UnzipListener(downloadFile, extractDir, view);
                    // Unzips into filesDir; the UnzipListener is kept in a field so release can
                    // detach the view from it.
                    ZipUtil.unzip(downloadFile, filesDir.getPath(), "", unzipListener);
                } catch (Exception e) {
                    if (view != null) {
                        view.hideDownloadProgress();//初始化下载失败
                    }
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fout != null)
                            fout.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onSuccess(Response response,String utf8) {
            }

            @Override
            public void onError(Call call,IOException e) {
            }
        };
        // First attempt of the download; zipPath must already be set by prepareData.
        downloadCall = module.requestWithTimeout("http://api.scenic-guide.example" + zipPath, 200, callBackUTF8,null);
    }

    /**
     * Rebuilds the template list and shows it sorted. Local asset JSON is a bare array of
     * templates; server JSON is an object whose data array holds them, behind an errcode check.
     * Nothing happens when no view is attached.
     */
    private void parseTemplates(final String str,boolean fromLocal) {
        if (view != null) {
            templates.clear();
            AnnotationTemplate template;
            JsonParser jsonParser = new JsonParser();
            if (fromLocal) {
                JsonArray tempArr = jsonParser.parse(str).getAsJsonArray();
                for (JsonElement tmpElem : tempArr) {
                    template = gson.fromJson(tmpElem, AnnotationTemplate.class);
                    templates.add(template);
                }
            } else {
                JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
                int errcode = jsonObject.get("errcode").getAsInt();
                // On a nonzero errcode the view shows the code as text. The list was already
                // cleared above, so it stays empty.
                if (errcode != 0) {
                    view.showMessage(String.valueOf(errcode));
                    return;
                }
                JsonArray dataJsonArr = jsonObject.getAsJsonArray("data");
                for (JsonElement dataJsonEle : dataJsonArr) {
                    template = gson.fromJson(dataJsonEle, AnnotationTemplate.class);
                    templates.add(template);
                }
            }
            // Sorted in place before display, so the view gets templates in ascending prior order.
            sortTemplates(templates);
            view.showAnnotations(templates);
        }
    }

    /**
     * Sorts by the prior field, smallest first, with null entries before all others.
     */
    private void sortTemplates(List<AnnotationTemplate> templates) {
        Collections.sort(templates, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTemplates((AnnotationTemplate) o1, (AnnotationTemplate) o2);
            }

            public int compareTemplates(AnnotationTemplate object1,
                                        AnnotationTemplate object2) {
                // Nested ternaries: two nulls compare equal, a null sorts first, else by prior;
                // priors 3 and 5 give -1, so 3 comes first.
                return object1 == null && object2 == null ? 0
                        : object1 == null ? -1 : object2 == null ? 1
                        : object1.prior > object2.prior ? 1
                        : object1.prior == object2.prior ? 0 : -1;

            }
        });
    }

    @NonNull
    private String getFileName(String remoteUrl) {
        return remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
    }

    /**
     * Parses the short_path and bus_path arrays of the data object into segment lists. Each list
     * is also turned into the ordered points along it, and all four lists go to the view together.
     */
    private void parseRoutes(final String str) {
        if (view != null) {
            shortPaths.clear();
            busPaths.clear();

            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
            int errcode = jsonObject.get("errcode").getAsInt();
            if (errcode != 0) {
                view.showMessage(String.valueOf(errcode));
                return;
            }

            JsonObject dataJsonObject = jsonObject.getAsJsonObject("data");
            JsonArray pathsJsonArr = dataJsonObject.getAsJsonArray("short_path");
            LineSegment path;
            for (JsonElement jsonElement : pathsJsonArr) {
                path = gson.fromJson(jsonElement, LineSegment.class);
                shortPaths.add(path);
            }

            List<MarkPoint> markPoints=new ArrayList<>();
            // Points are the first segment's source, then each segment's destination; segments
            // A-B, B-C, C-D give A, B, C, D. An empty array gives no points.
            for (int i=0; i<shortPaths.size(); i++) {
                LineSegment lineSegment = shortPaths.get(i);
                if (i == 0) {
                    markPoints.add(lineSegment.source);
                    markPoints.add(lineSegment.destination);
                } else {
                    markPoints.add(lineSegment.destination);
                }
            }

            // The same points rule is applied to the bus path, reusing the path variable.
            pathsJsonArr = dataJsonObject.getAsJsonArray("bus_path");
            for (JsonElement jsonElement : pathsJsonArr) {
                path = gson.fromJson(jsonElement, LineSegment.class);
                busPaths.add(path);
            }

            List<MarkPoint> busPoints = new ArrayList<>();
            for (int j=0; j<busPaths.size(); j++) {
                LineSegment lineSegment = busPaths.get(j);
                if (j == 0) {
                    busPoints.add(lineSegment.source);
                    busPoints.add(lineSegment.destination);
                } else {
                    busPoints.add(lineSegment.destination);
                }
            }
            // Called only after both arrays parsed; a nonzero errcode returns earlier with no call
            // to showRoutes.
            view.showRoutes(markPoints,shortPaths,busPoints,busPaths);
        }
    }

    /**
     * Parses a single mark point and reports it to the view as the destination;
     * getNearestMarkPoint uses it.
     */
    private void parseNearestPoint(final String str) {
        if (view != null) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
            int errcode = jsonObject.get("errcode").getAsInt();
            if (errcode != 0) {
                view.showMessage(String.valueOf(errcode));
                return;
            }
            JsonObject markPointObj = jsonObject.getAsJsonObject("data");
            MarkPoint markPoint = gson.fromJson(markPointObj, MarkPoint.class);
            view.onDestinationPoint(markPoint);
        }
    }

    /**
     * Same parsing as parseNearestPoint, but the point goes to onStartPoint; fetchNearestPoint
     * uses it.
     */
    private void parseMarkPoint(final String str) {
        if (view != null) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
            int errcode = jsonObject.get("errcode").getAsInt();
            if (errcode != 0) {
                view.showMessage(String.valueOf(errcode));
                return;
            }
            JsonObject markPointObj = jsonObject.getAsJsonObject("data");

            MarkPoint markPoint = gson.fromJson(markPointObj, MarkPoint.class);
            view.onStartPoint(markPoint);
        }
    }

    /**
     * Parses annotation detail JSON, fresh from the server or from the preference cache, and shows
     * it on the view.
     */
    private void parseMarkDetail(final String str) {
        if (view != null) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
            int errcode = jsonObject.get("errcode").getAsInt();
            if (errcode != 0) {
                view.showMessage(String.valueOf(errcode));
                return;
            }
            JsonObject markDetailObj = jsonObject.getAsJsonObject("data");
            MarkDetailInfo detailInfo = gson.fromJson(markDetailObj, MarkDetailInfo.class);
            view.showMarkDetail(detailInfo);
        }
    }

    /**
     * Fallback when fetchLabels fails: reads the bundled asset file on a background thread, then
     * parses it on the main thread.
     */
    private void loadAssetTemplates(final String filePath) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = MyApplication.appContext.getAssets().open(filePath);
                    final String str = MyUtil.readStreamToString(inputStream);
                    // An empty file is skipped, so the view gets no templates and the old list
                    // stays as it was.
                    if (str.length()>0) {
                        // The markers are views: they are built on the main thread.
                        UIExecuter.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                parseTemplates(str, true);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream!=null)
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        };
        // A new single-thread executor is made for each call and runs this one task.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(runnable);
    }

    /**
     * Clears the lists and the view reference and detaches the view from an unzip still running,
     * so later callbacks make no view calls.
     */
    @Override
    public void release() {
        shortPaths.clear();
        templates.clear();
        shortPaths = null;
        templates = null;
        if (unzipListener != null) {
            unzipListener.detachView();
            unzipListener =null;
        }
        view = null;
    }

    /**
     * Must run first: it sets filesDir, extractDir and zipPath, which the download uses. It then
     * either starts a download with progress shown or tells the view the scene data is ready.
     */
    public void prepareData(Context context, String tmplFolder, int newestVersion, String tmplLang) {
        filesDir = context.getFilesDir();
        extractDir = new File(filesDir.getPath()+"/" + tmplLang);
        zipPath = "/wz/" + tmplFolder + "/" + tmplLang + ".zip";
        // With no extracted folder, the download is attempted whatever the network state;
        // checkNetworkAndDownload hides the progress again if there is no connection.
        if (!extractDir.exists()) { //不存在， 要下载
            checkNetworkAndDownload(context, newestVersion, tmplLang);
            if (view != null) {
                view.showDownloadProgress();
            }
        } else {
            SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // An unrecorded language counts as version 0, so any newest version above 0 asks for a
            // download.
            int curVersion = sharedPreferences.getInt(tmplLang, 0);
            // For example, stored 1 and newest 2 gives a download; stored 2 and newest 2 goes
            // straight to onSceneDataReady.
            if (curVersion < newestVersion) {
                if (MyUtil.isNetworkConnected(context)) { //数据版本更新，且网络可用
                    checkNetworkAndDownload(context, newestVersion, tmplLang);
                    if (view != null) {
                        view.showDownloadProgress();
                    }
                } else {
                    // When the data is outdated but there is no network, the existing extracted
                    // data is used as is.
                    if (view != null) {
                        view.onSceneDataReady();
                    }
                }
            } else {
                if (view != null) {
                    view.onSceneDataReady();
                }
            }
        }
    }

    /**
     * Returns true only when a download call was in flight and is now cancelled; the partial file
     * is deleted as well. With no call in flight it returns false.
     */
    public boolean cancelDownload() {
        boolean cancelDownload = false;
        if (downloadCall != null) {
            downloadCall.cancel();
            FileUtils.deleteFile(downloadFile);
            cancelDownload = downloadCall.isCanceled();
        }
        return cancelDownload;
    }

    /**
     * Updates photo map positions from the server. Each path that does not use server data falls
     * back to readConfigData: an error, a missing data object or data_version, or an empty pic_gis
     * array.
     */
    public void parsePicGis(String str) {
        if (view != null) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
            int errcode = jsonObject.get("errcode").getAsInt();
            if (errcode != 0) {
                view.showMessage(String.valueOf(errcode));
                LocationPicPosByGis.getInstance().readConfigData();
                return;
            }
            JsonElement data = jsonObject.get("data");
            JsonObject dataObj = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
            if (dataObj == null || !dataObj.has("data_version")) {
                LocationPicPosByGis.getInstance().readConfigData();
                return;
            }
            //照片版本
            int dataVersion = dataObj.get("data_version").getAsInt();
            //照片坐标
            JsonArray picGisArr = dataObj.getAsJsonArray("pic_gis");
            int arrLen = picGisArr.size();
            // A non-empty array updates the in-memory map first, then writes the same JSON to a
            // file, then calls readComplete with 1.
            if (arrLen > 0) { //更新照片的坐标位置
                LocationPicPosByGis.setPicGisMap(gson, arrLen, picGisArr); //先更新照片的坐标位置
                LocationPicPosByGis.writeToFile(picGisArr.toString());
                LocationPicPosByGis.readComplete(1);
            } else {
                LocationPicPosByGis.getInstance().readConfigData();
            }
            // The version is saved when the array is empty too, so an empty list from the server
            // still records the data version.
            view.saveGisDataVersion(dataVersion);
        }
    }

    /**
     * Asks for the mark point nearest to the coordinates; the reply is parsed by parseMarkPoint,
     * so it goes to the view as the start point.
     */
    public void fetchNearestPoint(String crossingSite, double x, double y, final OnHttpListener watcher) {
        Map<String, String> params = new HashMap<>();
        params.put("gis_x", String.valueOf(x));
        params.put("gis_y", String.valueOf(y));
        params.put("site", crossingSite);

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(watcher) {

            // Network failures are not handled here beyond what CallBackUTF8 and the watcher do.
            @Override
            public void onError(Call call,IOException e) {
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                parseMarkPoint(utf8);
            }
        };
        module.getRequest("http://api.scenic-guide.example/v1/markpoint/nearest/", params, callBackUTF8,watcher);
    }

    /**
     * Sends the site and the locally known data version as a form request; the reply goes to
     * parsePicGis.
     */
    public void fetchPicGisPoints(String crossingSite, int versionData, final OnHttpListener watcher) {
        Map<String, String> params = new HashMap<>();
        params.put("site", crossingSite);
        params.put("data_version", String.valueOf(versionData));
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(watcher) {
            @Override
            public void onError(Call call,IOException e) {
                // On a network failure the positions come from readConfigData, as they do on a
                // server error.
                LocationPicPosByGis.getInstance().readConfigData();
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                parsePicGis(utf8);
            }
        };
        module.sendFormRequest("http://api.scenic-guide.example/v1/pic_gis_point/", params, callBackUTF8,watcher);

    }

    /**
     * Fetches label templates for the site; a network failure falls back to the bundled asset
     * file.
     */
    public void fetchLabels(String crossingSite,final OnHttpListener onHttpListener) {
        Map<Object, Object> params = new HashMap<>();
        params.put("site", crossingSite);
        params.put("now_time","1539798000");
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(onHttpListener) {
            @Override
            public void onError(Call call,IOException e) {
                // The asset holds a bare JSON array, which is why parseTemplates is called with
                // fromLocal true on that path.
                loadAssetTemplates("wz_data/label_json.json");
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                parseTemplates(utf8,false);
            }
        };

        module.sendObjectRequest("http://api.scenic-guide.example/v1/labels/", params, callBackUTF8,onHttpListener);
    }

    /**
     * Fetches the scene label for a version and caches the raw reply; the view is refreshed after
     * a 200 reply or a network failure.
     */
    public void fetchSceneLabel(String crossingSite,String localVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("version", localVersion);
        params.put("site", crossingSite);

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(null) {

            @Override
            public void onError(Call call,IOException e) {
                if (view != null) {
                    view.refreshView();
                }
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                if (response.code() == 200) {
                    // Cached under sceneLabel plus the version, for example sceneLabel3 for
                    // version 3; a non-200 reply neither caches nor refreshes.
                    cacheEditor.putString("sceneLabel"+ params.get("version"),utf8).apply();
                    if (view != null) {
                        view.refreshView();
                    }
                }
            }
        };

        module.requestWithoutListener("http://api.scenic-guide.example/v1/scene_label/", params, callBackUTF8);
    }

    /**
     * Requests the route between two points and passes the reply to parseRoutes, which shows both
     * the short and bus paths.
     */
    public void fetchShortestPath(String crossingSite,String source,String destination,final OnHttpListener onHttpListener) {
        Map<Object, Object> params = new HashMap<>();
        params.put("site", crossingSite);
        params.put("source_id", source);
        params.put("destination_id", destination);
        params.put("version", "1");

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(onHttpListener) {
            @Override
            public void onError(Call call,IOException e) {
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                parseRoutes(utf8);
            }
        };
        module.postRequest("http://api.scenic-guide.example/v1/shortestpath_angle/", params, callBackUTF8,onHttpListener);
    }

    public void fetchAnnotationData(Map<String, String> params,OnHttpListener onHttpListener) {
        // Cache key is id and language joined by an underscore, for example 12_en; a missing entry
        // becomes the text null in the key.
        final String key = params.get("id")+"_"+ params.get("language");

        CallBackUTF8 callBackUTF8 = new CallBackUTF8(onHttpListener) {
            @Override
            public void onError(Call call,IOException e) {
                // On a network failure the last cached reply for this key is shown; with nothing
                // cached the view is not updated.
                String cachedDetail = cachePrefs.getString(key, "");
                if (cachedDetail.length()>0) {
                    parseMarkDetail(cachedDetail);
                }
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                // Each successful reply overwrites the cache entry before parsing, whatever its
                // errcode.
                cacheEditor.putString(key, utf8).apply();
                parseMarkDetail(utf8);
            }
        };
        module.sendStringRequest("http://api.scenic-guide.example/v1/annotation_data/",params,callBackUTF8,onHttpListener);
    }


    /**
     * Same request as fetchNearestPoint, but the reply goes to parseNearestPoint, so the view
     * receives the point as the destination.
     */
    public void getNearestMarkPoint(String crossingSite, double x, double y, OnHttpListener onHttpListener) {
        Map<String, String> params = new HashMap<>();
        params.put("gis_x", String.valueOf(x));
        params.put("gis_y", String.valueOf(y));
        params.put("site", crossingSite);
        LogUtil.log("getNearestMarkPoint gis_x = "+x+" gis_y = "  + y);
        CallBackUTF8 callBackUTF8 = new CallBackUTF8(onHttpListener) {
            @Override
            public void onError(Call call,IOException e) {
            }

            @Override
            public void onSuccess(Response response,String utf8) {
                parseNearestPoint(utf8);
            }
        };
        module.getRequest("http://api.scenic-guide.example/v1/markpoint/nearest/", params, callBackUTF8,onHttpListener);
    }
}
