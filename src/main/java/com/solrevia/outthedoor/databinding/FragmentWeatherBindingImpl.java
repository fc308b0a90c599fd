/*
 * Binds the upper section of the main page by looking up its views once, in the constructor, and
 * keeping them in public final fields for callers to fill. It adds no binding logic of its own;
 * the mapper returns it for fragment_main_top.
 */
package com.solrevia.outthedoor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrevia.outthedoor.R;
import com.google.android.gms.ads.AdView;

/**
 * Binding of fragment_main_top: place, temperatures, weather, air quality and update time.
 */
public class FragmentWeatherBindingImpl extends ViewDataBinding {
    public final TextView textPlace;
    public final TextView textCurrentTemperature;
    public final TextView textRealfeelTemp;
    public final ImageView imageWeatherIcon;
    public final TextView textWeather;
    public final TextView textAqi;
    public final ImageView imageAirQuality;
    public final TextView textTime;
    /**
     * An AdView from the Google Mobile Ads library imported here, held like the other views; no ad
     * request happens in this class.
     */
    public final AdView adView;

    public FragmentWeatherBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        textPlace = root.findViewById(R.id.text_place);
        textCurrentTemperature = root.findViewById(R.id.text_current_temperature);
        textRealfeelTemp = root.findViewById(R.id.text_realfeel_temp);
        imageWeatherIcon = root.findViewById(R.id.image_weather_icon);
        textWeather = root.findViewById(R.id.text_weather);
        textAqi = root.findViewById(R.id.text_aqi);
        imageAirQuality = root.findViewById(R.id.image_air_quality);
        textTime = root.findViewById(R.id.text_time);
        // This id is camelCase, unlike the others, so R.id.adView must match the layout's id
        // exactly or the field stays null.
        adView = root.findViewById(R.id.adView);
    }
}
