/*
 * Main screen: a bottom guide bar switches three tab fragments inside one container, hiding the
 * previous one rather than removing it. onCreate asks InitPresenter for an update check and for
 * new messages, sets up the "setting" preferences, picks day or dark map mode and paints the bar,
 * then registers for RxBus events; onDestroy unregisters them. The IinitView overrides show the
 * update prompt, download progress and failure, and the unread count. A finished download is
 * installed only if its signature matches this app. MyApplication.darkMode is the shared mode
 * flag: applyMapMode writes it and applyTheme reads it.
 */
package com.dorbetor.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.UpdateInfo;
import com.dorbetor.bean.Version;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventGuidingMsg;
import com.dorbetor.eventmodle.EventLanguage;
import com.dorbetor.eventmodle.NewNotifycationMsg;
import com.dorbetor.presenter.InitPresenter;
import com.dorbetor.service.ChangeMapService;
import com.dorbetor.tool.DateUtils;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.discovery.DiscoveryFragment;
import com.dorbetor.ui.home.DorbeTorMapFragment;
import com.dorbetor.ui.mine.MineFragment;
import com.dorbetor.ui.uiinterface.IinitView;
import com.dorbetor.view.BottomGuideView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements IinitView, BottomGuideView.GuideItemClickListener {

    private BottomGuideView guideView;
    private FragmentManager fragmentManager;
    /**
     * currentFragment is the fragment on screen, hidden at the next switch; it is null only before
     * the first switch.
     */
    private Fragment mapFragment, discoveryFragment, mineFragment, currentFragment;

    private InitPresenter initPresenter;

    /**
     * Both point at the "setting" file and stay null until onCreate sets them, so any method that
     * uses them must run after that.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ProgressDialog progressDialog;

    /**
     * On Wi-Fi the download starts at once; on another connection the user is asked first; with no
     * connection nothing happens and no message is shown.
     */
    private void startDownload(final String url) {
        if (MyUtil.isWifiConnected(MyApplication.appContext)) {
            initPresenter.downloadApk(url);
            showProgressDialog();
        } else if (MyUtil.isNetworkConnected(MyApplication.appContext)) {
            // The Material alert theme exists from API 21; older versions use the Holo light
            // theme. Touching outside the prompt does not close it.
            AlertDialog alertDialog = new AlertDialog.Builder(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(MyUtil.getText("tips_title"))
                    .setMessage(MyUtil.getText("cellular_data_tips"))
                    .setPositiveButton(MyUtil.getText("download_continue"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dislog, int which) {
                            initPresenter.downloadApk(url);//开始下载apk
                            dislog.dismiss();
                            showProgressDialog();
                        }
                    })
                    .setNegativeButton(MyUtil.getText("download_cancel"), null).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * The click sound plays only when a fragment is already shown, so the first switch from
     * onCreate is silent.
     */
    private void switchFragment(int id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
            transaction.hide(currentFragment);
        }

        // An id outside the three cases only hides the current fragment.
        switch (id) {
            case R.id.scenic_layout:
                // Looking up by tag first reuses a fragment the FragmentManager already holds,
                // such as one restored after recreation, instead of adding a second copy.
                mapFragment = fragmentManager.findFragmentByTag(DorbeTorMapFragment.class.getName());
                if (mapFragment == null) {
                    mapFragment = new DorbeTorMapFragment();
                }
                if (!mapFragment.isAdded()) {
                    transaction.add(R.id.fl_content, mapFragment, DorbeTorMapFragment.class.getName());
                } else {
                    transaction.show(mapFragment);
                }

                currentFragment = mapFragment;
                break;
            case R.id.discovery_layout:
                discoveryFragment = fragmentManager.findFragmentByTag(DiscoveryFragment.class.getName());
                if (discoveryFragment == null) {
                    discoveryFragment = new DiscoveryFragment();
                }
                if (!discoveryFragment.isAdded()) {
                    transaction.add(R.id.fl_content, discoveryFragment, DiscoveryFragment.class.getName());
                } else {
                    transaction.show(discoveryFragment);
                }

                currentFragment = discoveryFragment;
                break;
            case R.id.mine_layout:
                // Here only a newly created fragment is added; a found one is always shown.
                mineFragment = fragmentManager.findFragmentByTag(MineFragment.class.getName());
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.fl_content, mineFragment, MineFragment.class.getName());
                } else {
                    transaction.show(mineFragment);
                }
                currentFragment = mineFragment;
                break;
        }
        // commitAllowingStateLoss does not throw once the state is saved, but a switch made then
        // may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onViewClick(View view) {
    }

    /**
     * Sets MyApplication.darkMode from the hour and from any manual choice saved as
     * change_map_time, removing that key once the choice expires so later calls use the hour rule.
     */
    private void applyMapMode() {
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Date now = new Date();

        // 0 means no manual choice is stored; Date(0) is still built, but its hour is read only in
        // the manual branch.
        long changeTime = preferences.getLong("change_map_time", 0);
        Date lastChangeDay = new Date(changeTime);

        Calendar lastChangeCal = Calendar.getInstance();
        lastChangeCal.setTime(lastChangeDay);
        int lastChangeHour = lastChangeCal.get(Calendar.HOUR_OF_DAY);

        // The stored choice is the default and stands whenever no branch below overrides it.
        MyApplication.darkMode = preferences.getBoolean("is_dark_map", false);

        if (changeTime == 0) {//没有手动切换时，根据当前时间适配模式
            // && binds tighter than ||, so hours 0-4 and 18-23 are dark and 5-17 light; for
            // example 3 gives dark, 12 light, 18 dark.
            if (nowHour >= 0 && nowHour < 5 || 18 <= nowHour && nowHour <= 23) {//夜间模式，白天模式
                MyApplication.darkMode = true;
            } else {
                MyApplication.darkMode = false;
            }
        } else {//有手动切换时，根据当前时间和周期来判断
            // A manual choice made on an earlier day is dropped from 18:00 or from 05:00. Between
            // 00:00 and 04:59 the stored preference stays in effect.
            if (!DateUtils.isSameDay(now, lastChangeDay)) {//不是同一天
                // For a choice made yesterday: at 20:00 the mode becomes dark, at 10:00 light, and
                // both clear the key.
                if (nowHour >= 18) {//自动夜间模式
                    MyApplication.darkMode = true;
                    editor.remove("change_map_time");
                    editor.apply();
                } else if (nowHour >= 5) {
                    MyApplication.darkMode = false;
                    editor.remove("change_map_time");
                    editor.apply();
                }
            } else if (nowHour >= 18 && lastChangeHour < 18
                    || nowHour >= 5 && lastChangeHour < 5) {//过了一个"周期"，自动变换
                // Same day with a boundary crossed since the change: changed at 10:00, now 19:00
                // gives dark; changed at 03:00, now 06:00 gives light; changed at 19:00, now 22:00
                // matches neither, so the choice stays.
                MyApplication.darkMode = nowHour >= 18 || nowHour < 5;
                editor.remove("change_map_time");
                editor.apply();
            }
        }
    }

    /**
     * Installs Update.apk from the app's external Downloads directory. A missing or unparsable
     * file gives null archive info, so it fails the signature check and is reported through
     * onDownloadFailed.
     */
    private void installApk() {
        String fileUrl = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "Update" + ".apk";
        if (!isSignedLikeThisApp(new File(fileUrl))) {
            onDownloadFailed();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(fileUrl);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = FileProvider.getUriForFile(this, "com.dorbetor.fileprovider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(new File(fileUrl)), "application/vnd.android.package-archive");
        }

        MainActivity.this.startActivity(install);
    }

    /**
     * True only when the archive parses, carries at least one signature, has this app's package
     * name, and its signature array equals the installed one element by element in order; a failed
     * lookup gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The dialog is built once and reused for later downloads; its progress bar has the default
     * maximum of 100.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle("下载进度");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    @Override
    public void setProgress(final float progress) {
        // Posting through UIExecuter runs the update on the main thread, whatever thread calls;
        // the float is truncated, so 42.9 shows as 42.
        UIExecuter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("onDownloading,   progress = " + progress);
                progressDialog.setProgress((int) progress);
            }
        });
    }

    @Override
    public void onItemClick(int id) {
        switchFragment(id);
    }

    @Override
    public void showUpdate(final UpdateInfo updateBean) {
        // A null updateBean is ignored. The installed version name stays null if the package
        // lookup fails.
        if (updateBean != null) {
            String versionName = null;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Version serverVersion = new Version(updateBean.version);

            // The prompt appears only when updateBean.version is non-null and the Version built
            // from it compares greater than the one built from the installed name.
            if (updateBean.version != null && serverVersion.compareTo(new Version(versionName)) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT).setTitle("更新通知");
                // A forced update offers only the confirm button, while an optional one adds a
                // cancel button that just closes the dialog. Both confirm buttons call
                // startDownload with updateBean.load.
                if (updateBean.force) {//强制更新
                    builder.setMessage("有了新版本，您可以更新");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dislog, int which) {
                            startDownload(updateBean.load);//开始下载apk
                            dislog.dismiss();
                        }
                    });
                } else {//不强制更新
                    builder.setMessage("有了新版本，您可以更新");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dislog, int which) {
                            dislog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dislog, int which) {
                            startDownload(updateBean.load);//开始下载apk
                            dislog.dismiss();
                        }
                    });
                }

                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * GONE gives the bar's space to the content, while the EventGuidingMsg handler uses INVISIBLE,
     * which keeps the space.
     */
    public void setGuideVisible(boolean toVisible) {
        if (toVisible) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMessageCount(int messageCount) {
        // The count is saved as new_message_count; any value above zero shows the red dot, and
        // zero or below hides it.
        editor.putInt("new_message_count", messageCount);
        editor.apply();
        guideView.setRedDotVisible(messageCount > 0 ? true : false);
    }

    /**
     * Dark mode uses the dark_bottom_bg color and day mode white; refreshTheme runs in both cases.
     */
    public void applyTheme() {
        if (MyApplication.darkMode) {
            guideView.setBackgroundColor(getResources().getColor(R.color.dark_bottom_bg));
        } else {
            guideView.setBackgroundColor(Color.WHITE);
        }

        guideView.refreshTheme();
    }

    @Override
    public void onDownloadComplete() {
        installApk();
    }

    @Override
    public void onDownloadFailed() {
        // The failure notice is posted to the main thread, so this method works from any thread,
        // including the install path.
        UIExecuter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SystemNotification.getInstance().show("下载失败");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventChangeMap event) {
        // Repaints from the current MyApplication.darkMode without recomputing it through
        // applyMapMode.
        applyTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventGuidingMsg event) {
        if (event != null) {
            // Hides the bar while guiding, keeping its space, and shows it otherwise.
            guideView.setVisibility(event.guiding ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventLanguage event) {
        if (guideView != null) {
            guideView.refreshTheme();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(NewNotifycationMsg event) {
        if (event != null && guideView != null) {
            guideView.setRedDotVisible(event.hasNewMessage);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusBarColor("");
        setLightStatusBar(false);
        super.onCreate(savedInstanceState);
        initPresenter = new InitPresenter(this);

        // versionName stays null if the lookup fails, and is then sent as null in the update
        // request.
        String versionName = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, String> updateMap = new HashMap<>();
        updateMap.put("site", "dorbetor");
        updateMap.put("version", versionName);
        updateMap.put("channel", "android");
        initPresenter.checkUpdate(updateMap, null);

        noTransition = true;
        setContentView(R.layout.activity_main);

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        guideView = (BottomGuideView) findViewById(R.id.bottom_guide_view);
        guideView.itemClickListener = this;

        fragmentManager = getFragmentManager();
        switchFragment(R.id.scenic_layout);

        // Preferences must be ready before applyMapMode and setMessageCount, which read and write
        // through them.
        preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The last message time defaults to 0 when none is stored; it is sent to checkMessage
        // together with the site.
        long lastMessageTime = preferences.getLong("las_msg_data", 0);
        Map<Object, Object> messageMap = new HashMap<>();
        messageMap.put("site", "dorbetor");
        messageMap.put("time", lastMessageTime);
        initPresenter.checkMessage(messageMap, null);
        startService(new Intent(this, ChangeMapService.class));
        // The mode is decided before applyTheme paints the bottom bar with it.
        applyMapMode();
        applyTheme();
        // Checking isRegistered keeps this activity from being registered twice; onDestroy
        // unregisters it the same way.
        if(!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }
}
