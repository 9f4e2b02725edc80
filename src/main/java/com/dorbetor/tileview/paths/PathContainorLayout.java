/*
 * Lays out dot and footprint image views along a route of map points on top of a tile view,
 * placing each child from map-pixel offsets scaled by the current zoom. showPath turns each pair
 * of consecutive points into a PathInfo leg, picks nearby annotation markers, sums leg distances
 * into a travel-time estimate and draws red dots. showFootprintPath draws footprint images instead
 * and can fade them in one by one while a timer scrolls the tile view along. setScale re-filters
 * marker visibility and rebuilds the dots when the zoom changes enough, and updateNearestSegment
 * finds the leg closest to a position and publishes its bearing. markViewMap must be set before
 * showPath, because marker filtering reads it.
 */
package com.dorbetor.tileview.paths;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Scroller;

import com.luck.picture.lib.rxbus2.RxBus;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.bean.PathInfo;
import com.dorbetor.eventmodle.AngleMsg;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tileview.geom.CoordinateTranslater;
import com.dorbetor.tileview.geom.FloatMathHelper;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.base.BaseMapFragment;
import com.dorbetor.ui.uiinterface.OnPathSelectChanged;
import com.dorbetor.view.interfaceview.OnNotifyTakeTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PathContainorLayout extends ViewGroup {
    private OnPathSelectChanged pathSelectListener;
    private float defaultAnchorX;
    private float defaultAnchorY;
    private Map<AnnotationTemplate, View> markViewMap;
    private OnNotifyTakeTime takeTimeListener;
    private View selectedMarkView;
    /**
     * Current zoom factor; onMeasure multiplies child offsets by it, and sampleRate turns it into
     * the marker priority limit.
     */
    private float scale = 1f;
    private List<MarkPoint> markPoints = new ArrayList<>();
    private List<LineSegment> lineSegments = new ArrayList<>();
    private boolean searchPathShow = false;
    /**
     * Derived dot level (3.5 * scale + 1) at the last rebuild; starting at 1 means the first
     * setScale with scale at or above about 0.17 rebuilds.
     */
    private float lastScale = 1f;
    private List<ImageView> pointViews = new ArrayList<>(); // 点Views
    /**
     * Delay between successive footprint fade-ins, and also the length of each fade.
     */
    private final int animationStepMs = 30;
    /**
     * Legs currently on the map: showPath appends to it, createPathPoints replaces it with its
     * argument, and updateNearestSegment searches it.
     */
    private List<PathInfo> pathInfos = new ArrayList<>();
    /**
     * Horizontal screen distance to scroll for each footprint dot, in creation order;
     * advanceScrollAnimation consumes them through scrollIndex.
     */
    private List<Float> scrollOffsets = new ArrayList<>();
    /**
     * Sum of leg distances from accumulateDistance, reset at the start of showPath and turned
     * there into the time passed to takeTimeListener.
     */
    double totalDistance = 0;
    /**
     * Kind of closest spot found by CalculationDistance: a leg's start point, its end point, or a
     * foot inside the leg.
     */
    private final int PATH_TYPE_START = 1;
    private final int PATH_TYPE_END = 2;
    private final int PATH_TYPE_SEGMENT = 3;
    /**
     * Results of the latest updateNearestSegment pass: the winning leg, its distance and type, and
     * the x of its closest spot.
     */
    private int nearestType = 0;
    private int currentType = 0;
    private PathInfo nearestPath = null;
    private double minDistance = 0;
    private float nearestProjX = 0;
    /**
     * Templates chosen by filterNearbyMarks, whose visibility updateMarkVisibility controls; a
     * template near several legs is added once per leg.
     */
    private List<AnnotationTemplate> nearbyTemplates = new ArrayList<>();
    /**
     * Scroll animation state, with the timer and task below. startPointAnimation creates them
     * lazily and cancelTimers nulls them, because a cancelled java.util.Timer cannot be scheduled
     * again.
     */
    private int scrollIndex = 0;
    private float scrollProgress = 0;
    private Timer scrollTimer = null;
    private TimerTask scrollTask = null;
    private List<View> zeroLevelMarks = new ArrayList<>();
    private Context context;
    private Scroller scroller;
    private TileView tileView;
    private CoordinateTranslater coordinateTranslater;

    public PathContainorLayout(Context context, CoordinateTranslater coordinateTranslater, TileView tileView) {
        super(context);
        this.context = context;
        this.scroller = new Scroller(context);
        this.tileView = tileView;
        // Lets children draw outside this layout's bounds, which dots drawn above an anchor near
        // the top edge need.
        setClipChildren(false);
        this.coordinateTranslater = coordinateTranslater;
    }


    /**
     * 根据缩放比例得到采样率
     */
    private int sampleRate(float scale) {
        // Maps zoom to the highest marker priority shown: above 1.5 gives 8, above 1 gives 4,
        // above 0.5 gives 2, otherwise 1. The initial 8 is always overwritten.
        int sampleRate = 8;
        if (scale > 1.5f) {
            sampleRate = 8;
        } else if (scale > 1f) {
            sampleRate = 4;
        } else if (scale > 0.5f) {
            sampleRate = 2;
        } else {
            sampleRate = 1;
        }
        return sampleRate;
    }

    /**
     * 合并坐标，用作view的tag
     */
    private int combineKeys(int k1, int k2) {
        // Packs x into the upper 16 bits and y into the lower ones, e.g. (3, 5) gives 3 * 65536 +
        // 5 = 196613; keys stay distinct only while both lie in 0..65535.
        return (k1 << 16 | k2);
    }

    /**
     * 设置占位点动画
     */
    private int startPointAnimation(List<MarkPoint> markPoints, int index, int pointCount, float xPixels, View view, final int pathIndex, final int pointIndex) {
        // The index is incremented first, so dot k fades in starting k * 30 ms after the call,
        // e.g. the tenth at 300 ms; the caller passes the returned index into the next call.
        index++;
        // The first animated dot also creates the scroll timer and its task; showFootprintPath
        // schedules them only if both exist, so scrolling runs only when animation is on.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
        }
        if (scrollTask == null) {
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    advanceScrollAnimation();
                }
            };
        }
        int duration = animationStepMs;

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(duration);
        aa.setStartOffset(index * duration);
        // Keeps the view at full opacity after the fade ends.
        aa.setFillAfter(true);
        view.startAnimation(aa);
        return index;
    }

    /**
     * 累加距离（用于计算耗时）
     */
    private void accumulateDistance(MarkPoint mark1, MarkPoint mark2) {
        double distance = MyUtil.calculateDistance(mark1.getGis_x(), mark1.getGis_y(), mark2.getGis_x(), mark2.getGis_y());
        // Legs longer than 1000 in calculateDistance's units count as only 20 toward the total,
        // e.g. legs of 300 and 1500 add 320.
        totalDistance += distance > 1000 ?
                20
                : distance;
    }

    /**
     * 显示轨迹 实现方式：添加点的view （普通模式）
     */
    private void createPathPoints(List<PathInfo> markPaths) {
        pointViews.clear();
        if (markPaths == null || markPaths.size() < 0) {
            return;
        }
        // Keeps the given list itself as pathInfos, so when showPath passes pathInfos both names
        // refer to the same list.
        pathInfos = markPaths;
        // Derived dot level, e.g. 4.5 at scale 1; it picks the dot spacing and also stretches the
        // span between points.
        float scaleN = 7f * this.scale / 2f + 1f;
        PathContainorLayout.SetPointStep pointStep = new SetPointStep(scaleN).calculate();
        float w = pointStep.getStepX();
        float h = pointStep.getStepY();
        int pathNumber = markPaths.size();
        for (int i = 0; i < pathNumber; i++) {
            PathInfo markPath = markPaths.get(i);
            MarkPoint markPoint0 = markPath.point0;
            MarkPoint markPoint1 = markPath.point1;
            // Ratio of screen height to map height, which turns map-pixel spans into screen
            // pixels.
            float scale0 = DensityUtil.screenHeight / (float) BaseMapFragment.mapHeight;
            float xLocation0 = markPoint0.getPic_x();
            float yLocation0 = markPoint0.getPic_y();
            float xLocation1 = markPoint1.getPic_x();
            float yLocation1 = markPoint1.getPic_y();
            // The dot count is the larger of the x and y spans divided by the spacing, plus one,
            // truncated. Example: spans 100 x and 40 y, ratio 2, level 4.5, spacing 26 px give
            // 100*2*4.5/26 + 1 = 35.6, so 35 dots.
            int pointCount = (int) Math.abs(Math.abs(xLocation0 - xLocation1) * scale0 * scaleN / w + 1);
            if (pointCount < Math.abs(yLocation0 - yLocation1) * scale0 * scaleN / h + 1) {
                pointCount = (int) (Math.abs(yLocation0 - yLocation1) * scale0 * scaleN / h + 1);
            }
            markPath.pointList.clear();
            for (int j = 0; j < pointCount; j++) {
                // Dots sit at fractions j / pointCount along the leg, so a leg's start point gets
                // a dot and its end point does not; the next leg's first dot lands there.
                float xPixels = xLocation0 + (xLocation1 - xLocation0) / pointCount * j;
                float yPixels = yLocation0 + (yLocation1 - yLocation0) / pointCount * j;
                ImageView imageView = new ImageView(context);
                markPath.pointList.add(imageView);
                pointViews.add(imageView);
                imageView.setBackgroundResource(R.drawable.red_point);
                // With anchors 0 and -1 the dot's left edge and bottom edge meet at the point.
                addMarkView(imageView,
                        coordinateTranslater.translateX(xPixels / BaseMapFragment.mapWidth),
                        coordinateTranslater.translateY(yPixels / BaseMapFragment.mapHeight),
                        0f,
                        -1f
                );
            }

        }
    }

    /**
     * 生成足迹
     */
    private void createFootprints(List<MarkPoint> markPoints, boolean animation
            , float w, float h, float scale, int index, float beforeX) {
        float xPixels = 0;
        float yPixels = 0;
        int count = markPoints.size();
        int endX = 0;
        // Uses the same spacing rule as createPathPoints, but each dot also records how far to
        // scroll.
        for (int i = 0; i < count - 1; i++) {
            MarkPoint mark0 = markPoints.get(i);
            MarkPoint mark1 = markPoints.get(i + 1);
            PathInfo markPath = new PathInfo();
            markPath.point0 = mark0;
            markPath.point1 = mark1;
            float x0 = mark0.getPic_x();
            float y0 = mark0.getPic_y();
            float scale0 = DensityUtil.screenHeight / (float) BaseMapFragment.mapHeight;
            float x1 = mark1.getPic_x();
            float y1 = mark1.getPic_y();
            endX = (int) Math.abs(Math.abs(x0 - x1) * scale0 * scale / w + 1);
            if (endX < Math.abs(y0 - y1) * scale0 * scale / h + 1)
                endX = (int) (Math.abs(y0 - y1) * scale0 * scale / h + 1);
            for (int j = 0; j < endX; j++) {
                xPixels = x0 + (x1 - x0) / endX * j;
                yPixels = y0 + (y1 - y0) / endX * j;
                ImageView imageView = new ImageView(context);
                markPath.pointList.add(imageView);
                // screenX is the dot's zoomed screen x; endScreenX is the zoomed width of the step
                // from the previous dot's x (beforeX, which is 0 before the first dot).
                float screenX = coordinateTranslater.translateAndScaleX(xPixels / BaseMapFragment.mapWidth, getScale());
                float endScreenX = coordinateTranslater.translateAndScaleX((xPixels - beforeX) / BaseMapFragment.mapWidth, getScale());
                // Dots in the left half of the screen record no scroll, so the view follows only
                // once the trail passes mid-screen; the very first dot records nothing on the
                // right half, since its step from 0 is not a real step.
                if (screenX < DensityUtil.screenWidth / 2) {
                    scrollOffsets.add(0f);
                } else if (!(i == 0 && j == 0)) {
                    scrollOffsets.add(endScreenX);
                }
                pointViews.add(imageView);
                if (animation) {
                    // index carries over from leg to leg, so the fade-ins form one continuous
                    // sequence.
                    index = startPointAnimation(markPoints, index, endX, xPixels, imageView, i, j);
                }
                imageView.setBackgroundResource(R.drawable.footprint);
                addMarkView(imageView,
                        coordinateTranslater.translateX(xPixels / BaseMapFragment.mapWidth),
                        coordinateTranslater.translateY(yPixels / BaseMapFragment.mapHeight),
                        0f,
                        -1f
                );
                // Remembered so the next dot's step is measured from this one, across leg
                // boundaries too.
                beforeX = xPixels;
            }
        }
    }

    /**
     * Returns the bearing from start to end in map-pixel space, with 0 pointing up and values
     * growing clockwise in [0, 360); y grows downward, so y0 - y1 is the upward part. A move right
     * gives atan2(10, 0) = 90, a move down gives 180, and a move left gives -90 + 360 = 270.
     */
    private float computeBearing(MarkPoint startMark, MarkPoint endMark) {
        float x0 = startMark.getPic_x();
        float y0 = startMark.getPic_y();
        float x1 = endMark.getPic_x();
        float y1 = endMark.getPic_y();
        float bearing = (float) (Math.atan2(x1 - x0, y0 - y1) / Math.PI * 180);
        if (bearing < 0) {
            return bearing + 360;
        } else {
            return bearing;
        }
    }

    /**
     * 更新标注点可见性（普通模式，按缩放比例过滤）
     */
    private void updateMarkVisibility() {
        // Does nothing until filterNearbyMarks has chosen templates; once templates exist,
        // markViewMap must be set.
        if (nearbyTemplates == null || nearbyTemplates.size() < 1) {
            return;
        }
        int count = nearbyTemplates.size();
        for (int i = 0; i < count; i++) {
            AnnotationTemplate annotationTemplate = nearbyTemplates.get(i);
            View view;
            // Templates whose views are no longer in the map are skipped.
            if (markViewMap.containsKey(annotationTemplate)) {
                view = markViewMap.get(annotationTemplate);
            } else {
                continue;
            }
            // Lower prior values stay visible at more zoom levels: prior 3 shows at scale 1.2
            // (limit 4) and is gone at 0.8 (limit 2).
            if (annotationTemplate.prior <= sampleRate(scale)) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
            // The selected marker stays visible whatever its priority.
            if (selectedMarkView == view) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 前进滚动动画
     */
    private void advanceScrollAnimation() {
        // Runs on the Timer thread every 16 ms. The offset is read before the index moves, and the
        // index advances only once progress passes 0.03 per index while progress grows by 1/60 per
        // tick. Each offset is thus applied about 1.8 times, and dividing by 1.8 keeps the total
        // scroll near the sum of offsets. Trace: ticks 1 to 3 apply offset 0, ticks 4 and 5 apply
        // offset 1, and later offsets get one or two ticks each.
        float offset = scrollIndex < scrollOffsets.size() ? scrollOffsets.get(scrollIndex) / 1.8f : 0;
        if (scrollProgress > 0.03f * (scrollIndex + 1)) {
            scrollIndex++;
        }
        // Views are touched only on the UI thread, so the scroll is posted from the timer thread;
        // adding 0.5 before the cast rounds positive offsets to the nearest pixel.
        UIExecuter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                tileView.scrollBy((int) (offset + 0.5), 0);
            }
        });
        scrollProgress += 0.016666668f;
        // Stops once every recorded offset has been consumed; with none recorded (a single dot on
        // the right half) the first tick scrolls by nothing and stops.
        if (scrollIndex == scrollOffsets.size()) {
            if (pathSelectListener != null) {
                pathSelectListener.onPathChanged();
            }
            cancelTimers();
        }
    }

    /**
     * 取消定时器
     */
    private void cancelTimers() {
        // Does nothing when nothing runs; nulling both lets startPointAnimation build fresh ones
        // next time.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    private void setSearchPathShow(boolean searchPathShow) {
        this.searchPathShow = searchPathShow;
    }

    /**
     * 求向量夹角
     */
    public double angleBetween(float vx1, float vy1, float vx2, float vy2) {
        // Takes the cosine from the normalized dot product, and acos returns 0..PI, e.g. (1, 0)
        // and (0, 1) give PI/2. A zero-length vector makes 0 / 0, so the result is NaN and any
        // later comparison with it is false.
        double d = (vx1 * vx2 + vy1 * vy2) / (Math.sqrt(Math.pow(vx1, 2) + Math.pow(vy1, 2)) * Math.sqrt(Math.pow(vx2, 2) + Math.pow(vy2, 2)));
        return Math.acos(d);
    }

    /**
     * Measures one point's distance to one leg in map pixels. It records the closest spot (projX,
     * projY) and whether that spot is the start, the end or a foot inside the leg; call compute
     * before reading the results.
     */
    private class CalculationDistance {
        private MarkPoint startPoint;
        private MarkPoint endPoint;
        private int nearestType;
        private float pointX;
        private float pointY;
        private float projX;
        private float projY;
        private double distance;

        public CalculationDistance(float pointX, float pointY, MarkPoint startPoint, MarkPoint endPoint) {
            this.pointX = pointX;
            this.pointY = pointY;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        public int getType() {
            return nearestType;
        }

        public double getDistance() {
            return distance;
        }

        public float getProjX() {
            return projX;
        }

        public float getProjY() {
            return projY;
        }

        public CalculationDistance compute() {
            float vx0 = endPoint.getPic_x() - startPoint.getPic_x();
            float vy0 = endPoint.getPic_y() - startPoint.getPic_y();
            float slope = computeSlope(vx0, vy0);
            float intercept = computeIntercept(slope, startPoint.getPic_x(), startPoint.getPic_y());
            float vx1 = pointX - startPoint.getPic_x();
            float vy1 = pointY - startPoint.getPic_y();
            double angle1 = angleBetween(vx0, vy0, vx1, vy1);
            float vx2 = pointX - endPoint.getPic_x();
            float vy2 = pointY - endPoint.getPic_y();
            double angle2 = angleBetween(-vx0, -vy0, vx2, vy2);
            distance = 0;
            projX = 0;
            projY = 0;
            // Both end angles being acute means the perpendicular falls inside the segment. The
            // line is solved as y = slope*x + intercept; a vertical segment, whose slope stands at
            // Float.MAX_VALUE, has its foot straight across at the segment's x.
            if (angle1 < Math.PI / 2 && angle2 < Math.PI / 2) { // 夹角小于90度
                // Foot of the perpendicular on y = k*x + b. Example: leg (0,0)-(10,10) and point
                // (0,10) give k = 1 and b = 0, so projX = (0 + 10 - 0) / 2 = 5, projY = (0 + 10 +
                // 0) / 2 = 5, and the distance is sqrt(50), about 7.07.
                projX = vx0 == 0 ? startPoint.getPic_x() : (pointX + pointY * slope - intercept * slope) / (slope * slope + 1f);
                projY = vx0 == 0 ? pointY : (pointX * slope + pointY * slope * slope + intercept) / (slope * slope + 1f);
                distance = Math.sqrt(Math.pow(pointX - projX, 2) + Math.pow(pointY - projY, 2));
                nearestType = PATH_TYPE_SEGMENT; // 段中
            } else {
                // The nearer end wins when the foot falls outside the leg, or when an angle is NaN
                // because the point sits on an end or the leg has zero length; on a tie the start
                // is chosen.
                double tempDistance1 = Math.sqrt(Math.pow(pointX - endPoint.getPic_x(), 2) + Math.pow(pointY - endPoint.getPic_y(), 2));
                distance = Math.sqrt(Math.pow(pointX - startPoint.getPic_x(), 2) + Math.pow(pointY - startPoint.getPic_y(), 2));
                if (tempDistance1 < distance) {
                    distance = tempDistance1;
                    projX = endPoint.getPic_x();
                    projY = endPoint.getPic_y();
                    nearestType = PATH_TYPE_END; // 终点
                } else {
                    projX = startPoint.getPic_x();
                    projY = startPoint.getPic_y();
                    nearestType = PATH_TYPE_START; // 起点
                }
            }
            return this;
        }
    }

    /**
     * 更新最近路段（普通模式，根据当前点更新路段）
     */
    public void updateNearestSegment(float pointX, float pointY) {
        // Without legs the previous nearest result is left untouched.
        if (pathInfos == null || pathInfos.size() < 1) {
            return;
        }
        int pathNumber = pathInfos.size();
        for (int i = 0; i < pathNumber; i++) {
            PathInfo markPath = pathInfos.get(i);
            MarkPoint point0 = markPath.point0;
            MarkPoint point1 = markPath.point1;
            CalculationDistance calculationDistance = new CalculationDistance(pointX, pointY, point0, point1);
            calculationDistance = calculationDistance.compute();
            double currentDistance = calculationDistance.getDistance();
            currentType = calculationDistance.getType();
            float currentProjX = calculationDistance.getProjX();
            float currentProjY = calculationDistance.getProjY();
            // The first leg seeds the minimum, so values from an earlier call never win; on equal
            // distances the earlier leg is kept.
            if (i == 0 || minDistance > currentDistance) {
                minDistance = currentDistance;
                nearestType = currentType;
                nearestProjX = currentProjX;
                nearestPath = pathInfos.get(i);
            }
        }
        // Stores the bearing on the winning leg's own segment and posts it together with the
        // segment's angle.
        if (nearestPath != null) {
            nearestPath.lineSegment.mapAngle = computeBearing(nearestPath.point0, nearestPath.point1);
            RxBus.getDefault().post(new AngleMsg(nearestPath.lineSegment.mapAngle, nearestPath.lineSegment.angle));
        }
    }

    /**
     * 过滤附近标注点
     */
    public void filterNearbyMarks(MarkPoint point0, MarkPoint point1, boolean footprint) {
        if (footprint) {
            int count = zeroLevelMarks.size();
            for (int i = 0; i < count; i++) {
                View view = zeroLevelMarks.get(i);
                AnnotationTemplate annotationTemplate = (AnnotationTemplate) view.getTag(R.id.tileview_marker);
                float placeMarkX = annotationTemplate.x;
                float placeMarkY = annotationTemplate.y;
                CalculationDistance cd = new CalculationDistance(placeMarkX, placeMarkY, point0, point1);
                cd = cd.compute();
                double d = cd.getDistance();
            }
        } else {
            // Every marker in markViewMap is tested against this one leg; the selected marker is
            // always kept.
            Set<AnnotationTemplate> set = markViewMap.keySet();
            AnnotationTemplate annotationTemplate;
            for (AnnotationTemplate templ : set) {
                View view = markViewMap.get(templ);
                if (selectedMarkView == view) {
                    nearbyTemplates.add(templ);
                    continue;
                }
                annotationTemplate = templ;
                boolean hasIcon = false;
                // Markers with a non-empty icon name are never added here.
                if (annotationTemplate.icon_name != null) {
                    if (annotationTemplate.icon_name.length() > 0) {
                        hasIcon = true;
                    }
                }
                float placeMarkX = annotationTemplate.x;
                float placeMarkY = annotationTemplate.y;
                CalculationDistance cd = new CalculationDistance(placeMarkX, placeMarkY, point0, point1);
                cd = cd.compute();
                double d = cd.getDistance();
                // Plain markers within 320 map pixels of the leg, measured to its perpendicular
                // foot or its nearer end, join nearbyTemplates.
                if (!hasIcon && d <= 320) {
                    nearbyTemplates.add(annotationTemplate);
                }
            }
            // Visibility is recomputed after each leg, so each call reflects every leg seen so
            // far.
            updateMarkVisibility();
        }
    }

    /**
     * 计算斜率
     */
    public float computeSlope(float vx, float vy) {
        // A vertical direction (vx 0) yields Float.MAX_VALUE, and compute then uses its
        // vertical-case formulas instead; (10, 5) gives 0.5.
        return vx != 0 ? vy / vx : Float.MAX_VALUE;
    }

    /**
     * 计算截距
     */
    public float computeIntercept(float slope, float startX, float startY) {
        // b in y = slope * x + b, e.g. slope 0.5 through (2, 3) gives 2.
        return startY - slope * startX;
    }

    /**
     * 显示轨迹 实现方式：添加点的view （普通模式）
     */
    public void showPath(List<MarkPoint> markPoints, List<LineSegment> lineSegments, boolean animation) {
        // lineSegments needs at least one entry per leg, since leg i reads lineSegments.get(i).
        this.lineSegments = lineSegments;
        if (markPoints == null || markPoints.size() == 0) {
            return;
        }
        totalDistance = 0;
        setSearchPathShow(true);
        MarkPoint mark1 = null;
        MarkPoint mark2 = null;
        nearbyTemplates.clear();
        int count = markPoints.size();
        // Legs are appended to pathInfos without clearing it first; clearPathView empties it.
        for (int i = 0; i < count - 1; i++) {
            mark1 = markPoints.get(i);
            mark2 = markPoints.get(i + 1);
            PathInfo markPath = new PathInfo();
            markPath.index = i;
            markPath.lineSegment = lineSegments.get(i);
            markPath.point0 = mark1;
            markPath.point1 = mark2;
            pathInfos.add(markPath);
            filterNearbyMarks(mark1, mark2, false);
            accumulateDistance(mark1, mark2);
        }
        createPathPoints(pathInfos);
        if (takeTimeListener != null && animation) {
            // Example: a total of 1500 gives ceil(1500 / 1000 / 3 * 60) = 30.
            double time = Math.ceil(totalDistance / 1000 / 3 * 60);
            takeTimeListener.onTakeTime(time);
        }
    }

    public float getScale() {
        return scale;
    }

    public boolean getSearchPathShow() {
        return searchPathShow;
    }

    /**
     * Places a child at a map-pixel offset, which onMeasure scales by the zoom, while the anchor
     * ratios shift it by fractions of its own size. The view's tag is replaced by the packed
     * coordinates.
     */
    public View addMarkView(View view, int x, int y, Float anchorX, Float anchorY) {
        LayoutParams lp;
        ViewGroup.LayoutParams vglp = view.getLayoutParams();
        if (vglp != null) {
            lp = toLayoutParams(vglp);
        } else {
            lp = createDefaultLayoutParams();
        }
        lp.xOffset = x;
        lp.yOffset = y;
        lp.xRatio = anchorX;
        lp.yRatio = anchorY;
        view.setTag(combineKeys(x, y));
        return attachView(view, lp);
    }

    /**
     * 添加view
     */
    public View attachView(View child, LayoutParams lp) {
        addView(child, lp);
        return child;
    }

    protected LayoutParams toLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // ViewGroup passes any other kind through generateLayoutParams before adding the child.
        return (layoutParams instanceof LayoutParams);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Drives the parent's scroll from the Scroller, and invalidates while it runs so the
        // animation keeps going.
        if (scroller.computeScrollOffset()) {
            ((View) getParent()).scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Wrap-content size with zero offsets and null ratios, so onMeasure falls back to the default
     * anchors.
     */
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                0, 0
        );
    }

    /**
     * 清空轨迹view （足迹、显示轨迹）
     */
    public void clearPathView() {
        setSearchPathShow(false);
        removeAllViews();
        // Also clears the background of every dot made by the latest rebuild.
        for (int i = 0; i < pointViews.size(); ++i) {
            pointViews.get(i).setBackgroundResource(0);
        }
        nearbyTemplates.clear();
        markPoints.clear();
        pathInfos.clear();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return toLayoutParams(layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // layoutParams.bottom holds the upper edge and top holds the lower one, as onMeasure
            // fills them, so they go into layout's top and bottom slots.
            child.layout(layoutParams.left, layoutParams.bottom, layoutParams.right, layoutParams.top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, because their sizes shift them by the anchor ratios.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            LayoutParams childLayoutParams = (LayoutParams) childView.getLayoutParams();
            float anchorX, anchorY;


            if (childLayoutParams.xRatio == null) {
                anchorX = defaultAnchorX;
            } else {
                anchorX = childLayoutParams.xRatio;
            }

            if (childLayoutParams.yRatio == null) {
                anchorY = defaultAnchorY;
            } else {
                anchorY = childLayoutParams.yRatio;
            }

            /* Get measured dimensions */
            final int measuredWidth = childView.getMeasuredWidth();
            final int measuredHeight = childView.getMeasuredHeight();

            // Offsets are kept unscaled and scaled on every measure, so a zoom change needs only a
            // new layout pass.
            final int absoluteOffsetX = FloatMathHelper.scale(childLayoutParams.xOffset, scale);
            final int absoluteOffsetY = FloatMathHelper.scale(childLayoutParams.yOffset, scale);

            /* Calculate left, right, top, bottom from anchor offsets */
            childLayoutParams.left = (int) (absoluteOffsetX + (anchorX * measuredWidth));
            // With anchors (0, -1) and a child 20 pixels high, left is the scaled x and the upper
            // edge is the scaled y minus 20, so the dot rests on its point.
            childLayoutParams.bottom = (int) (absoluteOffsetY + (anchorY * measuredHeight));
            childLayoutParams.right = childLayoutParams.left + measuredWidth;
            childLayoutParams.top = childLayoutParams.bottom + measuredHeight;
        }
        // Update our size
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    public void setMarkPointMap(Map<AnnotationTemplate, View> markPointMap) {
        this.markViewMap = markPointMap;
    }

    public void setOnNotifyTakeTime(OnNotifyTakeTime onNotifyTakeTime) {
        this.takeTimeListener = onNotifyTakeTime;
    }

    public void setOnPathSelectChanged(OnPathSelectChanged onPathSelectChanged) {
        this.pathSelectListener = onPathSelectChanged;
    }

    public void setScale(float scale) {
        this.scale = scale;
        float scaleN = 7f * this.scale / 2f + 1f;
        // Marker visibility follows every zoom change, not only the ones that rebuild dots.
        updateMarkVisibility();
        // Points are rebuilt only when the derived level moves by 0.6 or more. That is a scale
        // change of about 0.17, which avoids rebuilding views on every small zoom step. The
        // footprint rebuild removes all views and clears pathInfos first, so the path dots are
        // added again after it from a copy of the legs.
        if (Math.abs(scaleN - lastScale) >= 0.6) {
            lastScale = scaleN;
            List<PathInfo> legs = new ArrayList<>(pathInfos);
            showFootprintPath(markPoints, false);
            createPathPoints(legs);
        }
        // The layout pass rescales every child's offset in onMeasure.
        requestLayout();
    }

    public void setSeletedMarkView(View seletedMarkView) {
        this.selectedMarkView = seletedMarkView;
    }

    public void setZeroLevelMarkList(List<View> views) {
        this.zeroLevelMarks = views;
    }

    /**
     * 用于生产占位点的一些参数
     */
    private class SetPointStep {
        /**
         * Dot spacing in pixels for a derived level; both axes always share one step.
         */
        private float zoomLevel;
        private float stepX;
        private float stepY;

        public SetPointStep(float zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public float getStepX() {
            return stepX;
        }

        public float getStepY() {
            return stepY;
        }

        public PathContainorLayout.SetPointStep calculate() {
            // Levels in (1, 2] get 15 dp, levels above 8 get 10 dp, and all others 13 dp. Since
            // the level is 3.5 * scale + 1, scale 0.2 gives 1.7 and 15 dp, scale 1 gives 4.5 and
            // 13 dp, and scale 2.5 gives 9.75 and 10 dp.
            if (zoomLevel <= 1) {
                stepX = stepY = DensityUtil.dip2px(13f);
            } else if (zoomLevel <= 2 && zoomLevel > 1) {
                stepX = stepY = DensityUtil.dip2px(15f);
            } else if (zoomLevel <= 3 && zoomLevel > 2) {
                stepX = stepY = DensityUtil.dip2px(13f);
            } else if (zoomLevel <= 4 && zoomLevel > 3) {
                stepX = stepY = DensityUtil.dip2px(13f);
            } else if (zoomLevel <= 6 && zoomLevel > 4) {
                stepX = stepY = DensityUtil.dip2px(13f);
            } else if (zoomLevel <= 8 && zoomLevel > 6) {
                stepX = stepY = DensityUtil.dip2px(13f);
            } else {
                stepX = stepY = DensityUtil.dip2px(10f);
            }
            return this;
        }
    }

    /**
     * 显示足迹 实现方式：添加view，默认Y是-1
     */
    public void showFootprintPath(List<MarkPoint> markPoints, boolean footprints) {
        // Stops any running scroll and resets its progress before the old views and offsets go, so
        // a new trail scrolls from its first offset.
        cancelTimers();
        scrollIndex = 0;
        scrollProgress = 0;
        removeAllViews();
        scrollOffsets.clear();
        if (markPoints == null || markPoints.size() == 0) {
            return;
        }
        nearbyTemplates.clear();
        int count = markPoints.size();
        for (int i = 0; i < count - 1; i++) {
            MarkPoint mark0 = markPoints.get(i);
            MarkPoint mark1 = markPoints.get(i + 1);
            filterNearbyMarks(mark0, mark1, true);
        }
        setSearchPathShow(true);
        // Kept so setScale can rebuild the trail at a new zoom.
        this.markPoints = markPoints;
        // The same derived level as in createPathPoints; createFootprints also uses it to stretch
        // spans.
        float scale = 7f * this.scale / 2f + 1f;
        SetPointStep setPointStep = new SetPointStep(scale).calculate();
        float w = setPointStep.getStepX();
        float h = setPointStep.getStepY();

        pointViews.clear();
        pathInfos.clear();
        createFootprints(markPoints, footprints, w, h, scale, 0, 0);

        // The timer and task exist only if createFootprints animated at least one dot, so
        // scrolling starts together with the fades and ticks every 16 ms.
        if (scrollTimer != null && scrollTask != null) {
            scrollTimer.schedule(scrollTask, 0, 16);
        }
    }

    /**
     * Child placement data: unscaled map-pixel offsets and anchor ratios go in, and onMeasure
     * fills in the edges. A null ratio falls back to the layout's default anchor.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int bottom;
        private int left;
        private int top;
        private int right;
        public int xOffset = 0;
        public int yOffset = 0;
        public Float xRatio = null;
        public Float yRatio = null;

        public LayoutParams(int width, int height, int xOffset, int yOffset) {
            super(width, height);
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
