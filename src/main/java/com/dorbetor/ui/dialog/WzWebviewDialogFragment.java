/*
 * Shows a web page inside a rounded frame in a full-screen dialog, with a separate LoadingDialog
 * on top until the page finishes loading. setUrl must be called before onActivityCreated, which
 * pauses all music and loads OkHttpManager.localUrl of the url. onCreateView shows the loading
 * dialog, hides the frame and configures the WebView. When the page finishes, the client dismisses
 * the loading dialog, sizes the frame to the WebView and shows it.
 */
package com.dorbetor.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.view.RoundedRelativeLayout;

public class WzWebviewDialogFragment extends BaseDialogFragment {

    private LoadingDialog loadingDialog;

    private RoundedRelativeLayout contentLayout;

    private String url;

    private WebView webView;

    private WebSettings webSettings;


    @Override
    protected int getLayoutId() {
        return R.layout.view_webview_dialog_layout;
    }

    @Override
    protected void onChildClick(View v) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MusicPlayerUtils.getInstance().pauseAll();
        webView.loadUrl(OkHttpManager.localUrl(url));
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelableOnTouchOutside(true);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.DialogThemeFullscreen);

    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept across view rebuilds, so the same LoadingDialog instance is shown each time.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(getFragmentManager(), "shareLoadingDialog");

        contentLayout = view.findViewById(R.id.content_layout);

        // INVISIBLE keeps the frame's layout space but hides it until onPageFinished sizes and
        // shows it.
        contentLayout.setVisibility(View.INVISIBLE);

        webView = view.findViewById(R.id.web_view);

        webSettings = webView.getSettings();

        //1.允许启用js
        webSettings.setJavaScriptEnabled(true);

        // Wide viewport together with overview mode lays the page out at its declared viewport
        // width, zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Zoom is fully off: no pinch zoom, no built-in controls and no on-screen buttons.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);//关闭H5应用的缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        // This later call replaces the LOAD_CACHE_ELSE_NETWORK mode set above, so pages load with
        // the default cache rules.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();

                // needsPathUpdate is set before the new size is applied, so the rounded clip path
                // is rebuilt to match it.
                contentLayout.needsPathUpdate = true;
                int[] wh = DensityUtil.getViewSize(webView);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                // The frame takes the WebView's width and height from indexes 0 and 1 of
                // DensityUtil.getViewSize.
                params.width = wh[0];
                params.height = wh[1];
                contentLayout.setLayoutParams(params);
                contentLayout.setVisibility(View.VISIBLE);


            }

            @android.support.annotation.Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The WebView calls this off the main thread. URLs with the scheme: prefix are
                // also handed to the system as a VIEW intent, and a missing handler is only
                // logged.
                String url = request.getUrl().toString();
                if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning the default response lets the WebView load every request itself,
                // including the ones also passed to an intent above.
                return super.shouldInterceptRequest(view, request);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page's scripts, network and sound stop with the dialog.
        webView.destroy();
    }

}
