/*
 * Positions marker views at tile coordinates multiplied by the current scale, offset by an anchor
 * fraction of each view's size. Marker visibility is filtered by type, subtype, site tag and a
 * zoom level derived from that scale. setScale and setFilter both run refreshMarkers, which
 * rebuilds the shown-annotation lists from children carrying an AnnotationTemplate tag; markers
 * that become visible fade and slide in. onMeasure writes each visible child's bounds into its
 * LayoutParams, onLayout places children there, and findMarkerAt hit-tests against the same
 * bounds. Other methods start or stop a pulse animation on children with a given id and collect
 * level-0 annotations.
 */
package com.dorbetor.tileview.markers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.tileview.geom.FloatMathHelper;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.base.BaseMapFragment;

import java.util.ArrayList;
import java.util.List;

public class MarkerLayout extends ViewGroup {

    // 当前的缩放比例
    private float scale = 1;
    /**
     * While this is below 1, refreshMarkers returns at once, so no filtering happens.
     */
    private int markerType = -1;
    private int subtype = 0;
    private View selectedMarkView;
    private List<AnnotationTemplate> showedLabels = new ArrayList<AnnotationTemplate>();
    private float anchorX;
    private float anchorY;
    private boolean hasAnnotationsShow;
    private float baseScale = 0;
    private double threshold1 = 0;
    private double threshold2 = 0;
    private double threshold3 = 0;
    /**
     * Filled in step with showedLabels, so index i holds the position of the annotation at index
     * i.
     */
    private ArrayList<Point> showPoints = new ArrayList<>();
    private String mapTag = "dorbetor";
    private Context context;
    /**
     * This one list is cleared and refilled on each getZeroLevelMarkList call and returned to the
     * caller.
     */
    private List<View> zeroLevelMarks = new ArrayList<>();

    public MarkerLayout(Context context) {
        super(context);
        // 计算标记显示的比例
        baseScale = DensityUtil.screenHeight * 1f / BaseMapFragment.mapHeight;
        // BaseMapFragment.mapHeight must already be set here, because the thresholds are computed
        // only once. They split the range from baseScale to 1 into geometric steps, and threshold3
        // equals 1. Example: a 1000 px screen and an 8000 px map give baseScale 0.125, ratio 2,
        // and thresholds 0.25, 0.5 and 1.0.
        double levelRatio = Math.pow((1.000f / baseScale), 1.0 / 3);
        threshold1 = baseScale * Math.pow(levelRatio, 1);
        threshold2 = baseScale * Math.pow(levelRatio, 2);
        threshold3 = baseScale * Math.pow(levelRatio, 3);
        // Lets markers draw outside this layout's bounds, for example while they slide.
        setClipChildren(false);
        this.context = context;

    }

    private void showMarker(View v, AnnotationTemplate annotationTemplate) {
        // Animates only the GONE-to-visible transition, so markers that are already shown do not
        // replay the entrance on every scale change.
        if (v.getVisibility() == View.GONE) {
            animateMarker(v, annotationTemplate);
        }
        setIsHasAnnotationsShow(true);
        v.setVisibility(View.VISIBLE);
        Point point = new Point();
        point.x = annotationTemplate.x;
        point.y = annotationTemplate.y;
        // Appended in the same order as showedLabels below.
        showPoints.add(point);
        showedLabels.add(annotationTemplate);
    }

