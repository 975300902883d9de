package com.amap.api.location;

/** Stand-in for the AMap location SDK's AMapLocationListener, which no registry serves: where a fix is reported. */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
