/*
 * Fills the main screen for the device's location. Once LocationProvider reports a Location, it
 * starts requests for an address decode (Chinese-language locales only), air quality, current
 * weather and a one-call response, and each callback writes its part to MainChartView. The decode,
 * air-quality, current, forecast and one-call callbacks each check view.isCreated() before
 * writing. The current-weather callback also starts a forecast request and shares lastTemperature
 * with it, so the temperature shown is first the raw current value and then the interpolated one.
 * The repositories are shared instances from getInstance, while the location provider and decoder
 * are created per presenter.
 */
package com.solrevia.outthedoor.presenter;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.solrevia.outthedoor.weather.AirQualityRepository;
import com.solrevia.outthedoor.weather.LocationDecoder;
import com.solrevia.outthedoor.weather.LocationProvider;
import com.solrevia.outthedoor.weather.WeatherIconLoader;
import com.solrevia.outthedoor.weather.WeatherRepository;
import com.solrevia.outthedoor.beans.AirQualityCurrentBean;
import com.solrevia.outthedoor.beans.LocationDecodeBean;
import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.utils.TemperatureInterpolator;
import com.solrevia.outthedoor.utils.WeatherUrlBuilder;
import com.solrevia.outthedoor.ui.mainfragment.MainChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CurrentWeatherPresenter {

    Context context;

    MainChartView view;

    LocationProvider locationProvider;

    LocationDecoder decoder;

    AirQualityRepository airQualityRepository;

    WeatherRepository weatherRepository;

    /**
     * Written by the current-weather callback and again by its nested forecast callback. It holds
     * the raw temperature until the forecast arrives, then the value from TemperatureInterpolator.
     */
    float lastTemperature;

    /**
     * No request starts here; the constructor only wires collaborators, and loading begins with
     * loadCurrent().
     */
    public CurrentWeatherPresenter(Context context, MainChartView view) {
        this.context = context;
        this.view = view;
        locationProvider = new LocationProvider(context);
        airQualityRepository = AirQualityRepository.getInstance(context);
        weatherRepository = WeatherRepository.getInstance(context);
        decoder = new LocationDecoder(context);
    }

    /**
     * Requests one location and fans out from its callback. The decode, air-quality, current and
     * one-call requests are started one after another without waiting on each other's results.
     */
    public void loadCurrent() {
        locationProvider.requestLocation(new LocationProvider.LocationListener() {
            @Override
            public void onLocation(Location location) {

                // Compares only the language part, so any locale whose language is zh, whatever
                // its country, takes the decoded address. The current-weather callback applies the
                // opposite test, so only one of the two sources sets the city name.
                if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()))
                    decoder.decodeLocation(location, new LocationDecoder.LocationDecodeListener() {
                        @Override
                        public void onLocationDecoded(LocationDecodeBean locationDecodeBean) {
                            if (view.isCreated()) {
                                // City and district are joined with no separator between them.
                                view.setCityName(
                                        locationDecodeBean.getResult().getAddressComponent().getCity()
                                            + locationDecodeBean.getResult().getAddressComponent().getDistrict()
                                );
                            }
                        }
                    });


                airQualityRepository.requestAirQuality(
                        location, new AirQualityRepository.AirQualityListener() {

                            @Override
                            public void onAirQualityLoaded(AirQualityCurrentBean airQualityCurrentBean) {
                                if (view.isCreated()) {
                                    // With no data object, the view keeps whatever air-quality
                                    // values it already shows.
                                    if (airQualityCurrentBean.getData() == null) {
                                        return;
                                    }
                                    view.setAirQuality(airQualityCurrentBean.getData().getDominantPollutant(), airQualityCurrentBean.getData().getAqi());
                                    // Each missing pollutant slot becomes -1 and is not read, so
                                    // the view always gets six floats in the order pm25, pm10, co,
                                    // so2, no2, o3.
                                    view.setPollutants(airQualityCurrentBean.getData().getIaqi().getPm25() != null ? airQualityCurrentBean.getData().getIaqi().getPm25().getValue() : -1,
                                            airQualityCurrentBean.getData().getIaqi().getPm10() != null ? airQualityCurrentBean.getData().getIaqi().getPm10().getValue() : -1,
                                            airQualityCurrentBean.getData().getIaqi().getCo() != null ? airQualityCurrentBean.getData().getIaqi().getCo().getValue() : -1,
                                            airQualityCurrentBean.getData().getIaqi().getSo2() != null ? airQualityCurrentBean.getData().getIaqi().getSo2().getValue() : -1,
                                            airQualityCurrentBean.getData().getIaqi().getNo2() != null ? airQualityCurrentBean.getData().getIaqi().getNo2().getValue() : -1,
                                            airQualityCurrentBean.getData().getIaqi().getO3() != null ? airQualityCurrentBean.getData().getIaqi().getO3().getValue() : -1);
                                    // setAqiLevel receives the same aqi value that setAirQuality
                                    // just got.
                                    view.setAqiLevel(airQualityCurrentBean.getData().getAqi());
                                }
                            }
                        }
                );

                weatherRepository.requestCurrent(location, new WeatherRepository.CurrentListener() {
                    @Override
                    public void onCurrentLoaded(WeatherCurrentBean weatherCurrentBean) {
                        if (view.isCreated()) {
                            Log.i("dtw", "languzge" + Locale.getDefault().toString());
                            if (!Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage()))
                                view.setCityName(weatherCurrentBean.getName());
                            // Humidity and pressure are cast to int, truncating toward zero, so
                            // 1013.8 becomes 1013; clouds and visibility are already ints.
                            view.setDetails((int) weatherCurrentBean.getMain().getHumidity()
                                    , (int) weatherCurrentBean.getMain().getPressure(),
                                    weatherCurrentBean.getClouds().getAll(), weatherCurrentBean.getVisibility());

                            // Sun times arrive in seconds and are passed to the view in
                            // milliseconds.
                            view.setSunTimes(weatherCurrentBean.getSys().getSunrise() * 1000, weatherCurrentBean.getSys().getSunset() * 1000);
                            view.setWind(weatherCurrentBean.getWind().getSpeed(), weatherCurrentBean.getWind().getDeg());
                            // The values passed to the view below use the temperature held at that
                            // moment. The interpolated value replaces it, and is shown, when the
                            // forecast response arrives.
                            lastTemperature = weatherCurrentBean.getMain().getTemp();
                            // Requested only after current weather arrives, because the
                            // interpolation needs both beans. The inner callback captures
                            // weatherCurrentBean and location for that.
                            weatherRepository.requestForecast(location, new WeatherRepository.ForecastListener() {
                                @Override
                                public void onForecastLoaded(WeatherForecastBean weatherForecastBean) {
                                    lastTemperature = TemperatureInterpolator.interpolateTemperature(weatherCurrentBean,
                                            weatherForecastBean);
                                    if (view.isCreated()) view.setTemperature(lastTemperature);
                                }
                            });

                            // The feels-like value below is computed once from lastTemperature as
                            // it stands here; the forecast callback only resets the temperature
                            // and does not recompute feels-like. For example, 20 degrees, humidity
                            // 50 and no wind give 1.07*20 + 0.2*0.5*6.105*e^(17.27*20/257.7) - 0 -
                            // 2.7 ≈ 21.4 + 2.33 - 2.7 ≈ 21.03. A null wind counts as speed 0.
                            CurrentWeatherPresenter.this.view.setTemperature(lastTemperature);
                            // Feels-like value from temperature, humidity and wind speed
                            CurrentWeatherPresenter.this.view.setFeelsLike(
                                    1.07 * lastTemperature + 0.2 * weatherCurrentBean.getMain().getHumidity() / 100d*6.105*Math.exp(17.27*lastTemperature/(lastTemperature+237.7))
                                            - 0.65 *(weatherCurrentBean.getWind() == null ? 0 : weatherCurrentBean.getWind().getSpeed()) - 2.7
                            );
                            // Stamps the update with the device clock, not with the response's dt.
                            view.setLastUpdate(System.currentTimeMillis());
                            // Ids and descriptions are added in response order, so id i and
                            // description i describe the same condition.
                            List<Integer> idList = new ArrayList<>();
                            List<CharSequence> descriptions = new ArrayList<>();

                            // getWeather() must not be null here; an empty list sends two empty
                            // lists to the view.
                            for (WeatherCurrentBean.WeatherBean weatherBean : weatherCurrentBean.getWeather()) {
                                idList.add(weatherBean.getId());
                                descriptions.add(weatherBean.getDescription());
                            }

                            view.setWeatherIds(idList);
                            view.setWeatherDescriptions(descriptions);

                            // Between sunrise and sunset: scale by the time to the nearer of the two within two hours
                            if ((System.currentTimeMillis() - weatherCurrentBean.getSys().getSunrise() * 1000) > 0 &&
                                    (weatherCurrentBean.getSys().getSunset() * 1000 - System.currentTimeMillis()) > 0) {
                                long time = (System.currentTimeMillis() - weatherCurrentBean.getSys().getSunrise() * 1000);
                                // Nearness to sunrise is tested first, so when both ends are
                                // within two hours the time since sunrise is used. Daylight more
                                // than two hours from both ends sets full progress 1 with the flag
                                // false and leaves the callback; nothing follows this block
                                // anyway.
                                if ((System.currentTimeMillis() - weatherCurrentBean.getSys().getSunrise() * 1000) < 60 * 60 * 1000 * 2) {
                                    time = (System.currentTimeMillis() - weatherCurrentBean.getSys().getSunrise() * 1000);
                                } else if ((weatherCurrentBean.getSys().getSunset() * 1000 - System.currentTimeMillis()) < 60 * 60 * 1000 * 2) {
                                    // Near sunset the remaining time is used, so progress falls
                                    // toward 0.2 as sunset approaches: 30 minutes left gives
                                    // 1,800,000 / 7,200,000 = 0.25 and a progress of 0.45.
                                    time = (weatherCurrentBean.getSys().getSunset() * 1000 - System.currentTimeMillis());
                                } else {
                                    view.setBackgroundProgress(1f, false);
                                    return;
                                }
                                // Within the window this yields 0 to 1. For example, 3,600,000 /
                                // 7,200,000 = 0.5, so the progress shown is 0.7.
                                float ratio = (float) time / (60*60*2*1000);
                                view.setBackgroundProgress(ratio + 0.2f, true);

                            } else {
                                // Before sunrise or after sunset, progress is 0.2 with the flag
                                // false, the same base value that is added to ratio in the
                                // daylight windows.
                                view.setBackgroundProgress(0.2f, false);
                            }
                        }
                    }
                });

                weatherRepository.requestOneCall(location, oneCallBean -> {
                    if (view.isCreated()) {
                        view.setUvIndex(oneCallBean.getCurrent().getUvi());

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(oneCallBean.getHourly().get(0).getDt() * 1000L);

                        // Counts the entries left in today on the device calendar: a first entry
                        // at 15:00 gives 24 - 15 = 9, and one at 00:00 gives 24. The hourly list
                        // must hold at least that many entries, or subList throws
                        // IndexOutOfBoundsException.
                        int count = 24 - calendar.get(Calendar.HOUR_OF_DAY);

                        // subList returns a view backed by the one-call list, not a copy.
                        List<Hourly> list = oneCallBean.getHourly().subList(0, count);
                        view.showHourlyForecast(list);

                        for (int i = 0; i < list.size(); i++) {
                            // A new loader and URL builder are made for each hour. Only the first
                            // condition's icon of each hour is requested, and its position i is
                            // passed along with the URL.
                            WeatherIconLoader loader = new WeatherIconLoader();
                            WeatherUrlBuilder urlBuilder = new WeatherUrlBuilder("https://openweathermap.org/img/w/",
                                    false);
                            urlBuilder.withIcon(String.valueOf(list.get(i).getWeather().get(0).getIcon()));
                            loader.loadIcon(context, urlBuilder.toString(), i, weatherIconBean -> {
                                        view.showWeatherIcon(weatherIconBean);
                                    });
                        }
                    }
                });
            }
        });
    }
}
