package com.solrevia.outthedoor.utils;

import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;

import java.util.Map;
import java.util.TreeMap;

/**
 * The temperature at the present time from the current reading and the forecast entries.
 */
public class TemperatureInterpolator {

    /**
     * Linear between the two readings around now; before or after all of them, the nearest one.
     */
    public static float interpolateTemperature(WeatherCurrentBean current, WeatherForecastBean forecast) {
        long now = System.currentTimeMillis();
        TreeMap<Long, Float> readings = new TreeMap<>();
        readings.put(current.getDt() * 1000, current.getMain().getTemp());
        for (WeatherForecastBean.ListBean entry : forecast.getList()) {
            readings.put(entry.getTime(), entry.getTemperature());
        }
        Map.Entry<Long, Float> before = readings.floorEntry(now);
        Map.Entry<Long, Float> after = readings.higherEntry(now);
        if (before == null || after == null) {
            return (before == null ? after : before).getValue();
        }
        return before.getValue() + (after.getValue() - before.getValue()) * (now - before.getKey()) / (after.getKey() - before.getKey());
    }
}
