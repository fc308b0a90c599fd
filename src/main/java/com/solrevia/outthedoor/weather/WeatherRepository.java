/*
 * Supplies three weather results for a location from one shared instance: current conditions, a
 * forecast and a one-call bundle. It reads a preference cache first and the network second. Each
 * kind has its own loading flag, listener list, fetch method and notify method, and all three
 * follow one path. The request adds the listener under the lock and answers straight from the
 * cache if it is fresh enough; otherwise it starts a fetch, unless one of that kind is running. A
 * successful fetch is cached and sent to every waiting listener of its kind, which are then
 * dropped, while an error only clears the flag.
 */
package com.solrevia.outthedoor.weather;

import android.content.Context;
import android.location.Location;

import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.utils.WeatherUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WeatherRepository {
    /**
     * One flag per kind, set under the lock when a fetch starts and cleared by either callback, so
     * at most one fetch of each kind runs at a time.
     */
    private boolean currentLoading = false;
    private boolean forecastLoading = false;
    private boolean oneCallLoading = false;
    /**
     * Callers waiting on the fetch in flight for that kind; each list is emptied after a
     * successful fetch is delivered.
     */
    private List<CurrentListener> currentListeners = new ArrayList<>();
    private List<ForecastListener> forecastListeners = new ArrayList<>();
    private List<OneCallListener> oneCallListeners = new ArrayList<>();

    PreferenceStore cache;
    private static WeatherRepository sInstance;

    private WeatherRepository(Context context) {
        this.cache = new PreferenceStore(context);
    }

    public static synchronized WeatherRepository getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context builds the cache; later contexts are ignored.
            sInstance = new WeatherRepository(context);
        }

        return sInstance;
    }

    private void fetchCurrent(Location location) {
        WeatherUrlBuilder builder = new WeatherUrlBuilder("https://api.openweathermap.org/data/2.5/weather", true);
        builder.withLat(String.valueOf(location.getLatitude()));
        builder.withLon(String.valueOf(location.getLongitude()));
        // Language follows the device locale at call time, so a locale change shows up on the next
        // fetch.
        builder.withLang(Locale.getDefault().getLanguage());
        builder.withUnits("metric");


        JsonFetcher jsonFetcher = new JsonFetcher();
        jsonFetcher.fetchJson(builder.toString(), WeatherCurrentBean.class, new JsonFetcher.JsonCallback<WeatherCurrentBean>() {
            @Override
            public void onError(int errorCode) {
                // Listeners stay queued on error and are answered by the next successful fetch of
                // this kind.
                currentLoading = false;
            }

            @Override
            public void onSuccess(WeatherCurrentBean result) {
                cache.saveBean(result);
                notifyCurrentListeners(result);
                // The flag is cleared only after every listener has been called.
                currentLoading = false;
            }
        });
    }

    private void fetchForecast(Location location) {
        WeatherUrlBuilder builder = new WeatherUrlBuilder("https://api.openweathermap.org/data/2.5/forecast", true);
        builder.withLang(Locale.getDefault().getLanguage());
        builder.withLat(String.valueOf(location.getLatitude()));
        builder.withLon(String.valueOf(location.getLongitude()));
        builder.withUnits("metric");


        JsonFetcher jsonFetcher = new JsonFetcher();
        jsonFetcher.fetchJson(builder.toString(), WeatherForecastBean.class, new JsonFetcher.JsonCallback<WeatherForecastBean>() {
            @Override
            public void onError(int errorCode) {
                forecastLoading = false;
            }

            @Override
            public void onSuccess(WeatherForecastBean forecastBean) {
                // Keeps one earlier period at the front. The new list's first time is looked for
                // at cached positions 1 to 7, and on a match at i the cached entry i-1 is
                // prepended. For example, cached times [t0, t1, t2, ...] and a new list starting
                // at t1 match at i = 1, giving [t0, t1, ...]. After that the first entry is t0,
                // which sits at cached position 0 and is never compared, so distinct times give at
                // most one insertion.
                if (cache.loadObject(WeatherForecastBean.class) != null) {
                    for (int i = 1; i < 8; i++) {
                        if (forecastBean.getList().get(0).getDt() == cache.loadObject(WeatherForecastBean.class).getList().get(i).getDt()) {
                            forecastBean.getList().add(0, cache.loadObject(WeatherForecastBean.class).getList().get(i - 1));
                        }
                    }
                }

                // The merged list is saved, so the next forecast is compared against it.
                cache.saveBean(forecastBean);
                notifyForecastListeners(forecastBean);
                forecastLoading = false;
            }
        });
    }

    private void fetchOneCall(Location location) {
        WeatherUrlBuilder builder = new WeatherUrlBuilder("https://api.openweathermap.org/data/2.5/onecall", true);
        builder.withLat(String.valueOf(location.getLatitude()));
        builder.withLon(String.valueOf(location.getLongitude()));
        builder.withLang(Locale.getDefault().getLanguage());
        builder.withUnits("metric");


        JsonFetcher jsonFetcher = new JsonFetcher();
        jsonFetcher.fetchJson(builder.toString(), OneCallBean.class, new JsonFetcher.JsonCallback<OneCallBean>() {
            @Override
            public void onError(int errorCode) {
                oneCallLoading = false;
            }

            @Override
            public void onSuccess(OneCallBean result) {
                cache.saveBean(result);
                notifyOneCallListeners(result);
                oneCallLoading = false;
            }
        });
    }

    private void notifyCurrentListeners(WeatherCurrentBean bean) {
        for (CurrentListener listener : currentListeners) {
            listener.onCurrentLoaded(bean);
        }
        // Cleared after the loop, so each waiting listener is called once per successful fetch.
        currentListeners.clear();
    }

    private void notifyForecastListeners(WeatherForecastBean bean) {
        for (ForecastListener listener : forecastListeners) {
            listener.onForecastLoaded(bean);
        }
        forecastListeners.clear();
    }

    private void notifyOneCallListeners(OneCallBean bean) {
        for (OneCallListener listener : oneCallListeners) {
            listener.onOneCallLoaded(bean);
        }
        oneCallListeners.clear();
    }

    public void requestCurrent(Location location, CurrentListener listener) {
        synchronized (this) {
            // A listener waits here for the next fetch only: it is let go once answered, so a
            // closed screen is not kept or called again.
            if (!currentListeners.contains(listener)) currentListeners.add(listener);

            // 1000 * 60 * 60 * 2 is 7,200,000 ms. A current result cached 90 minutes ago is
            // returned at once, while one cached 130 minutes ago triggers a fetch.
            if (System.currentTimeMillis() - cache.getCacheTime(WeatherCurrentBean.class) <= 1000 * 60 * 60 * 2 && cache.loadObject(WeatherCurrentBean.class) != null) {
                // Removed before the call, so a listener answered from cache is not called again
                // when a fetch completes.
                currentListeners.remove(listener);
                listener.onCurrentLoaded(cache.loadObject(WeatherCurrentBean.class));
                return;
            } else if (!currentLoading) {
                currentLoading = true;
                fetchCurrent(location);
            }
        }
    }

    public void requestForecast(Location location, ForecastListener listener) {
        synchronized (this) {
            if (!forecastListeners.contains(listener)) forecastListeners.add(listener);

            // The forecast stays fresh for three hours, 10,800,000 ms.
            if (System.currentTimeMillis() - cache.getCacheTime(WeatherForecastBean.class) <= 1000 * 60 * 60 * 3 && cache.loadObject(WeatherForecastBean.class) != null) {
                forecastListeners.remove(listener);
                listener.onForecastLoaded(cache.loadObject(WeatherForecastBean.class));
                return;
            } else if (!forecastLoading) {
                forecastLoading = true;
                fetchForecast(location);
            }
        }
    }

    public void requestOneCall(Location location, OneCallListener listener) {
        synchronized (this) {
            if (!oneCallListeners.contains(listener)) oneCallListeners.add(listener);

            // TimeUnit.HOURS.toMillis(1) is 3,600,000 ms, the same one-hour window written another
            // way.
            if (System.currentTimeMillis() - cache.getCacheTime(OneCallBean.class) <= TimeUnit.HOURS.toMillis(1) && cache.loadObject(OneCallBean.class) != null) {
                oneCallListeners.remove(listener);
                listener.onOneCallLoaded(cache.loadObject(OneCallBean.class));
                return;
            } else if (!oneCallLoading) {
                oneCallLoading = true;
                fetchOneCall(location);
            }
        }
    }

    public interface CurrentListener {
        void onCurrentLoaded(WeatherCurrentBean currentBean);
    }

    public interface ForecastListener {
        void onForecastLoaded(WeatherForecastBean forecastBean);
    }

    public interface OneCallListener {
        void onOneCallLoaded(OneCallBean oneCallBean);
    }
}
