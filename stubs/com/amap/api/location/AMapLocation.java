/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served AMap client can never get a fix
 * under Robolectric, because it needs a device and AMap's servers. See AMapLocationClient.
 */
package com.amap.api.location;

/** One fix: errorCode 0 with the position, city and district; otherwise only the error code. */
public class AMapLocation {
    private final int errorCode;
    private final double longitude;
    private final double latitude;
    private final String city;
    private final String district;

    /**
     * AMap's AMapLocation extends android.location.Location. This stub extends nothing, and only
     * this package can build one.
     */
    AMapLocation(int errorCode, double longitude, double latitude, String city, String district) {
        this.errorCode = errorCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** "" when unknown. */
    public String getCity() {
        return city;
    }

    /** "" when unknown. */
    public String getDistrict() {
        return district;
    }
}
