/*
 * Provides a RelativeLayout whose drawing is clipped to a circle or to a rounded rectangle. The
 * constructor reads the corner radius in pixels and the circle flag from XML, makes the background
 * transparent, and allocates the path and paint objects. On a layout pass where needsPathUpdate is
 * true, onLayout builds clipPath from the current size through updatePath and clears the flag.
 * onDraw then intersects the canvas clip with that path.
 */
package com.dorbetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.tool.DensityUtil;

/**
 * Discription:圆角的RelativeLayout
 */
public class RoundedRelativeLayout extends RelativeLayout {
    private Paint borderPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Path clipPath;
    private Context context;
    /**
     * This flag is public so callers can set it to true and have the next onLayout rebuild the
     * path. No setter in this class sets it.
     */
    public boolean needsPathUpdate = true;
    private RectF bounds;
    /**
     * The inset is given in dp; updatePath converts it to pixels.
     */
    private int inset = 0;//使背景矩形在layout中的边距大小

    private int cornerRadius;
    private boolean circle;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedRelativeLayout);
        // The corner radius is truncated to whole pixels.
        cornerRadius = (int) typedArray.getDimension(R.styleable.RoundedRelativeLayout_cornerRadius, 0);
        circle=typedArray.getBoolean(R.styleable.RoundedRelativeLayout_circle,false);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        setBackgroundColor(Color.TRANSPARENT);

        clipPath = new Path();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStrokeWidth(5);
        borderPaint.setAntiAlias(true);
        bounds = new RectF();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    private void updatePath() {
        // For example, an inset of 4 at a density factor of 2 gives 8px, so the rectangle runs
        // from 8 to w-8 horizontally and from 8 to h-8 vertically.
        int insetPx = DensityUtil.dp2px(inset);
        int w = this.getWidth();
        int h = this.getHeight();
        if (circle) {
            // The circle is centered in the view, and its radius comes from the width alone.
            // Integer division applies: w=101 gives a center x of 50 and a radius of 50.
            clipPath.addCircle(w / 2, h / 2, w / 2, Path.Direction.CCW);
        } else {
            bounds.left = insetPx;
            bounds.top = insetPx;
            bounds.right = w - insetPx;
            bounds.bottom = h - insetPx;
            // The same corner radius is used on both axes, so the corners are circular arcs.
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The path is built only on a layout pass where the flag is set. Later size changes leave
        // it as it is until the flag is set to true again.
        if (needsPathUpdate) {
            updatePath();
            needsPathUpdate = false;
        }
    }

    /**
     * The value is only stored. It reaches the clip path only if needsPathUpdate is true at the
     * next layout.
     */
    public void setCornersRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Like the corner radius, the inset is only stored and is applied on the next path rebuild.
     */
    public void setInset(int inset) {
        this.inset = inset;
    }
}
