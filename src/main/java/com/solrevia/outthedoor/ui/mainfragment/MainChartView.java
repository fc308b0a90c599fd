package com.solrevia.outthedoor.ui.mainfragment;

import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.ui.LifecycleAware;

import java.util.List;

/**
 * Display contract for the main chart screen, lifecycle-aware like TomorrowView.
 */
public interface MainChartView extends LifecycleAware {
    void showWeatherIcon(WeatherIconBean weatherIcon);
    void setCityName(String name);
    void setPadding(int padIcon, int padText, int padTemp, int padStatus);
    void setChartColors(List<Integer> colorRes);
    void setChartBounds(float xMin, float xMax, float yMin, float yMax, float axis1, float axis2);
    void setAxisLabels(List<CharSequence> labels);
    void setTemperature(float temp);
    void setStatusText(String text, int colorRes);
    void setRainChance(float chance, boolean isFullDay);
    void setWindRange(float windMin, float windMax);
    void setHumidity(float humidity);
    void setPressure(double pressure);
    void setUvLevel(int uvLevel);
    /**
     * Per the parameter names these are milliseconds, unlike the second-based dt values that the
     * adapters multiply by 1000.
     */
    void setSunTimes(long sunriseMillis, long sunsetMillis);
    void setLastUpdate(long time);
    void showHourlyForecast(List<Hourly> hourlyForecast);
}
