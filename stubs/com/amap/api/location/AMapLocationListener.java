/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served AMap client can never get a fix
 * under Robolectric, because it needs a device and AMap's servers. See AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
