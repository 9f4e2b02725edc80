/*
 * Shared base for the app's activities, registering each one with MyActivityManager and playing
 * slide animations on create and finish. It keeps immersive system-UI flags applied and, on every
 * layout pass, compares the visible window height so it can post a KeyboardMsg on RxBus when the
 * keyboard opens or closes. HTTP start and finish callbacks reference-count one loading dialog
 * held in a static field, so all activities share it. Back at the task root needs two presses
 * within 2 s before the app exits. Subclasses should call setStatusBarColor or setLightStatusBar
 * before super.onCreate so their choice is in place when this class applies its defaults.
 */
package com.dorbetor.ui.base;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.rxbus2.RxBus;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.eventmodle.KeyboardMsg;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyActivityManager;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.ui.dialog.LoadingDialog;
import com.yalantis.ucrop.util.StatusbarUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnHttpListener {

  private String logTag = "BaseActivity";

  /**
   * Requests started and not yet finished by this activity; the shared dialog stays up while the
   * count is above zero.
   */
  private int loadingCount = 0;

  public boolean keepTransition = false;

  /**
   * Static, so while one activity's dialog is showing, a request from another activity reuses it
   * instead of showing a second one.
   */
  private static LoadingDialog loadingDialog;

  protected boolean statusBarSet = false;

  /**
   * True during the 2 s after the first back press at the task root.
   */
  private boolean exitPending;

  private FrameLayout contentView;

  /**
   * Starts at 0, so the first layout pass always counts as a change and posts a message.
   */
  private int lastVisibleHeight = 0;

  /**
   * onCreate resets this to false, so a subclass must set it after super.onCreate to skip the exit
   * animation in finish.
   */
  public boolean noTransition = false;

  /**
   * Read by setSystemUiFlags to add SYSTEM_UI_FLAG_FULLSCREEN.
   */
  private boolean lightStatusBar = false;

  /**
   * 检测键盘展开或关闭
   */
  private void checkKeyboardChanged() {
    // The keyboard height is derived from the visible window height below.
    int visibleHeight = getVisibleHeight();
    KeyboardMsg msg = new KeyboardMsg();
    // Acts only when the height changes, so repeated layout passes do not post duplicate messages.
    if (visibleHeight != lastVisibleHeight) {
      lastVisibleHeight = visibleHeight;
      int displayHeight = contentView.getRootView().getHeight();
      int keyboardHeight = displayHeight - visibleHeight;
      // The keyboard counts as open above a quarter of the root height. For example, with a root
      // of 1920 and a visible height of 1000, the keyboard takes 920 > 480, so the message says
      // showing with height 1000; with a visible height of 1850, 70 < 480 counts as closed.
      if (keyboardHeight > displayHeight / 4) {
        //键盘展开
        msg.setHeight(displayHeight - keyboardHeight).setShowing(true);
      } else {
        //键盘关闭
        msg.setHeight(displayHeight - StatusbarUtils.getStatusBarHeight(this)).setShowing(false);
        // Re-applies the immersive flags once the keyboard has gone.
        setSystemUiFlags();
      }
      RxBus.getDefault().post(msg);
    }
  }

  /**
   * 获取窗口可见区域的高度
   * @return 返回可见区域的高度
   */
  private int getVisibleHeight() {
    Rect displayRect = new Rect();
    contentView.getWindowVisibleDisplayFrame(displayRect);
    // The top edge can be above zero, so the height is taken as bottom minus top.
    return displayRect.bottom - displayRect.top;
  }

  /**
   * 关闭加载动画
   */
  private void dismissLoading() {
    // The field is cleared only when the dialog is attached; otherwise it is kept.
    if (loadingDialog != null && loadingDialog.isAdded()) {
      loadingDialog.dismissAllowingStateLoss();
      loadingDialog = null;
    }
  }

  /**
   * Receives every click that onClick neither drops as a double click nor handles itself.
   */
  public abstract void onViewClick(View view);

  /**
   * An empty string keeps the library's default color; any other value goes through
   * Color.parseColor, which throws IllegalArgumentException on a format it does not know. Light
   * status bar mode is applied in both cases.
   */
  public void setStatusBarColor(String colorStr) {
    statusBarSet = true;
    if (colorStr.length() < 1) {
      StatusbarUtils.with(this).init();
    } else {
      StatusbarUtils.with(this).setColor(Color.parseColor(colorStr)).init();
    }
    StatusbarUtils.statusBarLightMode(this);
  }

  /**
   * Takes effect only on the next setSystemUiFlags call, so set it before super.onCreate.
   */
  public void setLightStatusBar(boolean light) {
    lightStatusBar = light;
  }

  /**
   * 请求需要一次loading
   */
  @Override
  public void onRequestStart() {
    // Example: two starts and one finish leave the count at 1, so the dialog stays up until the
    // second finish.
    loadingCount++;
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
      loadingDialog.show(getFragmentManager(), "loadingDialog");
    }
  }

  /**
   * 请求需要消失一个loading
   */
  @Override
  public void onRequestFinish() {
    // The count stops at zero, so extra finish calls cannot push it negative.
    if (loadingCount > 0) {
      loadingCount--;
    }
    if (loadingCount == 0) {
      dismissLoading();
    }
  }

  /**
   * 设置状态栏配置
   */
  public void setSystemUiFlags() {
    // The current flags are OR-ed in below, so this method only adds flags and never clears them.
    int currUiFlag = getWindow().getDecorView().getSystemUiVisibility();
    int newUiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    if (lightStatusBar) {
      newUiFlag = newUiFlag | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    // Sticky immersive mode is used from API 19; older devices get low-profile mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      newUiFlag = newUiFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    } else {
      newUiFlag = newUiFlag | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
    newUiFlag = newUiFlag | currUiFlag;
    getWindow().getDecorView().setSystemUiVisibility(newUiFlag);
  }

  @Override
  public void finish() {
    super.finish();
    if (!noTransition) {
      // Plays the right-slide animation unless noTransition was set after onCreate.
      overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }
  }

  protected void goBack() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // Only the root activity of the task asks for a second press; any other activity goes back
    // normally.
    if (isTaskRoot()) {
      // A second press within 2 s finishes every tracked activity and ends the process.
      if (exitPending) {
        if (!isFinishing()) {
          super.onBackPressed();
        }
        MyActivityManager.getInstance().finishAll();
        System.exit(0);
      }
      //提示再按一次返回键退出程序
      exitPending = true;
      SystemNotification.getInstance().show("再按一次退出程序");
      // Clears the flag 2000 ms later on the main thread, so a later press starts the count again.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          exitPending = false;
        }
      }, 2000L);
    } else {
      if (!isFinishing()) {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Clicks that come too close together are dropped before any dispatch.
    if (CommboUtil.isDoubleClick()) {
      return;
    }
    switch (view.getId()) {
      // The shared back button plays a sound and then goes through onBackPressed, so the
      // double-press rule at the task root applies to it as well.
      case R.id.rl_back_parent:
        MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
        goBack();
        break;
      default:
        onViewClick(view);
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reset here, so the enter animation below always plays, even if a subclass set this before
    // super.onCreate.
    noTransition = false;
    MyActivityManager.getInstance().addActivity(this);
    if (!noTransition) {
      overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }
    setSystemUiFlags();
    this.contentView = (FrameLayout) findViewById(android.R.id.content);
    // Runs on every global layout pass of the content frame and drives keyboard detection.
    this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        checkKeyboardChanged();
      }
    });
    // A subclass that did not choose a color earlier gets a white status bar.
    if (!statusBarSet) {
      setStatusBarColor("#ffffff");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A loading dialog that went with this activity is let go, so the next request shows a new
    // one.
    if (loadingDialog != null && !loadingDialog.isAdded()) {
      loadingDialog = null;
    }
    // Glide's memory cache is cleared whenever any activity is destroyed.
    Glide.get(this).clearMemory();
    MyActivityManager.getInstance().removeActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Music is paused whenever an activity pauses, and the auto-resume flag is turned off with it.
    MusicPlayerUtils.autoResume = false;
    MusicPlayerUtils.getInstance().pauseAll();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MusicPlayerUtils.autoResume = true;
    // Uses the application context, which outlives this activity.
    MusicPlayerUtils.getInstance().resumeBackground(getApplicationContext());
  }

  @Override
  protected void onUserLeaveHint() {
    // Leaving through the home button pauses music in the same way as onPause.
    super.onUserLeaveHint();
    MusicPlayerUtils.autoResume = false;
    MusicPlayerUtils.getInstance().pauseAll();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Re-applies the flags each time the window regains focus.
    if (hasFocus) {
      setSystemUiFlags();
    }
  }
}
