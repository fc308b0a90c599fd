/*
 * Holds one hour of the one-call response as Gson fills it, and serves it to the temperature chart
 * through getTime and getTemperature; the other getters return the fields unchanged.
 */
package com.solrevia.outthedoor.beans.onecallweather;

import com.solrevia.outthedoor.view.TemperatureChartView;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One hour of the one-call response, also a temperature chart point. dt is in seconds; rain and
 * snow are null for an hour without them.
 */
public class Hourly implements TemperatureChartView.TemperaturePoint {
    private long dt;
    private float temp;
    private float pressure;
    private int humidity;
    private int clouds;
    /**
     * Gson maps the JSON keys wind_speed and wind_deg onto these camelCase fields; every other
     * field takes its JSON key from its own name.
     */
    @SerializedName("wind_speed")
    private float windSpeed;
    @SerializedName("wind_deg")
    private float windDeg;
    private List<Weather> weather;
    private Rain rain;
    private Snow snow;

    public long getDt() {
        return dt;
    }

    @Override
    public long getTime() {
        // The chart works in milliseconds while dt holds seconds, so dt 1,700,000,000 gives
        // 1,700,000,000,000, computed in long.
        return dt * 1000;
    }

    @Override
    public float getTemperature() {
        return temp;
    }

    public float getPressure() {
        return pressure;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getClouds() {
        return clouds;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public float getWindDeg() {
        return windDeg;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Rain getRain() {
        return rain;
    }

    public Snow getSnow() {
        return snow;
    }
}
