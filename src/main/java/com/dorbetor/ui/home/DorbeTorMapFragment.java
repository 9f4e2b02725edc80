/*
 * Drives a two-map scenic tile view, the Wu Zhen map at 45056 by 12288 and the Wu Village map at
 * 20480 by 12288, on top of BaseMapFragment. onCreate sets sizes and presenters, then registers a
 * day/night broadcast receiver and RxBus. onResume either plays the first-run tips or calls
 * loadMapData, which asks the presenters for the holiday activity, labels, GIS points and scene
 * labels. Presenter callbacks (showActivity, showAnnotations, showRepertoire, showRoutes) then
 * build the holiday overlay, opera labels and guide routes. Shared state in isDorbetorMode,
 * searchActive, selectedView and festivalShown decides what each handler shows. switchMapMode
 * saves each map's viewport in prefs and restores the other map's.
 */
package com.dorbetor.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.BoatAnim;
import com.dorbetor.bean.FrameAnimData;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.bean.SceneLabel;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireInfo;
import com.dorbetor.bean.dorbetor.WZAnimation;
import com.dorbetor.bean.dorbetor.WZAnimationData;
import com.dorbetor.bean.dorbetor.WZAnimationImage;
import com.dorbetor.eventmodle.AngleMsg;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventGuidingMsg;
import com.dorbetor.eventmodle.EventLanguage;
import com.dorbetor.eventmodle.EventPathChangeMsg;
import com.dorbetor.presenter.MainPresenter;
import com.dorbetor.presenter.dorbetor.DorbeTorMapPresenter;
import com.dorbetor.tileview.view.GuideView;
import com.dorbetor.tool.AlarmUtils;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.FrameAnimation;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.PermissionUtils;
import com.dorbetor.tool.ReadScenelabelConfig;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TouchDelegateUtils;
import com.dorbetor.tool.WZReadAnimationConfig;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.MainActivity;
import com.dorbetor.ui.base.BaseMapFragment;
import com.dorbetor.ui.dialog.DorbetorTipsDialog;
import com.dorbetor.ui.uiinterface.IDorbeTorMapView;
import com.dorbetor.ui.uiinterface.MyAnimationListener;
import com.dorbetor.ui.uiinterface.OnMapNotify;
import com.dorbetor.view.ChineseMarkView;
import com.dorbetor.view.DetailsOfAttractionsView;
import com.dorbetor.view.WZSpecialView;
import com.dorbetor.view.interfaceview.OnEnterSceneLabel;
import com.dorbetor.view.widget.MyTypeFaceTextView;
import com.dorbetor.view.widget.PoetryTextView;
import com.dorbetor.view.widget.VerticalTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 乌镇的Fragment地图
 */
public class DorbeTorMapFragment extends BaseMapFragment implements IDorbeTorMapView, OnEnterSceneLabel {

    /**
     * Set by startTipsAnimation so the tips start at most once. The tips timer also reads it
     * before moving from the zoom hint to the pan hint.
     */
    private boolean tipsStarted = false;
    /**
     * Set at the start of loadMapData; hideTips and onResume check it so the map data is requested
     * only once per fragment.
     */
    private boolean mapDataRequested = false;

    /**
     * Starts with the zoom-hint text key set in bindViews. The tips timer replaces it with the
     * pan-hint text.
     */
    private  MyTypeFaceTextView mTishiTxt;
    /**
     * Container of the whole tips overlay. hideTips uses it as the marker that the tips views were
     * bound.
     */
    private LinearLayout m_tishi_parent;
    private ImageView mTishiImage;
    private ImageView mHuaDongImageView;
    private ImageView mCloseButton;

    // 切换乌镇/乌村地图的按钮及其正反两面
    private View mSwitchMapBtn;
    /**
     * Front and back faces of the switch button. flipViews swaps them, and updateThemeBackgrounds
     * picks their drawables by theme and language.
     */
    private ImageView mSwitchMapFrontBtn;
    private ImageView mSwitchMapBackBtn;

    /**
     * Recomputed in onResume from the "is_close_tishi_view" preference, and cleared once the tips
     * start.
     */
    private boolean showTips;

    /**
     * Zoom-hint frame animation. It is stopped when the pan hint takes over.
     */
    private FrameAnimation zoomAnimation;
    /**
     * Pan-hint frame animation. The delayed task stops it just before the tips are hidden.
     */
    private FrameAnimation panAnimation;

    /**
     * Holds the most recent flip. Each caller attaches its own end listener, and that listener
     * performs the actual map switch.
     */
    private AnimatorSet switchAnimator;

    private DorbeTorMapPresenter dorbetorPresenter;

    /**
     * Holiday overlay. showSpecialView creates it lazily, and the overlay's onClose releases it
     * and sets it back to null.
     */
    private WZSpecialView specialView;

     /**
      * Activity whose id is used for every opera-list request. showActivity sets it together with
      * activityInfo, and nothing here clears it.
      */
     private ActivityInfo festivalInfo;

    /**
     * Built in onCreate. loadNavigation reads frame and boat animation placements from it.
     */
    private WZReadAnimationConfig animationConfig;

    /**
     * Theatre and street-show marker views added for the holiday guide. clearLabelViews detaches
     * them so the next day's set starts empty.
     */
    private List<View> annotationViews;

