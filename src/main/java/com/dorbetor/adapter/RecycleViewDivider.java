/*
 * Draws a line after each RecyclerView item using the theme's listDivider drawable. getItemOffsets
 * reserves dividerSize pixels below every item, and onDraw paints into that space: under each
 * child for a vertical list, to the right of each child otherwise. Only children currently
 * attached to the RecyclerView are drawn, so the work grows with the visible rows, not with the
 * data set.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecycleView的divider
 */

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array for obtainStyledAttributes; index 0 in the constructor refers to this
     * entry.
     */
    private static final int[] ATTRS = {android.R.attr.listDivider};
    private Paint dividerPaint;
    private Drawable divider;
    private int dividerSize;
    private int orientation;

    /**
     * Draws the theme's listDivider, as thick as its intrinsic height.
     */
    public RecycleViewDivider(Context context, int orientation) {
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // Returned to the pool once the drawable has been read, since no other attribute is
        // needed.
        a.recycle();
        dividerSize = divider.getIntrinsicHeight();
    }

    private void drawVertical(Canvas canvas,  RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The line spans the parent's width inside its left and right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just under the child's bottom margin, inside the space getItemOffsets
            // reserved, and runs dividerSize pixels down.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left,top,right,bottom);
                divider.draw(canvas);
            }

            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical on the other axis: the line starts past the child's right
            // margin, is dividerSize wide and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets dividerSize at its bottom and nothing on the other sides, whatever the
        // orientation.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation other than LinearLayoutManager.VERTICAL draws horizontally.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
