/*
 * HorizontalScrollView that records whether an over-scroll was clamped at the left or right edge
 * and reports it to a ScrollChangedListener. Edge state comes from onOverScrolled, where a scrollX
 * of 0 counts as the left side and any other value as the right side; clampedX decides whether
 * that side's flag is set. The flags can also be read through the getters.
 */
package com.dorbetor.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.dorbetor.tool.LogUtil;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private boolean isAtLeft;
    private boolean isAtRight;
    private ScrollChangedListener scrollChangedListener;

    public interface ScrollChangedListener {

        public void onScrolledRight();

        public void onScrolledLeft();

    }

    /**
     * Used by layout inflation; code that builds the view passes null attributes.
     */
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left wins when both flags are set; nothing fires when neither is.
     */
    private void notifyScrollState() {
        if (scrollChangedListener != null) {
            if (isAtLeft) {
                scrollChangedListener.onScrolledLeft();
            } else if (isAtRight) {
                scrollChangedListener.onScrolledRight();
            }
        }
    }

    public boolean getIsScrollToLeft() {
        return isAtLeft;
    }

    public boolean getIsScrollToRight() {
        return isAtRight;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A fling that hits the left edge arrives with scrollX 0 and clampedX true, so isAtLeft
        // becomes true and onScrolledLeft fires.
        if (scrollX == 0) {
            isAtLeft = clampedX;
            isAtRight = false;
        } else {
            isAtLeft = false;
            isAtRight = clampedX;
        }
        // Runs on every onOverScrolled, so the listener can be called many times while the view
        // rests at an edge.
        notifyScrollState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogUtil.debug("offset111  offset =  " + computeHorizontalScrollOffset());
        // This branch runs only below API 9; on newer versions this method only logs the offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            if (getScaleX() == 0) {
                isAtLeft = true;
                isAtRight = false;
            } else if (getScaleX() + getWidth() - getPaddingLeft() - getPaddingBottom() == this.getChildAt(0).getWidth()) {
                isAtLeft = false;
                isAtRight = true;
            } else {
                isAtLeft = false;
                isAtRight = false;
            }
        }

    }

    public void setScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }
}
