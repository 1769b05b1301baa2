/*
 * Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient). The served AMap SDK
 * can never get a fix under Robolectric: it needs a device and AMap's servers. This plain client, with
 * only the members the app calls, takes the device's position from Android's LocationManager (the
 * newest last known location of any provider) and the city and district from android.location.Geocoder,
 * both of which a run can set through Robolectric's shadows. A fix has errorCode 0; no permission, no
 * position or no address give a non-zero code. The lookup runs on its own thread and the listener is
 * called on the main thread, as the SDK does.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    static final int ERROR_NO_ADDRESS = 8;
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_POSITION = 13;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    /** Counts starts and stops, so an answer is delivered only for the latest start. */
    private int request;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        started = true;
        locate(++request);
    }

    public void stopLocation() {
        started = false;
        request++;
    }

    /** Stops and lets go of the listener; the client is not used after this. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate(int forRequest) {
        AMapLocationClientOption used = option;
        new Thread(() -> {
            // The option's location mode is never consulted here, so every mode gives the same
            // last-known lookup. In AMap's SDK the mode chooses between GPS, network positioning
            // or both.
            AMapLocation location = find(used.isNeedAddress());
            mainHandler.post(() -> deliver(forRequest, location, used));
        }, "AMapLocationClient").start();
    }

    private void deliver(int forRequest, AMapLocation location, AMapLocationClientOption used) {
        if (forRequest != request || !started) {
            return;
        }
        if (used.isOnceLocation()) {
            started = false;
        } else {
            mainHandler.postDelayed(() -> {
                if (forRequest == request && started) {
                    locate(forRequest);
                }
            }, used.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private AMapLocation find(boolean needAddress) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, 0, 0, "", "");
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_POSITION, 0, 0, "", "");
        }
        // The coordinates are passed on as Android reports them. AMap's SDK returns GCJ-02
        // coordinates within mainland China.
        double longitude = newest.getLongitude();
        double latitude = newest.getLatitude();
        if (!needAddress) {
            return new AMapLocation(0, longitude, latitude, "", "");
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            addresses = null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return new AMapLocation(ERROR_NO_ADDRESS, longitude, latitude, "", "");
        }
        Address address = addresses.get(0);
        // Municipalities such as Beijing may carry the city only as the admin area.
        String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        String district = address.getSubLocality();
        return new AMapLocation(0, longitude, latitude, city == null ? "" : city, district == null ? "" : district);
    }
}