    // 根据缩放比例来添加对应的覆盖物
    private void refreshMarkers(float scale) {
        // A markerType below 1 means no filter is set, so visibility and both lists are left as
        // they are.
        if (markerType < 1) {
            return;
        }
        int level = levelForScale(scale);
        // Both lists are rebuilt from scratch on every refresh.
        showedLabels.clear();
        showPoints.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                AnnotationTemplate annotationTemplate = (AnnotationTemplate) child.getTag(R.id.tileview_marker);
                // Children without a template tag, such as pulse views, are left untouched. A
                // tagged marker is shown when its level is at most the current level and its
                // subtype, type and site all match. At level 4 that includes levels 0, 1, 2 and 4;
                // a null site never matches.
                if (annotationTemplate != null && markerType != -1) {
                    //显示或隐藏对应的图层
                    if (annotationTemplate.level <= level && annotationTemplate.subtype == subtype
                            && annotationTemplate.type == markerType
                            && mapTag.equals(annotationTemplate.site)) {
                        showMarker(child, annotationTemplate);
                    } else {
                        child.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * 签章的动画
     *
     * @param annotationTemplate
     */
    private void animateMarker(View v, AnnotationTemplate annotationTemplate) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        alpha.setDuration(150);
        ObjectAnimator translationY;
        // One branch animates from an absolute 0, replacing any existing offset; the other moves
        // relative to the translationY the marker had before its first entrance.
        if (MyUtil.isChineseLanguage()) {
            // Templates with y at most 1768 slide 35 dp down from 0 and keep that offset after the
            // animation. Larger y values start 35 dp down and return to 0.
            if (annotationTemplate.y <= 1768) {
                translationY = ObjectAnimator.ofFloat(v, "translationY",
                        0, DensityUtil.dp2px(35));
            } else {
                translationY = ObjectAnimator
                        .ofFloat(v, "translationY",
                                DensityUtil.dp2px(35), 0);
            }
        } else {
            // Measured from the translationY the first entrance started at, so the offset an
            // earlier entrance left is not added again each time the marker reappears.
            if (v.getTag(R.id.marker_base_translation_y) == null) {
                // Stored only once per view, so later entrances reuse the first starting offset.
                v.setTag(R.id.marker_base_translation_y, v.getTranslationY());
            }
            // The tag holds the boxed float stored above.
            float translationYPix = (Float) v.getTag(R.id.marker_base_translation_y);
            if (annotationTemplate.y <= 1768) {
                translationY = ObjectAnimator.ofFloat(v, "translationY",
                        translationYPix, translationYPix + DensityUtil.dp2px(35));
            } else {
                translationY = ObjectAnimator.ofFloat(v, "translationY",
                        translationYPix + DensityUtil.dp2px(35), translationYPix);
            }
        }
        translationY.setDuration(150);
        AnimatorSet animatorSet = new AnimatorSet();
        //同时执行两个动画
        animatorSet.playTogether(alpha, translationY);
        // The fade and the slide run together, each for 150 ms.
        animatorSet.start();
    }

    /**
     * 将坐标打包成key
     */
    private int packKey(int tileX, int tileY) {
        // Puts tileX in the upper 16 bits and tileY in the lower bits. Example: (3, 5) gives
        // 3*65536 + 5 = 196613. Keys stay distinct only while tileY is within 0 to 65535.
        return tileX << 16 | tileY;
    }

    /**
     * Returns only 1, 2, 4 or 8, with a 0.1 tolerance on baseScale and 0.05 on the thresholds.
     * With thresholds 0.25, 0.5 and 1.0, a scale of 0.4 is above 0.225 and 0.30 but not above
     * 0.55, so the level is 4. Every scale above threshold2 + 0.05 gives 8.
     */
    public int levelForScale(float scale) {
        int level;
        if (scale <= baseScale + 0.1f) {
            level = 1;
        } else if (scale <= threshold1 + 0.05f) {
            level = 2;
        } else if (scale <= threshold2 + 0.05f) {
            level = 4;
        } else if (scale <= threshold3 + 0.05f) {
            level = 8;
        } else {
            level = 8;
        }
        return level;
    }

    /**
     * A null anchor makes onMeasure fall back to the layout-wide anchor set by setAnchor.
     */
    public View addMarker(View view, int tileX, int tileY, Float anchorX, Float anchorY) {
        LayoutParams params;
        ViewGroup.LayoutParams curParams = view.getLayoutParams();
        if (curParams != null) {
            params = toMarkerLayoutParams(view.getLayoutParams());
        } else {
            params = createDefaultLayoutParams();
        }
        params.tileX = tileX;
        params.tileY = tileY;
        params.anchorX = anchorX;
        params.anchorY = anchorY;
        // This sets the view's untagged tag, which is separate from the keyed tags such as
        // R.id.tileview_marker that refreshMarkers reads.
        view.setTag(packKey(tileX, tileY));
        return attachMarker(view, params);
    }

    public View attachMarker(View view, LayoutParams params) {
        addView(view, params);
        return view;
    }

    protected LayoutParams toMarkerLayoutParams(ViewGroup.LayoutParams inParams) {
        // Only width and height carry over; tile and anchor start at 0 and null.
        return new LayoutParams(inParams);
    }

    /**
     * 隐藏园区的脉冲光
     */
    public void hidePulse() {
        // Each child with this id must contain a view with id xiaojumu_view_point, or the lookup
        // below returns null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.rl_xiaojumu_parent_view) {
                child.setVisibility(GONE);
                View smallCircle = child.findViewById(R.id.xiaojumu_view_point);
                smallCircle.setVisibility(GONE);
                smallCircle.clearAnimation();
            }
        }
    }

