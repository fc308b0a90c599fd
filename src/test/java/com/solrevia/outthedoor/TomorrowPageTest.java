/*
 * Launches at the WET location and opens TomorrowFragment's page. It waits until the temperature
 * chart holds 24 icons and a sunset time is stored, then checks the next day's date, conditions,
 * hourly lists, details and sun times, and finally checks that tapping the weather icon leaves it
 * upright.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.ui.tomorrow.TomorrowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TomorrowPageTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void showsTheNextDay() throws Exception {
        Device.locate(true, true, Device.WET[0], Device.WET[1]);
        MainActivity activity = Device.launch();
        View page = Device.page(activity, TomorrowFragment.class);
        // The private field is looked up once and read again on each poll.
        Field icons = page.findViewById(R.id.temperatureChartView).getClass().getDeclaredField("icons");
        icons.setAccessible(true);
        assertTrue(Device.idleUntil(() -> {
            try {
                // The page is ready at 24 icons, one per hour of the next day, with a stored
                // sunset time that the sun text is built from.
                return ((List<?>) icons.get(page.findViewById(R.id.temperatureChartView))).size() == 24
                        && new PreferenceStore(activity).getSunSetTime() > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20_000));

        // The date is now plus 24 h in "MM/dd E" form.
        assertEquals(new SimpleDateFormat("MM/dd E").format(System.currentTimeMillis() + 86_400_000L), text(page, R.id.text_time));
        assertEquals("light rain", text(page, R.id.text_weather));
        ImageView icon = page.findViewById(R.id.image_weather_icon);
        assertEquals(R.drawable.rain_storm, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The precipitation and wind lists each hold one item per hour of the day.
        assertEquals(24, ((RecyclerView) page.findViewById(R.id.recycler_precipitation)).getAdapter().getItemCount());
        assertEquals(24, ((RecyclerView) page.findViewById(R.id.recycler_wind)).getAdapter().getItemCount());
        assertEquals("50%", text(page, R.id.text_detail_humidity));
        assertEquals("1010hPa", text(page, R.id.text_detail_pressure));
        assertEquals("40%", text(page, R.id.text_detail_clouds));
        // The stub's maximum and minimum are both 20 °C.
        assertEquals(activity.getString(R.string.day_up) + "20°C" + activity.getString(R.string.night_down_with_a_point) + "20°C",
                text(page, R.id.text_max_min));
        assertEquals("3.0", text(page, R.id.text_uv_index));
        // From the stored sun times as they stand when the hours arrive.
        assertTrue(text(page, R.id.text_sun_rise_set).matches("\\d+:\\d+ AM , \\d+:\\d+ PM"));

        // The click starts a wiggle on the icon, and one second of idling lets it finish before
        // the rotation is checked.
        icon.performClick();
        Device.idle(1000);
        assertEquals("the wiggle leaves the icon upright", 0f, icon.getRotation(), 0.01f);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
