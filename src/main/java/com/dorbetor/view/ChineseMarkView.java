/*
 * Shows poetry text over a background by inflating view_chinese_mark into this RelativeLayout. It
 * exposes the PoetryTextView and the background view, and setmRootBg changes that background's
 * drawable.
 */
package com.dorbetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.view.widget.PoetryTextView;

/**
 * 诗词印章视图
 */
public class ChineseMarkView extends RelativeLayout {
    private View rootBg;
    private PoetryTextView markView;
    public ChineseMarkView(Context context) {
        this(context, null);
    }

    public ChineseMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChineseMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_chinese_mark, this);
        rootBg = rootView.findViewById(R.id.root_bg);
        markView = (PoetryTextView) rootView.findViewById(R.id.mark_view);
    }

    public PoetryTextView getmMarkView() {
        return markView;
    }

    /**
     * Returns the inner view found by root_bg, not this view and not the inflated root.
     */
    public View getmRootView() {
        return rootBg;
    }

    /**
     * Takes a drawable resource id. The null check skips the call when the layout has no root_bg.
     */
    public void setmRootBg(int drawable) {
        if (rootBg != null) {
            rootBg.setBackgroundResource(drawable);
        }
    }
}
