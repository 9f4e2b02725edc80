/*
 * Draws a list of line segments as four dashed, translucent strokes of different colors, scaled by
 * a zoom factor, and shows or hides annotation views according to that factor. Calling setScale
 * stores the factor, rebuilds the four paths from the segments and then updates annotation
 * visibility. onDraw strokes the stored paths with the shared paint, choosing the color by path
 * index, unless drawing has been switched off with setShouldDraw.
 */
package com.dorbetor.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.bean.PathInfo;
import com.dorbetor.view.interfaceview.OnNotifyTakeTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 各种path建立在此，使用composite模式
 */

public class CompositePathView extends View {

  /**
   * Multiplies every segment coordinate when paths are rebuilt, and is mapped to a zoom level of
   * 1, 2, 4 or 8 for annotation visibility.
   */
  private float scale = 1;

  private boolean shouldDraw = true;

  ///////////////////直线配置
  private Paint paint = new Paint();
  private Path path = new Path();

  private List<LineSegment> lineSegments = new ArrayList<>();
  private List<PathInfo> pathInfos = new ArrayList<>();

  private List<AnnotationTemplate> annotationTemplates = new ArrayList<>();
  private OnNotifyTakeTime takeTimeListener;
  private Map<AnnotationTemplate, View> markPointMap;
  private View selectedMarkView;
  private final  int firstLevel = 1;
  private final  int secondLevel = 2;
  private final  int thirdLevel = 3;
  private PathInfo currentPathInfo = null;

  private int pathIndex = 0;

  private double offsetX = 0.0D;
  private double offsetY = 0.0D;
  /*
   * 如果是Dash pathEffect
   */
  private ArrayList<Path> segmentPaths = new ArrayList<>();
  /**
   * Draws 10 pixels, then leaves a 30 pixel gap, starting at phase 0. It is set once on the shared
   * paint, so every path is dashed.
   */
  private PathEffect dashEffect = new DashPathEffect(new float[] { 10, 30 }, 0);

  public CompositePathView(Context context) {

    super(context);

    // Only the color is changed afterwards, and onDraw overwrites it for each path.
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.RED);
    paint.setStrokeWidth(10);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setAntiAlias(true);
    paint.setPathEffect(dashEffect);

  }

  /**
   * Builds the paths again from scratch on each call, so geometry from an earlier scale does not
   * remain, then requests a redraw.
   */
  private void rebuildPaths() {
    path.reset();
    segmentPaths.clear();
    // 将线段分成四个path
    int pathCount = 4;

    // Integer division, so a remainder goes to the last path. With 10 segments this gives 2, and
    // the paths cover indices 0-1, 2-3, 4-5 and 6-9.
    int perPathSize = lineSegments.size() / pathCount;
    for (int i = 0; i < pathCount; i++) {

      Path currentPath = new Path();

      // The end of path i is its start plus the share; the last path runs to the list end. With
      // an empty list no loop runs and four empty paths are stored.
      int index = i == pathCount - 1 ? lineSegments.size() : (i + 1) * perPathSize;
      for (int segmentIndex = i * perPathSize; segmentIndex < index; segmentIndex++) {

        LineSegment lineSegment = lineSegments.get(segmentIndex);

        MarkPoint source = lineSegment.source;
        MarkPoint destination = lineSegment.destination;

        // A new Path starts at the origin, so without this moveTo the first curve of each path
        // would be drawn from (0,0).
        if (segmentIndex == i * perPathSize) {
          currentPath.moveTo(source.getPic_x() * scale, source.getPic_y() * scale);
        }
        // The control point equals the source. When the current point is already that source, as
        // for a first segment or one that continues from the previous destination, the curve is a
        // straight line to the destination.
        currentPath.quadTo(source.getPic_x() * scale, source.getPic_y() * scale,
            destination.getPic_x() * scale, destination.getPic_y() * scale);
      }

      segmentPaths.add(currentPath);
    }
    invalidate();
  }

  /**
   * markPointMap must be set before this runs with a non-empty template list. Templates with no
   * view in the map are skipped. For example, scale 1.2 gives zoom 4, so prior 4 is shown and
   * prior 8 is hidden.
   */
  private void updateAnnotationVisibility() {
    if (annotationTemplates == null || annotationTemplates.size() < 1) {
      return;
    }

    int annotationCount = annotationTemplates.size();
    for (int i = 0; i < annotationCount; i++) {
      AnnotationTemplate annotation = annotationTemplates.get(i);
      if (markPointMap.containsKey(annotation)) {
        View view = markPointMap.get(annotation);
        // 解决是否显示
        if (annotation.prior <= this.getZoomLevel(scale)) {
          view.setVisibility(VISIBLE);
        } else {
          view.setVisibility(GONE);
        }

        //点击的时候强制显示
        if (selectedMarkView == view) {
          view.setVisibility(VISIBLE);
        }
      }
    }

  }

  /**
   * The bounds are strict. Scale 1.5 gives 4, not 8, and scale 0.5 gives 1.
   */
  public int getZoomLevel(float tileScale) {
    int zoom = 1;

    if (tileScale > 1.5f) {
      zoom = 8;
    } else if (tileScale > 1f) {
      zoom = 4;
    } else if (tileScale > 0.5f) {
      zoom = 2;
    }

    return zoom;

  }

  // 外部可以获取此对象已经赋的默认值
  public Paint getDefaultPaint() {

    // Returns the live instance, so changes made by the caller affect the next draw.
    return paint;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (shouldDraw) {

      // Nothing is drawn until paths have been built. Each color uses alpha 0x30, about 19%
      // opacity.
      for (int i = 0; i < segmentPaths.size(); i++) {
        Path currentPath = segmentPaths.get(i);
        switch (i) {
          case 0:
            paint.setColor(Color.parseColor("#30" + "ff0000"));
            break;
          case 1:
            paint.setColor(Color.parseColor("#30" + "00ff00"));
            break;
          case 2:
            paint.setColor(Color.parseColor("#30" + "0000ff"));
            break;
          case 3:
            paint.setColor(Color.parseColor("#30" + "00ffff"));
            break;
          default:
            break;
        }
        canvas.drawPath(currentPath,paint);

      }
    }
  }

  public void setMarkPointMap(Map<AnnotationTemplate, View> markPointMap) {
    this.markPointMap = markPointMap;
  }

  public void setOnNotifyTakeTime(OnNotifyTakeTime listener) {
    this.takeTimeListener = listener;
  }

  public void setScale(float scale) {
    // Visibility depends on the new scale, so the scale is stored before either step runs.
    this.scale = scale;
    rebuildPaths();
    updateAnnotationVisibility();
  }

  public void setSeletedMarkView(View selectedMarkView) {
    // Visibility is not refreshed here. The selection takes effect on the next setScale.
    this.selectedMarkView = selectedMarkView;
  }

  public void setShouldDraw(boolean shouldDraw) {
    this.shouldDraw = shouldDraw;
    // Redraws at once so the change shows without waiting for another scale change.
    invalidate();
  }

  private class CalculationDistance {

  }
}
