/*
 * A MarkerLayout with no added behavior; it only passes its context to the parent.
 */
package com.dorbetor.tileview.markers;

import android.content.Context;

/**
 * 如果要增加气泡层的功能则在这个类中添加
 * 用于地图上显示气泡的功能 可在这个类中重写方法
 */
public class CalloutLayout extends MarkerLayout {

    public CalloutLayout(Context context) {
        super(context);
    }
}
