package com.solrevia.outthedoor;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.utils.TemperatureInterpolator;

import org.junit.Test;

public class TemperatureInterpolatorTest {
    private static final long NOW = System.currentTimeMillis() / 1000;

    /** current: {secondsFromNow, temp}; forecast entries the same, in the order given. */
    private static float at(double[] current, double[]... forecast) {
        StringBuilder list = new StringBuilder();
        for (double[] e : forecast) {
            list.append(list.length() == 0 ? "" : ",").append(entry(e));
        }
        Gson gson = new Gson();
        return TemperatureInterpolator.interpolateTemperature(
                gson.fromJson(entry(current), WeatherCurrentBean.class),
                gson.fromJson("{\"list\":[" + list + "]}", WeatherForecastBean.class));
    }

    private static String entry(double[] e) {
        return "{\"dt\":" + (NOW + (long) e[0]) + ",\"main\":{\"temp\":" + e[1] + "}}";
    }

    @Test
    public void linearBetweenTheTwoReadingsAroundNow() {
        // Unordered forecast; the nearest readings on each side are the current one and +2 h.
        assertEquals(20, at(new double[]{-3600, 10}, new double[]{10800, 90}, new double[]{7200, 40},
                new double[]{-7200, -40}), 0.1);
        // A forecast entry later than the current reading but still past replaces it.
        assertEquals(30, at(new double[]{-7200, 0}, new double[]{10800, 60}, new double[]{-3600, 20},
                new double[]{-5400, 70}), 0.1);
    }

    @Test
    public void outsideAllReadingsTheNearestOne() {
        // All in the future: the earliest.
        assertEquals(50, at(new double[]{7200, 5}, new double[]{10800, 70}, new double[]{3600, 50}), 0);
        assertEquals(5, at(new double[]{3600, 5}, new double[]{7200, 70}), 0);
        // All in the past: the latest.
        assertEquals(7, at(new double[]{-18000, 5}, new double[]{-7200, 7}, new double[]{-10800, 9}), 0);
        assertEquals(5, at(new double[]{-3600, 5}, new double[]{-7200, 7}), 0);
    }
}
