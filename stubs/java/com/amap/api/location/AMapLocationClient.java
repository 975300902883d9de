package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient, which no registry serves. The device
 * is where the system properties "amap.province" and "amap.city" say it is; without them a fix
 * fails (errorCode 1). Each startLocation reports one fix to the listener on the main thread.
 */
public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location = new AMapLocation();
        // These are read anew on each call, so a test can move the device between fixes. AMap's
        // client locates from the device's own GPS and network instead.
        String province = System.getProperty("amap.province");
        String city = System.getProperty("amap.city");
        if (province != null && !province.isEmpty() && city != null && !city.isEmpty()) {
            location.province = province;
            location.city = city;
        } else {
            location.errorCode = 1;
            location.errorInfo = "no position: amap.province and amap.city are not set";
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
