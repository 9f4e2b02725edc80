/*
 * Dims the whole view with a half-transparent black layer and erases a soft-edged circle around
 * each registered view that touches a given rectangle. Views are registered with addHighLightView,
 * and setHighlight with true and a rectangle starts the mask. clear empties the registry and turns
 * the mask off, and onDraw reads the map, rectangle and flag again on each redraw.
 */
package com.dorbetor.tileview.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.luck.picture.lib.tools.ScreenUtils;
import com.dorbetor.tool.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuideView extends View {

    /**
     * Highlighted views keyed by description; adding again with the same description replaces the
     * earlier view.
     */
    private Map<String, View> highLightViewMap;

    private ArrayList<View> highLightViews;

    private boolean showMask;

    private int screenWidth;
    private int screenHeight;

    private Paint paint;

    private float circleX;

    private float circleY;

    private int viewWidth;

    private int viewHeight;
    /**
     * Rectangle that a view must overlap to be cut out; circle centres are measured from its
     * top-left corner.
     */
    private Rect holeRect;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showMask = false;
        highLightViewMap = new HashMap<>();
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setTextSize(40);
        // CLEAR makes each circle erase the dim colour rather than paint over it, and the INNER
        // blur softens the edge of the hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getFullScreenHeight(getContext());
        screenHeight += DensityUtil.getStatusBarHeight(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //如果是引导页，绘制遮罩层
        if (showMask) {
            //绘制半透明背景
            canvas.drawColor(Color.parseColor("#80000000"));

            for (String description : highLightViewMap.keySet()) {
                View highLightView = highLightViewMap.get(description);
                viewWidth = highLightView.getWidth();
                viewHeight = highLightView.getHeight();

                float highLightX = highLightView.getX();
                float highLightY = highLightView.getY();
                // A view is cut out only if at least one of its four corners lies in holeRect, so
                // a view crossing the rectangle with no corner inside is skipped.
                if (holeRect.contains((int) highLightX, (int) highLightY) ||
                        holeRect.contains((int) (highLightX+viewWidth), (int) highLightY) ||
                        holeRect.contains((int) (highLightX+viewWidth), (int) (highLightY+viewHeight)) ||
                        holeRect.contains((int) highLightX, (int) (highLightY+viewHeight))) {

                    // viewWidth / 2 is integer division, so a 61 px wide view moves the centre by
                    // 30.
                    circleX = highLightX + viewWidth / 2 - holeRect.left;
                    circleY = highLightY + viewHeight / 2 - holeRect.top;

                    // The radius is half the diagonal, so the circle covers the whole view; for 60
                    // by 80 it is sqrt(3600 + 6400) / 2 = 50.
                    float r = (float) (Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) / 2);

                    canvas.drawCircle(circleX, circleY, r, paint);
                }
            }
        }
    }

    public void clear() {
        highLightViewMap.clear();
        // invalidate only schedules a redraw, so the flag cleared on the next line is already
        // false when onDraw runs.
        invalidate();
        showMask = false;
    }

    public void addHighLightView(String description, View view) {
        highLightViewMap.put(description, view);
    }

    public void setHighlight(boolean highlight,Rect r) {
        this.showMask = highlight;
        holeRect = r;
        invalidate();
    }

    /**
     * The list is reused; each call empties it and fills it with the current views.
     */
    public ArrayList<View> getHighLightViews() {
        if (highLightViews == null)
            highLightViews = new ArrayList<>();
        highLightViews.clear();

        // The order follows the HashMap's key iteration, not the order of adding.
        for (String description : highLightViewMap.keySet()) {
            highLightViews.add(highLightViewMap.get(description));
        }

        return highLightViews;
    }
}
