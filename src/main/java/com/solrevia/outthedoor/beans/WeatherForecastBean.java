/*
 * Holds a multi-entry forecast whose entries (ListBean) each carry a timestamp, main readings,
 * clouds, wind, conditions and optional rain or snow. Each entry also implements
 * TemperatureChartView.TemperaturePoint by reporting a time in milliseconds and a temperature.
 * This lets entries from getList() be used wherever those points are expected. ForecastLoader
 * passes the list to its view, and CurrentWeatherPresenter hands the whole bean to
 * TemperatureInterpolator.
 */
package com.solrevia.outthedoor.beans;

import com.solrevia.outthedoor.view.TemperatureChartView;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherForecastBean extends BaseBean{

    private String cod;
    private float message;
    private int cnt;
    private CityBean city;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class CityBean {

        private CoordBean coord;

        public static class CoordBean {

        }
    }

    public static class ListBean implements TemperatureChartView.TemperaturePoint {

        private long dt;
        private MainBean main;
        private CloudsBean clouds;
        private WindBean wind;
        private SysBean sys;
        private String dt_txt;
        private List<WeatherBean> weather;
        private RainBean rain;
        private SnowBean snow;

        public CloudsBean getClouds() {
            return clouds;
        }

        public long getDt() {
            return dt;
        }

        public MainBean getMain() {
            return main;
        }

        /**
         * dt is in seconds and is converted to milliseconds. Because dt is a long, the product is
         * computed in long arithmetic; for example, dt 3,600 gives 3,600,000.
         */
        @Override
        public long getTime() {
            return getDt() * 1000;
        }

        /**
         * Reads main.temp, so an entry without a main object throws NullPointerException here.
         */
        @Override
        public float getTemperature() {
            return getMain().getTemp();
        }

        public List<WeatherBean> getWeather() {
            return weather;
        }

        public WindBean getWind() {
            return wind;
        }

        /**
         * temp_min, temp_max, sea_level, grnd_level and temp_kf have no getter and appear only in
         * toJson output.
         */
        public static class MainBean {

            private float temp;
            private float temp_min;
            private float temp_max;
            private float pressure;
            private float sea_level;
            private float grnd_level;
            private float humidity;
            private float temp_kf;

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

        public static class CloudsBean {

            private int all;

            public int getAll() {
                return all;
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

        public static class SysBean {

            private String pod;
        }

        /**
         * One condition of an entry; unlike WeatherCurrentBean.WeatherBean, this one also exposes
         * icon.
         */
        public static class WeatherBean {

            private int id;
            private String main;
            private String description;
            private String icon;

            public String getDescription() {
                return description;
            }

            public String getIcon() {
                return icon;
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
}
