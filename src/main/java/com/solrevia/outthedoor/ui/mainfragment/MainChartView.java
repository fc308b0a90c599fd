/*
 * Declares the callbacks that fill the main chart screen with current conditions: the weather
 * icon, city name, detail values, weather ids and descriptions, pollutant readings, UV and air
 * quality, wind, temperatures, sun times, last update time and the hourly forecast. It extends
 * LifecycleAware.
 */
package com.solrevia.outthedoor.ui.mainfragment;

import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.ui.LifecycleAware;

import java.util.List;

public interface MainChartView extends LifecycleAware {
    void showWeatherIcon(WeatherIconBean weatherIcon);
    void setCityName(String name);
    void setDetails(int humidity, int pressure, int clouds, int visibility);
    void setWeatherIds(List<Integer> weatherIds);
    void setPollutants(float pm25, float pm10, float co, float so2, float no2, float o3);
    void setWeatherDescriptions(List<CharSequence> descriptions);
    void setUvIndex(float uvIndex);
    void setAirQuality(String dominantPollutant, int aqi);
    /**
     * The animate flag lets the caller ask for either an animated change or an immediate one.
     */
    void setBackgroundProgress(float progress, boolean animate);
    void setWind(float speed, float direction);
    void setTemperature(float temperature);
    void setFeelsLike(double feelsLike);
    void setAqiLevel(int aqi);
    /**
     * Sun times are given in milliseconds. This differs from the hourly dt values, which the
     * adapters multiply by 1000.
     */
    void setSunTimes(long sunriseMillis, long sunsetMillis);
    void setLastUpdate(long time);
    void showHourlyForecast(List<Hourly> hourlyForecast);
}
