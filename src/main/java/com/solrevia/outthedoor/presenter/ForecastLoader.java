/*
 * Loads the forecast screen. Once LocationProvider reports a location, it requests the multi-entry
 * forecast and the one-call response. Each result goes to ForecastView only if the view reports it
 * is created: the forecast entries go to showForecasts, and the daily part of the one-call
 * response goes to showUvIndex.
 */
package com.solrevia.outthedoor.presenter;

import android.content.Context;
import android.location.Location;

import com.solrevia.outthedoor.weather.LocationProvider;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.ui.forecast.ForecastView;
import com.solrevia.outthedoor.weather.WeatherRepository;

public class ForecastLoader {

    ForecastView view;

    LocationProvider locationProvider;

    WeatherRepository repository;

    /**
     * Keeps no context reference; the context is used only to build the provider and to reach the
     * shared repository.
     */
    public ForecastLoader(Context context, ForecastView view) {
        this.view = view;
        locationProvider = new LocationProvider(context);
        repository = WeatherRepository.getInstance(context);
    }

    public void loadWeather() {
        locationProvider.requestLocation(new LocationProvider.LocationListener() {
            @Override
            public void onLocation(Location location) {
                // The forecast and one-call requests are independent; neither waits for the
                // other's result.
                repository.requestForecast(location, new WeatherRepository.ForecastListener() {
                    @Override
                    public void onForecastLoaded(WeatherForecastBean weatherForecastBean) {
                        if (view.isCreated()) {
                            view.showForecasts(weatherForecastBean.getList());
                        }
                    }
                });

                repository.requestOneCall(location, new WeatherRepository.OneCallListener() {
                    @Override
                    public void onOneCallLoaded(OneCallBean oneCallBean) {
                        if (view.isCreated())
                            view.showUvIndex(oneCallBean.getDaily());
                    }
                });
            }
        });
    }
}
