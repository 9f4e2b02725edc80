/*
 * Shows a share page in a WebView with a floating share button. That button slides four platform
 * buttons out of and back into view; each one sends the same page URL through the ShareUtils
 * singleton with a different ShareType. Storage permission is checked at start, and once it is
 * held an icon image is written to external storage, at the latest on the first click. Platform
 * results come back through onActivityResult for QQ and through onNewIntent with the Weibo
 * callback. A loading dialog covers the first page load, and onDestroy releases ShareUtils and
 * tears down the WebView.
 */
package com.dorbetor.ui.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.PermissionUtils;
import com.dorbetor.tool.ShareUtils;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton, shareButton, weixinButton, weixinGroupButton, weiboButton, qqButton;
    /**
     * Two thirds of the first value DensityUtil.getViewSize returns for the QQ button. The buttons
     * slide by one to four times this amount; for 90 it is 60, so they stop at 60, 120, 180 and
     * 240.
     */
    private float shareOffset;
    private LoadingDialog loadingDialog;
    private WebView webView;
    private final String tag = "ShareActivity";
    private boolean hasPermission;
    /**
     * menuExpanded flips on every toggle. iconSaved becomes true on the first save attempt,
     * whether or not the write succeeds.
     */
    private boolean menuExpanded = false, iconSaved = false;

    /**
     * Writes the icon once under <external storage>/dorbetor_share and returns that path even when
     * writing failed. A file already present by that name is kept, so the resId passed later has
     * no effect.
     */
    private String saveShareIcon(int resId) {
        // Set before the write, so a failed write is not retried by onViewClick.
        iconSaved = true;
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        String fname = "share_icon_1.png";
        String startPath = sdcard + "/dorbetor_share";
        try {
            File file = new File(startPath);
            if (!file.exists()) {
                file.mkdir();
            }
            boolean exist = false;
            // If the directory could not be created or listed, list() returns null, and the
            // exception from reading its length lands in the catch below.
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                String name = files[i];
                if (name.equals(fname)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                FileOutputStream fout = new FileOutputStream(startPath + "/" + fname);
                InputStream is = this.getResources().openRawResource(resId);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                // The bitmap is needed only for writing the file, so it is recycled right after.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startPath + "/" + fname;
    }

    /**
     * Handles Weibo share results, which arrive through onNewIntent.
     */
    private WbShareCallback shareCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            SystemNotification.getInstance().show("分享成功");
        }

        @Override
        public void onWbShareCancel() {
            SystemNotification.getInstance().show("取消分享");
        }

        @Override
        public void onWbShareFail() {
            SystemNotification.getInstance().show("分享失败");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ returns its share result here; the listener ShareUtils gave shareToQQ shows it.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtils.getInstance(this).getQqListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A returned intent is handed to the Weibo handler only when ShareUtils holds one.
        if (ShareUtils.getInstance(this).getShareHandler() != null) {
            ShareUtils.getInstance(this).getShareHandler().doResultIntent(intent, shareCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setLightStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        // With permission, the launcher icon is written at once. Otherwise, permission is
        // requested, and onRequestPermissionsResult writes share_title_icon once it is granted.
        hasPermission = PermissionUtils.hasPermissions(this, GlobalConfig.STORAGE_PERMISSIONS);
        if (hasPermission) {
            saveShareIcon(R.mipmap.ic_launcher);
        } else {
            requestStoragePermission();
        }
        // Computed once here and reused by every toggleShareMenu call.
        shareOffset = DensityUtil.getViewSize(qqButton)[0] * 2.0f / 3.0f;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 3 is the storage request issued by requestStoragePermission.
            case 3:
                // If permission is denied, the dialog offers this app's settings page, and return
                // skips the icon write; the next click asks again.
                if (!PermissionUtils.allGranted(grantResults)) {
                    PermissionUtils.showAlertDialog(this, MyUtil.getText("sdcard_tips"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    return;
                } else {
                    saveShareIcon(R.drawable.share_title_icon);
                }
                break;
        }
    }

    private void requestStoragePermission() {
        // Before Android M there are no runtime permission requests, so nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(GlobalConfig.STORAGE_PERMISSIONS, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onViewClick(View v) {
        // Checked on every click. Without storage permission, a share click is swallowed and a
        // permission request is made instead; the back button still closes the page.
        hasPermission = PermissionUtils.hasPermissions(this, GlobalConfig.STORAGE_PERMISSIONS);
        if (hasPermission) {
            // Writes the icon lazily when neither onCreate nor the permission result has done so.
            if (!iconSaved) {
                saveShareIcon(R.drawable.share_title_icon);
            }
            switch (v.getId()) {
                case R.id.iv_share_back:
                    finish();
                    break;
                case R.id.iv_share_btn:
                    toggleShareMenu();
                    break;
                case R.id.iv_share_weixin:
                    // All four platforms share the same page URL and differ only in ShareType.
                    ShareUtils.getInstance(this).shareWebpage("http://api.artshare.example/web/ShareView/", ShareUtils.ShareType.WEICHAT);
                    break;
                case R.id.iv_share_weixin_pengyouquan:
                    ShareUtils.getInstance(this).shareWebpage("http://api.artshare.example/web/ShareView/", ShareUtils.ShareType.WEICHAT_GROUP);
                    break;
                case R.id.iv_share_weibo:
                    ShareUtils.getInstance(this).shareWebpage("http://api.artshare.example/web/ShareView/", ShareUtils.ShareType.WEIBO);
                    break;
                case R.id.iv_share_qq:
                    ShareUtils.getInstance(this).shareWebpage("http://api.artshare.example/web/ShareView/", ShareUtils.ShareType.QQ);
                    break;
                default:
                    break;
            }
            // The click sound plays after any click handled with permission, including back and
            // ids the switch ignores.
            MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
        } else if (v.getId() == R.id.iv_share_back) {
            finish();
        } else {
            requestStoragePermission();
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.share_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the page while file access from it is turned off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl(OkHttpManager.localUrl("http://api.artshare.example/web/ShareView/"));
        webView.setWebViewClient(new ShareWebViewClient());
        backButton = (ImageView) findViewById(R.id.iv_share_back);
        shareButton = (ImageView) findViewById(R.id.iv_share_btn);
        weixinButton = (ImageView) findViewById(R.id.iv_share_weixin);
        weixinGroupButton = (ImageView) findViewById(R.id.iv_share_weixin_pengyouquan);
        weiboButton = (ImageView) findViewById(R.id.iv_share_weibo);
        qqButton = (ImageView) findViewById(R.id.iv_share_qq);
        backButton.setBackgroundResource(R.drawable.share_back_btn_bg);
        shareButton.setBackgroundResource(R.drawable.share_btn);
        weixinButton.setBackgroundResource(R.drawable.share_weixin_icon);
        weixinGroupButton.setBackgroundResource(R.drawable.share_weixin_pengyouquan_icon);
        weiboButton.setBackgroundResource(R.drawable.share_weibo_icon);
        qqButton.setBackgroundResource(R.drawable.share_qq_icon);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weixinGroupButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        // Shown while the page loads; ShareWebViewClient dismisses it in onPageFinished.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getFragmentManager(), "shareLoadingDialog");
    }

    /**
     * Keeps http and https navigation inside this WebView. Returning true for every URL means any
     * other scheme, such as tel:, is dropped rather than opened.
     */
    private class ShareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = url == null ? null : Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished load; the first one closes the dialog shown in initViews.
            loadingDialog.dismiss();
        }
    }

    /**
     * Animates translationY from fromY to toYDelta over 150 ms at constant speed. A slide outward
     * ends visible, while a slide back ends hidden.
     */
    private void slideView(final View mView, final float toYDelta, final float fromY) {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(mView, "translationY", fromY, toYDelta);
        mAnimator.setDuration(150);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
        // Made visible as the slide starts, so a hidden button appears while it moves out.
        mView.setVisibility(View.VISIBLE);
        // Added after start but still in time, because the 150 ms animation ends later on the UI
        // thread.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // hide the view once it has slid back
                if (fromY > toYDelta) {
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Each button moves by a different multiple of shareOffset, with the WeChat moments button
     * nearest the share button and QQ farthest. Collapsing runs each slide in reverse back to 0.
     */
    private void toggleShareMenu() {
        if (menuExpanded) {
            slideView(weixinGroupButton, 0, shareOffset);
            slideView(weixinButton, 0, shareOffset * 2);
            slideView(weiboButton, 0, shareOffset * 3);
            slideView(qqButton, 0, shareOffset * 4);
        } else {
            slideView(weixinGroupButton, shareOffset, 0);
            slideView(weixinButton, shareOffset * 2, 0);
            slideView(weiboButton, shareOffset * 3, 0);
            slideView(qqButton, shareOffset * 4, 0);
        }
        menuExpanded = !menuExpanded;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whatever the ShareUtils singleton holds for this page.
        ShareUtils.getInstance(this).release();
        if (webView != null) {
            // The WebView is detached from the layout and emptied (loading stopped, history
            // cleared, child views and client removed) before destroy. Any error from destroy is
            // only printed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.loadUrl("");
            webView.removeAllViews();
            webView.setWebViewClient(null);
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
