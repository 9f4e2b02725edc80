/*
 * Shared base for the tile-map screens. It builds the TileView with text and icon markers,
 * hot-spot taps, route branches, the device position and compass arrow, the top navigation bar,
 * search callbacks, background music and scene-data downloads, and leaves detail display, dark
 * mode, navigation loading and the loading state to subclasses through abstract hooks. onCreate
 * reads preferences, sound data, hot-area and navigation config and attaches location, then
 * onCreateView binds views, sets up the map and registers the orientation sensor, and onDestroy
 * releases them. Annotation data arrives through showAnnotations, which rebuilds markerViews, the
 * shared map that taps, hot spots, search and selection all look up. Presenter callbacks such as
 * showRoutes, onStartPoint and onSceneDataReady feed results back, and MyHandler delivers
 * config-reader results on the thread that created it in onCreate.
 */
package com.dorbetor.ui.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.luck.picture.lib.rxbus2.RxBus;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.HotPointArea;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.LocationPicPosByGis;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.bean.NavigationBarInfo;
import com.dorbetor.bean.SceneLabel;
import com.dorbetor.bean.SoundData;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.eventmodle.AngleMsg;
import com.dorbetor.eventmodle.EventGuidingMsg;
import com.dorbetor.presenter.MainPresenter;
import com.dorbetor.service.BackGroundMusicService;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tileview.hotspots.HotSpot;
import com.dorbetor.tileview.hotspots.HotSpotManager;
import com.dorbetor.tileview.provider.BitmapProviderPicasso;
import com.dorbetor.tileview.tiles.TileCanvasViewGroup;
import com.dorbetor.tileview.view.GuideView;
import com.dorbetor.tileview.widgets.ZoomPanLayout;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.PermissionUtils;
import com.dorbetor.tool.ReadBavigationBarInfoConfig;
import com.dorbetor.tool.ReadHotPointAreaConfig;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TouchDelegateUtils;
import com.dorbetor.tool.amap.AMapUtils;
import com.dorbetor.tool.plist.PListObject;
import com.dorbetor.tool.ui.ReadSoundDateFile;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.dialog.GuideDialogFragment;
import com.dorbetor.ui.dialog.DorbetorTipsDialog;
import com.dorbetor.ui.home.AppActivity;
import com.dorbetor.ui.uiinterface.DetailOfAttractionsViewListener;
import com.dorbetor.ui.uiinterface.IMainActivityView;
import com.dorbetor.ui.uiinterface.IUpdateLocationInfo;
import com.dorbetor.ui.uiinterface.OnSearchListener;
import com.dorbetor.view.ChineseMarkView;
import com.dorbetor.view.DetailsOfAttractionsView;
import com.dorbetor.view.LocationAnimView;
import com.dorbetor.view.MapGuideView;
import com.dorbetor.view.TopNavigationView;
import com.dorbetor.view.interfaceview.OnNotifyShowLocation;
import com.dorbetor.view.interfaceview.OnNotifyTakeTime;
import com.dorbetor.view.widget.PoetryTextView;
import com.dorbetor.view.widget.VerticalTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.DownloadProgressView;

/**
 * 地图相关界面的基础Fragment。
 * 封装了瓦片地图的初始化、标注、热区点击、路线、定位和背景音乐等实现。
 * <p>
 * Base Fragment for map-related screens.
 */
