/*
 * Shows one top event in full after the discovery carousel's shared element transition: a header
 * image read from app storage, an optional hotel order button and the event's web page in a
 * WebView. onCreate reads the intent extras, and only when an image path is given does it set up
 * the title bar, transitions, WebView and a loading dialog. The page callback then reveals the
 * WebView and closes that dialog, and onDestroy detaches and tears the WebView down. A touch
 * listener passes horizontal drags inside the page to the WebView instead of the surrounding
 * ScrollView.
 */
package com.dorbetor.ui.discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.dialog.LoadingDialog;
import com.yalantis.ucrop.util.StatusbarUtils;

public class EventDetailActivity extends BaseActivity {
    private ImageView contentImage, hotelOrderButton;
    private RelativeLayout backLayout;
    private TitleBuilder titleBuilder;
    private WebView detailWebView;
    private ScrollView scrollView;

    private String webUrl, typeUrl;
    /**
     * X of the last ACTION_DOWN on the WebView, used to measure horizontal drag distance.
     */
    private float touchStartX = 0;
    private LoadingDialog loadingDialog;
    /**
     * True when the intent's type extra is 1.
     */
    private boolean hasHotelOrder = false;

    /**
     * The WebView stays hidden until MyClient sees the page finish, and the loading dialog covers
     * it meanwhile. The activity is exposed to page scripts under the name android. With
     * LOAD_CACHE_ELSE_NETWORK a cached copy is used whenever one exists, even if stale.
     */
    private void initWebView() {
        detailWebView = (WebView) findViewById(R.id.detial_webview);
        detailWebView.setVisibility(View.GONE);
        detailWebView.addJavascriptInterface(this, "android");
        WebSettings mWebSettings = detailWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        detailWebView.setWebViewClient(new MyClient());
        detailWebView.loadUrl(OkHttpManager.localUrl(webUrl));
        detailWebView.setOnTouchListener(webTouchListener);
    }

    /**
     * The 800 ms bounds change with overshoot tension 1.5 animates the card sent by the discovery
     * carousel into place; the fade leaves the status and navigation bars out so they do not
     * flicker.
     */
    private void setupTransitions() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(800);
        changeBounds.setInterpolator(new OvershootInterpolator(1.5f));
        getWindow().setSharedElementEnterTransition(changeBounds);

        Fade fade = new Fade();
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setEnterTransition(fade);
        getWindow().setExitTransition(fade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // noTransition is set before super.onCreate, which runs the base class setup.
        setStatusBarColor("");
        noTransition = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("discovery_img");
        webUrl = intent.getStringExtra("web_url");
        hasHotelOrder = intent.getIntExtra("type", 0) == 1;
        typeUrl = intent.getStringExtra("type_url");

        hotelOrderButton = (ImageView) findViewById(R.id.hotel_order);
        hotelOrderButton.setOnClickListener(this);
        if (hasHotelOrder) {
            hotelOrderButton.setBackgroundResource(MyUtil.isChineseLanguage() ? R.drawable.discovery_hotel_order_cn : R.drawable.discovery_hotel_order_en);
            hotelOrderButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            hotelOrderButton.setVisibility(View.INVISIBLE);
        }

        contentImage = (ImageView) findViewById(R.id.content_img);
        if (imageUrl != null && imageUrl.length() >= 1) {
            // Only the last path segment of the URL is used, slash included: a URL ending in
            // a/b/c.jpg reads the files directory path plus /c.jpg.
            Bitmap bitmap = BitmapFactory.decodeFile(this.getFilesDir().getPath() + imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length()));
            contentImage.setImageBitmap(bitmap);
            backLayout = (RelativeLayout) findViewById(R.id.back_layout);
            scrollView = (ScrollView) findViewById(R.id.scrollview_detial);
            titleBuilder = new TitleBuilder(this)
                    .setBottomLineVisible(false)
                    .setBarColorRes(0)
                    .setBackClickListener(this);
            // The back row is pushed below the status bar by its measured height.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backLayout.getLayoutParams();
            params.topMargin = StatusbarUtils.getStatusBarHeight(this);
            backLayout.setLayoutParams(params);
            setupTransitions();
            initWebView();
            // Created after the page load starts; onPageFinished dismisses it, so it must exist
            // before that callback arrives.
            loadingDialog = new LoadingDialog();
            loadingDialog.show(getFragmentManager(), "shareLoadingDialog");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailWebView != null) {
            // The WebView is removed from its parent before it is cleared and destroyed.
            ViewParent parent = detailWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(detailWebView);
            }
            detailWebView.stopLoading();
            detailWebView.getSettings().setJavaScriptEnabled(false);
            detailWebView.clearCache(true);
            detailWebView.clearHistory();
            detailWebView.loadUrl("");
            detailWebView.removeAllViews();
            detailWebView.clearFormData();
            detailWebView.setWebViewClient(null);
            // The field is cleared only when destroy returns normally.
            try {
                detailWebView.destroy();
                detailWebView = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        // A click sound plays for every view click, before the switch.
        MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
        switch (v.getId()) {
            case R.id.hotel_order:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The type_url extra is handed to whatever app handles a VIEW intent for that URI.
                Uri content_url = Uri.parse(typeUrl);
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    private class MyClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the page and closes the loading dialog started in onCreate.
            detailWebView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    View.OnTouchListener webTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // A drag more than 10 px sideways from the touch-down point stops the ScrollView
                // from intercepting, so horizontal gestures reach the page; lifting the finger
                // gives the ScrollView back control. Returning false lets the WebView handle every
                // event as usual.
                if (Math.abs(event.getX() - touchStartX) > 10) {
                    if (scrollView != null)
                        scrollView.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }
    };
}
