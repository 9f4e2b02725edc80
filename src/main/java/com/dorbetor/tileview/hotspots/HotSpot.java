/*
 * A Region subclass whose equality also requires the same tap listener instance, declared beside
 * the listener interfaces; UnHotSpotTapListener receives taps that fall in no area.
 */
package com.dorbetor.tileview.hotspots;

import android.graphics.Region;

public class HotSpot extends Region {
    private HotSpotTapListener tapListener;

    @Override
    public boolean equals(Object o) {
        if (o instanceof HotSpot) {
            HotSpot other = (HotSpot) o;
            // The listeners are compared by reference, so two equal regions with different
            // listener objects are not equal.
            return (super.equals(other) && other.tapListener == this.tapListener);
        }
        return false;
    }

    public static interface HotSpotTapListener {
    }

    public static interface UnHotSpotTapListener {
        void onUnHotSpotTap(int x, int y);
    }
}
