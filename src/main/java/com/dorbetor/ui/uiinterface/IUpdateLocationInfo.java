/*
 * Passes an AMapLocation to a listener through its single updateLocation method.
 */
package com.dorbetor.ui.uiinterface;

import com.amap.api.location.AMapLocation;

public interface IUpdateLocationInfo {
    public void updateLocation(AMapLocation location);
}
