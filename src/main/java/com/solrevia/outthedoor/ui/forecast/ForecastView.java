package com.solrevia.outthedoor.ui.forecast;

import com.solrevia.outthedoor.beans.WeatherForecastBean.ListBean;
import com.solrevia.outthedoor.beans.onecallweather.Daily;
import com.solrevia.outthedoor.ui.LifecycleAware;

import java.util.List;

/**
 * Receives three-hour forecast entries and daily UV values; ForecastFragment implements it.
 */
public interface ForecastView extends LifecycleAware {

    void showForecasts(List<ListBean> forecasts);

    void showUvIndex(List<Daily> dailies);
}
