package com.dorbetor.tileview.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.tileview.geom.FloatMathHelper;

/**
 * A simple scaling layout. Its children are measured and laid out at this layout's size
 * adjusted by the scale factor, and are drawn with the canvas scaled by that factor.
 */
public class ScalingLayout extends ViewGroup {
    private float scale = 1.0f;

    /**
     * The constructor for ScalingLayout.
     *
     * @param context The Android context in which this view resides
     */
    public ScalingLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Retrieves the current scale value for the layout.
     *
     * @return The current scale factor.
     */
    public float getScale() {
        return scale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Scaling before super.onDraw makes this layout's own drawing use the factor too.
        canvas.scale(scale, scale);

        super.onDraw(canvas);
    }
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {
        // Children get this layout's size divided by the scale, so once drawn scaled they fill it
        // exactly; at scale 2 a 1000 px side lays out as 500.
        final int width = FloatMathHelper.unscale(r - l, scale);
        final int height = FloatMathHelper.unscale(b - t, scale);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // GONE children keep their previous bounds and are not laid out again.
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, width, height);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The size from each spec is used whatever its mode, and children are measured EXACTLY at
        // that unscaled size.
        final int width = FloatMathHelper.unscale(MeasureSpec.getSize(widthMeasureSpec), scale);
        final int height = FloatMathHelper.unscale(MeasureSpec.getSize(heightMeasureSpec), scale);

        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.measure(widthSpec, heightSpec);
        }

        // This layout reports the size from the specs as its own; only its children are unscaled.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Sets the scale factor for the scaling view group.
     *
     * @param s The new scale factor.
     */
    public void setScale(float s) {
        this.scale = s;
        // Only a redraw is requested; children keep their old unscaled size until the next measure
        // and layout.
        invalidate();
    }
}
