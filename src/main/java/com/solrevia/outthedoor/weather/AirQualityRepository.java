/*
 * Serves current air quality for a location from one shared instance, reading a preference cache
 * first and the network second. requestAirQuality adds the listener under the lock and answers
 * straight from the cache when it holds data less than an hour old. Otherwise it starts a fetch
 * through JsonFetcher, unless one is already running. On success the result is cached and every
 * waiting listener is called and dropped; an error only clears the loading flag.
 */
package com.solrevia.outthedoor.weather;

import android.content.Context;
import android.location.Location;

import com.solrevia.outthedoor.beans.AirQualityCurrentBean;
import com.solrevia.outthedoor.utils.GeoUrlBuilder;
import com.solrevia.outthedoor.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class AirQualityRepository {
    private static AirQualityRepository sInstance;
    /**
     * Set under the lock when a fetch starts and cleared by either callback, so at most one fetch
     * runs at a time.
     */
    private boolean loading = false;
    private List<AirQualityListener> listeners = new ArrayList<>();

    PreferenceStore cache;

    private AirQualityRepository(Context context) {
        this.cache = new PreferenceStore(context);
    }

    private void fetchAirQuality(Location location) {
        GeoUrlBuilder builder = new GeoUrlBuilder("https://api.waqi.info/feed");
        builder.withGeo(location.getLongitude(), location.getLatitude());

        final String url = builder.toString();

        JsonFetcher fetcher = new JsonFetcher();
        fetcher.fetchJson(url, AirQualityCurrentBean.class, new JsonFetcher.JsonCallback<AirQualityCurrentBean>() {
            @Override
            public void onError(int errorCode) {
                // Waiting listeners stay in the list and are answered by the next successful
                // fetch.
                loading = false;
            }

            @Override
            public void onSuccess(AirQualityCurrentBean result) {
                loading = false;
                // Saved before notifying, so listeners run with the result already cached.
                cache.saveBean(result);
                notifyListeners(result);
            }
        });
    }


    public static synchronized AirQualityRepository getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context is used to build the cache; later contexts are
            // ignored.
            sInstance = new AirQualityRepository(context);
        }

        return sInstance;
    }

    private void notifyListeners(AirQualityCurrentBean bean) {
        for (AirQualityListener listener : listeners) {
            listener.onAirQualityLoaded(bean);
        }
        listeners.clear();
    }

    public void requestAirQuality(Location location, AirQualityListener listener) {
        synchronized (this) {
            AirQualityCurrentBean currentBean = cache.loadObject(AirQualityCurrentBean.class);

            // A listener waits here for the next fetch only: it is let go once answered, so a
            // closed screen is not kept or called again.
            if (!listeners.contains(listener)) listeners.add(listener);

            // 1000 * 60 * 60 is 3,600,000 ms. A bean with data cached 59 minutes ago is returned
            // at once, while at 61 minutes a fetch starts unless one is already loading.
            if (System.currentTimeMillis() - cache.getCacheTime(AirQualityCurrentBean.class) <= 1000 * 60 * 60 && currentBean != null && currentBean.getData() != null) {
                // Removed first, so a listener answered from cache is not called again when a
                // fetch later completes.
                listeners.remove(listener);
                listener.onAirQualityLoaded(currentBean);
                return;
            } else if (!loading) {
                loading = true;
                fetchAirQuality(location);
            }
        }
    }

    public interface AirQualityListener {
        void onAirQualityLoaded(AirQualityCurrentBean currentBean);
    }
}
