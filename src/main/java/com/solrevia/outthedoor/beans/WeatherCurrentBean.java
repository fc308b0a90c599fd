/*
 * Holds a current-conditions response: coordinates, main readings, wind, clouds, sun times, a list
 * of condition entries, optional rain and snow, and visibility. CurrentWeatherPresenter reads
 * nearly every getter here in a single callback. It dereferences main, wind, clouds, sys and
 * weather without null checks, so all of them must be present for that callback to finish.
 */
package com.solrevia.outthedoor.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherCurrentBean extends BaseBean {

    private CoordBean coord;
    private String base;
    private MainBean main;
    private WindBean wind;
    private CloudsBean clouds;
    private long dt;
    private SysBean sys;
    private int id;
    private String name;
    private int cod;
    private List<WeatherBean> weather;
    private RainBean rain;
    private SnowBean snow;
    private int visibility;

    public CloudsBean getClouds() {
        return clouds;
    }

    public long getDt() {
        return dt;
    }

    public MainBean getMain() {
        return main;
    }

    public String getName() {
        return name;
    }

    public SysBean getSys() {
        return sys;
    }

    public int getVisibility() {
        return visibility;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public WindBean getWind() {
        return wind;
    }

    public static class CoordBean {

        private float lon;
        private float lat;
    }

    /**
     * Humidity and pressure are floats here, but the presenter truncates both to int for
     * setDetails, so 55.9 becomes 55.
     */
    public static class MainBean {

        private float temp;
        private float pressure;
        private float humidity;
        private float temp_min;
        private float temp_max;

        public float getHumidity() {
            return humidity;
        }

        public float getPressure() {
            return pressure;
        }

        public float getTemp() {
            return temp;
        }
    }

    public static class WindBean {

        private float speed;
        private float deg;

        public float getDeg() {
            return deg;
        }

        public float getSpeed() {
            return speed;
        }
    }

    public static class CloudsBean {

        private int all;

        public int getAll() {
            return all;
        }
    }

    /**
     * sunrise and sunset are in seconds; the presenter multiplies them by 1000 before comparing
     * them with System.currentTimeMillis().
     */
    public static class SysBean {

        private int type;
        private int id;
        private String message;
        private String country;
        private long sunrise;
        private long sunset;

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }

    /**
     * One condition entry; the presenter copies id and description into two parallel lists in
     * response order.
     */
    public static class WeatherBean {

        private int id;
        private String main;
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }
    }

    public static class SnowBean {
        @SerializedName("3h")
        private float snowValue;
    }

    public static class RainBean {
        @SerializedName("3h")
        private float rainValue;
    }
}
