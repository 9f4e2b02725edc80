/*
 * Gives every item the same offsets, whatever its position, so each side of each item gets about
 * half of space.
 */
package com.dorbetor.view.refreshview.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间留出 space 像素的间距：每边各留一半，相邻两项之间正好是 space
 * （GridImageAdapter 按列间距 space 算格子宽度）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space / 2;
        // Using the remainder instead of space / 2 keeps the two sides summing to space; with
        // space 5, left is 2 and right 3.
        outRect.right = space - space / 2;
        outRect.top = space / 2;
        outRect.bottom = space - space / 2;
    }
}
