package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (a device service the registry does not serve):
 * an Android Location carrying GCJ-02 coordinates. com.dorbetor.tool.amap.AMapUtils fills it
 * from Android's LocationManager.
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
