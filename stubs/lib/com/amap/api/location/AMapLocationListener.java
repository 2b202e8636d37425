// Stand-in for the AMap SDK (location): receives fixes and errors from AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
