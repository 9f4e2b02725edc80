/*
 * Scrollable, zoomable container: touch events go to a gesture detector (drag, fling, double tap),
 * a scale detector (pinch) and a touch-up detector, and each path changes the scroll position or
 * the scale and reports to the registered ZoomPanListeners. Every child is measured and laid out
 * at the map size times the scale, and centered when that is smaller than the view. Scale changes
 * pass through a clamp to minScale..maxScale, where minScale can be raised so the map covers the
 * view, and scrollTo clamps to 0..content minus view. Subclasses react through onZoomChanged and
 * onViewportSizeChanged.
 */
package com.dorbetor.tileview.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dorbetor.tileview.view.TouchUpGestureDetector;

import java.util.HashSet;

/**
 * 可拖动、惯性滑动、双指缩放和双击缩放的容器，TileView 继承它。
 * 子view都按 地图尺寸 × 缩放比例 布局；缩放限制在 setScaleLimits 给出的范围内。
 */
public class ZoomPanLayout extends ViewGroup implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener,
        TouchUpGestureDetector.OnTouchUpListener {

    private int baseWidth;
    private int baseHeight;
    /**
     * Map size times scale, rounded; recomputed on every scale or size change and used both for
     * child layout and for the scroll limits.
     */
    private int scaledWidth;
    private int scaledHeight;

    private float scale = 1;
    /**
     * calculateMinimumScaleToFit may raise this value but never lowers it.
     */
    private float minScale = 0;
    private float maxScale = 1;
    // 缩放下限为 2 × baseScale（TileView.onZoomFinished）
    protected float baseScale = 0.5f;
    // 双击一次放大的倍数
    protected float zoomFactor = 1;

    /**
     * When true, the minimum scale is raised so the scaled map covers the view on both axes.
     */
    private boolean shouldScaleToFit = true;
    /**
     * When true, a double tap at or above maxScale jumps back to 2 × baseScale instead of staying
     * at the maximum.
     */
    private boolean shouldLoopScale = true;
    private int animationDuration = 400;

    /**
     * isFlinging is cleared when the scroller finishes or a new touch stops it; isDragging is
     * cleared on touch up.
     */
    private boolean isFlinging;
    private boolean isDragging;
    private boolean isScaling;

    /**
     * A set, so adding the same listener twice registers it once, and the order of notification is
     * not defined.
     */
    private HashSet<ZoomPanListener> zoomPanListeners = new HashSet<>();

    private Scroller scroller;
    private ZoomPanAnimator zoomPanAnimator;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private TouchUpGestureDetector touchUpGestureDetector;

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // Lets children draw outside this view's bounds.
        setClipChildren(false);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        touchUpGestureDetector = new TouchUpGestureDetector(this);
        zoomPanAnimator = new ZoomPanAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get exactly the scaled map size whatever the parent's constraints, which is
        // what lets them be larger than this view.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        // This view asks for the scaled size itself but accepts whatever the parent's spec allows.
        setMeasuredDimension(resolveSize(scaledWidth, widthMeasureSpec), resolveSize(scaledHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the scaled map is smaller than the view, children are shifted to center it;
        // otherwise both offsets are 0 and scrolling moves the content.
        int offsetX = getOffsetX();
        int offsetY = getOffsetY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
            }
        }
        // Only when this view's bounds changed: the fit scale depends on the view size, and the
        // scroll limits grow or shrink with it.
        if (changed) {
            calculateMinimumScaleToFit();
            constrainScrollToLimits();
        }
    }

    /**
     * 地图的实际像素尺寸
     */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        // Order matters: the scaled size comes first, because both the fit scale and the scroll
        // clamp read it.
        updateScaledDimensions();
        calculateMinimumScaleToFit();
        constrainScrollToLimits();
        // Receives the unscaled map size.
        onViewportSizeChanged(width, height);
        requestLayout();
    }

    /**
     * 地图尺寸变化时调用，子类转给细节层级和坐标换算
     */
    public void onViewportSizeChanged(int width, int height) {
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        // Also resets baseScale, the bottom of the double-tap loop.
        baseScale = min;
        // 双击三次从下限放大到上限
        zoomFactor = (float) Math.pow(max / (2 * baseScale), 1.0 / 3);
        // Re-clamps the current scale to the new limits; nothing happens if it already fits.
        setScale(scale);
    }

    public void setShouldScaleToFit(boolean shouldScaleToFit) {
        this.shouldScaleToFit = shouldScaleToFit;
        // Turning fitting off does not lower a minScale that fitting already raised.
        calculateMinimumScaleToFit();
    }

    public void setShouldLoopScale(boolean shouldLoopScale) {
        this.shouldLoopScale = shouldLoopScale;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        zoomPanAnimator.setDuration(animationDuration);
    }

    public void addZoomPanListener(ZoomPanListener zoomPanListener) {
        zoomPanListeners.add(zoomPanListener);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        float newScale = getConstrainedDestinationScale(scale);
        // Scroll is clamped after resizing, because smaller content lowers the scroll limits;
        // onZoomChanged then gets the clamped new scale and the old one.
        if (this.scale != newScale) {
            float previous = this.scale;
            this.scale = newScale;
            updateScaledDimensions();
            constrainScrollToLimits();
            onZoomChanged(newScale, previous);
            invalidate();
        }
    }

    /**
     * 缩放比例变化时调用，子类把比例转给各层
     */
    public void onZoomChanged(float scale, float previous) {
        // The base version only requests layout so children pick up the new scaled size; an
        // override that skips super loses that.
        requestLayout();
    }

    public Scroller getScroller() {
        return scroller;
    }

    public boolean isFlinging() {
        return isFlinging;
    }

    protected ZoomPanAnimator getAnimator() {
        return zoomPanAnimator;
    }

    /**
     * 当内容比控件小时居中的偏移
     */
    public int getOffsetX() {
        // Example: a view 1080 wide with content 800 gives 140; content wider than the view gives
        // 0.
        return Math.max(0, (getWidth() - scaledWidth) / 2);
    }

    public int getOffsetY() {
        return Math.max(0, (getHeight() - scaledHeight) / 2);
    }

    protected int getHalfWidth() {
        return getWidth() / 2;
    }

    protected int getHalfHeight() {
        return getHeight() / 2;
    }

    /**
     * 使 (x, y)（已缩放的像素）位于屏幕中心
     */
    public void scrollToCenter(int x, int y) {
        // x and y are in scaled pixels; scrollTo clamps the result, so a point near an edge cannot
        // be fully centered.
        scrollTo(x - getHalfWidth(), y - getHalfHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy, which View implements with scrollTo, passes through
        // this clamp.
        super.scrollTo(getConstrainedScrollX(x), getConstrainedScrollY(y));
    }

    @Override
    public void computeScroll() {
        // Called while drawing; advances the scroller one step and reposts itself until the
        // scroller finishes.
        if (scroller.computeScrollOffset()) {
            int startX = getScrollX();
            int startY = getScrollY();
            int endX = getConstrainedScrollX(scroller.getCurrX());
            int endY = getConstrainedScrollY(scroller.getCurrY());
            // Listeners hear of a step only when the clamped position changed; the origin is FLING
            // while a fling runs and null otherwise.
            if (startX != endX || startY != endY) {
                scrollTo(endX, endY);
                for (ZoomPanListener listener : zoomPanListeners) {
                    listener.onScrollEnded(endX, endY, isFlinging ? ZoomPanListener.Origination.FLING : null);
                }
            }
            // The fling's finish is reported once, because isFlinging is cleared before the
            // listeners are called.
            if (scroller.isFinished()) {
                if (isFlinging) {
                    isFlinging = false;
                    for (ZoomPanListener listener : zoomPanListeners) {
                        listener.onScrollFinished(endX, endY, ZoomPanListener.Origination.FLING);
                    }
                }
            } else {
                postInvalidate();
            }
        }
    }

    private int getScrollLimitX() {
        // Negative when the content is smaller than the view; the clamp then pins the scroll to 0.
        return scaledWidth - getWidth();
    }

    private int getScrollLimitY() {
        return scaledHeight - getHeight();
    }

    private int getConstrainedScrollX(int x) {
        return Math.max(0, Math.min(x, getScrollLimitX()));
    }

    private int getConstrainedScrollY(int y) {
        return Math.max(0, Math.min(y, getScrollLimitY()));
    }

    private void constrainScrollToLimits() {
        int x = getScrollX();
        int y = getScrollY();
        int constrainedX = getConstrainedScrollX(x);
        int constrainedY = getConstrainedScrollY(y);
        if (x != constrainedX || y != constrainedY) {
            scrollTo(constrainedX, constrainedY);
        }
    }

    private void updateScaledDimensions() {
        // Rounded to the nearest pixel; 1000 × 0.3333 gives 333.
        scaledWidth = (int) (baseWidth * scale + 0.5);
        scaledHeight = (int) (baseHeight * scale + 0.5);
    }

    private void calculateMinimumScaleToFit() {
        // Skipped while the map size is unknown, which also avoids dividing by zero.
        if (shouldScaleToFit && baseWidth > 0 && baseHeight > 0) {
            // The larger ratio makes the map cover the view on both axes; a 1080×1920 view and a
            // 2000×2000 map give max(0.54, 0.96) = 0.96.
            float minimumScaleX = getWidth() / (float) baseWidth;
            float minimumScaleY = getHeight() / (float) baseHeight;
            float minimumScale = Math.max(minimumScaleX, minimumScaleY);
            // Only raises minScale; setScale then pulls the current scale up if it is now below
            // the minimum.
            if (minimumScale > minScale) {
                minScale = minimumScale;
                setScale(scale);
            }
        }
    }

    private float getConstrainedDestinationScale(float scale) {
        return Math.max(minScale, Math.min(scale, maxScale));
    }

    /**
     * 以 (focusX, focusY)（屏幕坐标）为中心缩放
     */
    private void setScaleFromPosition(int focusX, int focusY, float scale) {
        scale = getConstrainedDestinationScale(scale);
        if (scale == this.scale) {
            return;
        }
        // Keeps the content point under the focus fixed: its scaled position (scroll + focus) is
        // multiplied by new over old scale, then the focus is subtracted. Example: scroll 100,
        // focus 200, scale 1 to 2 gives 600 − 200 = 400.
        int x = (int) ((getScrollX() + focusX) * scale / this.scale + 0.5) - focusX;
        int y = (int) ((getScrollY() + focusY) * scale / this.scale + 0.5) - focusY;
        // Scale is set before scrolling, because the scroll clamp uses the new scaled size.
        setScale(scale);
        scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All three detectors receive every event; none short-circuits the others, and the gesture
        // detector handles each event first.
        boolean gestureIntercept = gestureDetector.onTouchEvent(event);
        boolean scaleIntercept = scaleGestureDetector.onTouchEvent(event);
        boolean touchIntercept = touchUpGestureDetector.handleTouchUp(event);
        return gestureIntercept || scaleIntercept || touchIntercept || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A touch during a fling stops it and reports the fling as finished at the current
        // position.
        if (isFlinging && !scroller.isFinished()) {
            scroller.forceFinished(true);
            isFlinging = false;
            for (ZoomPanListener listener : zoomPanListeners) {
                listener.onScrollFinished(getScrollX(), getScrollY(), ZoomPanListener.Origination.FLING);
            }
        }
        // Returning true claims the gesture, so the later move and up events reach the detector's
        // callbacks.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Velocity is negated because the scroll position moves opposite to the finger; the bounds
        // are floored at 0, so content smaller than the view gets a zero range.
        scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                0, Math.max(0, getScrollLimitX()), 0, Math.max(0, getScrollLimitY()));
        isFlinging = true;
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onScrollStarted(getScrollX(), getScrollY(), ZoomPanListener.Origination.FLING);
        }
        // Starts the computeScroll loop that moves the view.
        postInvalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // distanceX and distanceY are the old minus the new finger position, so adding them moves
        // the view with the finger; the casts drop fractions of a pixel per event.
        int scrollEndX = getScrollX() + (int) distanceX;
        int scrollEndY = getScrollY() + (int) distanceY;
        // The first scroll event of a drag fires onScrollStarted; isDragging is cleared in
        // onTouchUp.
        if (!isDragging) {
            isDragging = true;
            for (ZoomPanListener listener : zoomPanListeners) {
                listener.onScrollStarted(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
            }
        }
        scrollTo(scrollEndX, scrollEndY);
        for (ZoomPanListener listener : zoomPanListeners) {
            // Reports the clamped position, which can differ from scrollEndX and scrollEndY at the
            // edges.
            listener.onScrollEnded(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Each double tap multiplies the scale; the animator clamps the target, so at maxScale
        // without looping the animation runs but the scale stays put.
        float destination = scale * zoomFactor;
        // 已到上限时回到下限
        if (shouldLoopScale && scale >= maxScale) {
            destination = 2 * baseScale;
        }
        // Zooms around the tap point, in view coordinates.
        zoomPanAnimator.animateZoomFromPosition((int) event.getX(), (int) event.getY(), destination);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        if (isDragging) {
            isDragging = false;
            // The gesture detector handles the up event before this one in onTouchEvent, so a
            // fling has already set isFlinging and its finish is reported from computeScroll
            // instead.
            if (!isFlinging) {
                for (ZoomPanListener listener : zoomPanListeners) {
                    listener.onScrollFinished(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        isScaling = true;
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onZoomStarted(scale, ZoomPanListener.Origination.PINCH);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // getScaleFactor is relative to the previous scale event, so multiplying applies the pinch
        // step by step.
        float destination = scale * scaleGestureDetector.getScaleFactor();
        setScaleFromPosition((int) scaleGestureDetector.getFocusX(), (int) scaleGestureDetector.getFocusY(), destination);
        for (ZoomPanListener listener : zoomPanListeners) {
            // Reports the scale after clamping.
            listener.onZoomEnded(scale, ZoomPanListener.Origination.PINCH);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        isScaling = false;
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onZoomFinished(scale, ZoomPanListener.Origination.PINCH);
        }
    }

    /**
     * 缩放动画；开始和结束都以 origin 为 null 通知
     */
    protected class ZoomPanAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private float startScale;
        private float endScale;
        private int focusX;
        private int focusY;

        ZoomPanAnimator() {
            // Animates a 0..1 progress value; onAnimationUpdate interpolates the scale from it.
            setFloatValues(0f, 1f);
            setInterpolator(new DecelerateInterpolator());
            // Takes the duration current at construction; later changes arrive through
            // setAnimationDuration.
            setDuration(animationDuration);
            addUpdateListener(this);
            addListener(this);
        }

        public void animateZoom(float destination) {
            // Zooms around the view center.
            animateZoomFromPosition(getHalfWidth(), getHalfHeight(), destination);
        }

        void animateZoomFromPosition(int focusX, int focusY, float destination) {
            this.focusX = focusX;
            this.focusY = focusY;
            startScale = scale;
            // The end scale is clamped here, so the animation never targets a value setScale would
            // reject.
            endScale = getConstrainedDestinationScale(destination);
            start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            // Example: start 1, end 2 and progress 0.5 give 1.5, zoomed around the stored focus.
            setScaleFromPosition(focusX, focusY, startScale + (endScale - startScale) * progress);
            for (ZoomPanListener listener : zoomPanListeners) {
                // A null origin marks animated zooms, as opposed to PINCH.
                listener.onZoomEnded(scale, null);
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            for (ZoomPanListener listener : zoomPanListeners) {
                listener.onZoomStarted(scale, null);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // ValueAnimator also calls onAnimationEnd after a cancel, so listeners still receive
            // onZoomFinished when the animation is cancelled.
            for (ZoomPanListener listener : zoomPanListeners) {
                listener.onZoomFinished(scale, null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Scroll callbacks carry the scroll position in scaled pixels and zoom callbacks the new
     * scale; the origin is DRAG, FLING or PINCH, or null for animated zooms and for scroller steps
     * outside a fling.
     */
    public interface ZoomPanListener {

        enum Origination {
            DRAG,
            FLING,
            PINCH
        }

        void onScrollStarted(int x, int y, Origination origin);

        void onScrollEnded(int x, int y, Origination origin);

        void onScrollFinished(int x, int y, Origination origin);

        void onZoomStarted(float scale, Origination origin);

        void onZoomEnded(float scale, Origination origin);

        void onZoomFinished(float scale, Origination origin);
    }
}
