/*
 * Shows the page named by the "load_url" extra in a WebView, after passing it through
 * OkHttpManager.localUrl, with JavaScript on and the default cache mode. Links starting with
 * "scheme:" are sent to other apps through ACTION_VIEW; all other links load in place. The back
 * button finishes the activity, and onDestroy detaches and tears down the WebView.
 */
package com.dorbetor.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorbetor.R;
import com.dorbetor.okhttp3.OkHttpManager;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener {

  private WebView webView;

  private WebSettings webSettings;

  private ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Both calls come before super.onCreate, so BaseActivity keeps this color and adds the
    // fullscreen flag in setSystemUiFlags.
    setStatusBarColor("");
    setLightStatusBar(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    webView = (WebView) findViewById(R.id.web_view);
    backButton = (ImageView) findViewById(R.id.back);
    backButton.setOnClickListener(this);
    Intent intent = getIntent();
    String url = intent.getStringExtra("load_url");
    webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matching URLs are handed to the system, if an app takes them, and not loaded here. The
        // WebView loads every other URL itself.
        if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
          //特殊的scheme跳转转调系统其他应用
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            // If no app handles the link, the exception is logged and true is still returned, so
            // the WebView does not load it either.
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
          return true;
        }
        return false;
      }
    });
    webView.loadUrl(OkHttpManager.localUrl(url));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // The WebView is detached from its parent before it is stopped, blanked and destroyed.
      ViewParent parent = webView.getParent();
      if (parent != null) {
        ((ViewGroup)parent).removeView(webView);
      }
      webView.stopLoading();
      webSettings.setJavaScriptEnabled(false);
      webView.clearHistory();
      webView.loadUrl("about:blank");
      webView.removeAllViews();
      // Any Throwable thrown by destroy is caught and logged, so it does not interrupt onDestroy.
      try {
        webView.destroy();
      } catch (Throwable e){
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-applies the immersive flags on every resume.
    this.setSystemUiFlags();
  }

  @Override
  public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.back:
        finish();
        break;
      default:
        break;
    }
  }
}
