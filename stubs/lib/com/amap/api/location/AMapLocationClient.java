// Stand-in for the AMap SDK (location): a location client backed by the platform LocationManager.
// startLocation() asks the providers of the option's mode (GPS, and network if the device has it)
// for updates at the option's interval on the main looper, first hands over the newest last
// known fix, and passes every fix on as an AMapLocation. A one-shot option stops after the first
// fix. With the option's needAddress, a fix carries the address of the nearest known place.
// Missing permission or providers are reported as an AMapLocation with a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private boolean backgroundLocation;
    private long startedAt;
    private Location pendingNetworkFix;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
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
    };

    private final Runnable gpsFirstTimeout = new Runnable() {
        @Override
        public void run() {
            if (started && pendingNetworkFix != null) {
                Location fix = pendingNetworkFix;
                pendingNetworkFix = null;
                deliver(new AMapLocation(fix));
            }
        }
    };

    /**
     * The AMap SDK's constructor throws when the app has not first recorded the user's privacy
     * consent; this constructor never throws, despite the declared Exception.
     */
    public AMapLocationClient(Context context) throws Exception {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                }
            });
            return;
        }
        if (started) {
            return;
        }
        started = true;
        startedAt = SystemClock.elapsedRealtime();
        pendingNetworkFix = null;
        List<String> providers = providers();
        boolean requested = false;
        boolean denied = false;
        Location newest = null;
        for (String provider : providers) {
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
                requested = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // the device does not have this provider
            }
        }
        if (!requested) {
            started = false;
            final AMapLocation error = denied
                    ? new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
                    : new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "没有可用的定位来源");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(error);
                    }
                }
            });
            return;
        }
        if (option.isOnceLocation() && option.isGpsFirst()) {
            handler.postDelayed(gpsFirstTimeout, option.getGpsFirstTimeout());
        }
        if (newest != null) {
            final Location lastFix = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFix(lastFix);
                }
            });
        }
    }

    // This stand-in never keeps a foreground notification for background fixes; disabling only
    // records that background location is off.
    public void disableBackgroundLocation(boolean removeNotification) {
        backgroundLocation = false;
    }

    public void stopLocation() {
        started = false;
        pendingNetworkFix = null;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(platformListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> present = locationManager.getAllProviders();
        List<String> result = new ArrayList<>();
        for (String provider : wanted) {
            if (present.contains(provider)) {
                result.add(provider);
            }
        }
        return result;
    }

    private void onFix(Location fix) {
        if (!started) {
            return;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        if (!gps && option.isOnceLocation() && option.isGpsFirst()
                && SystemClock.elapsedRealtime() - startedAt < option.getGpsFirstTimeout()) {
            // held until the GPS-first timeout, in case a GPS fix comes first
            pendingNetworkFix = fix;
            return;
        }
        deliver(new AMapLocation(fix));
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener target = listener;
        if (option.isNeedAddress()) {
            location.describe(Place.nearest(location.getLatitude(), location.getLongitude()));
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (target != null) {
            target.onLocationChanged(location);
        }
    }
}
