/*
 * Binds the lower section of the main page by looking up each of its views once, in the
 * constructor, and keeping them in public final fields that callers read directly. It adds no
 * binding logic of its own, so it only saves repeated view lookups. The mapper returns it for the
 * fragment_main_bottom layout, as the mapper test checks.
 */
package com.solrevia.outthedoor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.view.BarChartView;
import com.solrevia.outthedoor.view.SunRiseSetView;
import com.solrevia.outthedoor.view.TemperatureChartView;

/**
 * Binding of fragment_main_bottom: hourly strips and chart, details, air, sun and version.
 */
public class FragmentDetailBindingImpl extends ViewDataBinding {
    public final TextView textPerpicitationUnit;
    public final TextView textPerpicitationEmpty;
    public final RecyclerView recyclerPrecipitation;
    public final RecyclerView recyclerWind;
    /**
     * Chart, bar and sun views are the app's own widget classes; the generic findViewById result
     * is cast on assignment, so the layout must declare these exact classes or construction fails
     * with ClassCastException.
     */
    public final TemperatureChartView temperatureChart;
    public final TextView textWindNow;
    public final ImageView imageWindNow;
    public final TextView textDetailHumidity;
    public final TextView textDetailPressure;
    public final TextView textDetailClouds;
    public final TextView textVisibility;
    public final TextView textUvIndex;
    public final TextView textDetailName;
    public final TextView textDetailAqi;
    public final BarChartView barChart;
    public final SunRiseSetView sunChart;
    public final TextView textLenghOfDay;
    public final TextView textDayCountDown;
    public final TextView textVersion;
    public final View buttonPrivacy;

    public FragmentDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable local fields; with none, the base class has no field
        // change to watch or rebind.
        super(bindingComponent, root, 0);
        // Each lookup searches root and its descendants by id; an id the inflated layout lacks
        // leaves null in that field instead of throwing, so a dropped view shows up only when a
        // caller dereferences it.
        textPerpicitationUnit = root.findViewById(R.id.text_perpicitation_unit);
        textPerpicitationEmpty = root.findViewById(R.id.text_perpicitation_empty);
        recyclerPrecipitation = root.findViewById(R.id.recycler_precipitation);
        recyclerWind = root.findViewById(R.id.recycler_wind);
        temperatureChart = root.findViewById(R.id.temperature_chart);
        textWindNow = root.findViewById(R.id.text_wind_now);
        imageWindNow = root.findViewById(R.id.image_wind_now);
        textDetailHumidity = root.findViewById(R.id.text_detail_humidity);
        textDetailPressure = root.findViewById(R.id.text_detail_pressure);
        textDetailClouds = root.findViewById(R.id.text_detail_clouds);
        textVisibility = root.findViewById(R.id.text_visibility);
        textUvIndex = root.findViewById(R.id.text_uv_index);
        textDetailName = root.findViewById(R.id.text_detail_name);
        textDetailAqi = root.findViewById(R.id.text_detail_aqi);
        barChart = root.findViewById(R.id.bar_chart);
        sunChart = root.findViewById(R.id.sun_chart);
        textLenghOfDay = root.findViewById(R.id.text_lengh_of_day);
        textDayCountDown = root.findViewById(R.id.text_day_count_down);
        textVersion = root.findViewById(R.id.text_version);
        buttonPrivacy = root.findViewById(R.id.button_privacy);
    }
}
