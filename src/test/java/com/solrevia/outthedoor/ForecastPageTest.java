/*
 * Launches the full MainActivity through the Device helper with the WET location and finds the
 * RecyclerView on the ForecastFragment page. It waits for the first day row to be bound with
 * loaded data, then checks that row's fields and that tapping the row opens and then closes its
 * expand panel.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.ui.forecast.ForecastFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastPageTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void showsOneRowPerDayThatATapExpandsAndCollapses() throws Exception {
        Device.locate(true, true, Device.WET[0], Device.WET[1]);
        MainActivity activity = Device.launch();
        RecyclerView days = Device.page(activity, ForecastFragment.class).findViewById(R.id.recycler_5days);
        // The wait ends only when a first child exists and its UV text reads 3.0, so the
        // assertions below see a bound row. It gives up after 20 seconds, and the assertTrue then
        // fails.
        assertTrue(Device.idleUntil(() -> days.getChildCount() > 0
                && text(days.getChildAt(0), R.id.text_uv_index).equals("3.0"), 20_000));

        assertEquals(5, days.getAdapter().getItemCount());
        View today = days.getChildAt(0);
        assertEquals(activity.getString(R.string.today_future_prompt), text(today, R.id.text_time));
        // Unlike the adapter test, this expects exactly one space between the two arrows.
        assertEquals("↑20 ↓20", text(today, R.id.text_temp));
        assertEquals("light rain", text(today, R.id.text_weather));
        assertEquals(R.drawable.rain_storm, shadowOf(((ImageView) today.findViewById(R.id.image_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("50%", text(today, R.id.text_humidity));
        assertEquals("40%", text(today, R.id.text_clouds));
        assertEquals("1010hPa", text(today, R.id.text_pressure));
        // Only a non-empty nested wind list is required, not any particular entries.
        assertTrue(((RecyclerView) today.findViewById(R.id.recycler_wind)).getAdapter().getItemCount() > 0);
        assertEquals(activity.getString(R.string.tomorrow), text(days.getChildAt(1), R.id.text_time));

        View panel = today.findViewById(R.id.view_expand);
        // A height of 0 is the collapsed state. Each tap is followed by a second of idling before
        // the height is read again.
        assertEquals(0, panel.getHeight());
        today.performClick();
        Device.idle(1000);
        assertTrue(panel.getHeight() > 0);
        today.performClick();
        Device.idle(1000);
        assertEquals(0, panel.getHeight());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
