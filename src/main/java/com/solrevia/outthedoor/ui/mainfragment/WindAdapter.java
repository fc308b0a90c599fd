/*
 * Binds Hourly entries to item_wind rows, the same way DailyWindAdapter does, but it reads the
 * flat windDeg and windSpeed fields instead of a nested wind object. Each row shows a local
 * 12-hour time, an icon rotated by the degree minus 180, the speed to one decimal, and a bar whose
 * height follows the square root of the speed.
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
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.utils.DensityUtils;

import java.util.Calendar;
import java.util.List;

public class WindAdapter extends RecyclerView.Adapter<WindAdapter.WindViewHolder> {
    Context context;
    /**
     * Held by reference, and its size is read on every getItemCount call.
     */
    List<Hourly> hourlyList;
    public WindAdapter(Context context, List<Hourly> hourlyList) {
        this.context = context;
        this.hourlyList = hourlyList;
    }

    @Override
    public int getItemCount() {
        return hourlyList.size();
    }

    @Override
    public void onBindViewHolder(WindViewHolder holder, int position) {
        // Each bind creates a new Calendar in the default time zone, so no state is shared between
        // rows.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(hourlyList.get(position).getDt() * 1000L);
        // The 12-hour field runs 0–11; hour 0 is shown as 12.
        holder.timeText.setText((calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + (calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM"));
        // For example, a windDeg of 270 gives a rotation of 90°, which turns the icon clockwise.
        holder.windIcon.setRotation(hourlyList.get(position).getWindDeg() - 180f);
        // Uses the default locale, so 5.25 prints as "5.3" or "5,3" depending on the device.
        holder.valueText.setText(String.format("%.1f", hourlyList.get(position).getWindSpeed()));
        // A speed of 9 gives sqrt 3 × 5 = 15 dp, which dpToPx converts to pixels for the bar
        // height.
        holder.windBar.getLayoutParams().height = DensityUtils.dpToPx((float) Math.sqrt(hourlyList.get(position).getWindSpeed()) * 5f);
    }

    @Override
    public WindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row inflates with attachToRoot false, because RecyclerView attaches the returned
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wind, parent, false);

        return new WindViewHolder(view);
    }

    class WindViewHolder extends RecyclerView.ViewHolder {
        ImageView windIcon;
        View windBar;
        TextView valueText;
        TextView timeText;

        public WindViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.text_value);
            windIcon = view.findViewById(R.id.image_wind);
            windBar = view.findViewById(R.id.view_wind);
            timeText = view.findViewById(R.id.text_time);
        }
    }
}