public abstract class BaseMapFragment extends BaseFragment
    implements
        TileView.OnTileViewScrollListener,
        HotSpot.UnHotSpotTapListener,
        HotSpotManager.HotSpotTapListener,
        TileCanvasViewGroup.TileRenderListener,
        BaseDialogFragment.OnDialogClosedListener,
        IMainActivityView,
        TopNavigationView.OnIconClickListener,
        DownloadProgressView.DownloadCancelListener {
  /**
   * 地图的实际宽度和高度(像素)
   * <p>
   * The width and height of map.
   */
  public static int mapWidth = 45056;
  /**
   * Map size in pixels at full scale. Marker and location coordinates are divided by these to get
   * the 0..1 relative positions the TileView uses, for example x 22528 / 45056 = 0.5. Both are
   * static and not final, so a change affects every instance.
   */
  public static int mapHeight = 12288;

  protected ImageView festivalBtn;
  /**
   * Scaled viewport of the tile canvas, refreshed on scroll, pan and zoom end; focusNearestPoint
   * tests marker points against it and fills it itself if no scroll has set it yet.
   */
  protected Rect viewport;
  /**
   * Viewport computed by the detail level manager; its left and top drive the mini map frame, and
   * the whole rectangle is passed to guideView as the highlight.
   */
  protected Rect detailRect;
  private AnnotationTemplate selectedTemplate;
  protected View selectedView;
  private String selectedKey;
  // 按屏幕高度适配的缩放比例
  protected float scale;
  // 综合导览的父类布局
  protected RelativeLayout mainView;
  protected TileView tileView;
  // 接收热区和导航数据读取结果的Handler
  protected MyHandler handler;
  /**
   * Scene label picked in search; showDownloadProgress reads its type and onSceneDataReady reads
   * its scene, layer, zip and share, so it must be set before a download is shown.
   */
  protected SceneLabel selectedScene;
  // 地图单击监听器
  protected TileView.OnSingleTapClickListener singleTapListener = new TileView.OnSingleTapClickListener() {
    @Override
    public void onSingleTap(int x, int y) {
      // The fast-click guard drops taps that come too quickly. While the close-location button is
      // visible a map tap only bounces that button; otherwise it closes the navigation popup and
      // hides markers, except while a hot-spot annotation is showing.
      if (!CommboUtil.isFastClick()) {
        if (closeLocationBtn.getVisibility() == View.VISIBLE) {
          TopNavigationView.createBounceAnimator(closeLocationBtn).start();
        } else if (topNavigationView != null && !annotationShowing) {
          topNavigationView.closePopup();
          hideMarkers();
        }
      }
    }
  };
  protected MapGuideView mapGuideView;
  protected GuideView guideView;
  // 全局布局的父类
  protected RelativeLayout rootLayout;
  protected ImageView grayBg;
  // 搜索时显示的灰色遮罩
  protected View mapMask;
  protected RelativeLayout overlayLayout;
  // 瓦片地图头部综合导览的View
  protected TopNavigationView topNavigationView;
  // 资源id与位图的缓存
  protected Map<Integer, Bitmap> bitmapCache = new HashMap<>();
  /**
   * Filled in onCreate from the scenic sound file and handed to the TileView in initMap, which
   * therefore has to run after onCreate.
   */
  protected List<SoundData> soundDataList = null;
  // 读取语音数据文件
  protected ReadSoundDateFile soundReader;
  protected GlobalConfig.ScenicType scenicType;
  // 定位相关
  protected ImageView locationBtn;               // 定位按钮
  protected ImageView closeLocationBtn;
  private TextView locationNotifyText;
  /**
   * Re-read from the system before each location use rather than trusted from an earlier check,
   * and set from the grant results in onRequestPermissionsResult.
   */
  protected boolean hasLocationPermission;
  /**
   * Both ready flags are reset to false by clearHighlightViews; refreshView calls loadNavigation
   * whenever navReady is false, so navigation is loaded again on each refresh until it is set
   * true.
   */
  protected boolean mapReady = false;
  protected boolean navReady = false;
  protected double latitude;
  protected double longitude;
  /**
   * Pixel position on the full map for the last located fix; it stays at its previous value when
   * the conversion gives null, and moveToLocation does nothing while it is null.
   */
  protected PointF locationPoint;    // 地理坐标转换的像素坐标
  protected float sensorRotation;               // 方向传感器的角度
  protected AngleMsg angleMsg;                  // 方向角信息
  // 头部NavigationBar的数据集合
  protected List<NavigationBarInfo> navBarInfos;
  protected ReadBavigationBarInfoConfig navConfig;

  protected String scenicName; // 景区名称
  protected List<Map<String, PListObject>> plistData = null;
  protected SharedPreferences prefs;
  // 解压，下载Loading View
  protected DownloadProgressView downloadProgressView;

  protected boolean hasPhonePermission;
  /**
   * Gathers the denied permission names from all four groups in requestStartupPermissions so they
   * can be asked for in one request.
   */
  protected List<String> pendingPermissions = new ArrayList<>();

  protected boolean annotationShowing = false; // 当前是否有标注显示在地图上

  /**
   * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only when it is
   * set.
   */
  private boolean serviceBound = false;
  /**
   * 后台播放音乐的服务
   */
  private BackGroundMusicService musicService;
  private int counter = 0;
  // 所有annotation的view集合
  protected Map<AnnotationTemplate, View> markerViews = new HashMap<>();
  // 当前标注View
  protected View currentMarker = null;
  // App的版本名
  protected String appVersion = "";
  /**
   * Id of the last requested destination point; -1 means none, and onStartPoint treats any
   * negative id as already arrived.
   */
  private int lastMarkPointId = -1;
  /**
   * Progress reached in the first download phase, kept as the base that second-phase progress is
   * added to in setDownloadProgress.
   */
  private float downloadProgress = 0.0f;
  protected List<SceneLabel> sceneLabels = new ArrayList<>();
  // 当前选中的标注是否属于乌镇
  protected boolean isDorbetorSite = false;
  // 当前是否为乌镇地图
  protected boolean isDorbetorMode = true;
  /**
   * Route branches filled by showRoutes: A and B come from the first route, C and D from the
   * alternate one, and each points list is the chained point sequence of its segments list.
   */
  protected List<MarkPoint> routePointsA = new ArrayList<>();
  protected List<LineSegment> routeSegmentsA = new ArrayList<>();
  protected List<MarkPoint> routePointsB = new ArrayList<>();
  protected List<LineSegment> routeSegmentsB = new ArrayList<>();
  // C,D 路线相关数据
  protected List<MarkPoint> routePointsC = new ArrayList<>();
  protected List<LineSegment> routeSegmentsC = new ArrayList<>();
  protected List<MarkPoint> routePointsD = new ArrayList<>();
  protected List<LineSegment> routeSegmentsD = new ArrayList<>();
  // 所有标注数据集合
  protected List<AnnotationTemplate> annotationList = new ArrayList<>();
  /**
   * Not assigned in this class, so it must be set before any search, marker click, route or
   * download callback runs.
   */
  protected MainPresenter presenter;
  // Context
  protected Activity activity;
  protected View searchContainer;
  protected ImageView headerImage;
  protected ImageView footerImage;
  /**
   * While true, hot-spot taps are ignored and onSearchCancel keeps the festival button hidden;
   * nothing in this class changes it.
   */
  protected boolean searchActive = false;
  protected String packageName = "";
  // 景点详情View
  protected DetailsOfAttractionsView detailsView;
  protected boolean festivalShown = false;
  protected ActivityInfo activityInfo;
  /**
   * Counts the non-null fixes delivered to locationListener.
   */
  protected int locationUpdateCount = 0;
  private SensorManager sensorManager;
  private SensorEventListener sensorListener;
  // Location callback.
  private IUpdateLocationInfo locationListener = new IUpdateLocationInfo() {
    @Override
    public void updateLocation(AMapLocation aMapLocation) {
      // A null fix only ends the loading state; a real fix also stores latitude and longitude,
      // which the location button, locateMe and route requests read later.
      if (aMapLocation == null) {
        dismissLoading();
      } else {
        locationUpdateCount++;
        latitude = aMapLocation.getLatitude();
        longitude = aMapLocation.getLongitude();
        dismissLoading();
      }
    }
  };
  // 标注详情响应按钮接口实现，详情页面上点击相关按钮触发
  protected DetailOfAttractionsViewListener detailListener = new DetailOfAttractionsViewListener() {
    @Override
    public void onBack() {
    }

    @Override
    public void onAnnotationSelected(AnnotationTemplate template) {
      // Checked again on every selection so a permission revoked in settings leads to a new
      // request with code 2 instead of opening the detail.
      hasLocationPermission = PermissionUtils.hasPermissions(activity, GlobalConfig.LOCATION_PERMISSIONS);
      if (!hasLocationPermission) {
        // Request permission.
        requestLocationPermission();
      } else {
        // Both branches give the same result: isDorbetorSite follows only the template's site,
        // whatever the current map.
        if (isDorbetorMode) {
          if ("dorbetor".equals(template.site)) {
            isDorbetorSite = true;
          } else {
            isDorbetorSite = false;
          }
        } else {
          if ("dorbetor".equals(template.site)) {
            isDorbetorSite = true;
          } else {
            isDorbetorSite = false;
          }
        }
        // Any open detail view is dismissed before showAttraction shows the chosen template.
        if (detailsView != null) {
          detailsView.dismiss();
        }
        showAttraction(template);
      }
    }

    @Override
    public void onPhoneSelected(String phoneNumber) {
      // Without the phone permission a request with code 1 is made only on Android 6 and later,
      // where runtime permissions exist; case 1 in onRequestPermissionsResult only records the
      // result and does not start the dial.
      hasPhonePermission = PermissionUtils.hasPermissions(activity, GlobalConfig.PHONE_PERMISSIONS);
      if (!hasPhonePermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          requestPermissions(GlobalConfig.PHONE_PERMISSIONS, 1);
        }
      } else {
        try {
          // ACTION_DIAL opens the dialer with the number filled in rather than calling; a device
          // with no dialer ends in the catch.
          Intent intent = new Intent(Intent.ACTION_DIAL,
              Uri.parse("tel:" + phoneNumber));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onClose() {
      if (detailsView != null) {
        View rootView = detailsView.getRootView();
        // The detail root is removed only while it still has a parent, so a second onClose does
        // not fail; the field is then cleared and the tapped marker grows back to full size.
        if (rootView.getParent() != null) {
          rootLayout.removeView(rootView);
        }
      }
      detailsView = null;
      restoreMarkerScale();
    }
  };
  // 位置信息提示回调接口
  protected OnNotifyShowLocation showLocationListener = new OnNotifyShowLocation() {
    @Override
    public void onShowLocation() {
      // The location animation reports the icon's screen position; null means there is nothing to
      // point at, so no hint is shown.
      int location[] = LocationAnimView.getInstance().getScreenLocation();
      if (location != null) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationNotifyText
            .getLayoutParams();
        // Places the hint above the icon: top = iconY - text height - 8dp and left = iconX - half
        // the text width + 14dp. At density 3 with the icon at (500, 800) and a 200x40 text, top =
        // 800 - 40 - 24 = 736 and left = 500 - 100 + 42 = 442. The width and height are the text's
        // current measured size.
        params.topMargin = location[1] - locationNotifyText.getHeight() - DensityUtil.dp2px(8);
        params.leftMargin = location[0] - locationNotifyText.getWidth() / 2 + DensityUtil.dp2px(14);
        locationNotifyText.setLayoutParams(params);
        locationNotifyText.setText(MyUtil.getText("my_location"));
        locationNotifyText.setVisibility(View.VISIBLE);
        // Animating alpha from 1 to 1 changes nothing visible; it serves as a one-second timer
        // whose end listener hides the hint again.
        ObjectAnimator anim = ObjectAnimator.ofFloat(locationNotifyText, "alpha", 1f, 1f);
        anim.setDuration(1000);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            locationNotifyText.setVisibility(View.GONE);
          }
        });
      }
    }
  };
  // 路线耗时回调接口
  protected OnNotifyTakeTime takeTimeListener = new OnNotifyTakeTime() {
    @Override
    public void onTakeTime(double takeTime) {
      // Forwards the path time reported by the path layout to the mini map.
      mapGuideView.setPathTime(takeTime);
    }
  };
  // 服务连接和解绑监听器
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The cast relies on the binder being BackGroundMusicService's LocalBinder; once connected,
      // stopMusic and applyMusicSetting can reach the service.
      BackGroundMusicService.LocalBinder binder = (BackGroundMusicService.LocalBinder) service;
      musicService = binder.getService();
      serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };
  // 搜索界面回调
  private OnSearchListener searchListener = new OnSearchListener() {
    @Override
    public void onSearchStart() {
      // Entering search resets the markers for the shown map and shows the gray mask, which a tap
      // later dismisses through onChildClick.
      tileView.getMarkerLayout().resetMarkers(isDorbetorMode);
      mapMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchTypeSelected(int sceneId) {
      // A missing network only shows a warning; the request still goes ahead.
      if (!MyUtil.isNetworkConnected(MyApplication.appContext)) {
        SystemNotification.getInstance().show(MyUtil.getLocalizedText("network_wrong"));
      }
      // The download starts only with the external-storage write permission; otherwise a request
      // with code 3 is made, and a denial sends the user to the app settings.
      if (PermissionUtils.hasPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
        if (sceneLabels.size() > 0) {
          for (SceneLabel label : sceneLabels) {
            if (label.id == sceneId) {
              selectedScene = label;
              // Setting enabled before prepareData starts a two-phase download: the first
              // completion in onSceneDataReady prepares the id-0 label data and clears the flag,
              // and the next completion opens the chosen scene.
              presenter.enabled = true;
              presenter.prepareData(activity, appVersion, selectedScene.build, selectedScene.zip);
            }
          }
        }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(GlobalConfig.STORAGE_PERMISSIONS, 3);
      }
    }

    @Override
    public void onSearchResultSelected(AnnotationTemplate template) {
      // Templates keyed "special" are ignored; for the others isDorbetorSite follows only the
      // template's site, whichever map is shown.
      if (!template.key.equals("special")) {
        if (isDorbetorMode) {
          if (template.site.equals("dorbetor")) {
            isDorbetorSite = true;
          } else {
            isDorbetorSite = false;
          }
        } else if (template.site.equals("dorbetor")) {
          isDorbetorSite = true;
        } else {
          isDorbetorSite = false;
        }
        showAttraction(template);
      }
    }

    @Override
    public void onSearchResults(ArrayList<ArrayList<MarkPoint>> routes) {
    }

    @Override
    public void onSearchClear() {
      // Clearing hides the search buttons and, when a festival is active, the festival button as
      // well; onSearchCancel shows them again.
      searchContainer.setVisibility(View.GONE);
      if (festivalBtn != null && activityInfo != null) {
        festivalBtn.setVisibility(View.GONE);
        festivalShown = false;
      }
    }

    @Override
    public void onSearchItemLongClick(AnnotationTemplate template) {
      topNavigationView.closePopup();
      hideMarkers();
      // A template belonging to the shown map is selected in place with selectTemplate; one from
      // the other map goes to showAlternateAttraction. So a "dorbetor" template is selected on the
      // Dorbetor map but shown as alternate on the other map.
      if (isDorbetorMode) {
        if (template.site.equals("dorbetor")) {
          selectTemplate(template);
          isDorbetorSite = true;
        } else {
          isDorbetorSite = false;
          showAlternateAttraction(template);
        }
      } else if (template.site.equals("dorbetor")) {
        isDorbetorSite = true;
        showAlternateAttraction(template);
      } else {
        isDorbetorSite = false;
        selectTemplate(template);
      }
    }

    @Override
    public void onSearchCancel() {
      mapMask.setVisibility(View.GONE);
      searchContainer.setVisibility(View.VISIBLE);
      // The festival button comes back only on the Dorbetor map, outside an active search.
      if (festivalBtn != null && activityInfo != null && isDorbetorMode && !searchActive) {
        festivalBtn.setVisibility(View.VISIBLE);
        festivalShown = true;
      }
    }
  };

  /**
   * bindService connects asynchronously, so the applyMusicSetting call right after it may find
   * musicService still null and then only sets the TileView's music state. The scenic name goes to
   * the service as an extra.
   */
  private void bindMusic() {
    Intent playIntent = new Intent(activity, BackGroundMusicService.class);
    playIntent.putExtra("scenic_bg_music", this.scenicName);
    activity.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    applyMusicSetting();
  }

  private void stopMusic() {
    // The service is told to close only once it is connected; the TileView music state is set
    // either way.
    if (musicService != null) {
      musicService.controlMusic("close");
    }
    tileView.setMusicState("close");
  }

  /**
   * 释放位图资源
   */
  private void releaseBitmaps() {
    // Clearing the overlay first also resets navReady and mapReady.
    clearHighlightViews();
    if (bitmapCache != null) {
      for (Integer key : bitmapCache.keySet()) {
        Bitmap bmp = bitmapCache.get(key);
        if (bmp != null) {
          // Each cached icon bitmap is recycled and the cache is then set to null, so
          // addIconMarker must not run after this.
          bmp.recycle();
        }
      }
      bitmapCache.clear();
      bitmapCache = null;
    }
  }

  // 初始化之前请求权限
  private void requestStartupPermissions() {
    // Runtime permissions exist only from Android 6, so older versions skip the request entirely.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String permissions[] = new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
      };
      // Only when any of the four core permissions is missing are the denied ones from all four
      // groups gathered and requested together with code 4, which onRequestPermissionsResult sends
      // to its default branch with no action.
      if (!PermissionUtils.hasPermissions(activity, permissions)) {
        PermissionUtils.collectDeniedPermissions(activity, pendingPermissions,
            GlobalConfig.STORAGE_PERMISSIONS);
        PermissionUtils
            .collectDeniedPermissions(activity, pendingPermissions, GlobalConfig.LOCATION_PERMISSIONS);
        PermissionUtils.collectDeniedPermissions(activity, pendingPermissions, GlobalConfig.PHONE_PERMISSIONS);
        PermissionUtils
            .collectDeniedPermissions(activity, pendingPermissions, GlobalConfig.CAMERA_PERMISSIONS);
        // 请求触发权限对话框
        if (pendingPermissions.size() > 0) {
          requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]),
              4);
        }
      }
    }
  }

  private void applyMusicSetting() {
    // The stored value, or null if never saved, goes to both the service and the TileView; if the
    // service is not yet bound only the TileView gets it.
    String musicSetting = prefs.getString("music_setting", null);
    if (musicService != null) {
      musicService.controlMusic(musicSetting);
    }
    tileView.setMusicState(musicSetting);
  }

  private void collectPoints(List<LineSegment> segments, List<MarkPoint> points) {
    // Segments are taken as chained, each starting where the previous one ended, so the first
    // contributes its source and destination and every later one only its destination:
    // (1→2),(2→3),(3→4) gives 1,2,3,4. An empty list adds nothing, and points are appended, so the
    // target list must be cleared first.
    if (segments.size() > 0) {
      for (int i = 0; i < segments.size(); i++) {
        LineSegment segment = segments.get(i);
        if (i == 0) {
          points.add(segment.source);
          points.add(segment.destination);
        } else {
          points.add(segment.destination);
        }
      }
    }
  }

  /**
   * Splits one route at the segment joining points 5396 and 3257, and that joining segment itself
   * goes into neither list. Going 5396 to 3257, the segments before the join stay in the first
   * list and the ones after it go to the second. Going 3257 to 5396, the lists are swapped: the
   * segments before the join move to the second list and the ones after it fill the first. If no
   * join is found and the selected site is not Dorbetor, the whole route moves to the second list.
   */
  private void splitSegments(List<LineSegment> originalSegments, List<LineSegment> firstSegments, List<LineSegment> secondSegments) {
    for (int i = 0; i < originalSegments.size(); i++) {
      final LineSegment segment = originalSegments.get(i);
      // Each segment is added before the checks, so the join itself has to be taken out again once
      // it is found.
      firstSegments.add(segment);
      if (segment.source.getId() == 5396 && segment.destination.getId() == 3257) {
        firstSegments.remove(segment);
        // Forward join: segments after it go to the second list, so for s1,J,s3,s4 the first list
        // keeps s1 and the second gets s3,s4.
        secondSegments.addAll(originalSegments.subList(i + 1, originalSegments.size()));
        break;
      } else if (segment.source.getId() == 3257 && segment.destination.getId() == 5396) {
        firstSegments.remove(segment);
        // Reverse join: what was collected so far moves to the second list and the remaining
        // segments replace it in the first, so for s1,J,s3 the second list gets s1 and the first
        // gets s3.
        secondSegments.addAll(firstSegments);
        firstSegments.clear();
        firstSegments.addAll(originalSegments.subList(i + 1, originalSegments.size()));
        break;
      }
    }
    // The second list is also empty when the join is the last segment going forward or the first
    // going backward, so then too everything moves to the second list when the site is not
    // Dorbetor. Both target lists are appended to, so showRoutes clears them first.
    if (!isDorbetorSite && secondSegments.size() == 0) {
      secondSegments.addAll(firstSegments);
      firstSegments.clear();
    }
  }

  private void showTipsDialog(final int annType) {
    // currentMarker must already be set, as animateMarker does before its animation ends; the
    // template comes from that marker's tag.
    final AnnotationTemplate template = (AnnotationTemplate) currentMarker.getTag(R.id.tileview_marker);
    // Only annotation type 1 gets a dialog here.
    if (annType == 1) {
      DorbetorTipsDialog dialog = new DorbetorTipsDialog();
      dialog.show(getFragmentManager(), "dorbetorTips");
      dialog.listener = new DorbetorTipsDialog.DialogClickListener() {
        @Override
        public void onCancel() {
          restoreMarkerScale();
        }

        @Override
        public void onSure() {
          restoreMarkerScale();
          // Confirming sends the template through the same permission check and detail display as
          // a selection in the detail view.
          detailListener.onAnnotationSelected(template);
        }
      };
      String dorbetorStr = MyUtil.getText("dorbetor_mark_tips");
      // The dialog text gets the Chinese or the English template name according to the app
      // language; the two button strings are passed as they stand.
      String markStr = MyUtil.isChineseLanguage() ? String.format(dorbetorStr, template.name) : String.format(dorbetorStr, template.name_en);
      dialog.setTexts(markStr, "quxiao", "queren");
    }
  }

  // Ask user to open app settings.
  private void openAppSettings(String tips) {
    // The positive button opens this app's system details settings page, where the user can grant
    // the permission by hand.
    PermissionUtils.showAlertDialog(activity, tips, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName));
        startActivity(intent);
      }
    });
  }

  private void setDarkMode(boolean darkMode) {
    // Applies the mode through the subclass first, then persists it under is_dark_map with an
    // asynchronous apply.
    applyDarkMode(darkMode);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("is_dark_map", darkMode);
    editor.apply();
  }

  protected void clearReferences() {
    // Runs last in onDestroy and drops the bar, sound reader, listeners and handler, so nothing
    // may use them afterwards.
    topNavigationView = null;
    soundReader = null;
    showLocationListener = null;
    singleTapListener = null;
    takeTimeListener = null;
    handler = null;
  }

  @Override
  public void onRenderStart() {

  }

  // 根据经纬度定位地图上的位置
  protected void locatePosition(double lat, double lng) {
    // The converter takes longitude before latitude; a null result leaves the mini map, nearest
    // segment and location icon unchanged.
    locationPoint = LocationPicPosByGis.getInstance().getLocationPosInPic(lng, lat);
    if (locationPoint != null) {
      mapGuideView.setMarkPosition(locationPoint.x, locationPoint.y);
      tileView.getPathContainorLayout().updateNearestSegment(locationPoint.x, locationPoint.y);
      LocationAnimView.getInstance().updatePosition(activity, tileView, locationPoint.x, locationPoint.y);
    }
  }

  @Override
  public void setDownloadProgress(final float progress) {
    // Progress may be reported off the UI thread, so the view update is posted to the UI executor.
    UIExecuter.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (downloadProgressView != null) {
          // While enabled (first phase) the value is shown as is and remembered; afterwards it is
          // added to that base and capped at 100. Base 60 plus 30 shows 90; base 60 plus 50 gives
          // 110 and shows 100.
          if (presenter.enabled) {
            downloadProgressView.setProgress(progress);
            downloadProgress = downloadProgressView.getmProgress();
          } else {
            float newProgress = downloadProgress + progress;
            if (newProgress > 100.0f) {
              downloadProgressView.setProgress(100.0f);
            } else {
              downloadProgressView.setProgress(downloadProgress + progress);
            }
          }
        }
      }
    });
  }

  /**
   * 放大缩小完成回调
   */
  @Override
  public void onZoomEnd(float v, ZoomPanLayout.ZoomPanListener.Origination origination) {
    // Zoom changes both rectangles, so they are refreshed before the mini map and guide highlight
    // use them.
    viewport = tileView.getTileCanvasViewGroup().getScaledViewport();
    detailRect = tileView.getDetailLevelManager().getComputedViewport();
    if (mapGuideView != null) {
      mapGuideView.setViewport(detailRect.left, detailRect.top, tileView.getScale());
    }
    if (guideView != null) {
      guideView.setHighlight(true, detailRect);
    }
  }

  @Override
  public void saveGisDataVersion(int version) {
    prefs.edit().putInt("gis_and_pic_file_version", version).apply();
  }

  @Override
  public void onUnHotSpotTap(int x, int y) {
    // Tapping outside every hot spot clears the flag, so the next plain map tap closes the popup
    // and hides markers again.
    annotationShowing = false;
  }

  @Override
  public void onScrollChanged(int x, int y, int oldScreenX, int oldScreenY) {
    // Each scroll step moves the mini map frame and the guide highlight and keeps the stored
    // rectangles current for focusNearestPoint.
    if (mapGuideView != null) {
      mapGuideView.setViewport(x, y, tileView.getScale());
    }
    viewport = tileView.getTileCanvasViewGroup().getScaledViewport();
    detailRect = tileView.getDetailLevelManager().getComputedViewport();
    if (guideView != null) {
      guideView.setHighlight(true, detailRect);
    }
  }

  @Override
  public void onPanEnd(int x, int y, ZoomPanLayout.ZoomPanListener.Origination origination) {
    // Only the stored rectangles are refreshed at the end of a pan.
    viewport = tileView.getTileCanvasViewGroup().getScaledViewport();
    detailRect = tileView.getDetailLevelManager().getComputedViewport();
  }

  protected void animateMarker(final int annType, View anchor, final boolean noDialog) {
    // Stored so showTipsDialog and restoreMarkerScale act on the same view.
    currentMarker = anchor;
    final AnnotationTemplate template = (AnnotationTemplate) currentMarker.getTag(R.id.tileview_marker);
    currentMarker.setPivotX(currentMarker.getWidth() / 2);
    // Markers at y 1768 or less are added with a vertical anchor of 0 and the others with -1, and
    // the pivot picks the matching edge, top or bottom, so that edge stays in place while the
    // marker shrinks. addMarkerView and restoreMarkerScale switch at the same threshold.
    if (template.y <= 1768) {
      currentMarker.setPivotY(0);
    } else {
      currentMarker.setPivotY(currentMarker.getHeight());
    }
    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(anchor, "scaleX", 1.0f, 0.8f);
    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(anchor, "scaleY", 1.0f, 0.8f);
    animScaleX.setDuration(150);
    animScaleY.setDuration(150);
    // Only the X animation carries the listener; both last 150 ms, so its end marks the end of the
    // shrink to 80%. Without a dialog the marker springs back at once; otherwise showTipsDialog
    // runs.
    animScaleX.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (noDialog) {
          restoreMarkerScale();
        } else {
          showTipsDialog(annType);
        }
      }
    });

    AnimatorSet animSet = new AnimatorSet();
    animSet.playTogether(animScaleX, animScaleY);
    animSet.start();
  }

  @Override
  public void onChildClick(View child) {
    switch (child.getId()) {
      case R.id.tileview_marker:
        currentMarker = child;
        // Both current and selected marker follow the tapped view, so a later selectTemplate hides
        // it when a different template is chosen.
        selectedView = child;
        final AnnotationTemplate template = (AnnotationTemplate) child.getTag(R.id.tileview_marker);
        MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound2);
        // Only templates present in markerViews are handled.
        if (markerViews.containsKey(template)) {
          if (template != null) {
            // With a network the shrink ends in showTipsDialog; offline the marker just springs
            // back.
            if (MyUtil.isNetworkConnected(activity)) {
              animateMarker(template.ann_type, child, false);
            } else {
              animateMarker(template.ann_type, child, true);
            }
            // Type 0 annotations request their detail data: language is 0 for Chinese and 1
            // otherwise, and the activity fields are added only when subActivity is 1. This
            // fragment is passed as the view that receives the result.
            if (template.ann_type == 0) {
              Map<String, String> params = new HashMap<>();
              params.put("id", String.valueOf(template.id));
              params.put("site", template.site);
              if (MyUtil.isChineseLanguage()) {
                params.put("language", String.valueOf(0));
              } else {
                params.put("language", String.valueOf(1));
              }
              if (template.subActivity == 1) {
                params.put("activity", String.valueOf(template.activity));
                params.put("subActivity", String.valueOf(template.subActivity));
              }
              presenter.fetchAnnotationData(params, this);
            }
          }
        }
        break;
      case R.id.view_mengban:
        topNavigationView.closePopup();
        hideMarkers();
        break;
      case R.id.btn_location: // 点击定位按钮
        // The location button works only when the last fix lies inside the region of the shown
        // map, region A for Dorbetor and region B otherwise; outside it a notification naming the
        // map is shown. Before any fix both coordinates are 0.0.
        if ((isDorbetorMode && MyUtil.isInRegionA(latitude, longitude))
            || !isDorbetorMode && MyUtil.isInRegionB(latitude, longitude)) {
          MusicPlayerUtils.getInstance().play(MyApplication.appContext,
              R.raw.dorbetor_sound1);
          // 判断当前App是否拥有读取位置的权限
          hasLocationPermission = PermissionUtils.hasPermissions(activity, GlobalConfig.LOCATION_PERMISSIONS);
          if (!hasLocationPermission) { // 没有定位权限
            // Request permission.
            requestLocationPermission();
          } else { // 已有定位权限，可以实现定位功能
            locateMe();
          }
        } else {
          String tip = "您当前定位不在" + (isDorbetorMode ? "乌镇" : "乌村");
          SystemNotification.getInstance().show(tip);
        }
        break;
      default:
        break;
    }
  }

  protected void showActivityMarker(AnnotationTemplate template) {

  }

  @Override
  public void onHotSpotTap(HotPointArea hotPointArea, int offset, int width) {
    // Only markers whose site matches the shown map are candidates, so on the Dorbetor map a hot
    // spot never opens a "wucun" marker.
    String site = isDorbetorMode ? "dorbetor" : "wucun";
    if (!searchActive) {
      // An open marker is hidden first so the previous one disappears before the new one shows.
      if (tileView.getMarkerLayout().getIsHasAnnotationsShow()) {
        topNavigationView.closePopup();
        hideMarkers();
      }
      // 遍历所有标注对象
      for (final AnnotationTemplate template : markerViews.keySet()) {
        // 查找热区对应的标注
        if (template.id == hotPointArea.getLabelId() && template.site.equals(site)) {
          final View markerView = markerViews.get(template);
          markerView.setVisibility(View.VISIBLE);
          tileView.getMarkerLayout().setIsHasAnnotationsShow(true);
          annotationShowing = true;
          // The shrink-and-restore pulse starts 1050 ms later, just after the 1000 ms scroll to
          // the marker ends; noDialog is true, so no tips dialog appears.
          markerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              animateMarker(template.ann_type, markerView, true);
            }
          }, 1050);
          // Same relative position as in addMarkerView, so the scroll lands on the marker: x 22528
          // gives 0.5 and y 6304 gives (6304 - 160) / 12288 = 0.5.
          float relativeX = (float) template.x / mapWidth;
          float relativeY = (float) (template.y - 160) / mapHeight;
          tileView.smoothScrollTo(relativeX, relativeY, 1000);
          break;
        }
      }
    }
  }

  @Override
  public void showMarkDetail(MarkDetailInfo markDetailInfo) {
    displayMarkDetail(markDetailInfo);
  }

  @Override
  public void onDestinationPoint(MarkPoint markPoint) {
    // The destination id is kept for onStartPoint, and the presenter is asked for the route point
    // nearest the last stored coordinates.
    lastMarkPointId = markPoint.getId();
    presenter.fetchNearestPoint(scenicName, longitude, latitude, this);
  }

  @Override
  public void showMessage(String err) {
    SystemNotification.getInstance().show("请求失败：errcode=" + err);
  }

  protected void addIconMarker(String name, AnnotationTemplate annotation) {
    if (tileView != null) {
      // Annotations with x 0 or less are not placed and get no entry in markerViews.
      if (annotation.x <= 0) {
        return;
      }
      ImageView iconView = new ImageView(MyApplication.appContext);
      iconView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(30),
          DensityUtil.dp2px(37)));
      // The part before the first dot is used as the drawable name, so "gate.png" looks up
      // drawable "gate"; an unknown name gives id 0, and the view is still added but with no
      // image.
      String[] arr = name.split("\\.");
      if (arr.length > 0) {
        int res = 0;
        try {
          res = getResources().getIdentifier(arr[0], "drawable", packageName);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (res != 0) {
          try {
            // Bitmaps are cached by resource id, so icons sharing a drawable decode it once and
            // share one Bitmap; releaseBitmaps recycles them all.
            if (!bitmapCache.containsKey(res)) {
              Bitmap bmp = BitmapFactory.decodeStream(getResources().openRawResource(res));
              bitmapCache.put(res, bmp);
            }
            iconView.setImageBitmap(bitmapCache.get(res));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        iconView.setTag(R.id.tileview_marker, annotation);
        iconView.setId(R.id.tileview_marker);
        iconView.setOnClickListener(this);
        // Same relative position as text markers, but added with anchor 0 and -1 instead of -0.5;
        // the view starts GONE and is shown later by filters, hot spots or selection.
        double relativeX = annotation.x * 1.0f / mapWidth;
        double relativeY = (annotation.y - 160) * 1.0f / mapHeight;
        iconView.setVisibility(View.GONE);
        tileView.addMarker(iconView, relativeX, relativeY, 0f, -1f);
        markerViews.put(annotation, iconView);
      }
    }
  }

  // 分支A\B\C\D\的路线显示
  @Override
  public void showRoutes(List<MarkPoint> points,
      List<LineSegment> lines,
      List<MarkPoint> altPoints,
      List<LineSegment> altLines) {
    // Old branch data and the mini map are cleared first because splitSegments and collectPoints
    // only append.
    clearPathLists();
    mapGuideView.reset();
    // The first route is split into branches A and B, and the second route into C and D.
    splitSegments(lines, this.routeSegmentsA, this.routeSegmentsB);
    splitSegments(altLines, this.routeSegmentsC, this.routeSegmentsD);
    collectPoints(this.routeSegmentsA, this.routePointsA);
    collectPoints(this.routeSegmentsB, this.routePointsB);
    collectPoints(this.routeSegmentsC, this.routePointsC);
    collectPoints(this.routeSegmentsD, this.routePointsD);
  }


  protected abstract void applyDarkMode(boolean darkMode);

  @Override
  public void onRenderCancelled() {

  }

  // Scroll map to specified position.
  public void scrollToPosition(final double finalX, final double finalY) {
    // Posted so the move runs from the TileView's message queue after the current work, such as
    // the rest of initMap; the null check covers a view dropped before the post runs.
    tileView.post(new Runnable() {
      @Override
      public void run() {
        if (tileView != null) {
          tileView.moveToCoordinate(finalX, finalY);
        }
      }
    });
  }

  @Override
  public int getLayoutId() {
    return 0;
  }

  /**
   * 绑定布局中的View并设置点击事件
   */
  protected void bindViews(View view) {
    mapGuideView = (MapGuideView) view.findViewById(R.id.map_guide_view);
    // 位置提示信息
    locationNotifyText = (TextView) view.findViewById(R.id.tv_notify_location);
    // Root View Group
    rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root_view);
    // Gray bg
    grayBg = (ImageView) view.findViewById(R.id.gray_bg);
    // 获取综合导览的父类容器
    mainView = (RelativeLayout) view.findViewById(R.id.main_view);
    tileView = (TileView) view.findViewById(R.id.gubei_tile_view);
    // 定位按钮
    closeLocationBtn = (ImageView) view.findViewById(R.id.btn_close_location);
    locationBtn = (ImageView) view.findViewById(R.id.btn_location);
    mapMask = view.findViewById(R.id.view_mengban); // 获取灰色mask
    festivalBtn = (ImageView) view.findViewById(R.id.tv_jieri_btn);
    searchContainer = view.findViewById(R.id.rl_map_btn_layout);
    closeLocationBtn.setOnClickListener(this);
    closeLocationBtn.setVisibility(View.GONE);
    // 扩展按钮的点击范围
    TouchDelegateUtils.getInstance().expandTouchArea(closeLocationBtn, DensityUtil.dp2px(10),
        DensityUtil.dp2px(10));
    locationBtn.setOnClickListener(this);
    // 扩展按钮点击区域大小
    TouchDelegateUtils.getInstance().expandTouchArea(locationBtn, DensityUtil.dp2px(10),
        DensityUtil.dp2px(10));
    mapMask.setOnClickListener(this);   // 点击Mask消失
    overlayLayout = new RelativeLayout(activity);
    RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    overlayLayout.setLayoutParams(overlayLayoutParams);
    closeLocationBtn.setBackgroundResource(R.drawable.icon_close);  // 关闭定位按钮
    festivalBtn.setOnClickListener(this);   // 节日选项按钮点击事件
    // The bar needs mainView, bound just above, and navBarInfos, loaded in onCreate.
    initNavigation();
  }


  // 在地图上添加文字标注点
  protected void addMarkerView(final AnnotationTemplate annotation) {
    // Text markers depend on the language: a ChineseMarkView in Chinese, otherwise a
    // VerticalTextView with the upper-cased English name. Each is added GONE and shown later by
    // filters, hot spots or selection.
    if (tileView != null) {
      if (annotation.x <= 0) {
        return;
      }

      // Activity markers with subActivity 1 go to showActivityMarker, which does nothing here, so
      // unless a subclass overrides it they get no view and no markerViews entry.
      if (annotation.activity > 0 && annotation.subActivity == 1) {
        showActivityMarker(annotation);
      } else if (MyUtil.isChineseLanguage()) {
        ChineseMarkView markView = new ChineseMarkView(MyApplication.appContext);
        PoetryTextView markTextView = markView.getmMarkView();
        String templateName = annotation.name.toUpperCase();
        // Activity markers with subActivity 2 get the white style with pink text; non-activity
        // ones get the green style for scene 0 and blue otherwise. An activity marker with another
        // subActivity keeps the default look. Each background has an inverted variant for y at or
        // below 1768.
        if (annotation.activity > 0) {
          if (annotation.subActivity == 2) {
            if (annotation.y <= 1768) {
              markView.setmRootBg(R.drawable.wz_label_bg_white_invert);
            } else {
              markView.setmRootBg(R.drawable.wz_label_bg_white);
            }
            markTextView.setTextColor(Color.parseColor("#ff1b88"));
          }
        } else if (annotation.activity == 0) {
          if (annotation.scene == 0) {
            if (annotation.y <= 1768) {
              markView.setmRootBg(R.drawable.wz_label_normal_bg_invert);
            } else {
              markView.setmRootBg(R.drawable.wz_label_normal_bg);
            }
            markTextView.setTextColor(Color.parseColor("#3f5329"));
          } else {
            if (annotation.y <= 1768) {
              markView.setmRootBg(R.drawable.label_icon_bg_blue_invert);
            } else {
              markView.setmRootBg(R.drawable.label_icon_bg_blue);
            }
            markTextView.setTextColor(Color.parseColor("#2a3c95"));
          }
        }
        double relativeX = annotation.x * 1.0f / mapWidth;
        double relativeY = (annotation.y - 160) * 1.0f / mapHeight;
        markTextView.setTextSize(DensityUtil.dp2px(11));
        markTextView.setmNumberOffset(DensityUtil.dp2px(8));
        markTextView.setmMumVerticalOffset(DensityUtil.dp2px(5.0f));
        markTextView.setSpacing(0, DensityUtil.dp2px(-5.0f));
        markTextView.setText(templateName);
        markView.setId(R.id.tileview_marker);
        markView.setOnClickListener(this);
        markView.setVisibility(View.GONE);
        // Same y threshold of 1768 as the inverted background and the pivot in animateMarker and
        // restoreMarkerScale, so all of them must change together.
        if (annotation.y <= 1768) {
          tileView.addMarker(markView, relativeX, relativeY, -0.5f, 0f);
        } else {
          tileView.addMarker(markView, relativeX, relativeY, -0.5f, -1f);
        }
        markView.setTag(R.id.tileview_marker, annotation);
        // 扩展标注的点击区域
        TouchDelegateUtils.getInstance().expandTouchArea(markTextView, DensityUtil.dp2px(10), 0);
        markerViews.put(annotation, markView);
      } else {
        VerticalTextView verticalTextView = new VerticalTextView(MyApplication.appContext);
        verticalTextView.setText(annotation.name_en.toUpperCase());
        verticalTextView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(21), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (annotation.activity > 0) {
          if (annotation.subActivity == 2) {
            verticalTextView.setTextColor(Color.parseColor("#ff1b88"));
            if (annotation.y <= 1768) {
              verticalTextView.setBackgroundResource(R.drawable.wz_label_bg_white_invert);
            } else {
              verticalTextView.setBackgroundResource(R.drawable.wz_label_bg_white);
            }
          }
        } else if (annotation.activity == 0) {
          if (annotation.scene == 0) {
            if (annotation.y <= 1768) {
              verticalTextView.setBackgroundResource(R.drawable.wz_label_normal_bg_invert);
            } else {
              verticalTextView.setBackgroundResource(R.drawable.wz_label_normal_bg);
            }
            verticalTextView.setTextColor(Color.parseColor("#3f5329"));
          } else {
            verticalTextView.setTextColor(Color.parseColor("#2a3c95"));
            if (annotation.y <= 1768) {
              verticalTextView.setBackgroundResource(R.drawable.label_icon_bg_blue_invert);
            } else {
              verticalTextView.setBackgroundResource(R.drawable.label_icon_bg_blue);
            }
          }
        }
        verticalTextView.setPadding(0, DensityUtil.dp2px(12), 0,
            DensityUtil.dp2px(20));
        double relativeX = annotation.x * 1.0f / mapWidth;
        double relativeY = (annotation.y - 160) * 1.0f / mapHeight;
        if (annotation.y <= 1768) {
          tileView.addMarker(verticalTextView, relativeX, relativeY, -0.5f, 0f);
        } else {
          tileView.addMarker(verticalTextView, relativeX, relativeY, -0.5f, -1f);
        }
        // 扩展标注View的点击区域
        TouchDelegateUtils.getInstance().expandTouchArea(verticalTextView, DensityUtil.dp2px(10), 0);
        verticalTextView.setTag(R.id.tileview_marker, annotation);
        verticalTextView.setId(R.id.tileview_marker);
        verticalTextView.setOnClickListener(this);
        verticalTextView.setTextSize(11);
        verticalTextView.setVisibility(View.GONE);
        markerViews.put(annotation, verticalTextView);
      }
    }
  }

  protected abstract void displayMarkDetail(MarkDetailInfo info);

  @Override
  public void onStartPoint(MarkPoint markPoint) {
    // No stored destination (negative id) or a start equal to the destination means nothing is
    // left to walk, so the arrived dialog shows and the path and markers are cleared. Otherwise
    // the shortest path from this start to the stored destination is requested.
    if (lastMarkPointId < 0 || lastMarkPointId == markPoint.getId()) {
      showArrivedDialog();
      clearPathAndHide();
    } else {
      presenter.fetchShortestPath(scenicName, String.valueOf(markPoint.getId()),
          String.valueOf(lastMarkPointId), this);
    }
  }

  // 重新添加全部Annotations到View中
  protected void rebuildAnnotations(List<AnnotationTemplate> annotations) {
    if (annotations != null && tileView != null) {
      if (markerViews == null) {
        markerViews = new HashMap<>();
      }
      // 移除已添加的标注View
      for (AnnotationTemplate template : markerViews.keySet()) {
        View view = markerViews.get(template);
        if (view.getParent() != null) {
          tileView.getMarkerLayout().removeView(view);
          view.setBackgroundResource(0);
        }
      }
      markerViews.clear();
      for (int i = 0; i < annotations.size(); i++) {
        AnnotationTemplate annotation = annotations.get(i);
        String iconName = annotation.icon_name;
        // A non-empty icon_name gives an icon marker; null or empty gives a text marker.
        if (iconName != null && iconName.length() > 0) {
          addIconMarker(iconName, annotation);
        } else {
          addMarkerView(annotation);
        }
      }
      // The path layout gets the new map after every rebuild, so it looks up the current views.
      tileView.getPathContainorLayout().setMarkPointMap(markerViews);
    }
  }

  @Override
  public void refreshView() {
    // Only the Dorbetor map uses the overlay: dark mode hides it, and light mode loads navigation
    // while navReady is false and then shows it.
    if (isDorbetorMode) {
      if (MyApplication.darkMode) {
        overlayLayout.setVisibility(View.GONE);
      } else {
        if (!navReady) {
          loadNavigation();
        }
        overlayLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 处理点击Navigation图标
   *
   * @param categoryId   被点击图标的分类
   * @param flagNavPopu  弹出标记
   */
  @Override
  public void onIconClick(int categoryId, int flagNavPopu) {
    // Category 0 hides all markers; category 5 with flag 0 resets markers and opens the guide
    // dialog, whose closing calls onDialogClosed to refresh the bar; any other pair filters the
    // markers.
    if (categoryId == 0) {
      hideMarkers();
    } else if (categoryId == 5 && flagNavPopu == 0) {
      tileView.getMarkerLayout().resetMarkers(isDorbetorMode);
      GuideDialogFragment dialog = new GuideDialogFragment();
      dialog.setOnDialogClosedListener(this);
      dialog.show(getFragmentManager(), "guide_dialog");
    } else {
      updateMarkerOffset(categoryId, flagNavPopu);
    }
  }

  protected void updateMarkerOffset(int categoryId, int flagNavPopu) {
    // After filtering by category and popup flag, the map scrolls only if none of the shown points
    // is already in view.
    tileView.getMarkerLayout().setFilter(categoryId, flagNavPopu);
    focusNearestPoint(tileView.getMarkerLayout().getmShowViewPoints());
  }

  protected abstract void showAttraction(AnnotationTemplate template);

  /**
   * 保存标注数据，重建地图标注并更新topNavigationView
   */
  @Override
  public void showAnnotations(List<AnnotationTemplate> list) {
    // The list is kept by reference, then every marker is rebuilt and the search box receives the
    // same templates.
    annotationList = list;
    rebuildAnnotations(list);
    if (topNavigationView != null) {
      topNavigationView.setSearchTemplates(list);
    }
  }

  @Override
  public void cancelDownload() {
    // Cancelling also posts a false guiding event, the same one sent when the progress view is
    // removed.
    presenter.cancelDownload();
    EventGuidingMsg msg = new EventGuidingMsg(false);
    RxBus.getDefault().post(msg);
  }

  @Override
  public void onDialogClosed() {
    topNavigationView.refreshNavigation();
  }

  protected abstract void showAlternateAttraction(AnnotationTemplate template);

  protected void focusNearestPoint(List<Point> pointList) {
    // The viewport is taken from the canvas if no scroll or zoom has set it yet.
    if (viewport == null) {
      viewport = tileView.getTileCanvasViewGroup().getScaledViewport();
    }
    Point center = new Point();
    // viewport是当前显示区域的矩形框
    center.x = (viewport.right - viewport.left) / 2 + viewport.left;
    center.y = (viewport.bottom - viewport.top) / 2 + viewport.top;
    Point nearestPoint = new Point();
    int minDis = Integer.MAX_VALUE;
    boolean visible = false;
    // 计算屏幕中心点与所有点的最短距离
    for (Point point : pointList) {
      // If any point already lies in the viewport the loop stops and no scroll happens; otherwise
      // the point with the smallest distance to the centre, truncated to an int, wins. From centre
      // (300, 400), point (700, 400) at 400 beats (300, 1000) at 600.
      if (viewport.contains(point.x, point.y)) {
        visible = true;
        break;
      }
      int disX = Math.abs(point.x - center.x);
      int disY = Math.abs(point.y - center.y);
      int dis = (int) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
      if (minDis > dis) {
        nearestPoint.x = point.x;
        nearestPoint.y = point.y;
        minDis = dis;
      }
    }
    if (!visible) {
      // Pixel coordinates are turned back into relative ones for the 1000 ms smooth scroll.
      tileView.smoothScrollTo((float) (tileView.getCoordinateTranslater().toRelativeX(nearestPoint.x)),
          (float) (tileView.getCoordinateTranslater().toRelativeY(nearestPoint.y)), 1000);
    }
  }

  protected void selectTemplate(AnnotationTemplate template) {
    if (template != null && markerViews.containsKey(template)) {
      // Resets to the fit-to-height scale from initMap before showing the marker.
      tileView.setScale(scale);
      selectedKey = template.key;
      View marker = markerViews.get(template);
      currentMarker = marker;
      // The previously selected view is hidden when a different template or view is chosen;
      // choosing the same one again keeps it.
      if ((selectedTemplate != template || selectedView != marker) && selectedView != null) {
        selectedView.setVisibility(View.GONE);
      }
      selectedTemplate = template;
      selectedView = marker;
      // Only a marker belonging to the shown map becomes visible and is scrolled to; one from the
      // other map is set INVISIBLE, keeping its layout space but not drawn.
      if ((template.site.equals("dorbetor") && isDorbetorMode) || template.site.equals("wucun") && !isDorbetorMode) {
        marker.setVisibility(View.VISIBLE);
        tileView.smoothScrollTo((float) template.x / mapWidth, (float) template.y / mapHeight, 1000);
      } else {
        marker.setVisibility(View.INVISIBLE);
      }
      tileView.getMarkerLayout().setIsHasAnnotationsShow(true);
    }
  }

  protected abstract void dismissLoading();


  // 初始化导航栏
  protected void initNavigation() {
    // Created once; later calls keep the existing bar until clearReferences sets it back to null.
    if (topNavigationView == null) {
      topNavigationView = new TopNavigationView(activity, navBarInfos);
      // 设置点击Item的监听器
      topNavigationView.setOnIconClickListener(this);
      topNavigationView.setOnSearchListener(searchListener);
      View view = topNavigationView.getRootView();
      // The bar is 320.64dp wide, centred horizontally and 22dp below the top of mainView.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px
          (320.64f), RelativeLayout.LayoutParams.MATCH_PARENT);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.topMargin = DensityUtil.dp2px(22);
      mainView.addView(view, layoutParams);
    }
  }

  // Initialize map.
  protected void initMap() {
    // 根据屏幕高度计算地图缩放比例
    scale = DensityUtil.screenHeight * 1.f / mapHeight;
    // Fit-to-height scale: on a 1920-pixel screen it is 1920 / 12288 = 0.15625, so zoom runs from
    // 0.078125 up to 1 and the map starts at 0.65625.
    tileView.setScaleLimits(scale / 2, 1);
    // 地图的实际宽度和高度
    tileView.setSize(mapWidth, mapHeight);
    mapGuideView.setMapSize(mapWidth, mapHeight);
    tileView.setShouldScaleToFit(false);
    tileView.setScenicType(scenicName);
    // 设置 TileView 图片的提供者
    tileView.setBitmapProvider(new BitmapProviderPicasso());
    // 设置 TileView 地图开始加载的缩放等级
    tileView.setScale(scale + 0.5f);
    tileView.setShouldRenderWhilePanning(true);
    tileView.setShouldLoopScale(true);
    // 点击设置
    tileView.setOnClickListener(this);
    tileView.setMarkerOffset(-0.5f, -0.5f);
    // 地图单击和热区点击的监听器
    tileView.setOnSingleTapClickListener(singleTapListener);
    // Hot-spot taps arrive in onHotSpotTap once MyHandler has set the hot areas on message 100.
    // The start scroll after this targets relative (0.6640625, 0.5416…), which is pixel (29920,
    // 6656) on the full map.
    tileView.getHotSpotManager().setTapListener(this);
    // Scroll to initial point X and Y
    scrollToPosition(0.6640625, 0.5416666666666666);
    // Sound
    tileView.setSoundDataList(soundDataList);
    // The sound data read in onCreate is used here for the sound of the current viewport.
    tileView.updateViewportSound();
    tileView.setAnimationDuration(1000);
    tileView.getPathContainorLayout().setOnNotifyTakeTime(takeTimeListener);
    // This assignment and the render listener below route scroll, zoom and render callbacks back
    // to this fragment; onRenderComplete then calls refreshContent.
    tileView.scrollListener = this;
    // 设置瓦片地图加载监听器
    tileView.getTileCanvasViewGroup().setTileRenderListener(this);
  }

  protected void refreshDarkMode() {
    // Reapplies the global dark flag through the subclass and updates the location icon's alpha.
    applyDarkMode(MyApplication.darkMode);
    LocationAnimView.getInstance().updateAlpha();
  }

  // Clear 4 branches list data
  protected void clearPathLists() {
    routeSegmentsA.clear();
    routeSegmentsB.clear();
    routePointsA.clear();
    routePointsB.clear();
    routeSegmentsC.clear();
    routeSegmentsD.clear();
    routePointsC.clear();
    routePointsD.clear();
  }

  @Override
  public void onRenderComplete() {
    refreshContent();
  }

  protected abstract void refreshContent();

  protected void showArrivedDialog() {
    // Uses the Material light alert theme from Android 5 on and Holo light before; the positive
    // button only closes the dialog.
    new AlertDialog.Builder(activity,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(MyUtil.getText("tips_title"))
        .setMessage(MyUtil.getText("arrived_end_point"))
        .setPositiveButton(MyUtil.getText("tips_positive_btn"), null)
        .create()
        .show();
  }

  @Override
  public void onSceneDataReady() {
    // The branching runs on the UI executor, while the share path below is written on the calling
    // thread right away without waiting for it.
    UIExecuter.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (!MyUtil.isNetworkConnected(MyApplication.appContext)) {
          SystemNotification.getInstance().show(MyUtil.getLocalizedText("network_wrong"));
        }
        // A completion with enabled set prepares the data of the label with id 0 and clears the
        // flag. The next completion removes the progress view, sends the chosen scene and layer to
        // AppActivity, and resets the base progress to 0.
        if (presenter.enabled) {
          if (sceneLabels.size() > 0) {
            for (SceneLabel data : sceneLabels) {
              if (data.id == 0) {
                presenter.prepareData(activity, appVersion, data.build, data.zip);
              }
            }
          }
          presenter.enabled = false;
        } else {
          // 移除下载进度View
          if (downloadProgressView != null) {
            rootLayout.removeView(downloadProgressView);
            downloadProgressView.releaseView();
            downloadProgressView = null;
          }
          if (selectedScene != null) {
            Intent backHomeIntent = new Intent(activity, AppActivity.class);
            // 传递景区和图层的数据给AppActivity
            backHomeIntent.putExtra("sceneType", selectedScene.scene);
            backHomeIntent.putExtra("layerType", selectedScene.layer);
            startActivity(backHomeIntent);
            EventGuidingMsg msg = new EventGuidingMsg(false);
            RxBus.getDefault().post(msg);
          }
          downloadProgress = 0.0f;
        }
      }
    });
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      // Stores filesDir/zip/share, so zip "town" and share "a.html" give "<filesDir>/town/a.html";
      // with no selected scene or an empty share name an empty string is stored.
      if (selectedScene != null && selectedScene.share.length() > 0) {
        String sharePath = activity.getFilesDir().getAbsolutePath() + "/" + selectedScene.zip +
            "/" + selectedScene.share;
        editor.putString("scene_share_url", sharePath);
        editor.apply();
      } else {
        editor.putString("scene_share_url", "");
        editor.apply();
      }
    }
  }

  @Override
  public void hideDownloadProgress() {
    UIExecuter.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (downloadProgressView != null) {
          rootLayout.removeView(downloadProgressView);
          downloadProgressView.releaseView();
          downloadProgressView = null;
          EventGuidingMsg msg = new EventGuidingMsg(false);
          RxBus.getDefault().post(msg);
        }
      }
    });
    // Reset outside the post, so the next download starts from 0 and in the first phase again.
    downloadProgress = 0;
    presenter.enabled = true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = getActivity();
    prefs = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    packageName = activity.getPackageName();
    // scenicType must already be set when onCreate runs; this class never assigns it.
    scenicName = scenicType.getScenic();
    try {
      appVersion = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    soundReader = new ReadSoundDateFile(scenicName);
    soundDataList = soundReader.getSoundDataList();
    // The handler has to exist before the hot-area reader below, which reports its result to it.
    handler = new MyHandler(this);

    // 清除保存的地图位置和缩放
    SharedPreferences.Editor editor = prefs.edit();
    // Saved positions and scales for both maps are removed on each creation, so none carry over
    // from an earlier run.
    editor.remove("dorbetor_map_point_x");
    editor.remove("dorbetor_map_point_y");
    editor.remove("dorbetor_map_scale");
    editor.remove("wucun_map_point_x");
    editor.remove("wucun_map_point_y");
    editor.remove("wucun_map_scale");
    editor.apply();

    // 读取热区json文件中的热区数据
    new ReadHotPointAreaConfig(handler, "wz_data/hot_area.json");

    // 加载头部NavigationBar数据
    navConfig = new ReadBavigationBarInfoConfig(activity);
    // The navigation entries follow isDorbetorMode as it is at creation time.
    navBarInfos = navConfig.getNavigationBarInfos(isDorbetorMode);

    // 添加定位监听
    AMapUtils.getInstance().setLocationListener(locationListener);
    // The listener is attached and location initialised here; location itself starts in onResume.
    AMapUtils.getInstance().initLocation();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    // Order matters: bindViews needs the activity from onCreate, initMap needs the TileView bound
    // there, and the dark mode and mini map background need both.
    bindViews(root);
    initMap();
    setDarkMode(MyApplication.darkMode);
    mapGuideView.setDorbetorMode(MyApplication.darkMode ? R.drawable.map_dorbetor_night_bg : R.drawable.map_dorbetor_day_bg, true);
    requestStartupPermissions();
    // Bind the music service
    bindMusic();
    LocationAnimView.getInstance().setShowListener(showLocationListener);
    sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    sensorListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        // 调整定位图片旋转的角度
        sensorRotation = event.values[0];
        // The rotation is applied through the UI executor. With angle data the arrow turns by
        // azimuth + 180 + horizontal - vertical, for example 90 + 180 + 30 - 10 = 290 degrees;
        // without it the arrow is reset to 0 if it was turned.
        UIExecuter.getInstance().post(new Runnable() {
          @Override
          public void run() {
            if (LocationAnimView.getInstance().getLocationImage() != null) {
              if (angleMsg != null) { // 有方向角信息
                LocationAnimView.getInstance().getLocationImage().setRotation(
                    sensorRotation + 180 + angleMsg.horizontalAngle - angleMsg.verticalAngle);
              } else {  // 无方向角信息
                // 重置旋转角度
                if (LocationAnimView.getInstance().getLocationImage().getRotation() != 0) {
                  LocationAnimView.getInstance().getLocationImage().setRotation(0);
                }
              }
            }
          }
        });
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
    // TYPE_ORIENTATION reports the azimuth in degrees in values[0]; the listener stays registered
    // until onDestroy, not only while resumed.
    sensorManager.registerListener(sensorListener,
        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
        SensorManager.SENSOR_DELAY_GAME);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Tear-down runs presenter and location data first, then bitmaps, the location helper, music
    // and its binding, the TileView, the progress view and the sensor, and clears references last.
    clearList(sceneLabels);
    if (presenter != null) {
      presenter.release();
    }
    // 释放点
    LocationPicPosByGis.getInstance().clear();
    LocationAnimView.getInstance().release();
    releaseBitmaps();
    // 释放定位对象
    AMapUtils.getInstance().destroy();
    stopMusic();
    if (serviceBound) {
      activity.unbindService(serviceConnection);
      serviceBound = false;
    }
    locationListener = null;
    tileView.release();
    if (downloadProgressView != null) {
      rootLayout.removeView(downloadProgressView);
      downloadProgressView.releaseView();
      downloadProgressView = null;
    }
    // 解除方向传感器绑定
    sensorManager.unregisterListener(sensorListener);
    clearReferences();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Rendering and location stop while paused and restart in onResume.
    tileView.stopRendering();
    // 停止定位
    AMapUtils.getInstance().stopLocation();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // Request codes: 1 phone, 2 location, 3 storage; 4 from startup falls to default with no
    // action. A location grant re-attaches the listener and starts location at once.
    switch (requestCode) {
      case 1: {
        hasPhonePermission = PermissionUtils.allGranted(grantResults);
        if (!hasPhonePermission) {
          // Permission denied.
          openAppSettings(MyUtil.getText("phone_tips"));
        }
        break;
      }
      case 2: {
        hasLocationPermission = PermissionUtils.allGranted(grantResults);
        if (!hasLocationPermission) {
          // Permission denied.
          openAppSettings(MyUtil.getText("gps_tips"));
        } else {
          AMapUtils.getInstance().setLocationListener(locationListener);
          AMapUtils.getInstance().initLocation();
          // 已拥有定位权限，开始定位
          AMapUtils.getInstance().startLocation();
        }
        break;
      }
      case 3: {
        boolean storageGranted = PermissionUtils.allGranted(grantResults);
        if (!storageGranted) {
          PermissionUtils.showAlertDialog(activity, MyUtil.getText("sdcard_tips"),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" +
                      packageName));
                  startActivity(intent);
                }
              });
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    tileView.resumeRendering();
    // 开始定位
    AMapUtils.getInstance().startLocation();
  }

  @Override
  public void showDownloadProgress() {
    // The true event is posted on every call, even when the view already exists.
    EventGuidingMsg msg = new EventGuidingMsg(true);
    RxBus.getDefault().post(msg);
    if (downloadProgressView == null) {
      // A view is created only if none is showing, and leftover base progress is zeroed first;
      // selectedScene must be set, since its type is passed to the view.
      if (downloadProgress > 0.0f) {
        downloadProgress = 0.0f;
      }
      downloadProgressView = new DownloadProgressView(activity, selectedScene.type);
      downloadProgressView.setDownloadCancelText(MyUtil.isChineseLanguage());
      downloadProgressView.downloadCancelListener = this;
      rootLayout.addView(downloadProgressView);
    }
  }

  protected void hideMarkers() {
    // Resets markers for the shown map, clears the hot-spot flag and clears the bar's selection.
    tileView.getMarkerLayout().resetMarkers(isDorbetorMode);
    annotationShowing = false;
    if (topNavigationView != null) {
      topNavigationView.resetSelection();
    }
  }

  protected void clearPathAndHide() {
    tileView.getPathContainorLayout().clearPathView();
    hideMarkers();
  }

  // 定位本人位置
  protected void locateMe() {
    // Converts the last stored fix to map pixels, then scrolls to it.
    locatePosition(latitude, longitude);
    moveToLocation();
  }

  protected void moveToLocation() {
    if (tileView != null && locationPoint != null) {
      // At the fit-to-height scale the whole map height fits the screen, so only x is scrolled to
      // and y stays 0; pixel x 29920 gives 0.6640625.
      tileView.setScale(scale);
      double relativeX = (double) locationPoint.x / mapWidth;
      tileView.smoothScrollTo((float) relativeX, 0f, 1000);
    }
  }

  protected void requestLocationPermission() {
    hasLocationPermission = PermissionUtils.hasPermissions(activity, GlobalConfig.LOCATION_PERMISSIONS);
    // Requests with code 2, handled in onRequestPermissionsResult; nothing happens below Android 6
    // or when already granted.
    if (!hasLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(GlobalConfig.LOCATION_PERMISSIONS,
          2);
    }
  }

  protected void restoreMarkerScale() {
    if (currentMarker != null) {
      // Mirror of animateMarker with the same pivot rule, scaling from 0.8 back to 1 in 150 ms;
      // the marker's tag must hold an AnnotationTemplate.
      currentMarker.setPivotX(currentMarker.getWidth() / 2);
      AnnotationTemplate template = (AnnotationTemplate) currentMarker.getTag(R.id.tileview_marker);
      if (template.y <= 1768) {
        currentMarker.setPivotY(0);
      } else {
        currentMarker.setPivotY(currentMarker.getHeight());
      }
      ObjectAnimator animScaleX = ObjectAnimator.ofFloat(currentMarker, "scaleX", 0.8f, 1.0f);
      ObjectAnimator animScaleY = ObjectAnimator.ofFloat(currentMarker, "scaleY", 0.8f, 1.0f);
      animScaleX.setDuration(150);
      animScaleY.setDuration(150);
      animScaleX.start();
      animScaleY.start();
    }
  }

  /**
   * 清除遮罩布局中子View的背景并移除所有子View
   */
  protected void clearHighlightViews() {
    // ImageView children lose their background, RelativeLayout children first clear their
    // ImageView children's backgrounds and are emptied, and then the overlay itself is emptied.
    // The ready flags are reset even when there is nothing to remove.
    if (overlayLayout != null && overlayLayout.getChildCount() > 0) {
      for (int i = 0; i < overlayLayout.getChildCount(); i++) {
        if (overlayLayout.getChildAt(i) instanceof ImageView) {
          overlayLayout.getChildAt(i).setBackground(null);
        } else if (overlayLayout.getChildAt(i) instanceof RelativeLayout) {
          for (int j = 0; j < ((RelativeLayout) overlayLayout.getChildAt(i))
              .getChildCount(); j++) {
            if (((RelativeLayout) overlayLayout.getChildAt(i)).getChildAt(j)
                instanceof ImageView) {
              ((RelativeLayout) overlayLayout.getChildAt(i)).getChildAt(j).setBackground
                  (null);
            }
          }
          ((RelativeLayout) overlayLayout.getChildAt(i)).removeAllViews();
        }
      }
      overlayLayout.removeAllViews();
    }
    navReady = false;
    mapReady = false;
  }

  protected abstract void loadNavigation();

  protected void hideTopControls() {
    // Hides the location button and the top bar together, and showTopControls restores both;
    // topNavigationView must not be null.
    locationBtn.setVisibility(View.GONE);
    topNavigationView.getRootView().setVisibility(View.GONE);
  }

  protected void showTopControls() {
    locationBtn.setVisibility(View.VISIBLE);
    topNavigationView.getRootView().setVisibility(View.VISIBLE);
  }

  public static class MyHandler extends Handler {
    /**
     * A weak reference, so a queued message does not keep a destroyed fragment alive; messages
     * arriving after it is collected are dropped.
     */
    private WeakReference<BaseMapFragment> fragmentRef;

    public MyHandler(BaseMapFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      final BaseMapFragment fragment = fragmentRef.get();
      if (fragment != null) {
        switch (msg.what) {
          case 0:
          case 1:
            break;
          case 100: // 热区数据
            ArrayList data = (ArrayList) msg.obj;
            // Message 100 carries the hot-area list read in onCreate; coordinate bounds of 0..1
            // let hot spots use the same relative units as the markers.
            fragment.tileView.setHotPoints(data, fragment);
            fragment.tileView.setCoordinateBounds(0.0, 0.0, 1.0, 1.0);
            break;
          case 110:
            // Message 110 loads navigation only in light mode, the same rule refreshView applies.
            if (!MyApplication.darkMode) {
              fragment.loadNavigation();
            }
            break;
          default:
            break;
        }
      }
    }
  }
}
