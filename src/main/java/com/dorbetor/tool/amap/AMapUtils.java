/*
 * Turns fixes from the platform LocationManager into GCJ-02 coordinates and passes each one to a
 * single IUpdateLocationInfo listener. The lazily created singleton needs initLocation before
 * startLocation; without it, or without fine-location permission, startLocation returns silently.
 * The started flag prevents double registration and lets stopLocation unregister only what was
 * registered. destroy also drops the listener and the shared instance, so the next getInstance
 * builds a fresh object.
 */
package com.dorbetor.tool.amap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.dorbetor.MyApplication;
import com.dorbetor.ui.uiinterface.IUpdateLocationInfo;

/**
 * 定位：从系统 LocationManager 取得定位，换算成高德坐标（GCJ-02）后以 AMapLocation 交给监听器。
 */
public class AMapUtils implements LocationListener {

    /**
     * Minimum time between updates, in milliseconds. The distance threshold passed with it is 0.
     */
    private static final long INTERVAL = 2000;
    private static AMapUtils instance;

    private LocationManager locationManager;
    private IUpdateLocationInfo locationListener;
    private boolean started;

    public static synchronized AMapUtils getInstance() {
        if (instance == null) {
            instance = new AMapUtils();
        }
        return instance;
    }

    public void setLocationListener(IUpdateLocationInfo locationListener) {
        this.locationListener = locationListener;
    }

    public void initLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) MyApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void startLocation() {
        if (locationManager == null || started) {
            return;
        }
        // Only fine location is checked. When it is missing, started stays false so a later call
        // can try again.
        if (MyApplication.appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        started = true;
        // Registers on every provider enabled at this moment, with callbacks on the main looper. A
        // provider enabled later is not added until stop and start run again.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, INTERVAL, 0, this, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        if (locationManager != null && started) {
            locationManager.removeUpdates(this);
        }
        // Reset even when nothing was registered, so startLocation can run again.
        started = false;
    }

    public void destroy() {
        stopLocation();
        locationManager = null;
        locationListener = null;
        instance = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is set are dropped.
        if (locationListener != null) {
            locationListener.updateLocation(toAMapLocation(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * WGS-84 换算成 GCJ-02
     */
    static AMapLocation toAMapLocation(Location location) {
        // Builds a new AMapLocation from the system fix; only its latitude and longitude are
        // replaced here.
        AMapLocation aMapLocation = new AMapLocation(location);
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // The offsets come from a polynomial-plus-sine model in a frame shifted to longitude 105
        // and latitude 35. For example, a fix at 120, 30 is evaluated at x = 15, y = -5.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // These two lines turn the model offsets into degrees. They divide by the radius of
        // curvature along the meridian and along the parallel at this latitude, both built from a
        // and ee.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        aMapLocation.setLatitude(lat + dLat);
        aMapLocation.setLongitude(lon + dLon);
        return aMapLocation;
    }

    /**
     * x is the longitude offset and y the latitude offset from the reference point; the result is
     * the latitude shift before it is converted to degrees.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
