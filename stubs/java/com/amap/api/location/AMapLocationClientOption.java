package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationClientOption, which no registry serves: the
 * settings index makes. The stand-in's device answers once per startLocation whatever they say.
 */
public class AMapLocationClientOption {

    /**
     * Each enum has only one value here, while AMap's also offer Battery_Saving, Device_Sensors
     * and HTTPS.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setHttpTimeOut(long timeOut) {
    }

    public void setInterval(long interval) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
