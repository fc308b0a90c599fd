/*
 * Binds hourly entries to item_precipitation rows, each showing a 12-hour time and either the rain
 * or the snow volume with a matching icon. A single Calendar field is shared by every bind, and
 * each bind resets its time before reading it. Rain is checked first, so an hour with both rain
 * and snow shows rain only.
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

import java.util.Calendar;
import java.util.List;

public class HourlyPrecipitationAdapter extends RecyclerView.Adapter<HourlyPrecipitationAdapter.PrecipitationViewHolder> {
    Context context;
    List<Hourly> hourlyList;
    /**
     * One instance serves every row instead of a new one per bind. Each bind overwrites its time
     * first, so no value carries over from one row to the next.
     */
    Calendar calendar = Calendar.getInstance();

    public HourlyPrecipitationAdapter(Context context, List<Hourly> hourlyList) {
        this.context = context;
        this.hourlyList = hourlyList;
    }

    @Override
    public int getItemCount() {
        return hourlyList.size();
    }

    @Override
    public void onBindViewHolder(PrecipitationViewHolder holder, int position) {
        // dt is in seconds. Multiplying by the long literal 1000L makes the product a long, so a
        // value around 1,700,000,000 seconds can't overflow int.
        calendar.setTimeInMillis(hourlyList.get(position).getDt() * 1000L);
        // HOUR runs 0–11, so hour 0 prints as 12. An AM_PM value of 0 means AM.
        holder.timeText.setText((calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + (calendar.get(Calendar.AM_PM) == 0 ? " AM" : " PM"));
        // When both rain and snow are null, neither branch runs, and the holder's volume text and
        // icon stay as they were.
        if (hourlyList.get(position).getRain() != null) {
            // Concatenating with "" turns the volume into its default Java string form, with no
            // rounding or unit.
            holder.volumeText.setText(hourlyList.get(position).getRain().getVolume() + "");
            holder.precipitationIcon.setImageResource(R.drawable.icon_water_drop);
        } else if (hourlyList.get(position).getSnow() != null) {
            holder.volumeText.setText(hourlyList.get(position).getSnow().getVolume() + "");
            holder.precipitationIcon.setImageResource(R.drawable.icon_pice_of_snow);
        }
    }

    @Override
    public PrecipitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_precipitation, parent, false);

        return new PrecipitationViewHolder(view);
    }

    /**
     * Holds the three views found once per holder, so binds can reuse them.
     */
    class PrecipitationViewHolder extends RecyclerView.ViewHolder {
        TextView volumeText;
        TextView timeText;
        ImageView precipitationIcon;

        public PrecipitationViewHolder(View itemView) {
            super(itemView);
            volumeText = itemView.findViewById(R.id.text_volume);
            timeText = itemView.findViewById(R.id.text_time);
            precipitationIcon = itemView.findViewById(R.id.image_precipitation);
        }
    }
}
