/*
 * Binds each forecast entry in the list to an item_wind row showing its 12-hour time, a wind icon
 * rotated from the wind degree, the speed to one decimal, and a bar whose height grows with the
 * square root of the speed. The constructor keeps the list by reference, and getItemCount reads
 * its size on every call, so the list must be non-null.
 */
package com.solrevia.outthedoor.ui.mainfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.utils.DensityUtils;

import java.util.Calendar;
import java.util.List;

public class DailyWindAdapter extends RecyclerView.Adapter<DailyWindAdapter.DailyWindViewHolder> {
    Context context;
    /**
     * Read on every bind, so changes to it show only after the adapter is notified.
     */
    List<WeatherForecastBean.ListBean> forecastList;
    public DailyWindAdapter(Context context, List<WeatherForecastBean.ListBean> forecasts) {
        this.context = context;
        this.forecastList = forecasts;
    }

    @Override
    public int getItemCount() {
        return forecastList.size();
    }

    @Override
    public void onBindViewHolder(DailyWindViewHolder holder, int position) {
        // Calendar.getInstance uses the device's default time zone, so the row time is local time.
        Calendar calendar = Calendar.getInstance();
        // dt is in seconds, and HOUR below gives 0–11, shown as 12 for 0, with AM_PM 0 meaning AM.
        calendar.setTimeInMillis(forecastList.get(position).getDt() * 1000L);
        holder.timeText.setText((calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + (calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM"));
        // The rotation is the reported degree minus 180, and setRotation turns clockwise. For
        // example, deg 90 gives −90°, which turns the icon 90° counter-clockwise.
        holder.windIcon.setRotation(forecastList.get(position).getWind().getDeg() - 180f);
        // String.format with no Locale uses the default locale, so the decimal separator may be a
        // comma. A speed of 3.46 prints as "3.5".
        holder.valueText.setText(String.format("%.1f", forecastList.get(position).getWind().getSpeed()));
        // Taking the square root flattens high speeds: speed 4 gives 2 × 5 = 10 dp and speed 16
        // gives 20 dp, and then both are turned into pixels.
        holder.windBar.getLayoutParams().height = DensityUtils.dpToPx((float) Math.sqrt(forecastList.get(position).getWind().getSpeed()) * 5f);
    }

    @Override
    public DailyWindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params that fit the
        // parent, and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wind, parent, false);

        return new DailyWindViewHolder(view);
    }

    /**
     * The four views are looked up once per holder, so binds that reuse the holder skip the
     * lookups.
     */
    class DailyWindViewHolder extends RecyclerView.ViewHolder {
        ImageView windIcon;
        View windBar;
        TextView valueText;
        TextView timeText;

        public DailyWindViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.text_value);
            windIcon = itemView.findViewById(R.id.image_wind);
            windBar = itemView.findViewById(R.id.view_wind);
            timeText = itemView.findViewById(R.id.text_time);
        }
    }
}
