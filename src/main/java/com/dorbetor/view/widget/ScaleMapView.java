/*
 * Draws a minimap: a background image scaled to a fixed height, an optional route path, a location
 * marker, and a rounded frame marking the part of a larger map that the screen shows.
 * setBackgroundImage decodes and scales the image and sets the content size that onMeasure uses.
 * setMapSize and then setViewport fix scale, which turns viewport coordinates into minimap pixels,
 * while scale * zoom turns map picture coordinates into minimap pixels for the marker and path.
 * setBackgroundImage must run before the first draw, setMapSize before setViewport, and
 * setViewport before setPath, because path points are scaled once, when setPath is called.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.luck.picture.lib.tools.ScreenUtils;
import com.dorbetor.R;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.tool.DensityUtil;

import java.util.List;

public class ScaleMapView extends View {

    /**
     * Background scaled to targetHeight; onDraw draws it without a null check.
     */
    private Bitmap scaledBitmap;
    private int sourceWidth;
    private int sourceHeight;
    private Paint borderPaint;
    private Bitmap sourceBitmap;
    private Paint bitmapPaint;
    /**
     * Fixed minimap height in pixels; both scale and the background width derive from it.
     */
    private int targetHeight; //图片最终高度
    /**
     * Measure defaults, replaced by the scaled background size in setBackgroundImage.
     */
    private float contentWidth = 1080; //默认宽度
    private float contentHeight = 30; // 默认高度
    /**
     * Screen size in pixels; it sets the width and height of the viewport frame.
     */
    private int screenWidth;
    private int screenHeight;
    private int shadowRadius = 0;
    private int borderWidth;
    private int backgroundResId;
    /**
     * Viewport origin in zoomed map coordinates, multiplied by scale alone in onDraw.
     */
    private int viewportX;
    private int viewportY;
    private int mapWidth = 0;
    private int mapHeight = 0;
    /**
     * -1 marks that setViewport has not run, and onDraw then skips the frame.
     */
    private float scale = -1;
    /**
     * When true, onDraw keeps the frame within the screen padding.
     */
    private boolean reverse = true;
    /**
     * Marker icon, decoded once on the first setBackgroundImage call.
     */
    private Bitmap locationBitmap;
    private int locationWidth;
    private int locationHeight;
    private int padding;

    public ScaleMapView(Context context) {
        this(context, null);
    }

    public ScaleMapView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Same rule as elsewhere: EXACTLY uses the spec, and any other mode uses the default truncated
     * to int.
     */
    private int measureSize(float defultSize, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = (int) defultSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Shadow layers on shapes are drawn only by software rendering, so the view opts out of
        // the hardware layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        targetHeight = DensityUtil.dpToPx(96);
        padding = DensityUtil.dpToPx(12.48f);
        borderWidth = DensityUtil.dpToPx(4);
        shadowRadius = DensityUtil.dpToPx(6);
        pathStrokeWidth = DensityUtil.dpToPx(2);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getFullScreenHeight(getContext());
        // The frame height covers the full screen including the navigation bar.
        screenHeight = screenHeight + DensityUtil.getNavigationBarHeight(getContext());
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#ffffff"));
        // The shadow uses half of shadowRadius, which also serves as the frame's corner radius.
        borderPaint.setShadowLayer((float) (shadowRadius / 2.0), 0, 0, Color.parseColor("#7B9370"));
        borderPaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        pathPaint = new Paint();
        pathPaint.setColor(Color.RED);
        pathPaint.setStrokeWidth(pathStrokeWidth);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleMapView);
        backgroundResId = a.getResourceId(R.styleable.ScaleMapView_mapBackground, R.drawable.map_dorbetor_day_bg);
    }

    private Paint pathPaint;
    private int pathStrokeWidth;
    /**
     * Null until setPath; onDraw skips it until then.
     */
    private Path path;

    /**
     * Mark coordinates are in map picture pixels, and a value of 0 or less on either axis hides
     * the marker.
     */
    private float markX = 0;
    private float markY = 0;
    private float zoom = 0;

    /**
     * 设置标记点
     *
     * @param x 图片上的x坐标
     * @param y 图片上的Y坐标
     */
    public void setMarkPosition(float x, float y) {
        // Takes effect at the next draw through scale * zoom, so the marker only lands correctly
        // after setViewport.
        markX = x;
        markY = y;
        invalidate();
    }

    /**
     * 设置大图的宽高
     */
    public void setMapSize(int mapWidth, int mapHeight) {
        // No redraw is requested; these values matter only through the scale computed in
        // setViewport.
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    public void setViewport(int viewportX, int viewportY, float zoom) {
        this.viewportX = viewportX;
        this.viewportY = viewportY;
        this.zoom = zoom;
        // scale * zoom always equals targetHeight / mapHeight. For example, 264 / 4000 / 2 gives
        // scale 0.033, and map points times 0.066 give minimap pixels. With mapHeight still 0, the
        // float division gives infinity.
        scale = targetHeight * 1.0f / mapHeight / zoom;
        invalidate();
    }

    /**
     * 设置背景
     *
     * @param resId   图片资源ID
     * @param reverse 是否按屏幕边距限制视口框的位置
     */
    public void setBackgroundImage(int resId, boolean reverse) {
        // The marker is decoded at half resolution, and its size from the options centres it in
        // onDraw.
        this.reverse = reverse;
        if (locationBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            locationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_location_img, options);
            locationWidth = options.outWidth;
            locationHeight = options.outHeight;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in outWidth and outHeight without loading pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        sourceBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        sourceWidth = options.outWidth;
        sourceHeight = options.outHeight;
        int sampleSize = 1;
        // The sample size is the integer ratio to the screen width, rounded up to an even number.
        // For example, 4000 / 1080 gives 3, which becomes 4, while sources no wider than the
        // screen keep 1.
        if (sourceWidth > screenWidth) {
            sampleSize = (int) Math.floor(sourceWidth / screenWidth);
            if (sampleSize % 2 != 0) {
                sampleSize++;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        sourceBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        // Width follows the aspect ratio with height fixed at targetHeight; for example 2000x500
        // gives 384x96.
        int newWidth = (int) (sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * targetHeight);
        int newHeight = targetHeight;
        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
        // A source already at the target size comes back as the scaled bitmap itself.
        if (scaledBitmap != sourceBitmap) {
            sourceBitmap.recycle();
        }
        // onMeasure uses these sizes, so a wrap_content view matches the scaled image.
        contentWidth = newWidth;
        contentHeight = newHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order puts the path and marker above the background and the viewport frame on
        // top.
        canvas.drawBitmap(scaledBitmap, 0, 0, bitmapPaint);
        if (path != null) {
            canvas.drawPath(path, pathPaint);
        }
        // The icon's bottom centre sits on the point, then moves 5 dp up and left. A mark at
        // (1000, 500) with scale * zoom 0.066 anchors near (66, 33).
        if (markX > 0 && markY > 0) {
            float startX = markX * scale * zoom - locationWidth / 2 - DensityUtil.dpToPx(5);
            float startY = markY * scale * zoom - locationHeight - DensityUtil.dpToPx(5);
            canvas.drawBitmap(locationBitmap, startX, startY, bitmapPaint);
        }
        // The marker and path are still drawn before a viewport exists.
        if (scale == -1) //未设置viewport之前不参与绘制
            return;
        // When the image is wider than the screen minus padding on both sides, the frame is
        // clamped between the left padding and the right padding plus twice the border; otherwise
        // only its right edge is clamped to the image.
        if (reverse) {
            float startX = viewportX * scale + borderWidth;
            float startY = viewportY * scale + borderWidth;
            // The frame's width is the screen width at minimap scale, and clamping moves the frame
            // without resizing it.
            float endX = startX + screenWidth * scale;

            if (contentWidth > screenWidth - padding * 2) {
                if (startX < padding) {
                    startX = padding;
                    endX = startX + screenWidth * scale;
                }

                if (endX > screenWidth - padding - borderWidth * 2) {
                    endX = screenWidth - padding - borderWidth * 2;
                    startX = endX - screenWidth * scale;
                }
            } else {
                if (endX > contentWidth - borderWidth) {
                    endX = contentWidth - borderWidth;
                    startX = endX - screenWidth * scale;
                }
            }
            // The bottom edge comes from the viewport top plus the full screen height, pulled in
            // by the border.
            float endY = (screenHeight + viewportY) * scale - borderWidth;
            canvas.drawRoundRect(startX, startY, endX, endY, shadowRadius, shadowRadius, borderPaint);
        } else {
            float startX = viewportX * scale + borderWidth;
            float startY = viewportY * scale + borderWidth;
            float endX = startX + screenWidth * scale;
            // Without reverse, only the right edge is clamped to the image, and the left edge may
            // go past 0.
            if (endX > contentWidth - borderWidth) {
                endX = contentWidth - borderWidth;
                startX = endX - screenWidth * scale;
            }
            float endY = (screenHeight + viewportY) * scale - borderWidth;
            canvas.drawRoundRect(startX, startY, endX, endY, shadowRadius, shadowRadius, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(contentWidth, widthMeasureSpec);
        int height = measureSize(contentHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every gesture, so touches on the minimap don't reach views beneath
        // it.
        return true; //处理视图的所有事件
    }

    public void setPath(List<LineSegment> lineSegments) {

        // The path object is reused, and an empty list leaves it empty.
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        for (int i = 0; i < lineSegments.size(); i++) {
            LineSegment segment = lineSegments.get(i);
            MarkPoint start = segment.source;
            MarkPoint end = segment.destination;
            // Only the first source gets a moveTo, so each later segment starts from the previous
            // segment's end.
            if (i == 0) {
                path.moveTo(start.getPic_x() * scale * zoom, start.getPic_y() * scale * zoom);
            }
            // With the control point on the segment's start, the quadratic curve is a straight run
            // to the end point.
            path.quadTo(start.getPic_x() * scale * zoom, start.getPic_y() * scale * zoom, end.getPic_x() * scale * zoom, end.getPic_y() * scale * zoom);
        }
        invalidate();
    }
}
