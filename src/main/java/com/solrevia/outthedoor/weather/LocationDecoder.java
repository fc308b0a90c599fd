/*
 * Turns a Location into a LocationDecodeBean through a geocoding web service, keeping the latest
 * result in a preference cache. decodeLocation answers from the cache when it holds a bean less
 * than an hour old, and otherwise fetches. A fetched bean goes to the listener and then into the
 * cache. Each call that misses the cache starts its own fetch, and a failed fetch never calls the
 * listener.
 */
package com.solrevia.outthedoor.weather;

import android.content.Context;
import android.location.Location;

import com.solrevia.outthedoor.beans.LocationDecodeBean;
import com.solrevia.outthedoor.utils.LocationQueryBuilder;
import com.solrevia.outthedoor.utils.PreferenceStore;

public class LocationDecoder {
    PreferenceStore cache;

    public LocationDecoder(Context context) {
        this.cache = new PreferenceStore(context);
    }

    private void fetchLocation(Location location, final LocationDecodeListener listener) {
        LocationQueryBuilder builder = new LocationQueryBuilder("https://apis.map.qq.com/ws/geocoder/v1/");
        builder.withLocation(location);
        builder.withCoordType(1);


        JsonFetcher jsonFetcher = new JsonFetcher();
        jsonFetcher.fetchJson(builder.toString(), LocationDecodeBean.class, new JsonFetcher.JsonCallback<LocationDecodeBean>() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(LocationDecodeBean result) {
                listener.onLocationDecoded(result);
                cache.saveBean(result);
            }
        });
    }

    public void decodeLocation(Location location, LocationDecodeListener listener) {
        // A bean cached 30 minutes ago is handed over synchronously, before decodeLocation
        // returns.
        if (System.currentTimeMillis() - cache.getCacheTime(LocationDecodeBean.class) <= 1000 * 60 * 60 && cache.loadObject(LocationDecodeBean.class) != null) {
            listener.onLocationDecoded(cache.loadObject(LocationDecodeBean.class));
        } else {
            fetchLocation(location, listener);
        }
    }

    public interface LocationDecodeListener {
        void onLocationDecoded(LocationDecodeBean result);
    }
}
