/*
 * Drives MainActivity's today page under Robolectric at Device's DRY and WET locations, whose
 * server answers differ. It checks the texts, icons, charts and lists that MainFragment fills from
 * those answers. open() places the device, launches, finds the fragment's page and waits for it to
 * fill. text() reads a TextView on that page, and field() reads a private field by reflection for
 * the charts.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.ui.WebActivity;
import com.solrevia.outthedoor.ui.mainfragment.MainFragment;
import com.solrevia.outthedoor.view.BarChartView;
import com.solrevia.outthedoor.view.TemperatureChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    /**
     * The at argument is {latitude, longitude}, with permission granted and GPS on.
     */
    private void open(double[] at) throws Exception {
        Device.locate(true, true, at[0], at[1]);
        activity = Device.launch();
        page = Device.page(activity, MainFragment.class);
        // Waits up to 20 s for a numeric UV index such as "8.0", plus a place name and a day
        // length, which are the latest of the page's texts.
        assertTrue(Device.idleUntil(() -> text(R.id.text_uv_index).matches("[0-9.]+")
                && text(R.id.text_place).length() > 0 && text(R.id.text_lengh_of_day).length() > 0, 20_000));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField only sees fields declared on the owner's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void showsTheCurrentConditions() throws Exception {
        open(Device.DRY);

        // These values come from the server's answer for the DRY location.
        assertEquals("Dryton", text(R.id.text_place));
        assertEquals("30°C", text(R.id.text_current_temperature));
        // 1.07 × 30 + 0.2 × 0.2 × 6.105 × e^(17.27 × 30 / 267.7) − 0.65 × 4 − 2.7 ≈ 28.5
        assertEquals(activity.getString(R.string.feels_like) + "28°C", text(R.id.text_realfeel_temp));
        assertEquals("20%", text(R.id.text_detail_humidity));
        assertEquals("1000hPa", text(R.id.text_detail_pressure));
        assertEquals("0%", text(R.id.text_detail_clouds));
        assertEquals("9km", text(R.id.text_visibility));
        assertEquals("4.0", text(R.id.text_wind_now));
        assertEquals(90f, page.findViewById(R.id.image_wind_now).getRotation(), 0f);
        assertEquals("clear sky", text(R.id.text_weather));
        assertEquals(R.drawable.clear, shadowOf(((ImageView) page.findViewById(R.id.image_weather_icon)).getDrawable()).getCreatedFromResId());
        // Only the leading "MM/dd," part of today's date is compared, because the rest of the text
        // holds the time.
        assertEquals(new SimpleDateFormat("MM/dd,").format(System.currentTimeMillis()), text(R.id.text_time).substring(0, 6));
        assertEquals("8.0", text(R.id.text_uv_index));
    }

    @Test
    public void showsTheAirQualityAndItsPollutantBars() throws Exception {
        open(Device.WET);
        // The air-quality answer arrives separately from the weather, so the test waits for its
        // value first.
        assertTrue(Device.idleUntil(() -> text(R.id.text_detail_aqi).equals("160"), 10_000));

        assertEquals("AQI 160 · pm25", text(R.id.text_aqi));
        assertEquals("PM2.5", text(R.id.text_detail_name));
        ImageView level = page.findViewById(R.id.image_air_quality);
        assertEquals(R.drawable.air_very_bad, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertTrue(level.hasOnClickListeners());
        List<String> bars = new ArrayList<>();
        // Reads the chart's private bars list and checks its labels in order.
        for (Object bar : (List<?>) field(page.findViewById(R.id.bar_chart), "bars")) {
            bars.add(((BarChartView.Bar) bar).getText());
        }
        assertEquals(List.of("PM2.5", "PM10", "CO", "NO2"), bars);
    }

    @Test
    public void anAirAnswerWithoutDataShowsNothing() throws Exception {
        // At DRY the air answer has no data block, so the air views must stay empty.
        open(Device.DRY);
        // One extra second, so a late air answer would already have shown.
        Device.idle(1000);

        assertEquals("", text(R.id.text_aqi));
        assertNull(((ImageView) page.findViewById(R.id.image_air_quality)).getDrawable());
        assertTrue(((List<?>) field(page.findViewById(R.id.bar_chart), "bars")).isEmpty());
    }

    @Test
    public void showsTheSunTimesAndTintsTheBackground() throws Exception {
        open(Device.WET);

        PreferenceStore prefs = new PreferenceStore(activity);
        // Sun times are stored in milliseconds. For example, a length of 48,300,000 ms gives 13 h
        // (÷ 3,600,000) and 25 min of remainder (÷ 60,000), shown as "13h 25m".
        long length = prefs.getSunSetTime() - prefs.getSunRiseTime();
        assertTrue(prefs.getSunRiseTime() > 0 && length > 0);
        assertEquals(activity.getString(R.string.length_of_day) + length / 3_600_000 + "h " + length % 3_600_000 / 60_000 + "m",
                text(R.id.text_lengh_of_day));
        // The test only checks that some colour filter is set on the top view's background.
        assertNotNull(activity.findViewById(R.id.view_main_top).getBackground().getColorFilter());
    }

    @Test
    public void showsTheHoursLeftTodayWithIcons() throws Exception {
        open(Device.WET);
        Calendar calendar = Calendar.getInstance();
        // Counts the current hour too. At 14:xx that gives 24 − 14 = 10 hours.
        int hoursLeft = 24 - calendar.get(Calendar.HOUR_OF_DAY);
        TemperatureChartView chart = page.findViewById(R.id.temperature_chart);
        // The icons fill in after the page's first texts, so the test polls until the chart holds
        // one icon per hour left.
        assertTrue(Device.idleUntil(() -> {
            try {
                return ((List<?>) field(chart, "icons")).size() == hoursLeft;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000));

        // The precipitation and wind lists each hold one item per hour left, and so do the chart's
        // data points.
        assertEquals(hoursLeft, ((RecyclerView) page.findViewById(R.id.recycler_precipitation)).getAdapter().getItemCount());
        assertEquals(hoursLeft, ((RecyclerView) page.findViewById(R.id.recycler_wind)).getAdapter().getItemCount());
        assertEquals(hoursLeft, ((List<?>) field(chart, "dataPoints")).size());
        // WET's hours include precipitation, so the empty message is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.text_perpicitation_empty).getVisibility());
    }

    @Test
    public void aDryDayShowsTheNoPrecipitationMessage() throws Exception {
        open(Device.DRY);

        // A dry day shows the message, hides the unit, and sets no adapter on the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_perpicitation_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.text_perpicitation_unit).getVisibility());
        assertNull(((RecyclerView) page.findViewById(R.id.recycler_precipitation)).getAdapter());

        // Later answers with and then without precipitation hours.
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // One hour with rain.1h of 1.5 is enough to switch from the message to the list.
        fragment.showHourlyForecast(List.of(new Gson().fromJson("{\"rain\":{\"1h\":1.5}}", Hourly.class)));
        assertEquals(View.GONE, page.findViewById(R.id.text_perpicitation_empty).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_perpicitation_unit).getVisibility());
        // An hour without rain brings the message back and removes the adapter again.
        fragment.showHourlyForecast(List.of(new Gson().fromJson("{}", Hourly.class)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_perpicitation_empty).getVisibility());
        assertNull(((RecyclerView) page.findViewById(R.id.recycler_precipitation)).getAdapter());
    }

    @Test
    public void refreshReloadsAndPrivacyOpensTheWebPage() throws Exception {
        open(Device.DRY);
        assertEquals(activity.getString(R.string.version) + "1.4.5", text(R.id.text_version));

        ((TextView) page.findViewById(R.id.text_place)).setText("");
        // The place was blanked just above, so only a reload can bring back "Dryton".
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipe_refresh);
        // Sets the refreshing state as a swipe would; onRefresh is expected to clear it when the
        // reload completes.
        refresh.setRefreshing(true);
        ((MainFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        assertTrue(Device.idleUntil(() -> text(R.id.text_place).equals("Dryton"), 10_000));
        assertFalse(refresh.isRefreshing());

        page.findViewById(R.id.button_privacy).performClick();
        // Clicking privacy starts WebActivity with a title and a url extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacy), started.getStringExtra("title"));
        // Only the https scheme of the url is checked.
        assertTrue(started.getStringExtra("url").startsWith("https://"));
    }
}
