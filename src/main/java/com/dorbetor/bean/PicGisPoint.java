/*
 * Package-private fields written by LocationPicPosByGis. fDistance and fWeight are overwritten on
 * each lookup.
 */
package com.dorbetor.bean;

import android.graphics.Point;

public class PicGisPoint {
    Point pic_pos;
    GBPoint gis_pos;
    double fWeight;     // 权重
    double fDistance;
}