    /**
     * 设置偏移量
     *
     * @param anchorX
     * @param anchorY
     */
    public void setAnchor(float anchorX, float anchorY) {
        // The anchors are fractions of the child's size. -0.5 centers a marker horizontally on its
        // point, and -1 puts its bottom edge on the point.
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        requestLayout();
    }

    /**
     * 设置根据不同的type加载不同的图层
     */
    public void setFilter(int markerType, int subType) {
        // A type below 1 resets everything, which sets markerType to -1, so the refresh that
        // follows returns at once.
        this.markerType = markerType;
        this.subtype = subType;
        if (markerType < 1) {
            resetMarkers(false);
        }
        refreshMarkers(scale);
    }

    /**
     * 重置所有的覆盖物
     */
    public void resetMarkers(boolean isClickedView) {
        // Markers are only hidden here; removing them takes separate calls.
        setIsHasAnnotationsShow(false);
        markerType = -1;
        subtype = 0;
        showedLabels.clear();
        showPoints.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hides every top-level marker whose own id is tileview_marker.
            if (child != null && child.getId() == R.id.tileview_marker) {
                child.setVisibility(GONE);
            }
            // Pulse parents stay visible. Their inner marker stays shown only if its
            // click_not_hide tag is true or the parent is the selected view. That tag must hold a
            // Boolean, because the cast below unboxes it.
            if (child.getId() == R.id.rl_xiaojumu_parent_view) {
                child.setVisibility(View.VISIBLE);
                View mapToubiao = child.findViewById(R.id.tileview_marker);
                boolean result = (boolean) mapToubiao.getTag(R.id.click_not_hide);
                if (selectedMarkView != null) {
                    LogUtil.log(" mClickedMarkView = " + selectedMarkView.hashCode()
                            , " child " + child.hashCode());
                }
                if (result || (selectedMarkView == child)) {
                    mapToubiao.setVisibility(VISIBLE);
                } else {
                    mapToubiao.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 找到对应位置的覆盖物
     */
    public View findMarkerAt(int targetX, int targetY) {
        // Walks from the last child, which is drawn on top, so overlapping markers resolve to the
        // topmost one. The coordinates are in this layout's scaled pixel space.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View marker = getChildAt(i);
            LayoutParams params = (LayoutParams) marker.getLayoutParams();
            // Bounds come from the last onMeasure; children skipped there as GONE keep their
            // earlier values, so only visible markers are matched.
            Rect bounds = params.getBounds();
            if (marker.getVisibility() == VISIBLE && bounds.contains(targetX, targetY)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * 开启园区的脉冲光
     */
    public void startPulse() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.rl_xiaojumu_parent_view) {
                child.setVisibility(View.VISIBLE);
                View smallCircle = child.findViewById(R.id.xiaojumu_view_point);
                smallCircle.setVisibility(View.VISIBLE);
                // 设置小点的缩放动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.3f, 0.5f,
                        1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                // Each pulse scales from 0.5 to 1.3 around its center over 2 s and then reverses,
                // with no end until hidePulse clears it.
                scaleAnimation.setDuration(2000);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                smallCircle.startAnimation(scaleAnimation);
            }
        }
    }

    /**
     * Unlike addMarker, this sets no view tag. setLayoutParams applies the new position on the
     * next layout pass, and a null view is ignored.
     */
    public void updateMarker(View view, int tileX, int tileY, Float anchorX, Float anchorY) {
        if (view != null) {
            LayoutParams params;
            ViewGroup.LayoutParams curParams = view.getLayoutParams();
            if (curParams != null) {
                params = toMarkerLayoutParams(view.getLayoutParams());
            } else {
                params = createDefaultLayoutParams();
            }
            params.tileX = tileX;
            params.tileY = tileY;
            params.anchorX = anchorX;
            params.anchorY = anchorY;
            view.setLayoutParams(params);
        }
    }

    protected LayoutParams createDefaultLayoutParams() {
        // A wrap-content marker placed at tile (0, 0).
        return new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0);
    }

    /**
     * Hit-testing runs only when a listener is set. Taps that miss every marker produce no
     * callback.
     */
    public void notifyMarkerTap(int x, int y) {
        if (markerTapListener != null) {
            View marker = findMarkerAt(x, y);
            if (marker != null) {
                markerTapListener.onMarkerTap(marker, x, y);
            }
        }
    }

    /**
     * Returning false for other types makes addView convert them through generateLayoutParams.
     * This keeps the casts in onMeasure, onLayout and findMarkerAt valid.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return toMarkerLayoutParams(p);
    }

    public boolean getIsHasAnnotationsShow() {
        return hasAnnotationsShow;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns the live list, which refreshMarkers and getZeroLevelMarkList overwrite.
     */
    public List<AnnotationTemplate> getShowedLableList() {
        return showedLabels;
    }

    /**
     * 获取所有0级的标注
     */
    public List<View> getZeroLevelMarkList() {
        // This hides every tagged child, level-0 ones included. It refills showedLabels with
        // level-0 templates but leaves showPoints unchanged. The has-annotations flag is set only
        // when a level-0 template is found.
        showedLabels.clear();
        zeroLevelMarks.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            AnnotationTemplate annotationTemplate = (AnnotationTemplate) child.getTag(R.id.tileview_marker);
            if (child == null || annotationTemplate == null) {
                continue;
            }
            if (annotationTemplate.level == 0) {
                setIsHasAnnotationsShow(true);
                child.setVisibility(GONE);
                showedLabels.add(annotationTemplate);
                zeroLevelMarks.add(child);
            } else {
                child.setVisibility(GONE);
            }
        }
        return zeroLevelMarks;
    }

