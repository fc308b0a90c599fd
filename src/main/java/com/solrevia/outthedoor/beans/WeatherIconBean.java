/*
 * Pairs a loaded icon Drawable with an int index. The presenters request each icon together with a
 * position in their hourly list and hand the returned bean to their view.
 */
package com.solrevia.outthedoor.beans;

import android.graphics.drawable.Drawable;

public class WeatherIconBean extends BaseBean{

    private Drawable weatherIcon;

    private int index;

    public int getIndex() {
        return index;
    }

    public Drawable getWeatherIcon() {
        return weatherIcon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWeatherIcon(Drawable weatherIcon) {
        this.weatherIcon = weatherIcon;
    }
}
