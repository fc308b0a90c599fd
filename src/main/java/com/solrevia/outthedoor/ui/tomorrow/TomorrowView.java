/*
 * Declares the callbacks a presenter uses to fill the tomorrow screen: hourly data, UV index,
 * precipitation, the weather code icon, humidity, pressure and clouds, title text, min/max
 * temperatures and chart icons. It extends LifecycleAware.
 */
package com.solrevia.outthedoor.ui.tomorrow;

import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.ui.LifecycleAware;

import java.util.List;

public interface TomorrowView extends LifecycleAware {
    void showHourlyData(List<Hourly> hourlyList);

    void showUvIndex(float uvIndex);

    void showPrecipitation(List<Hourly> hourlyList);

    /**
     * The implementation chooses the icon by numeric ranges of weatherCode.
     */
    void showWeatherIcon(int weatherCode);

    void showDetails(int humidity, int pressure, int clouds);
    void showWeatherText(String weatherTitle);

    void showMaxMin(float minTemp, float maxTemp);
    void showChartIcon(WeatherIconBean iconBean);
}
