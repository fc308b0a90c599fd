/*
 * Checks how ForecastAdapter groups three-hourly forecast entries into day rows and what each
 * bound row shows. setUp builds a JSON list of 20 entries, parses it with Gson into a
 * WeatherForecastBean, and passes that list with two UV beans to the adapter. The row helper binds
 * a fresh holder for one position so each test reads plain views. Every expected number follows
 * from the fields generated in the loop, so a change to a formula there means recomputing the
 * assertions.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.UVBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean;
import com.solrevia.outthedoor.ui.forecast.ForecastAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ForecastAdapterTest {
    private FragmentActivity activity;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Device.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 20 three-hourly entries from 15:00 local: the first row takes 11 - (15 + 1) / 3 = 6 of them.
        long start = LocalDateTime.of(2024, 3, 5, 15, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        StringBuilder list = new StringBuilder();
        for (int k = 0; k < 20; k++) {
            // The last row, from 14, is all clouds.
            int id = k == 7 || k == 10 ? 500 : k == 8 ? 501 : k == 9 || k >= 14 ? 803 : 800;
            String text = id == 500 ? "light rain" : id == 501 ? "rain" : id == 803 ? "broken clouds" : "clear sky";
            // Entry k is dated k * 3 hours after start. It carries temp k + 0.7, humidity 50 + k,
            // pressure 1000 + k, and clouds of 0 for even k or 25 for odd k.
            list.append(k > 0 ? "," : "").append("{\"dt\":").append(start + k * 10800L)
                    .append(",\"main\":{\"temp\":").append(k + 0.7).append(",\"humidity\":").append(50 + k)
                    .append(",\"pressure\":").append(1000 + k).append("},\"clouds\":{\"all\":").append(k % 2 * 25)
                    .append("},\"weather\":[{\"id\":").append(id).append(",\"description\":\"").append(text)
                    .append("\",\"icon\":\"01d\"}]}");
        }
        List<UVBean> uv = new ArrayList<>();
        for (float value : new float[]{1.5f, 2.5f}) {
            UVBean bean = new UVBean();
            bean.setValue(value);
            uv.add(bean);
        }
        // The entries are wrapped in an object under a list key, which is the shape
        // WeatherForecastBean reads.
        WeatherForecastBean forecast = new Gson().fromJson("{\"list\":[" + list + "]}", WeatherForecastBean.class);
        // The raw cast lets the test call onCreateViewHolder and onBindViewHolder with a plain
        // ViewHolder. The two UV values are expected on the first two rows.
        adapter = (RecyclerView.Adapter) new ForecastAdapter(activity, forecast.getList(), uv);
    }

    private View row(int position) {
        // Each call inflates a new holder into a throwaway parent, so rows never share views.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The shadow reports which drawable resource the icon was set from, so icons are compared
        // by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void entriesSplitIntoDayRows() {
        // The 20 entries fill three rows of 6 + 8 + 6: k 0 to 5, then 6 to 13, then 14 to 19.
        assertEquals(3, adapter.getItemCount());
        View today = row(0);
        assertEquals(activity.getString(R.string.today_future_prompt), text(today, R.id.text_time));
        // Today's temps run from 0.7 to 5.7 and show as 5 and 0, so fractions are dropped. The
        // regex accepts any whitespace between the arrows, and the actual text is the failure
        // message.
        assertTrue(text(today, R.id.text_temp), text(today, R.id.text_temp).matches("↑5\\s+↓0"));
        View tomorrow = row(1);
        assertEquals(activity.getString(R.string.tomorrow), text(tomorrow, R.id.text_time));
        assertTrue(text(tomorrow, R.id.text_temp).matches("↑13\\s+↓6"));
        View last = row(2);
        assertEquals("Thu 03/07", text(last, R.id.text_time));
        assertTrue(text(last, R.id.text_temp).matches("↑19\\s+↓14"));
    }

    @Test
    public void rowShowsItsAveragesWeatherAndUv() {
        View today = row(0);
        assertEquals(activity.getString(R.string.clear), text(today, R.id.text_weather));
        assertEquals(R.drawable.clear, icon(today));
        assertEquals("1.5", text(today, R.id.text_uv_index));
        View tomorrow = row(1);
        // Entries 6 to 13 give humidity 56 to 63, which averages 59.5 and shows as 59. The four
        // odd entries at 25 give clouds of 100 / 8 = 12.5, shown as 12. Pressure 1006 to 1013
        // averages 1009.5, shown as 1009.
        assertEquals("59%", text(tomorrow, R.id.text_humidity));
        assertEquals("12%", text(tomorrow, R.id.text_clouds));
        assertEquals("1009hPa", text(tomorrow, R.id.text_pressure));
        // This row holds light rain at k 7 and 10, rain at 8, broken clouds at 9 and clear sky
        // elsewhere. The expected text names light rain and broken clouds once each, and names
        // neither rain nor clear sky.
        assertEquals("light rain,broken clouds", text(tomorrow, R.id.text_weather));
        assertEquals(R.drawable.rain_storm, icon(tomorrow));
        assertEquals("2.5", text(tomorrow, R.id.text_uv_index));
        // Entries 14 to 19 all have id 803 and are expected to show the overcast icon.
        assertEquals(R.drawable.overcast, icon(row(2)));
    }
}
