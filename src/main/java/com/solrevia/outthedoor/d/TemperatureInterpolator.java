package com.solrevia.outthedoor.d;

import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;

/**
 * The temperature at the present time from the current reading and the forecast entries.
 */
public class TemperatureInterpolator {

    /**
     * Linear between the two readings around now; before or after all of them, the nearest one.
     */
    public static float interpolateTemperature(WeatherCurrentBean current, WeatherForecastBean forecast) {
        long now = System.currentTimeMillis();
        long beforeTime = current.getDt() * 1000;
        float before = current.getMain().getTemp();
        long afterTime = beforeTime;
        float after = before;
        for (WeatherForecastBean.ListBean entry : forecast.getList()) {
            long time = entry.getTime();
            if (time <= now && (beforeTime > now || time > beforeTime)) {
                beforeTime = time;
                before = entry.getTemperature();
            } else if (time > now && (afterTime <= now || time < afterTime)) {
                afterTime = time;
                after = entry.getTemperature();
            }
        }
        if (beforeTime > now) {
            return afterTime <= now || afterTime > beforeTime ? before : after;
        }
        if (afterTime <= now) {
            return before;
        }
        return before + (after - before) * (now - beforeTime) / (afterTime - beforeTime);
    }
}
