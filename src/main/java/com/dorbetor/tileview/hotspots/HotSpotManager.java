/*
 * Maps taps to polygon areas. setScale stores a zoom factor and setHotPointAreas stores the area
 * list. handleTap turns view coordinates into area coordinates with that factor, then tests the
 * resulting point against the stored areas by ray casting. It reports either onHotSpotTap or
 * onUnHotSpotTap to the single listener.
 */
package com.dorbetor.tileview.hotspots;

import android.graphics.Point;
import android.graphics.PointF;

import com.dorbetor.bean.HotPointArea;
import com.dorbetor.tileview.geom.FloatMathHelper;

import java.util.ArrayList;
import java.util.LinkedList;

public class HotSpotManager {

    private LinkedList<HotSpot> hotSpots;
    private HotSpotTapListener tapListener;
    private float scale = 1;
    private ArrayList<HotPointArea> hotPointAreas = new ArrayList<HotPointArea>();

    public HotSpotManager() {
        hotSpots = new LinkedList<>();
    }

    // 射线法判断点是否落在多边形区域内
    public HotPointArea findAreaAt(Point point) {
        // Areas are tested in list order and the first one that contains the point wins; null
        // means no area matched.
        for (HotPointArea area : hotPointAreas) {
            ArrayList<PointF> points = area.getPoints();
            boolean isInArea = false;
            for (int i = 0; i < points.size(); i++) {
                PointF startPoint = points.get(i);
                // The modulo wraps the last vertex back to the first, which closes the polygon.
                PointF endPoint = points.get((i + 1) % points.size());
                // Horizontal edges would divide by zero below and never cross a horizontal ray.
                if (startPoint.y == endPoint.y) {
                    continue;
                }
                if (point.y < Math.min(startPoint.y, endPoint.y)) {
                    continue;
                }
                // The half-open range [min, max) counts a ray through a shared vertex once, not
                // twice.
                if (point.y >= Math.max(startPoint.y, endPoint.y)) {
                    continue;
                }
                // This is the x where the edge meets the line y = point.y. Example: for the edge
                // (0,0)-(10,10) and the point (3,5), x = 5*10/10 + 0 = 5.
                double x = (double) (point.y - startPoint.y)
                        * (double) (endPoint.x - startPoint.x)
                        / (double) (endPoint.y - startPoint.y) + startPoint.x;
                // Only crossings to the right are counted; an odd count leaves the point inside.
                if (x > point.x) {
                    isInArea = !isInArea;
                }
            }
            if (isInArea) {
                return area;
            }
        }
        return null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void notifyTap(int x, int y) {
        if (tapListener != null) {
            tapListener.onUnHotSpotTap(x, y);
        }
    }

    public void setTapListener(HotSpotTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setHotPointAreas(ArrayList<HotPointArea> areas) {
        this.hotPointAreas = areas;
    }

    public void handleTap(int x, int y) {
        int ix = FloatMathHelper.unscale(x, this.scale);
        int iy = FloatMathHelper.unscale(y, this.scale);

        HotPointArea area = findAreaAt(new Point(ix, iy));
        // The polygons are tested with the unscaled point, but listeners receive the original x
        // and y.
        if (area != null && tapListener != null) {
            tapListener.onHotSpotTap(area, x, y);
        } else if (tapListener != null) {
            tapListener.onUnHotSpotTap(x, y);
        }
    }

    public static interface HotSpotTapListener extends HotSpot.UnHotSpotTapListener {
        void onHotSpotTap(HotPointArea area, int x, int y);
    }
}
