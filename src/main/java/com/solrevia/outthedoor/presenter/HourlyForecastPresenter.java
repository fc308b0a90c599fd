/*
 * Fills the next-day screen. After a location arrives, it requests a one-call response and cuts
 * the hourly list down to the hours of the following calendar day. It then sends those hours, a
 * summary of them, an icon per hour and the uvi of the second daily entry to TomorrowView. start()
 * is the entry point; the other methods run only from its callbacks.
 */
package com.solrevia.outthedoor.presenter;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.solrevia.outthedoor.weather.AirQualityRepository;
import com.solrevia.outthedoor.weather.LocationProvider;
import com.solrevia.outthedoor.weather.WeatherIconLoader;
import com.solrevia.outthedoor.weather.WeatherRepository;
import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.beans.onecallweather.Weather;
import com.solrevia.outthedoor.utils.WeatherUrlBuilder;
import com.solrevia.outthedoor.ui.tomorrow.TomorrowView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HourlyForecastPresenter {

    LocationProvider locationProvider;

    TomorrowView view;

    WeatherRepository repository;

    Context context;

    public HourlyForecastPresenter(Context context, TomorrowView view) {
        this.context = context;
        locationProvider = new LocationProvider(context);
        this.view = view;
        AirQualityRepository.getInstance(context);
        repository = WeatherRepository.getInstance(context);
    }

    /**
     * Summarizes the given hours in one pass. It sums humidity, clouds and pressure for averages,
     * collects the hours with rain or snow, builds a comma-separated list of distinct condition
     * descriptions and keeps the lowest condition id as the icon code. The list must be non-empty,
     * since the averages divide by its size and the min/max step reads element 0.
     */
    private void summarizeHours(List<Hourly> list) {
        List<Hourly> rainyHours = new ArrayList<>();
        int totalHumidity = 0;
        int totalClouds = 0;
        float totalPressure = 0;
        // Starts at 1000 and is replaced by any smaller id; if no condition has an id below 1000,
        // the view receives 1000.
        int weatherCode = 1000;
        String weatherText = "";
        int hourCount = list.size();
        for (Hourly hourly : list) {
            totalHumidity += hourly.getHumidity();
            totalClouds += hourly.getClouds();
            totalPressure += hourly.getPressure();

            if (hourly.getRain() != null || hourly.getSnow() != null) {
                rainyHours.add(hourly);
            }

            for (Weather weather : hourly.getWeather()) {
                // Conditions with id 800 are left out of the text. Because the duplicate test is a
                // substring check, "rain" is not added once "light rain" is already in the text.
                if (weather.getId() != 800 && !weatherText.contains(weather.getDescription().trim())) {
                    // A comma is added only between entries, so two descriptions produce "light
                    // rain,overcast clouds".
                    weatherText = !TextUtils.isEmpty(weatherText) ? (weatherText + ",") : weatherText;
                    weatherText += weather.getDescription().trim();
                }

                if (weather.getId() < weatherCode) {
                    weatherCode = weather.getId();
                }
            }
        }
        view.showWeatherText(weatherText);
        view.showWeatherIcon(weatherCode);
        view.showPrecipitation(rainyHours);
        // Integer division truncates: humidity totals of 70 and 75 over two hours give 72.
        // Pressure is cast to int before dividing, so 1012.6 + 1013.4 = 2026 gives 1013.
        view.showDetails(totalHumidity / hourCount, (int) totalPressure / hourCount,
                totalClouds / hourCount);
        List<Hourly> byTemperature = new ArrayList<>();
        byTemperature.addAll(list);
        // Sorts a copy in ascending order of temperature, so the given list, a view of the
        // one-call list, keeps its order.
        Collections.sort(byTemperature, (o1, o2) -> {
            if (o1.getTemperature() == o2.getTemperature())
                return 0;
            else if (o1.getTemperature() < o2.getTemperature())
                return -1;
            else
                return 1;
        });
        // Passes the lowest temperature first and the highest second.
        view.showMaxMin(byTemperature.get(0).getTemperature(), byTemperature.get(byTemperature.size() - 1).getTemperature());
    }

    private void requestOneCall(Location location) {
        repository.requestOneCall(location, oneCallBean -> onOneCall(oneCallBean));
    }

    private void onOneCall(OneCallBean oneCallBean) {
        if (view.isCreated()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(oneCallBean.getHourly().get(0).getDt() * 1000L);

            // Hours of the next day
            int start = 24 - calendar.get(Calendar.HOUR_OF_DAY);
            // A first entry at 15:00 gives start 9 and end 33, the 24 entries from the next
            // midnight on when entries are an hour apart. A short list cuts end down to its size,
            // and a list shorter than start makes subList throw.
            int end  = Math.min(48 - calendar.get(Calendar.HOUR_OF_DAY), oneCallBean.getHourly().size());

            List<Hourly> list = oneCallBean.getHourly().subList(start, end);
            view.showHourlyData(list);

            summarizeHours(list);

            // The index i sent with each icon request matches the position in the list given to
            // showHourlyData.
            for (int i = 0; i < list.size(); i++) {
                WeatherIconLoader weatherIconLoader = new WeatherIconLoader();
                WeatherUrlBuilder urlBuilder = new WeatherUrlBuilder("https://openweathermap.org/img/w/", false);
                urlBuilder.withIcon(String.valueOf(list.get(i).getWeather().get(0).getIcon()));
                weatherIconLoader.loadIcon(context,
                        urlBuilder.toString(),
                        i, bean -> showIcon(bean));
            }

            // Index 1 is the second daily entry, so the daily list must hold at least two entries.
            view.showUvIndex(oneCallBean.getDaily().get(1).getUvi());
        }
    }

    private void showIcon(WeatherIconBean weatherIconBean) {
        view.showChartIcon(weatherIconBean);
    }

    /**
     * Nothing is requested until this runs, and each call asks the provider for a location again.
     */
    public void start() {
        locationProvider.requestLocation(location -> requestOneCall(location));
    }

}
