package com.solrevia.outthedoor.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Gives one location fix: the last known one of an enabled GPS or network provider, else a single
 * update from an enabled one. The listener is called on the main thread.
 */
public class LocationProvider {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation(final LocationListener listener) {
        for (String provider : PROVIDERS) {
            final Location lastKnown = locationManager.isProviderEnabled(provider)
                    ? locationManager.getLastKnownLocation(provider) : null;
            if (lastKnown != null) {
                handler.post(() -> listener.onLocation(lastKnown));
                return;
            }
        }
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestSingleUpdate(provider, listener::onLocation, Looper.getMainLooper());
                return;
            }
        }
    }

    public interface LocationListener {
        void onLocation(Location location);
    }
}
