/*
 * Shows app-styled toasts through one shared Toast and TextView that are reused between calls.
 * show and showAtOffset both funnel into showToast near the bottom of the screen. showToast picks
 * a narrow look or a fixed-size wide look, reusing or rebuilding the view, then positions and
 * shows it. The view's tag records whether the last toast was wide, and that decides whether the
 * next call can reuse the view.
 */
package com.dorbetor.tool;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetor.MyApplication;
import com.dorbetor.R;

/**
 * 弹窗Toast工具类
 */

public class SystemNotification {

    /**
     * Built once under double-checked locking in getInstance.
     */
    public static volatile SystemNotification instance = null;
    private Toast toast = null;
    private TextView textView = null;

    /** Toast显示的位置 */
    public enum ToastMode {
        TOP,
        Center,
        Bottom;
    }

    private SystemNotification() {

    }

    public static SystemNotification getInstance() {
        if (instance == null) {
            synchronized (SystemNotification.class) {
                if (instance == null) {
                    instance = new SystemNotification();
                }
            }
        }
        return instance;
    }

    /**
     * 底部显示
     */
    public void show(final String message) {
        showWide(message,false);
    }

    /**
     * Narrow style; the offset is in dp from the bottom edge.
     */
    public void showAtOffset(String message, int offset){
        showToast(message, ToastMode.Bottom, offset, false);
    }

    /**
     * 设置显示的位置
     *
     * @param toastMode 显示的位置
     */
    private void setToastPosition(ToastMode toastMode, int topOffset) {
        // TOP uses the offset as raw pixels, Bottom converts it from dp, and Center ignores it.
        switch (toastMode) {
            case TOP:
                toast.setGravity(Gravity.TOP, 0, topOffset);
                break;
            case Center:
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case Bottom:
                //自定义提示显示的位置
                toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(topOffset));
                break;
        }
    }

    /**
     * 创建显示的textView对象
     */
    private void createToastView() {
        // Built on the application context so the toast holds no screen; each call replaces the
        // previous Toast and TextView.
        textView = new TextView(MyApplication.appContext);
        textView.setGravity(Gravity.CENTER);
        // 弹出提示的布局
        textView.setBackgroundResource(R.drawable.global_toast_bg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        toast = new Toast(MyApplication.appContext);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    /**
     * 弹出提示通知
     *
     * @param message 需要提示的文字
     */
    public void showToast(String message, ToastMode toastMode, int topOffset, boolean isWide) {
        // A null or empty message shows nothing and leaves the cached view untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int paddingWidth = DensityUtil.dip2px(10);
        int paddingHeight = DensityUtil.dip2px(10);

        //背景尽量复用，避免各种参数初始化
        if (isWide) {
            if (textView != null && toast != null) {
                // Every call that gets past the empty check sets the tag before showing, so once
                // the view exists the tag holds the previous isWide value.
                boolean wasWide = (boolean)textView.getTag();
                if (wasWide == true) {
                    //相同的尺寸直接显示文本
                    textView.setText(message);
                } else {
                    //构建相同的背景
                    textView.setWidth(DensityUtil.dip2px(281));
                    textView.setHeight(DensityUtil.dip2px(55));
                    textView.setText(message);
                }
            } else {
                //创建
                createToastView();
                textView.setWidth(DensityUtil.dip2px(281));
                textView.setHeight(DensityUtil.dip2px(55));
                textView.setText(message);
            }
        } else {
            if (textView != null && toast != null) {
                boolean wasWide = (boolean)textView.getTag();
                if (wasWide == true) {
                    //重新创建，避免宽度影响效果
                    createToastView();
                    textView.setText(message);
                } else {
                    //相同的尺寸直接显示文本
                    textView.setText(message);
                }
            } else {
                //创建
                createToastView();
                textView.setText(message);
            }
        }
        //自定义提示显示的位置
        setToastPosition(toastMode,topOffset);
        // Recorded here so the next call can make its reuse decision.
        textView.setTag(isWide);
        textView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
        textView.setGravity(Gravity.CENTER);
        MyUtil.resetTextView(textView);
        toast.show();
    }


    /**
     * 底部显示，提示框的宽度可大可小
     */
    public void showWide(String message,boolean isWide) {
        // Placed at the bottom, 70 dp above the edge.
        showToast(message,ToastMode.Bottom,70,isWide);
    }
}
