/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent, using the view's
 * bounds grown by the given margins.
 */
package com.dorbetor.tool;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 触摸委托的工具类，作用于view上
 */

public class TouchDelegateUtils {

    private static volatile TouchDelegateUtils instance;

    public static TouchDelegateUtils getInstance() {
        if (instance == null) {
            synchronized (TouchDelegateUtils.class) {
                if (instance == null) {
                    instance = new TouchDelegateUtils();
                }
            }
        }
        return instance;
    }
    /**
     * 通过父布局的触摸委托扩大view的触摸区域
     */
    public void expandTouchArea(final View view, final int horizontal, final int vertical) {
        // The parent must be a View, or the cast throws. Posting to it delays the measurement
        // until after layout, so the hit rectangle holds real coordinates.
        final View parent = (View)view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // For example, a hit rect of (10,10)-(30,30) with horizontal 5 and vertical 8
                // becomes (5,2)-(35,38).
                bounds.left -= horizontal;
                bounds.top -= vertical;
                bounds.right += horizontal;
                bounds.bottom += vertical;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(parent)) {
                    // A parent holds one delegate, so expanding a second child of the same parent
                    // replaces the first.
                    parent.setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    private TouchDelegateUtils() {
    }
}
