package com.solrevia.outthedoor.ui.forecast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.weather.WeatherIconLoader;
import com.solrevia.outthedoor.beans.UVBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean.ListBean;
import com.solrevia.outthedoor.beans.WeatherIconBean;
import com.solrevia.outthedoor.utils.WeatherUrlBuilder;
import com.solrevia.outthedoor.ui.mainfragment.DailyWindAdapter;
import com.solrevia.outthedoor.view.TemperatureChartView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One row per day, built from three-hour forecast entries, eight per row. timeSlot sets where the
 * first row ends.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {

    Context context;
    List<ListBean> forecasts;
    List<UVBean> uvList;
    /**
     * Worked out once, from the first entry, the first time a row is bound, and then kept.
     */
    int timeSlot = -1;
    SimpleDateFormat dateFormat = new SimpleDateFormat("E MM/dd");
    Calendar calendar = Calendar.getInstance();
    int expandedHeight = -1;

    public ForecastAdapter(Context context, List<ListBean> data, List<UVBean> uvList) {
        this.context = context;
        this.forecasts = data;
        this.uvList = uvList;
    }



    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        if (timeSlot == -1) {
            // dt is in seconds. The hour is read in the device's time zone.
            calendar.setTimeInMillis(forecasts.get(0).getDt() * 1000L);
            // Hour 14 gives 11 - 15/3 = 6, so row 0 takes entries 0–5 and row 1 entries 6–13. Hour
            // 23 gives 3, and hour 0 gives 11.
            timeSlot = 11 - (calendar.get(Calendar.HOUR_OF_DAY) + 1) / 3;
        }
        // Starting points for the high and the low. Temperatures are truncated to whole degrees.
        int highestTemp = -100;
        int lowestTemp = 100;
        int startIndex = position * 8 + timeSlot - 8;
        int endIndex = (position * 8) + timeSlot;
        // Only row 0 can start below zero; it keeps entries from 0.
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The last row may hold fewer than eight entries.
        if (forecasts.size() < endIndex) {
            endIndex = forecasts.size();
        }
        List<ListBean> items = forecasts.subList(startIndex, endIndex);
        String weatherNames = "";
        // The lowest id wins, so any entry below 800 outranks clear and clear outranks clouds. Ids
        // of 900 and above never replace the starting 900, which shows clear.
        int hightWeatherCode = 900;
        int humidity = 0;
        int clouds = 0;
        int pressure = 0;
        for (int i = 0; i < items.size(); i++) {
            if (highestTemp < items.get(i).getMain().getTemp()) {
                highestTemp = (int) items.get(i).getMain().getTemp();
            }
            if (lowestTemp > items.get(i).getMain().getTemp()) {
                lowestTemp = (int) items.get(i).getMain().getTemp();
            }
            for (ListBean.WeatherBean weather : items.get(i).getWeather()) {
                // Id 800 adds no name. A description already contained in the list, even as part
                // of a longer one, is skipped.
                if (weather.getId() != 800 && !weatherNames.contains(weather.getDescription().trim())) {
                    if (!TextUtils.isEmpty(weatherNames)) {
                        weatherNames = weatherNames + ",";
                    }
                    weatherNames = weatherNames + weather.getDescription().trim();
                }
                if (weather.getId() < hightWeatherCode) {
                    hightWeatherCode = weather.getId();
                }
            }

            WeatherIconLoader iconLoader = new WeatherIconLoader();
            WeatherUrlBuilder iconUrl = new WeatherUrlBuilder("https://openweathermap.org/img/w/", false);
            iconUrl.withIcon(items.get(i).getWeather().get(0).getIcon());
            // One icon request per entry, tagged with its index i. Icons reach the chart through
            // the listener.
            iconLoader.loadIcon(context, iconUrl.toString(), i, new WeatherIconLoader.WeatherIconListener() {
                @Override
                public void onIconLoaded(WeatherIconBean success) {
                    holder.chartView.addIcon(success);
                }

            });
            pressure += items.get(i).getMain().getPressure();
            clouds += items.get(i).getClouds().getAll();
            humidity += items.get(i).getMain().getHumidity();
        }
        // Integer averages over the row, so items must not be empty. For example, humidity 555
        // over 8 entries shows 69%.
        holder.humidityView.setText(String.valueOf(humidity / items.size()) + "%");
        holder.cloudsView.setText(String.valueOf(clouds / items.size()) + "%");
        holder.pressureView.setText(String.valueOf(pressure / items.size()) + "hPa");
        // Row n uses UV value n. Without one, the view shows the dash placeholder.
        if (uvList != null && uvList.size() > position)
            holder.uvIndexView.setText(String.valueOf(uvList.get(position).getValue()));
        else
            holder.uvIndexView.setText(R.string.placeholder_dash);
        if (position == 0) {
            holder.timeView.setText(R.string.today_future_prompt);
        } else if (position == 1) {
            holder.timeView.setText(R.string.tomorrow);
        } else {
            holder.timeView.setText(dateFormat.format(new Date(1000L * items.get(0).getDt())));
        }
        // Full-width commas from the descriptions become ASCII commas.
        weatherNames = weatherNames.replace("，", ",");
        if (TextUtils.isEmpty(weatherNames)) {
            weatherNames = context.getString(R.string.clear);
        }
        holder.weatherView.setText(weatherNames);
        setWeatherIcon(holder.iconView, hightWeatherCode);
        holder.tempView.setText(Html.fromHtml("<small><small>↑</small></small>" + highestTemp + "  <small><small>↓</small></small>" + lowestTemp));
        holder.chartView.setTemperatureData(items);
        DailyWindAdapter dailyWindAdapter = new DailyWindAdapter(this.context, items);
        holder.windView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        holder.windView.setAdapter(dailyWindAdapter);
    }

    @Override
    public int getItemCount() {
        // Rounds up: 40 entries give 5 rows, and 41 give 6.
        return (forecasts.size() + 7) / 8;
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_5days, parent, false);
        return new ForecastViewHolder(view);
    }


    class ForecastViewHolder extends RecyclerView.ViewHolder {
        TemperatureChartView chartView;

        TextView timeView;
        TextView tempView;
        TextView weatherView;
        ImageView iconView;
        RecyclerView windView;
        TextView humidityView;
        TextView cloudsView;
        TextView pressureView;
        TextView uvIndexView;
        View expandView;
        ValueAnimator expandAnimator;


        public ForecastViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.text_time);
            tempView = itemView.findViewById(R.id.text_temp);
            weatherView = itemView.findViewById(R.id.text_weather);
            iconView = itemView.findViewById(R.id.image_icon);
            chartView = itemView.findViewById(R.id.temperatureChartView);
            windView = itemView.findViewById(R.id.recycler_wind);
            expandView = itemView.findViewById(R.id.view_expand);
            humidityView = itemView.findViewById(R.id.text_humidity);
            cloudsView = itemView.findViewById(R.id.text_clouds);
            pressureView = itemView.findViewById(R.id.text_pressure);
            uvIndexView = itemView.findViewById(R.id.text_uv_index);
            TextView sunRiseSetView = itemView.findViewById(R.id.text_sun_rise_set);


            // expandedHeight is one adapter-wide value, taken from the first holder measured.
            ViewGroup.LayoutParams params = expandView.getLayoutParams();
            expandView.post(new Runnable() {
                @Override
                public void run() {
                    if (expandedHeight == -1) {
                        expandedHeight = expandView.getMeasuredHeight();
                    }
                    // collapsed: the height holds a measure spec of size 0
                    params.height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size 0 means collapsed, so the click opens the panel; otherwise it closes
                    // it.
                    if (View.MeasureSpec.getSize(params.height) == 0) {
                        expandAnimator = ValueAnimator.ofInt(0, expandedHeight);
                    } else {
                        expandAnimator = ValueAnimator.ofInt(expandedHeight, 0);
                    }
                    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // One full turn over the full height, so halfway gives 180 degrees.
                            iconView.setRotation((float) (int) animation.getAnimatedValue() / expandedHeight * 360);
                            params.height = View.MeasureSpec.makeMeasureSpec((Integer) animation.getAnimatedValue(), View.MeasureSpec.EXACTLY);
                            expandView.requestLayout();
                        }
                    });
                    expandAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Redraws the wind list once the panel has finished opening or
                            // closing.
                            windView.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    expandAnimator.start();
                }
            });
        }
    }

    /**
     * Picks the icon by id range. Below 300 is thunderstorm, 300s small rain, 400–599 storm and
     * 600s snow. 700s are haze, 800 and 900 up are clear, and 801–899 are overcast.
     */
    private void setWeatherIcon(ImageView view, int weatherCode) {
        int resource;
        if (weatherCode < 300) {
            resource = R.drawable.rain_thunderstorm;
        } else if (weatherCode < 400) {
            resource = R.drawable.rain_small;
        } else if (weatherCode < 600) {
            resource = R.drawable.rain_storm;
        } else if (weatherCode < 700) {
            resource = R.drawable.snow_big;
        } else if (weatherCode < 800) {
            resource = R.drawable.haze;
        } else if (weatherCode == 800) {
            resource = R.drawable.clear;
        } else if (weatherCode < 900) {
            resource = R.drawable.overcast;
        } else {
            resource = R.drawable.clear;
        }
        view.setImageResource(resource);
    }
}
