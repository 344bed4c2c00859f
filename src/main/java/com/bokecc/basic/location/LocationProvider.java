package com.bokecc.basic.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.dance.app.GlobalApplication;

import java.util.List;
import java.util.Locale;

/**
 * Follows the device position through the platform LocationManager and keeps
 * GlobalApplication.mLocationData up to date, with the province and city looked up by Geocoder.
 * The listener gets code 0 for a position, RESULT_NO_PERMISSION without the location permission
 * and RESULT_NO_PROVIDER when location is turned off.
 */
public class LocationProvider implements android.location.LocationListener {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_PERMISSION = 1;
    public static final int RESULT_NO_PROVIDER = 2;

    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    public interface LocationListener {
        void onLocationResult(int code);
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationListener listener;
    private boolean started;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts following the position; does nothing while already started.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        if (locationManager == null) {
            report(RESULT_NO_PROVIDER);
            return;
        }
        if (!hasPermission()) {
            report(RESULT_NO_PERMISSION);
            return;
        }
        boolean any = false;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                any = true;
                if (!started) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
        }
        started = started || any;
        if (!any) {
            report(RESULT_NO_PROVIDER);
        }
    }

    public void startLocation(LocationListener listener) {
        this.listener = listener;
        start();
    }

    public void addLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void removeLocationListener() {
        this.listener = null;
    }

    public void stopLocation() {
        listener = null;
        if (started && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        started = false;
    }

    private void report(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationResult(code);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(final Location location) {
        final LocationData data = GlobalApplication.mLocationData;
        data.lat = location.getLatitude();
        data.lon = location.getLongitude();
        report(RESULT_OK);
        if (!Geocoder.isPresent()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        data.addr = address.getAdminArea();
                        data.city = address.getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        start();
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            report(RESULT_NO_PROVIDER);
        }
    }
}
