/*
 * Shows tomorrow's forecast on a scrolling screen split into a top part and a bottom part.
 * onCreateView binds the views, creates the PreferenceStore, and then creates and starts the
 * presenter, which fills the screen through the TomorrowView callbacks: the wind list and
 * temperature chart, precipitation, weather icon, details, title text, min/max and chart icons.
 * weatherHelper is set before presenter.start(), and showHourlyData and showMaxMin read it, so
 * callbacks made during start find it ready. A banner ad is requested on each resume.
 */
package com.solrevia.outthedoor.ui.tomorrow;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.utils.TemperatureUnits;
import com.solrevia.outthedoor.presenter.HourlyForecastPresenter;
import com.solrevia.outthedoor.ui.LifecycleFragment;
import com.solrevia.outthedoor.ui.mainfragment.HourlyPrecipitationAdapter;
import com.solrevia.outthedoor.ui.mainfragment.WindAdapter;
import com.solrevia.outthedoor.view.SunRiseSetView;
import com.solrevia.outthedoor.view.TemperatureChartView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TomorrowFragment extends LifecycleFragment implements TomorrowView {
    /**
     * Declared as raw RecyclerView.Adapter types. Each data callback replaces them with a new
     * adapter.
     */
    RecyclerView.Adapter windAdapter;
    RecyclerView.Adapter precipitationAdapter;
    RecyclerView windRecycler;

    RecyclerView precipitationRecycler;

    AdView adView;


    /**
     * Provides the stored sunrise and sunset times and the temperature unit read by the callbacks.
     */
    PreferenceStore weatherHelper;
    TextView humidityText;

    TextView pressureText;
    TextView cloudsText;

    TextView precipitationUnitText;

    TextView uvIndexText;


    HourlyForecastPresenter presenter;

    ImageView weatherIcon;

    TextView weatherText;

    TextView timeText;
    TextView precipitationEmptyText;

    TextView maxMinText;
    SunRiseSetView sunRiseSetView;
    TemperatureChartView temperatureChart;

    ScrollView scrollView;
    TextView sunRiseSetText;

    View tomorrowBottom;

    View tomorrowTop;

    @Override
    public void showHourlyData(List<Hourly> hourlyList) {
        // A new adapter is built on every call, replacing the earlier one instead of updating it.
        windAdapter = new WindAdapter(requireContext(), hourlyList);
        windRecycler.setAdapter(windAdapter);
        temperatureChart.setTemperatureData(hourlyList);
        Calendar calendar = Calendar.getInstance();
        // The sunrise time comes from stored preferences, not from hourlyList, and is read as
        // milliseconds.
        calendar.setTimeInMillis(weatherHelper.getSunRiseTime());
        // Calendar.HOUR is the 12-hour field (0–11), shown as 12 for 0, and the minute has two
        // digits, so 18:05 shows as "6:05". The AM and PM suffixes are fixed text, not read from
        // Calendar.AM_PM.
        sunRiseSetText.setText(String.format("%d:%02d AM , ", (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)), calendar.get(Calendar.MINUTE)));
        calendar.setTimeInMillis(weatherHelper.getSunSetTime());
        // This appends to the sunrise text. Sunrise at 06:12 and sunset at 19:45 give "6:12 AM ,
        // 7:45 PM".
        sunRiseSetText.append(String.format("%d:%02d PM", (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)), calendar.get(Calendar.MINUTE)));

    }
    /**
     * Fills the view fields from the inflated layout and sets both lists to horizontal layout
     * managers. It must run before any code that uses those fields.
     */
    private void bindViews(View view){
        scrollView = view.findViewById(R.id.scroll_view);
        tomorrowTop = view.findViewById(R.id.tomorrow_top);
        tomorrowBottom = view.findViewById(R.id.tomorrow_bottom);
        humidityText = view.findViewById(R.id.text_detail_humidity);
        pressureText = view.findViewById(R.id.text_detail_pressure);
        cloudsText = view.findViewById(R.id.text_detail_clouds);
        precipitationEmptyText = view.findViewById(R.id.text_perpicitation_empty);
        sunRiseSetView = view.findViewById(R.id.sunRiseSetView);
        precipitationUnitText = view.findViewById(R.id.text_perpicitation_unit);
        sunRiseSetText = view.findViewById(R.id.text_sun_rise_set);
        uvIndexText = view.findViewById(R.id.text_uv_index);
        TextView currentTemperatureText = view.findViewById(R.id.text_current_temperature);
        weatherIcon = view.findViewById(R.id.image_weather_icon);
        weatherText = view.findViewById(R.id.text_weather);
        timeText = view.findViewById(R.id.text_time);
        maxMinText = view.findViewById(R.id.text_max_min);
        temperatureChart = view.findViewById(R.id.temperatureChartView);
        adView = view.findViewById(R.id.adView);
        precipitationRecycler = view.findViewById(R.id.recycler_precipitation);
        // canScrollVertically is fixed at false, so the list scrolls only sideways inside the
        // vertical ScrollView.
        precipitationRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        windRecycler = view.findViewById(R.id.recycler_wind);
        windRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tomorrow, container, false);
        bindViews(view);
        // The posted task runs after layout, when scrollView has a measured height. Called
        // directly at this point, getMeasuredHeight would still be 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The top part is set to exactly the ScrollView's height, and the bottom part to
                // at least that height, so each fills one screen.
                tomorrowTop.getLayoutParams().height = scrollView.getMeasuredHeight();
                tomorrowBottom.setMinimumHeight(scrollView.getMeasuredHeight());
            }
        });

        weatherHelper = new PreferenceStore(requireContext());
        presenter = new HourlyForecastPresenter(requireContext(), this);
        // The presenter is started only after weatherHelper exists, because its callbacks read it.
        presenter.start();

        // The pattern gives the two-digit month and day, then the short weekday name, in the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd E");
        // 60 × 60 × 24 × 1000 = 86,400,000 ms, or one day, which still fits in an int. The label
        // therefore shows the date 24 hours from now.
        timeText.setText(dateFormat.format(System.currentTimeMillis() + 60 * 60 * 24 * 1000));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Request a banner ad
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showUvIndex(float uvIndex) {
        // String.valueOf on a float always prints a decimal, so 3 shows as "3.0".
        uvIndexText.setText(String.valueOf(uvIndex));
    }

    @Override
    public void showPrecipitation(List<Hourly> hourlyList) {
        // An empty list shows the empty-state text and hides the unit label. The non-empty branch
        // doesn't change either label's visibility.
        if(hourlyList.size() > 0){
            precipitationAdapter = new HourlyPrecipitationAdapter(requireContext(), hourlyList);
            precipitationRecycler.setAdapter(precipitationAdapter);
        }else{
            precipitationEmptyText.setVisibility(View.VISIBLE);
            precipitationUnitText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWeatherIcon(int weatherCode) {
        // clear is the default, and it stays for code 800 and for codes of 900 or above. By range:
        // 200 maps to rain_thunderstorm, 310 to rain_small, 501 to rain_storm, 601 to snow_big,
        // 741 to haze and 803 to overcast.
        int iconResource = R.drawable.clear;
        if (weatherCode < 300) {
            iconResource = R.drawable.rain_thunderstorm;
        } else if (weatherCode < 400) {
            iconResource = R.drawable.rain_small;
        } else if (weatherCode < 600) {
            iconResource = R.drawable.rain_storm;
        } else if (weatherCode < 700) {
            iconResource = R.drawable.snow_big;
        } else if (weatherCode < 800) {
            iconResource = R.drawable.haze;
        } else if (weatherCode != 800 && weatherCode < 900) {
            iconResource = R.drawable.overcast;
        }
        weatherIcon.setImageResource(iconResource);
        // Each call sets a new click listener that replaces the old one, so a tap starts one
        // wobble.
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CycleInterpolator(1) maps progress to one sine period, so the interpolated
                // fraction runs 0, 1, 0, −1, 0. Applied to the range 0→1, the animated value runs
                // the same.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setInterpolator(new CycleInterpolator(1));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Scaled by 5, the rotation goes 0° → 5° → 0° → −5° → 0°, so the icon is
                        // left upright.
                        float value = (float) animation.getAnimatedValue() * 5;
                        weatherIcon.setRotation(value);
                    }
                });
                valueAnimator.start();
            }
        });
    }

    @Override
    public void showDetails(int humidity, int pressure, int clouds) {
        humidityText.setText(humidity + "%");
        pressureText.setText(pressure + "hPa");
        cloudsText.setText(clouds + "%");
    }

    @Override
    public void showWeatherText(String weatherTitle) {
        if (!TextUtils.isEmpty(weatherTitle)) {
            // Swaps the full-width comma "，" for an ASCII comma.
            weatherTitle = weatherTitle.replace("，", ",");
            weatherText.setText(weatherTitle);
        } else {
            // TextUtils.isEmpty is true for both null and "", so both show the clear string.
            weatherText.setText(R.string.clear);
        }
    }

    @Override
    public void showMaxMin(float minTemp, float maxTemp) {
        // The day_up label is followed by maxTemp, and night_down_with_a_point by minTemp. Both
        // are formatted in the stored temperature unit.
        maxMinText.setText((getString(R.string.day_up) + TemperatureUnits.formatTemperature(maxTemp, weatherHelper.getTemperatureUnit()) + getString(R.string
                .night_down_with_a_point)) +
                TemperatureUnits.formatTemperature(minTemp, weatherHelper.getTemperatureUnit()));
    }

    @Override
    public void showChartIcon(WeatherIconBean iconBean) {
        // Passes each icon to the chart, one per call.
        temperatureChart.addIcon(iconBean);
    }
}