    public String getmMapTag() {
        return mapTag;
    }

    public ArrayList<Point> getmShowViewPoints() {
        return showPoints;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds computed in onMeasure; GONE children keep their old bounds and are
        // skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.layout(params.left, params.top,
                    params.right, params.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureChildren measures non-GONE children with this layout's own specs before their
        // sizes are read below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            float actualAnchorX;
            // A per-marker anchor overrides the layout-wide anchor.
            if (params.anchorX == null) {
                actualAnchorX = anchorX;
            } else {
                actualAnchorX = params.anchorX;
            }
            float actualAnchorY;
            if (params.anchorY == null) {
                actualAnchorY = anchorY;
            } else {
                actualAnchorY = params.anchorY;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int absoluteX = FloatMathHelper.scale(params.tileX, this.scale);
            int absoluteY = FloatMathHelper.scale(params.tileY, this.scale);
            // Example: a scaled x of 100, a width of 40 and anchorX -0.5 give left = 100 - 20 = 80
            // and right = 120.
            params.left = (int) (absoluteX + childWidth * actualAnchorX);
            params.top = (int) (absoluteY + childHeight * actualAnchorY);
            params.right = params.left + childWidth;
            params.bottom = params.top + childHeight;
        }
        // The layout takes the full spec sizes whatever its children measure.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setIsHasAnnotationsShow(boolean hasAnnotationsShow) {
        this.hasAnnotationsShow = hasAnnotationsShow;
    }

    private MarkerTapListener markerTapListener;


    public void setMarkerTapListener(MarkerTapListener markerTapListener) {
        this.markerTapListener = markerTapListener;
    }

    /**
     * Only visibility is refreshed here; marker positions follow the new scale on the next measure
     * pass.
     */
    public void setScale(float scale) {
        this.scale = scale;
        refreshMarkers(scale);
    }

    /**
     * The view must be non-null because its hash is logged. resetMarkers compares it by reference
     * with pulse parents.
     */
    public void setSeletedMarkView(View view) {
        selectedMarkView = view;
        LogUtil.log(" mClickedMarkView = " + selectedMarkView.hashCode());
    }

    public void setmMapTag(String site) {
        this.mapTag = site;
    }


    public interface MarkerTapListener {
        public void onMarkerTap(View view, int x, int y);
    }

    /**
     * tileX and tileY are unscaled positions. left, top, right and bottom are pixel bounds that
     * only onMeasure writes.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int tileX = 0;
        public int tileY = 0;
        public Float anchorX = null;
        public Float anchorY = null;
        private int top;
        private int left;
        private int bottom;
        private int right;
        private Rect cachedRect;

        /**
         * Only width and height are copied from the source.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.tileX = x;
            this.tileY = y;
        }

        /**
         * Reuses a single Rect, so each call overwrites the values the previous caller received.
         */
        private Rect getBounds() {
            if (cachedRect == null) {
                cachedRect = new Rect();
            }
            cachedRect.left = left;
            cachedRect.top = top;
            cachedRect.right = right;
            cachedRect.bottom = bottom;
            return cachedRect;
        }

    }


}