    /**
     * Opera labels and always-shown name labels. Their backgrounds are reset and they are detached
     * on clear.
     */
    private List<View> visibleLabelViews;
    /**
     * 切换日夜地图模式广播接收
     */
    private BroadcastReceiver dayNightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch sets the theme flag and re-arms its own daily alarm: "dark_map" at 18:00
            // with code 2, "day_map" at 5:00 with code 1. The filter registers only these two
            // actions.
            switch (intent.getAction()) {
                case "dark_map":
                    MyApplication.darkMode = true;
                    AlarmUtils.getInstance().setDailyAlarm(getActivity().getApplicationContext(), 18, 0, "dark_map", 2);
                    break;
                case "day_map":
                    MyApplication.darkMode = false;
                    AlarmUtils.getInstance().setDailyAlarm(activity.getApplicationContext(), 5, 0, "day_map", 1);
                    break;
            }
            // Whatever the action, the current mode is persisted under "is_dark_map". The posted
            // EventChangeMap is received by this fragment's own handler, which redraws the theme.
            prefs.edit().putBoolean("is_dark_map", MyApplication.darkMode).apply();
            RxBus.getDefault().post(new EventChangeMap());
        }


    };

    @Override
    public void onRequestFailed() {
    }

    @Override
    protected void bindViews(View rootView) {
        // The base views are bound first. The views below belong only to this layout.
        super.bindViews(rootView);

        mTishiTxt = (MyTypeFaceTextView) rootView.findViewById(R.id.tv_tishi_text);
        // The tips text starts with the zoom hint. The map-notify listener later swaps in the pan
        // hint.
        mTishiTxt.setTextContain("shuangzhi_fangda_ditu");
        m_tishi_parent = (LinearLayout) rootView.findViewById(R.id.ll_tishi_parent);
        mTishiImage = (ImageView) rootView.findViewById(R.id.iv_fangda_tishi);
        mHuaDongImageView = (ImageView) rootView.findViewById(R.id.iv_huadong_tishi);
        mCloseButton = (ImageView) rootView.findViewById(R.id.iv_close_tishi_btn);
        mCloseButton.setBackgroundResource(R.drawable.tishi_icon_close);
        // Both the close button and the switch button click into this fragment, and their ids have
        // cases in onChildClick.
        mCloseButton.setOnClickListener(this);

        mSwitchMapBtn = rootView.findViewById(R.id.switch_map_btn_layout);
        mSwitchMapBtn.setOnClickListener(this);
        mSwitchMapFrontBtn = (ImageView) rootView.findViewById(R.id.switch_map_front);
        mSwitchMapBackBtn = (ImageView) rootView.findViewById(R.id.switch_map_back);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_scenic;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(AngleMsg angleMsg) {

        // Kept for the guiding view and cleared when guiding is closed from the close-location
        // button.
        this.angleMsg = angleMsg;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventChangeMap event) {
        // The base dark-mode state is refreshed before the top bar and theme drawables are
        // redrawn, and then the base view refresh runs.
        refreshDarkMode();
        refreshMapView();
        refreshView();
    }


    /**
     * !isDorbetorMode is passed back in, so after a language change the map is rebuilt with the
     * switch-button drawables of the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventLanguage eventLanguage) {

        refreshMapView();
        switchMapMode(!isDorbetorMode);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventPathChangeMsg eventPathChangeMsg) {


        // selectedView must be set and carry an AnnotationTemplate tag. switchMapMode posts this
        // event only when selectedView is non-null.
        AnnotationTemplate annotationTemplate = (AnnotationTemplate) selectedView.getTag(R.id.tileview_marker);
        tileView.getMarkerLayout().setSeletedMarkView(selectedView);

        // click_not_hide keeps the selected label shown while hideMarkers runs below.
        selectedView.setTag(R.id.click_not_hide, true);

        hideMarkers();
        // The path layer highlights the selection only when the marker's site matches the map on
        // screen ("dorbetor" with the Wu Zhen map, "wucun" with the other). Otherwise the highlight
        // is cleared.
        if ((annotationTemplate.site.equals("dorbetor") && isDorbetorMode) || (annotationTemplate.site.equals("wucun") && !isDorbetorMode)) {
            tileView.getPathContainorLayout().setSeletedMarkView(selectedView);
        } else {
            tileView.getPathContainorLayout().setSeletedMarkView(null);
        }

        // The previous path is cleared before one of four stored route sets is drawn. When
        // pathChanged is true it draws A on Wu Zhen or B on Wu Village; otherwise C or D. The same
        // boolean goes to both the guide view and the path layer.
        tileView.getPathContainorLayout().clearPathView();
        if (eventPathChangeMsg.pathChanged) {


            if (isDorbetorMode) {
                mapGuideView.updatePath(routeSegmentsA, true);
                tileView.getPathContainorLayout().showPath(routePointsA, routeSegmentsA, true);
            } else {
                mapGuideView.updatePath(routeSegmentsB, true);
                tileView.getPathContainorLayout().showPath(routePointsB, routeSegmentsB, true);
            }

        } else {

            if (isDorbetorMode) {
                mapGuideView.updatePath(routeSegmentsC, false);
                tileView.getPathContainorLayout().showPath(routePointsC, routeSegmentsC, false);
            } else {
                mapGuideView.updatePath(routeSegmentsD, false);
                tileView.getPathContainorLayout().showPath(routePointsD, routeSegmentsD, false);

            }

        }
    }

    /**
     * 根据当前位置处理定位显示与切换地图提示
     */
    @Override
    protected void dismissLoading() {
        // The two "change_*_map" flags default to true, so the first time the user is found in the
        // other map's region a switch prompt appears. A flag is set back to true only when the
        // user is found inside that map's own region.
        SharedPreferences.Editor editor = prefs.edit();

        boolean wuzheniscan = prefs.getBoolean("change_dorbetor_map", true);
        boolean wucuniscan = prefs.getBoolean("change_wucun_map", true);

        // On the Wu Zhen map: region A is located directly; region B prompts once to switch;
        // anywhere else uses the fixed point below.
        if (isDorbetorMode) {
            if (MyUtil.isInRegionA(latitude, longitude)) {
                editor.putBoolean("change_wucun_map", true).apply();
                locatePosition(latitude, longitude);

            } else if (MyUtil.isInRegionB(latitude, longitude)) {
                // 提示切换到乌村
                if (wucuniscan) {

                    // The flag is cleared before the dialog opens, so cancelling also stops the
                    // prompt from repeating. On later passes in region B nothing is located or
                    // shown.
                    editor.putBoolean("change_wucun_map", false).apply();

                        DorbetorTipsDialog dorbetorTipsDialog = new DorbetorTipsDialog();
                        dorbetorTipsDialog.show(getFragmentManager(), "dorbetorTips");
                        dorbetorTipsDialog.listener = new DorbetorTipsDialog.DialogClickListener() {
                            @Override
                            public void onSure() {
                                // The flip here passes the faces in reverse order to the
                                // switch-button click. On its end, switchMapMode(true) selects the
                                // Wu Village map.
                                switchAnimator = MyAnimationUtil.flipViews(mSwitchMapBtn, mSwitchMapBackBtn, mSwitchMapFrontBtn);
                                switchAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        switchMapMode(true);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        // The "switch_map_tips" text takes one place name. It is filled with the
                        // Chinese or English name by the current language.
                        String str = MyUtil.getText("switch_map_tips");

                        if (MyUtil.isChineseLanguage()) {
                            str = String.format(str, "乌村");
                        } else {
                            str = String.format(str, "Wu Village");
                        }
                        dorbetorTipsDialog.setTexts(str, "quxiao", "queren");

                    }

                }else {

                    // Outside both areas, the position is replaced with these fixed coordinates
                    // in the town and that spot is shown.
                    latitude = 30.74809;
                    longitude = 120.486694;

                    locatePosition(latitude, longitude);
                }

            } else {

            // On the Wu Village map: region B is located, region A prompts once to go back to Wu
            // Zhen, and a position outside both regions does nothing.
            if (MyUtil.isInRegionB(latitude, longitude)) {
                editor.putBoolean("change_dorbetor_map", true).apply();
                locatePosition(latitude, longitude);

            } else if (MyUtil.isInRegionA(latitude, longitude)) {

                if (wuzheniscan) {
                        // As in the other branch, the prompt flag is cleared before the dialog
                        // shows, whatever answer the user gives.
                        editor.putBoolean("change_dorbetor_map", false).apply();

                            DorbetorTipsDialog dorbetorTipsDialog = new DorbetorTipsDialog();
                            dorbetorTipsDialog.show(getFragmentManager(), "dorbetorTips");
                            dorbetorTipsDialog.listener = new DorbetorTipsDialog.DialogClickListener() {
                                @Override
                                public void onSure() {
                                    // The faces are passed in the same order as the button click.
                                    // On its end, switchMapMode(false) returns to the Wu Zhen map.
                                    switchAnimator = MyAnimationUtil.flipViews(mSwitchMapBtn, mSwitchMapFrontBtn, mSwitchMapBackBtn);
                                    switchAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            switchMapMode(false);
                                        }
                                    });

                                }

                                @Override
                                public void onCancel() {

                                }
                            };

                            String str = MyUtil.getText("switch_map_tips");

                            if (MyUtil.isChineseLanguage()) {
                                str = String.format(str, "乌镇");
                            } else {
                                str = String.format(str, "Wu Zhen");
                            }
                            dorbetorTipsDialog.setTexts(str, "quxiao", "queren");


                }
            }
        }
    }


    /**
     * Keys present in both the boat placement map and the animation data map are paired by a
     * nested scan. A key missing from either map is skipped. Each placement of a matched key gets
     * its own rocking container holding that data's frame animations and still images.
     */
    private void addAnimationLayers() {
        Map<String, WZAnimationData> animationDataMap = animationConfig.getAnimationMap();
        Map<String, ArrayList<BoatAnim>> boatAnimMap = animationConfig.getBoatAnimMap();

        Set<String> boatAnimMapKeys = boatAnimMap.keySet();

        for (String keyboatAnim : boatAnimMapKeys) {
            Set<String> animationDataKeys = animationDataMap.keySet();
            for (String keyAnimData : animationDataKeys) {
                if (keyboatAnim.equals(keyAnimData)) {
                    ArrayList<BoatAnim> boatAnims = boatAnimMap.get(keyboatAnim);
                    WZAnimationData data = animationDataMap.get(keyAnimData);

                    int boatAnimCount = boatAnims.size();
                    for (int i = 0; i < boatAnimCount; i++) {
                        BoatAnim boatAnim = boatAnims.get(i);

                        RelativeLayout relativeLayout = new RelativeLayout(MyApplication.appContext);
                        // Rocks from -2 to 2 degrees about the container's centre. Each sweep
                        // lasts 1000 ms and reverses forever.
                        RotateAnimation rotateAn = new RotateAnimation(-2.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        relativeLayout.startAnimation(rotateAn);
                        rotateAn.setDuration(1000);
                        rotateAn.setRepeatCount(Animation.INFINITE);
                        rotateAn.setRepeatMode(Animation.REVERSE);

                        // The container takes the data's width and height and is pinned by left
                        // and top margins to the boat's x and y on the overlay.
                        RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(data.width, data.height);
                        rParams1.leftMargin = boatAnim.x;
                        rParams1.topMargin = boatAnim.y;
                        // The scale is set on the container, so all its child images scale
                        // together around the view's default centre pivot.
                        relativeLayout.setScaleX(boatAnim.scale);
                        relativeLayout.setScaleY(boatAnim.scale);
                        rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        overlayLayout.addView(relativeLayout, rParams1);


                        ArrayList<WZAnimationImage> animationImages = data.images;
                        ArrayList<WZAnimation> animations = data.animations;

                        // A null or empty animation list adds no frame views. The still images
                        // below are still added.
                        if (animations != null && animations.size() > 0) {
                            int animationCount = animations.size();
                            for (int j = 0; j < animationCount; j++) {
                                WZAnimation animation1 = animations.get(j);
                                RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(animation1.w, animation1.h);
                                rParams2.leftMargin = animation1.x;
                                rParams2.topMargin = animation1.y;

                                rParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                rParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                ImageView animationImageView = new ImageView(MyApplication.appContext);
                                relativeLayout.addView(animationImageView, rParams2);
                                // The config's position value becomes the z order, so a higher
                                // value draws above its siblings within the container.
                                animationImageView.setZ(animation1.position);

                                // The config duration is in seconds and is converted to
                                // milliseconds, e.g. 1.5 becomes 1500. The cast drops any fraction
                                // of a millisecond.
                                int  time = (int) (animation1.duration * 1000);
                                // The frame animation is created without keeping a reference, so
                                // nothing here stops it later.
                                new FrameAnimation(activity, animationImageView, MyUtil.getIndexedDrawableIds(activity, animation1.format, animation1.count), time, true, true);
                            }
                        }

                        if (animationImages != null && animationImages.size() > 0) {
                            int animationImageCount = animationImages.size();
                            for (int j = 0; j < animationImageCount; j++) {
                                WZAnimationImage animationImage = animationImages.get(j);
                                RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(animationImage.w, animationImage.h);
                                rParams2.leftMargin = animationImage.x;
                                rParams2.topMargin = animationImage.y;

                                rParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                rParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                ImageView animationImageView = new ImageView(MyApplication.appContext);
                                // The drawable is looked up by name in packageName. A name that
                                // does not resolve gives id 0, and no background is set.
                                animationImageView.setBackgroundResource(getResources().getIdentifier(animationImage.image, "drawable", packageName));
                                relativeLayout.addView(animationImageView, rParams2);
                                animationImageView.setZ(animationImage.position);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *  移除引导跳转显示的剧名
     */
    private void clearLabelViews() {

        // Labels are detached before the theatre views that contain them. Their backgrounds are
        // cleared first. A label with no parent is just dropped from the list.
        if (visibleLabelViews != null) {
            int visibleCount = visibleLabelViews.size();
            for (int i = 0; i < visibleCount; i++) {
                View view = visibleLabelViews.get(i);
                view.setBackgroundResource(0);
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if(viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }
            visibleLabelViews.clear();
        }

        // Theatre and street-show roots are detached from the marker layer, and the list is
        // emptied for reuse.
        if (annotationViews != null) {
            int size = annotationViews.size();

            for (int i = 0; i < size; i++) {
                View view = annotationViews.get(i);

                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }

            annotationViews.clear();
        }
    }

    /**
     * Both lists are created once and reused. layoutOperaLabel and createMarkerView add to
     * visibleLabelViews, so this must run before either.
     */
    private void initLabelLists() {

        if (annotationViews == null) {
            annotationViews = new ArrayList<View>();
        }

        if (visibleLabelViews == null) {
            visibleLabelViews = new ArrayList<View>();
        }
    }

    /**
     * The holiday button shows only on the Wu Zhen map, only when an activity exists and only
     * while not guiding. festivalShown records this so closing the overlay can restore the
     * button.
     */
    private void showHolidayButton() {
        if (activityInfo != null && !searchActive && isDorbetorMode) {
            festivalBtn.setVisibility(View.VISIBLE);
            festivalShown = true;
        }
    }

    /**
     * This does nothing when there is no holiday activity, so festivalShown keeps its value
     * in that case.
     */
    private void hideHolidayButton() {
        if (activityInfo != null) {
            festivalBtn.setVisibility(View.GONE);
            festivalShown = false;
        }
    }

    @Override
    public void onChildClick(View v) {
        // The base handler runs first for shared ids. The cases below handle only this fragment's
        // ids.
        super.onChildClick(v);
        switch (v.getId()) {
            case R.id.switch_map_btn_layout: {
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound2);
                // The flip ends by calling switchMapMode(isDorbetorMode). On Wu Zhen this passes true
                // and moves to Wu Village, and the reverse on Wu Village, so the button toggles.
                switchAnimator = MyAnimationUtil.flipViews(mSwitchMapBtn, mSwitchMapFrontBtn, mSwitchMapBackBtn);
                switchAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        switchMapMode(isDorbetorMode);
                    }
                });
            }
            break;
            // The tag is the ActivityInfo set by showActivity. The first entry of its times is
            // requested, so times must hold at least one value.
            case R.id.tv_jieri_btn: {

                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound2);

                 ActivityInfo activityInfo1 = (ActivityInfo) v.getTag();

                requestPlayTime(activityInfo1.times[0]);

            }
            break;
            case R.id.dorbetor_venusview_jumu: {
                // Stored so the path-change handler and displayMarkDetail can read this label's
                // AnnotationTemplate tag later.
                this.selectedView = v;

                TheateRepertoireCellInfo theateRepertoire = (TheateRepertoireCellInfo) v.getTag(R.id.dorbetor_venusview_jumu);
                AnnotationTemplate annotationTemplate = (AnnotationTemplate) v.getTag(R.id.tileview_marker);

                // The marker animation's last flag is true only when there is no network
                // connection.
                if (MyUtil.isNetworkConnected(activity)) {
                   animateMarker(annotationTemplate.ann_type, v,false);
                } else {
                    animateMarker(annotationTemplate.ann_type, v,true);

                }

                // The opera annotation request uses language code 0 for Chinese and 1 otherwise.
                // The return skips the break below.
                if (MyUtil.isChineseLanguage()) {
                    dorbetorPresenter.loadOperaAnnotation("dorbetor", theateRepertoire.id,0, this);
                }else {
                    dorbetorPresenter.loadOperaAnnotation("dorbetor", theateRepertoire.id,1, this);
                }

                return;


            }
            case R.id.btn_close_location: {
                // Closing guiding clears the selection, so a later map switch posts no path-change
                // event.
                this.selectedView = null;

                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                searchActive = false;
                angleMsg = null;
                mapGuideView.setVisibility(View.INVISIBLE);
                mapGuideView.reset();
                clearPathAndHide();
                hideMarkers();
                closeLocationBtn.setVisibility(View.GONE);
                showHolidayButton();

                // When a holiday activity exists, the overlay is shown again, and the early return
                // below then leaves the top bar and location button hidden.
                if (activityInfo != null) {
                    if (specialView != null) {
                        specialView.getRootView().setVisibility(View.VISIBLE);
                    }


                }

                // If the overlay is visible, the method returns before the top bar comes back and
                // before EventGuidingMsg(false) is posted.
                if (specialView != null && specialView.getRootView().getVisibility() == View.VISIBLE) {
                    return;
                } else {

                    if (topNavigationView != null) {
                        topNavigationView.setViewVisible(true);
                    }

                    locationBtn.setVisibility(View.VISIBLE);

                }


                RxBus.getDefault().post(new EventGuidingMsg(searchActive));

                return;
            }
            case R.id.iv_close_tishi_btn: {

                // Hiding the tips also requests the map data if that has not happened yet.
                hideTips();

                if (prefs != null) {
                    // Saved so onResume skips the tips on later visits.
                    prefs.edit().putBoolean("is_close_tishi_view", true).apply();
                }
            }
            break;
            case R.id.xiaojumu_view_point: {
                // The red dot's tag holds its marker root, set in createMarkerView. Its name label
                // is found by the tileview_marker id and shown if it is hidden.
                View markerRoot = (View) v.getTag(R.id.red_point_parent);

                View nameLabel = markerRoot.findViewById(R.id.tileview_marker);

                if (nameLabel != null) {

                    if (nameLabel.getVisibility() != View.VISIBLE) {
                        nameLabel.setVisibility(View.VISIBLE);
                    }

                }
            }
            break;
        }
    }


    private void updateThemeBackgrounds() {

        // The location and holiday buttons take day or night drawables from the global theme flag.
        if (MyApplication.darkMode) {
            locationBtn.setBackgroundResource(R.drawable.btn_location_icon_dark);
            festivalBtn.setBackgroundResource(R.drawable.jieri_btn_bg_dark);
        } else {
            locationBtn.setBackgroundResource(R.drawable.btn_location_icon);
            festivalBtn.setBackgroundResource(R.drawable.jieri_btn_bg);
        }

        if (MyApplication.darkMode) {

            // The front face shows the Wu Village image and the back the Wu Zhen image. Each has
            // dark/day and Chinese/English variants.
            mSwitchMapFrontBtn.setBackgroundResource(MyUtil.isChineseLanguage() ? R.drawable.switch_map_wucun_dark : R.drawable.switch_map_wucun_en_dark);
            mSwitchMapBackBtn.setBackgroundResource(MyUtil.isChineseLanguage() ? R.drawable.switch_map_dorbetor_dark : R.drawable.switch_map_dorbetor_en_dark);

        } else {

            mSwitchMapFrontBtn.setBackgroundResource(MyUtil.isChineseLanguage() ? R.drawable.switch_map_wucun : R.drawable.switch_map_wucun_en);
            mSwitchMapBackBtn.setBackgroundResource(MyUtil.isChineseLanguage() ? R.drawable.switch_map_dorbetor : R.drawable.switch_map_dorbetor_en);
        }

        // The top bar is refreshed last so its search icon matches the theme just applied.
        if (topNavigationView != null) {
            topNavigationView.refreshSearchIcon();
        }
    }


    private OnMapNotify mapNotifyListener = new OnMapNotify() {

        @Override
        public void onMapChanged() {

            // Shows the zoom step: overlay, zoom image and close button, with the pan image held
            // invisible.
            m_tishi_parent.setVisibility(View.VISIBLE);
            mTishiImage.setVisibility(View.VISIBLE);
            mHuaDongImageView.setVisibility(View.INVISIBLE);
            mCloseButton.setVisibility(View.VISIBLE);


            // An alpha from 1.0 to 1.0 changes nothing on screen. It only serves as a 7500 ms
            // timer whose end starts the pan step.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
            alphaAnimation.setDuration(7500);

            alphaAnimation.setAnimationListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    // The pan step runs only while tipsStarted is true. It plays 20 pan frames at
                    // 89 ms, swaps the text and stops the zoom frames.
                    if (tipsStarted) {
                        mHuaDongImageView.setVisibility(View.VISIBLE);
                        panAnimation = new FrameAnimation(MyApplication.appContext, mHuaDongImageView,
                                MyUtil.getDrawableIds(MyApplication.appContext, "yidong_yidong_", 20), 89, true,true);

                        mTishiTxt.setText(MyUtil.getText("xiangyou_huadong_ditu"));
                        mTishiImage.setVisibility(View.GONE);
                        zoomAnimation.stop();

                        // After another 7500 ms the pan frames stop and the tips close, about 15 s
                        // after they began.
                        UIExecuter.getInstance().postDelayed(7500, new Runnable() {
                            @Override
                            public void run() {
                                panAnimation.stop();
                                hideTips();
                            }
                        });
                    }
                }
            });

            mTishiImage.startAnimation(alphaAnimation);


            // Assigned right after the timer starts and well before its 7500 ms end, so the end
            // handler finds it set. It plays 20 frames at 80 ms.
            zoomAnimation = new FrameAnimation(MyApplication.appContext, mTishiImage,
                    MyUtil.getDrawableIds(MyApplication.appContext, "fangda_donghua_", 20), 80, true,true);
        }
    };


    protected void startTipsAnimation() {
        if (!tipsStarted) {
            // The grey layer covers the map while the tips run. hideTips hides it again.
            grayBg.setVisibility(View.VISIBLE);
            mapNotifyListener.onMapChanged();
            showTips = false;
            tipsStarted = true;
        }
    }

    private void hideTips() {

        // Data loading waits until the tips close, so when the tips show, this is where the
        // request is made.
        if (!mapDataRequested) {
            loadMapData();
        }

        grayBg.setVisibility(View.INVISIBLE);

        // Checked because hideTips also runs from onDestroy. Without bound tips views only the
        // grey layer is touched.
        if (m_tishi_parent != null) {
            m_tishi_parent.setVisibility(View.GONE);
            mTishiImage.clearAnimation();
            mHuaDongImageView.clearAnimation();
            mCloseButton.setVisibility(View.GONE);
        }
    }

    private void refreshMapView(){
        // The top bar is refreshed first, then the theme drawables.
        if (topNavigationView != null) {
            topNavigationView.refreshViews();
        }

        updateThemeBackgrounds();
    }


    private void loadMapData() {
        // The flag is set before the requests, so a second call from hideTips or onResume is
        // skipped.
        mapDataRequested = true;
        dorbetorPresenter.loadActivity(this);
        presenter.fetchLabels(scenicName, this);

        // The stored tile-and-image version defaults to 0 when none was saved, and goes to the GIS
        // points request.
        int gisAndPicVersion = prefs.getInt("gis_and_pic_file_version", 0);

        presenter.fetchPicGisPoints(scenicName, gisAndPicVersion,this);

        // Falls back to "1.0" when the package lookup throws. The scene label request then uses
        // that value.
        String versionName = "1.0";
        try {

            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        presenter.fetchSceneLabel("dorbetor", versionName);

    }


    private WZSpecialView.OnWZSpecialViewClick specialViewClickListener = new WZSpecialView.OnWZSpecialViewClick() {
        @Override
        public void onMoreClick() {

            if (festivalInfo != null) {
                dorbetorPresenter.loadOperaList(scenicType.getScenic(), festivalInfo.id, DorbeTorMapFragment.this);
            }
        }

        @Override
        public void onDateSelected(long time) {
            requestPlayTime(time);
        }

        @Override
        public void onClose() {
            // Closing restores the top controls, the holiday button only if it was shown before,
            // the switch button and the guide. The day's labels are then removed, the overlay
            // released, the highlight view detached and the pulse restarted.
            showTopControls();
            if (festivalShown) {
                festivalBtn.setVisibility(View.VISIBLE);
            }
            mSwitchMapBtn.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setGuideVisible(true);

            clearLabelViews();

            if (specialView != null) {
                specialView.release();
                specialView = null;
            }

            // guideView is detached only when it has a parent, so closing twice does not remove it
            // twice.
            if (guideView.getParent() != null) {
                guideView.clear();
                rootLayout.removeView(guideView);
            }

            tileView.getMarkerLayout().startPulse();


            searchActive = false;

        }
    };


    private void showSpecialView() {

        // Needs a holiday activity. The overlay and guideView are each created once and reused.
        if (festivalInfo != null) {

            if (specialView == null) {
                specialView = new WZSpecialView(activity, rootLayout, specialViewClickListener);
                specialView.bindActivityInfo(festivalInfo);
            }

            if (guideView == null) {
                guideView = new GuideView(getActivity());
            }

            View view = specialView.getRootView();

            // Attached only when not already in the tree. guideView goes to index 0, under the
            // other children, and the overlay fills the root above it.
            if (view.getParent() == null) {
                rootLayout.addView(guideView, 0);

                addOverlayView(view);
            }
        }
    }

    @Override
    public void showActivity(ActivityInfo activityInfo) {

        // activityInfo and festivalInfo are set only for a non-empty name (the button's show and
        // hide rules read activityInfo), and the button appears only on the Wu Zhen map; its tag
        // is set on either map, as switching back to Wu Zhen shows it.
        if (activityInfo == null) {
            festivalBtn.setVisibility(View.GONE);
        }else {
            String name = activityInfo.name;

            if (name != null && !"".equals(name)) {
                this.activityInfo = activityInfo;
                this.festivalInfo = activityInfo;
                festivalBtn.setTag(activityInfo);
                if (isDorbetorMode) {
                    festivalBtn.setVisibility(View.VISIBLE);
                    festivalShown = true;
                }
            }
        }
    }

    private void requestPlayTime(long time) {
        if (festivalInfo != null) {
            // The selected day's time is passed to the presenter as given. Without festivalInfo
            // nothing is requested.
            dorbetorPresenter.loadOperaListByDay(scenicType.getScenic(), festivalInfo.id, time, this);
        }
    }

    @Override
    public void showRepertoire(TheateRepertoireInfo repertoireInfo) {

        // The result is ignored when it is null or the overlay has been closed.
        if (repertoireInfo != null) {
            if (specialView != null) {
                specialView.bindRepertoire(repertoireInfo);
                specialView.showMoreList();
            }
        }
    }

    /**
     * This enters the holiday guiding view. The order matters: the highlight view is cleared
     * first, then the opera points are drawn, then the special view is shown so
     * guideView exists before addTemplateLabels registers highlight views. The
     * highlight is switched on last.
     */
    @Override
    public void showAnnotations(List<AnnotationTemplate> markerTemplates, List<AnnotationTemplate> scrollTemplates) {

        // Set before anything else so the close-location and map-switch paths treat the overlay as
        // guiding.
        searchActive = true;

        if (guideView != null) {
            guideView.clear();
        }


        // Only theatres with operas count as focus points for the nearest-point search.
        addOperaPoints(scrollTemplates);

        showSpecialView();

        festivalBtn.setVisibility(View.GONE);
        // Clearing the selection keeps a later map switch from redrawing a route for a stale
        // marker.
        clearMarkerSelection();

        tileView.getMarkerLayout().hidePulse();

        addTemplateLabels(scrollTemplates);

        // Street-show markers are created with labels shown and added to annotationViews. They
        // rely on the lists addTemplateLabels has just made.
        addAnnotationViews(markerTemplates);

        ((MainActivity) getActivity()).setGuideVisible(false);
        mSwitchMapBtn.setVisibility(View.GONE);

        if (guideView != null) {
            guideView.setHighlight(true, detailRect);
        }
    }

    /**
     * A non-empty line list starts guiding and swaps the map controls for the close button. If
     * alternative lines exist, the path view gets status true. An empty list goes to
     * showArrivedDialog.
     */
    @Override
    public void showRoutes(List<MarkPoint> points, List<LineSegment> lines, List<MarkPoint> altPoints, List<LineSegment> altLines) {
        super.showRoutes(points, lines, altPoints, altLines);

        // The holiday overlay is hidden while a route shows, and the close-location handler brings
        // it back.
        if (activityInfo != null && specialView != null) {
            specialView.getRootView().setVisibility(View.GONE);
        }

        // The size check reads lines and altLines directly, so both lists must be non-null.
        if (lines.size() > 0) {
            searchActive = true;
            RxBus.getDefault().post(new EventGuidingMsg(searchActive));

            if (altLines.size() > 0) {
                mapGuideView.setStatus(true);
            } else {
                mapGuideView.setStatus(false);
            }

            mapGuideView.setVisibility(View.VISIBLE);
            // topNavigationView is used here without the null check used elsewhere.
            topNavigationView.setViewVisible(false);
            locationBtn.setVisibility(View.INVISIBLE);
            closeLocationBtn.setVisibility(View.VISIBLE);
            festivalBtn.setVisibility(View.GONE);
        } else {
            showArrivedDialog();
        }
    }

    /**
     * 清除当前选中的标注
     */
    private void clearMarkerSelection() {
        // Clears both the base's current marker and the view whose tag the path handler reads.
        selectedView = null;
        currentMarker = null;
    }

    private void addAnnotationViews(List<AnnotationTemplate> markerTemplates) {

        // A null or empty list adds nothing. Each created view is kept so clearLabelViews can
        // detach it later.
        if (markerTemplates != null && markerTemplates.size() > 0) {

            int count = markerTemplates.size();

            for (int i = 0; i < count; i++) {
                AnnotationTemplate annotationTemplate = markerTemplates.get(i);

                View view = createMarkerView(annotationTemplate, true);

                annotationViews.add(view);
            }
        }
    }

    private void addOperaPoints(List<AnnotationTemplate> scrollTemplates) {

        if (scrollTemplates != null && scrollTemplates.size() > 0) {

            int count = scrollTemplates.size();
            // Each theatre with at least one opera adds its map x and y. A non-empty template list
            // whose theatres have no operas yields an empty point list.
            List<Point> operaPoints = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                AnnotationTemplate annotationTemplate = scrollTemplates.get(i);
                ArrayList<TheateRepertoireCellInfo> operas = annotationTemplate.operas;

                if (operas != null && operas.size() > 0) {
                    Point point = new Point(annotationTemplate.x, annotationTemplate.y);
                    operaPoints.add(point);
                }
            }

            focusNearestPoint(operaPoints);
        }
    }

    /**
     * 为每个剧场添加剧场名和剧目标签，标签整体的宽高随剧目数量增长
     */
    private void addTemplateLabels(List<AnnotationTemplate> labelTemplates) {
        // The lists are made and the last day's labels cleared even with no theatres, as
        // addAnnotationViews adds that day's street shows to them next.
        initLabelLists();
        clearLabelViews();
        if (labelTemplates != null && labelTemplates.size() > 0) {

            int templateLabelCount = labelTemplates.size();
            // Each opera column is a fixed 22 dp wide.
            int viewWidth = DensityUtil.dp2px(22);

            for (int i = 0; i < templateLabelCount; i++) {

                int viewTopPadding = DensityUtil.dp2px(8);
                int viewLeftPadding = DensityUtil.dp2px(10);

                AnnotationTemplate annotationTemplate = labelTemplates.get(i);
                // The site is stamped with the current scenicName, which the path-change handler
                // later compares against the map.
                annotationTemplate.site = scenicName;
                View theatreView = LayoutInflater.from(activity).inflate(R.layout.layout_xijujie_item, null);
                RelativeLayout relativeLayout = (RelativeLayout) theatreView.findViewById(R.id.rl_wz_xiju_mark_parent);
                theatreView.setTag(R.id.dorbetor_venusview, annotationTemplate);

                View textV;

                if (MyUtil.isChineseLanguage()) {
                    MyTypeFaceTextView wzItemName = (MyTypeFaceTextView) relativeLayout.findViewById(R.id.tv_juyuan_name);
                    textV = wzItemName;
                    wzItemName.setText(annotationTemplate.name);
                } else {
                    VerticalTextView tv = new VerticalTextView(MyApplication.appContext);
                    textV = tv;

                    // In English, a vertical label is placed over the Chinese name's slot and
                    // takes the dorbetor_en_label id, so the opera columns can align to it.
                    tv.setText(annotationTemplate.name_en.toUpperCase());
                    tv.setTextSize(11);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_juyuan_name);
                    rParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_juyuan_name);
                    rParams.bottomMargin = DensityUtil.dp2px(3);

                    tv.setId(R.id.dorbetor_en_label);

                    relativeLayout.addView(textV, rParams);
                }

                // The starting size is the measured name plus padding: height is 8 dp plus the
                // text height, width is the text width plus 10 dp.
                int[] textSize = DensityUtil.measureView(textV);
                int totalHeight = viewTopPadding + textSize[1];
                int totalWidth = textSize[0] + viewLeftPadding;


                ArrayList<TheateRepertoireCellInfo> operas = annotationTemplate.operas;
                if (operas != null && operas.size() > 0) {
                    int operaCount = operas.size();

                    for (int j = 0; j < operaCount; j++) {

                        TheateRepertoireCellInfo cellInfo = operas.get(j);
                        // Every opera overwrites the template's activity, so after the loop it
                        // holds the last opera's activity.
                        annotationTemplate.activity = cellInfo.activity;

                        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);


                        if (MyUtil.isChineseLanguage()) {

                            ChineseMarkView cMarkView = createChineseMarkView(viewWidth, relativeLayout, j, cellInfo, rParams);
                            cMarkView.setTag(R.id.tileview_marker, annotationTemplate);
                            int[] size = DensityUtil.measureView(cMarkView);

                            // The label's height grows to the tallest opera column plus 8 dp.
                            if (totalHeight < size[1] + DensityUtil.dp2px(8)) {
                                totalHeight = size[1] + DensityUtil.dp2px(8);
                            }
                        } else {
                            VerticalTextView tv = createOperaLabel(viewWidth, relativeLayout, j, cellInfo, rParams);
                            tv.setTag(R.id.tileview_marker, annotationTemplate);
                            tv.setPadding(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(20));
                            int[] size = DensityUtil.measureView(tv);

                            if (totalHeight < size[1] + DensityUtil.dp2px(8)) {
                                totalHeight = size[1] + DensityUtil.dp2px(8);
                            }
                        }

                        // The column's left margin and width are added to the running width. With
                        // 22 dp columns, index 0 adds 8 + 22 = 30 dp and index 1 adds 38 + 22 = 60
                        // dp.
                        totalWidth = rParams.leftMargin + viewWidth + totalWidth;
                        // Each column is registered as a highlight under the opera's name.
                        // guideView exists here when showSpecialView has already run.
                        if (guideView != null) {
                            guideView.addHighLightView(cellInfo.name, relativeLayout);
                        }
                    }


                    // A theatre is added to the map and kept for cleanup only when it has at least
                    // one opera.
                    annotationViews.add(theatreView);

                    // x is a fraction of the map width, e.g. 22528 on the 45056-wide map gives
                    // 0.5. y is raised by 160 map pixels. The anchor (-0.5, -1) centres the view
                    // over the point, with its bottom edge at the point.
                    double viewX = (double) annotationTemplate.x / mapWidth;

                    double viewY = (double) (annotationTemplate.y - 160) / mapHeight;

                    ViewGroup.LayoutParams rParams1 = new ViewGroup.LayoutParams(totalWidth, totalHeight);
                    theatreView.setLayoutParams(rParams1);
                    tileView.addMarker(theatreView, viewX, viewY, -0.5f, -1f);
                }
            }
        }
    }

    @NonNull
    private VerticalTextView createOperaLabel(int viewWidth, RelativeLayout relativeLayout, int operaIndex, TheateRepertoireCellInfo cellInfo, RelativeLayout.LayoutParams rParams) {
        VerticalTextView tv = new VerticalTextView(MyApplication.appContext);

        // Opera names are upper-cased and drawn in pink, unlike the white theatre names.
        tv.setText(cellInfo.name_en.toUpperCase());
        tv.setTextSize(11);
        tv.setTextColor(Color.parseColor("#ff1b88"));


        layoutOperaLabel(viewWidth, relativeLayout, operaIndex, cellInfo, rParams, tv);
        return tv;
    }

    private void layoutOperaLabel(int viewWidth, RelativeLayout relativeLayout, int operaIndex, TheateRepertoireCellInfo cellInfo, RelativeLayout.LayoutParams rParams, View tv) {
        tv.setTag(R.id.dorbetor_venusview_jumu, cellInfo);
        // The id routes clicks to the opera case in onChildClick, and the tag gives it the opera.
        tv.setId(R.id.dorbetor_venusview_jumu);
        tv.setOnClickListener(this);


        // The column sits right of the theatre name: the layout's Chinese name view, or the added
        // English vertical label by its dorbetor_en_label id.
        if (MyUtil.isChineseLanguage()) {
            rParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_juyuan_name);
            rParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_juyuan_name);
        } else {
            rParams.addRule(RelativeLayout.ALIGN_TOP, R.id.dorbetor_en_label);
            rParams.addRule(RelativeLayout.RIGHT_OF, R.id.dorbetor_en_label);
        }

        tv.setBackgroundResource(R.drawable.wz_label_bg_white);

        rParams.topMargin = DensityUtil.dp2px(3);
        // The margin places column j after j earlier columns with 8 dp gaps: index 2 gives 8 × 3 +
        // 2 × 22 = 68 dp.
        rParams.leftMargin = DensityUtil.dp2px(8) * (operaIndex + 1) + operaIndex * viewWidth;
        rParams.bottomMargin = DensityUtil.dp2px(5);


        relativeLayout.addView(tv, rParams);

        // Added to visibleLabelViews, so initLabelLists must have run first.
        visibleLabelViews.add(tv);

        // The touch area is widened by 10 dp to make the narrow column easier to tap.
        TouchDelegateUtils.getInstance().expandTouchArea(tv, DensityUtil.dp2px(10), 0);
    }

    @NonNull
    private ChineseMarkView createChineseMarkView(int viewWidth, RelativeLayout relativeLayout, int operaIndex, TheateRepertoireCellInfo cellInfo, RelativeLayout.LayoutParams rParams) {
        ChineseMarkView operaTextView = new ChineseMarkView(MyApplication.appContext);
        PoetryTextView tv = operaTextView.getmMarkView();

        String name = cellInfo.name.toUpperCase();
        // The text size is passed as a converted pixel value, unlike the English label's plain 11.
        tv.setTextSize(DensityUtil.dp2px(11));

        tv.setmNumberOffset(DensityUtil.dp2px(8));
        tv.setmMumVerticalOffset(DensityUtil.dp2px(5));

        tv.setSpacing(0, DensityUtil.dp2px(-5));

        tv.setTextColor(Color.parseColor("#ff1b88"));
        tv.setText(name);

        layoutOperaLabel(viewWidth, relativeLayout, operaIndex, cellInfo, rParams, operaTextView);
        return operaTextView;
    }

    private void addOverlayView(View view) {
        // The overlay fills the root, and the top controls are hidden while it is shown.
        RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(view, rParams1);
        hideTopControls();
    }

    @Override
    protected void applyDarkMode(boolean dark) {
        // The overlay is hidden and highlight views cleared before the tiles are replaced.
        overlayLayout.setVisibility(View.INVISIBLE);
        clearHighlightViews();
        if (isDorbetorMode) {

            // The guide view gets the same background image as the tile view, plus a flag for
            // which map is shown.
            mapGuideView.setDorbetorMode(dark ? R.drawable.map_dorbetor_night_bg : R.drawable.map_dorbetor_day_bg, true);

            if (dark) {

                tileView.setBackgroundImage(R.drawable.map_dorbetor_night_bg);
                // Detail levels are reset before the new ones are added, so the previous theme's
                // tiles are not left as levels. The four levels run from 0.1 to 1.
                tileView.getDetailLevelManager().resetDetailLevels();
                tileView.addTile(0.1f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor_ye/_yese_1x_%d_%d.webp");
                tileView.addTile(0.25f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor_ye/_yese_2x_%d_%d.webp");
                tileView.addTile(0.5f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor_ye/_yese_4x_%d_%d.webp");
                tileView.addTile(1f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor_ye/_yese_8x_%d_%d.webp");

                // Night shows a dark mask over the map. Day sets the mask fully transparent.
                mapMask.setBackgroundColor(Color.parseColor("#bf000000"));

            } else {

                tileView.setBackgroundImage(R.drawable.map_dorbetor_day_bg);
                tileView.getDetailLevelManager().resetDetailLevels();
                tileView.addTile(0.1f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_1x_%d_%d.webp");
                tileView.addTile(0.25f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_2x_%d_%d.webp");
                tileView.addTile(0.5f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_4x_%d_%d.webp");
                tileView.addTile(1f, "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_8x_%d_%d.webp");

                mapMask.setBackgroundColor(Color.parseColor("#00000000"));
            }

        } else {

            mapGuideView.setDorbetorMode(dark ? R.drawable.wucun_map_night_bg : R.drawable.wucun_map_day_bg, false);

            if (dark) {
                tileView.setBackgroundImage(R.drawable.wucun_map_night_bg);
                tileView.getDetailLevelManager().resetDetailLevels();

                // The Wu Village levels are 1/8, 1/4, 1/2 and 1, paired with the 1x to 8x tile
                // sets.
                tileView.addTile((1 / 8f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun_ye/_wucun_ye_1x_%d_%d.webp");
                tileView.addTile((1f / 4f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun_ye/_wucun_ye_2x_%d_%d.webp");
                tileView.addTile((1 / 2f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun_ye/_wucun_ye_4x_%d_%d.webp");
                tileView.addTile(1f, "http://map-tiles.example/tiles/android/dorbetor1.0/wucun_ye/_wucun_ye_8x_%d_%d.webp");

                mapMask.setBackgroundColor(Color.parseColor("#bf000000"));

            } else {

                tileView.setBackgroundImage(R.drawable.wucun_map_day_bg);
                tileView.getDetailLevelManager().resetDetailLevels();
                tileView.addTile((1f / 8f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun/_wucun_day_1x_%d_%d.webp");
                tileView.addTile((1f / 4f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun/_wucun_day_2x_%d_%d.webp");
                tileView.addTile((1f / 2f), "http://map-tiles.example/tiles/android/dorbetor1.0/wucun/_wucun_day_4x_%d_%d.webp");
                tileView.addTile(1f, "http://map-tiles.example/tiles/android/dorbetor1.0/wucun/_wucun_day_8x_%d_%d.webp");

                mapMask.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
        // Runs last so the button drawables follow the theme just applied.
        refreshMapView();
    }

    protected void switchMapMode(boolean map_wucun) {

        // The centre of the current viewport is taken before the map size changes. A viewport from
        // 1000 to 3000 gives x = 2000.
        Rect rect = tileView.getTileCanvasViewGroup().getScaledViewport();
        Point point = new Point();
        point.x = ((rect.right - rect.left) / 2) + rect.left;
        point.y = ((rect.bottom - rect.top) / 2) + rect.top;


        SharedPreferences.Editor editor = prefs.edit();
        // true selects Wu Village. The outgoing map's centre and scale are saved under its own
        // keys before the sizes change.
        if (map_wucun) {
            tileView.getMarkerLayout().hidePulse();
            isDorbetorMode = false;
            mapWidth = 20480;
            mapHeight = 12288;

            editor.putFloat("dorbetor_map_point_x", point.x);
            editor.putFloat("dorbetor_map_point_y", point.y);
            editor.putFloat("dorbetor_map_scale",  tileView.getScale());
            editor.apply();

            tileView.getMarkerLayout().setmMapTag("wucun");

            // Hot-spot taps are handled only on the Wu Zhen map. Its branch sets the listener
            // back.
            tileView.getHotSpotManager().setTapListener(null);

            hideHolidayButton();

        } else {
            tileView.getMarkerLayout().startPulse();
            tileView.getHotSpotManager().setTapListener(this);
            isDorbetorMode = true;
            mapHeight = 12288;
            mapWidth = 45056;

            editor.putFloat("wucun_map_point_x", point.x);
            editor.putFloat("wucun_map_point_y", point.y);
            editor.putFloat("wucun_map_scale",  tileView.getScale());
            editor.apply();


            tileView.getMarkerLayout().setmMapTag("dorbetor");
            showHolidayButton();
        }
        // Navigation bar entries are chosen by the new map flag and pushed to the top bar.
        navBarInfos = navConfig.getNavigationBarInfos(isDorbetorMode);
        if (topNavigationView != null) {
            topNavigationView.refreshViews();
            topNavigationView.setData(navBarInfos);
        }
        // The fit scale is screen height over map height. A 1920 px screen gives 1920 / 12288 =
        // 0.15625, so the zoom runs from 0.078125 to 1. Both maps share the 12288 height.
        scale = DensityUtil.screenHeight * 1.0f / mapHeight;
        tileView.setScaleLimits(scale / 2.0f, 1);
        tileView.setSize(mapWidth, mapHeight);
        mapGuideView.setMapSize(mapWidth, mapHeight);
        // Markers are hidden, the tiles are rebuilt for the current theme, and the base view is
        // refreshed before the viewport is restored.
        hideMarkers();
        applyDarkMode(MyApplication.darkMode);
        refreshView();

        float x;
        float y;
        float mapScale;
        // Reads the incoming map's saved centre and scale. Without a saved value it uses the map
        // centre, e.g. (10240, 6144) on Wu Village, and scale 0.
        if (isDorbetorMode) {
             x = prefs.getFloat("dorbetor_map_point_x", mapWidth / 2);
             y = prefs.getFloat("dorbetor_map_point_y", mapHeight / 2);
            mapScale  =  prefs.getFloat("dorbetor_map_scale", 0);
        }else {
            x = prefs.getFloat("wucun_map_point_x", mapWidth / 2);
            y = prefs.getFloat("wucun_map_point_y", mapHeight / 2);
            mapScale  =  prefs.getFloat("wucun_map_scale", 0);
        }

        // A scale of 0 means none was saved, so the fit-to-height scale is used.
        if (mapScale != 0) {
            tileView.setScale(mapScale);
        }else {
            scale = DensityUtil.screenHeight * 1.0f / mapHeight;
            tileView.setScale(scale);
        }

        double scrollX = tileView.getCoordinateTranslater().toRelativeX((int) x);
        double scrollY = tileView.getCoordinateTranslater().toRelativeY((int) y);

        // The saved centre is converted to relative coordinates and scrolled to over 1000 ms.
        tileView.smoothScrollTo((float) scrollX, (float) scrollY,1000);
        // While guiding, the main route is redrawn for the new map and the close button stays
        // visible. The holiday overlay also sets searchActive, but with no marker selected and no
        // route to redraw.
        if (searchActive && selectedView != null) {
            RxBus.getDefault().post(new EventPathChangeMsg(true));
            closeLocationBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showActivityMarker(AnnotationTemplate annotationTemplate) {
        // Non-guide markers get a hidden label and a pulsing dot. The returned view is not kept.
        createMarkerView(annotationTemplate, false);
    }

    @Override
    protected void showAttraction(AnnotationTemplate templateAnn) {

        // A null template is ignored. Otherwise it is selected, and the nearest mark point is
        // looked up from its GIS coordinates.
        if (templateAnn != null) {
            selectTemplate(templateAnn);
            presenter.getNearestMarkPoint(scenicName, templateAnn.gis_x, templateAnn.gis_y, this);
        }

    }

    @Override
    public void showMarkDetail2(MarkDetailInfo info) {
        showMarkDetail(info);
    }


    @Override
    protected void showAlternateAttraction(AnnotationTemplate annotationTemplate) {

        DorbetorTipsDialog dorbetorTipsDialog = new DorbetorTipsDialog();
        dorbetorTipsDialog.show(getFragmentManager(), "dorbetorTips");

        // The text takes the attraction's name and the name of the map it is on, both in the
        // current language.
        String str = MyUtil.getText("guide_switch_map_tips");

        if (MyUtil.isChineseLanguage()) {

            if (annotationTemplate.site.equals("dorbetor")) {
                str = String.format(str, annotationTemplate.name, "乌镇");
            } else
                str = String.format(str, annotationTemplate.name, "乌村");
        } else {

            if (annotationTemplate.site.equals("dorbetor")) {
                str = String.format(str, annotationTemplate.name_en, "Wu Zhen");
            } else
                str = String.format(str, annotationTemplate.name_en, "Wu Village");
        }

        dorbetorTipsDialog.listener = new DorbetorTipsDialog.DialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSure() {
                switchAnimator = MyAnimationUtil.flipViews(mSwitchMapBtn, mSwitchMapFrontBtn, mSwitchMapBackBtn);
                switchAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // A "dorbetor" site switches to Wu Zhen, anything else to Wu Village. The
                        // template is selected after the switch so it lands on the new map.
                        if (annotationTemplate.site.equals("dorbetor")) {
                            switchMapMode(false);
                        } else {
                            switchMapMode(true);
                        }

                        selectTemplate(annotationTemplate);
                    }
                });
            }
        };

        dorbetorTipsDialog.setTexts(str, "quxiao", "queren");
    }

    /**
     * 创建带名称标签的红点标注
     */
    private View createMarkerView(AnnotationTemplate annotationTemplate, boolean isShowImg) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_min_activity_label_item, null);
        View redPointcicleView = view.findViewById(R.id.xiaojumu_view_point);
        // The label is 21 dp wide, the same as the red dot, and sits 8 dp above it.
        int redPointSize = DensityUtil.dp2px(21);
        RelativeLayout viewRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_xiaojumu_parent_view);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(redPointSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ABOVE, R.id.xiaojumu_view_point);
        rParams.bottomMargin = DensityUtil.dp2px(8);
        // The red dot's touch area is widened by 20 dp.
        TouchDelegateUtils.getInstance().expandTouchArea(redPointcicleView, DensityUtil.dp2px(20), 0);

        // The dot carries its marker root, so its click can find the label, and the template.
        redPointcicleView.setTag(R.id.red_point_parent, view);
        redPointcicleView.setTag(R.id.xiaojumu_view_point, annotationTemplate);

        redPointcicleView.setOnClickListener(DorbeTorMapFragment.this);

        if (MyUtil.isChineseLanguage()) {
            TextView tv = new TextView(MyApplication.appContext);
            tv.setText(annotationTemplate.name);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundResource(R.drawable.wz_label_bg_red);
            // One em per line stacks the Chinese name vertically.
            tv.setEms(1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tv.setGravity(Gravity.CENTER);
            tv.setLineSpacing(DensityUtil.dp2px(2), 1.0f);
            viewRelativeLayout.addView(tv, rParams);

            // Guide markers show their label, marked so hideMarkers leaves it shown, and list it
            // for cleanup. Other markers start hidden until the dot is clicked.
            if (isShowImg) {
                tv.setVisibility(View.VISIBLE);
                tv.setTag(R.id.click_not_hide, true);

                visibleLabelViews.add(tv);

            } else {
                tv.setTag(R.id.click_not_hide, false);
                tv.setVisibility(View.GONE);
            }
            tv.setTag(R.id.tileview_marker, annotationTemplate);
            tv.setId(R.id.tileview_marker);
            tv.setOnClickListener(DorbeTorMapFragment.this);
            // Registered in the base marker map under its template. The label id lets the red-dot
            // click find it.
            markerViews.put(annotationTemplate, tv);
        } else {
            VerticalTextView tv2 = new VerticalTextView(MyApplication.appContext);
            tv2.setText(annotationTemplate.name_en.toUpperCase());

            tv2.setPadding(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(20));
            tv2.setTextSize(11);
            tv2.setTextColor(Color.parseColor("#ffffff"));
            tv2.setBackgroundResource(R.drawable.wz_label_bg_red);
            if (isShowImg) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setTag(R.id.click_not_hide, true);

                visibleLabelViews.add(tv2);

            } else {
                tv2.setVisibility(View.GONE);
                tv2.setTag(R.id.click_not_hide, false);
            }

            viewRelativeLayout.addView(tv2, rParams);
            tv2.setTag(R.id.tileview_marker, annotationTemplate);
            tv2.setId(R.id.tileview_marker);
            tv2.setOnClickListener(DorbeTorMapFragment.this);
            markerViews.put(annotationTemplate, tv2);


        }
        view.setTag(R.id.tileview_marker, annotationTemplate);
        double viewX = (double) annotationTemplate.x / mapWidth;
        // Same placement as theatre labels: x as a fraction of width, y raised by 160 map pixels,
        // anchored at the bottom centre.
        double viewY = (double) (annotationTemplate.y - 160) / mapHeight;
        ViewGroup.LayoutParams rParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(rParams2);
        tileView.addMarker(view, viewX, viewY, -0.5f, -1f);
        // Only non-guide markers pulse: scale 0.5 to 1.3 over 2000 ms, reversing forever.
        if (!isShowImg) {
            ScaleAnimation sa = new ScaleAnimation(0.5f, 1.3f, 0.5f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(2000);
            sa.setRepeatCount(Animation.INFINITE);
            sa.setRepeatMode(Animation.REVERSE);
            redPointcicleView.startAnimation(sa);
        }

         // Markers created while Wu Village is shown are added hidden.
         if (isDorbetorMode) {
             view.setVisibility(View.VISIBLE);
         }else {
             view.setVisibility(View.GONE);
         }
        return view;
    }


    @Override
    protected void displayMarkDetail(MarkDetailInfo markDetailInfo) {

        // selectedView must be set and carry an AnnotationTemplate tag when this runs.
        AnnotationTemplate annotationTemplate = (AnnotationTemplate) selectedView.getTag(R.id.tileview_marker);

        // The details view is created once and attached to the root only if it has no parent.
        if (detailsView == null) {
            detailsView = new DetailsOfAttractionsView(activity, detailListener, this);
        }

        View view = detailsView.getRootView();

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (view.getParent() == null) {
            rootLayout.addView(view, rParams);
        }

        detailsView.show(markDetailInfo, annotationTemplate);
    }

    @Override
    protected void refreshContent() {
        // Scene labels are reread from the config for the current app version.
        sceneLabels = new ReadScenelabelConfig(getActivity(), appVersion).getLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Map size, scenic type and presenters are set before super.onCreate, so they are in place
        // when the base setup runs.
        mapHeight = 12288;
        mapWidth = 45056;

        scenicType = GlobalConfig.ScenicType.WU_ZHEN;
        presenter = new MainPresenter(this);
        dorbetorPresenter = new DorbeTorMapPresenter(this);

        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("dark_map");
        filter.addAction("day_map");
        // This is registered here and unregistered in onDestroy. Both calls must stay paired on
        // the same activity.
        activity.registerReceiver(dayNightReceiver, filter);

        // This reads the animation config from handler, so it must come after super.onCreate.
        // loadNavigation skips all animation work while this is null.
        animationConfig = new WZReadAnimationConfig(handler);

        // Checked first so a second onCreate does not register the fragment twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // hideTips here also requests the map data if it was never requested.
        hideTips();

        festivalShown = false;

        activity.unregisterReceiver(dayNightReceiver);

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tips play unless the user closed them once before. Otherwise the data is requested
        // at most once.
        showTips = !prefs.getBoolean("is_close_tishi_view", false);

        if (showTips) {
            startTipsAnimation();
        } else {
            if (!mapDataRequested) {
                loadMapData();
            }
        }
    }

    @Override
    public void onEnterScene(int id) {

        // With no network the user is told, but the method goes on.
        if (!MyUtil.isNetworkConnected(MyApplication.appContext)) {
            SystemNotification.getInstance().show(MyUtil.getLocalizedText("network_wrong"));
        }

        // Without write permission, storage permissions are requested with code 3 on Android M and
        // newer, and the method returns on every version.
        if (!PermissionUtils.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(GlobalConfig.STORAGE_PERMISSIONS, 3);
            }
            return;
        }

        if (sceneLabels.size() > 0) {

            // Every scene label with a matching id triggers prepareData. With duplicate ids,
            // selectedScene ends on the last match.
            for (SceneLabel label : sceneLabels) {
                if (label.id == id) {
                    this.selectedScene = label;
                    presenter.enabled =true;
                    presenter.prepareData(activity, appVersion, selectedScene.build, selectedScene.zip);
                }
            }
        }
    }

    @Override
    protected void loadNavigation() {

        overlayLayout.setVisibility(View.VISIBLE);
        // Animation layers are added only when the config exists, and the overlay is attached to
        // the tile view only once.
        if (animationConfig != null) {
            ArrayList<FrameAnimData> list = animationConfig.getFrameAnimList();
            addFrameAnimations(list);
            addAnimationLayers();
            if (overlayLayout.getParent() == null) {
                tileView.addOverlay(overlayLayout);
            }

            // Marks navigation ready and resets mapReady.
            navReady = true;
            mapReady = false;
        }
    }


    private void addFrameAnimations(ArrayList<FrameAnimData> frameAnimDatas) {
        int frameAnimCount = frameAnimDatas.size();

        for (int i = 0; i < frameAnimCount; i++) {

            FrameAnimData frameAnimData = frameAnimDatas.get(i);

            // Each frame animation is pinned by its own size and x and y on the overlay.
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(frameAnimData.w, frameAnimData.h);
            rParams.leftMargin = frameAnimData.x;
            rParams.topMargin = frameAnimData.y;
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ImageView imageView = new ImageView(MyApplication.appContext);
            overlayLayout.addView(imageView, rParams);

            int[] frameResIds = MyUtil.getIndexedDrawableIds(MyApplication.appContext, frameAnimData.format, frameAnimData.count);
            // Duration in seconds becomes milliseconds, e.g. 0.8 gives 800. No reference to the
            // animation is kept.
            new FrameAnimation(MyApplication.appContext, imageView, frameResIds, (int) (frameAnimData.duration * 1000), true, true);

        }
    }

}
