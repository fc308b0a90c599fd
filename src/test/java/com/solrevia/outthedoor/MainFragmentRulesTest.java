/*
 * Launches MainActivity with the server pointed at a closed port and takes the MainFragment and
 * its page view. The tests then drive the fragment, its chart views and the activity's background
 * directly. They cover AQI bands, pollutant names, charts redrawing from only their latest data,
 * double-tap reporting and the background tint. Chart checks read private Path fields by
 * reflection, so they depend on the views' field names.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solrevia.outthedoor.utils.DensityUtils;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.ui.mainfragment.MainFragment;
import com.solrevia.outthedoor.view.BarChartView;
import com.solrevia.outthedoor.view.SunRiseSetView;
import com.solrevia.outthedoor.view.TemperatureChartView;
import com.solrevia.outthedoor.weather.ColorInterpolator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentRulesTest {
    private MainActivity activity;
    private MainFragment fragment;
    private View page;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // No answers arrive, so nothing but the test sets the air quality or the background.
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed before launch, so requests to this address are refused and
            // cannot reach the views.
            System.setProperty("outthedoor.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        activity = Device.launch();
        page = Device.page(activity, MainFragment.class);
        // get() throws if no MainFragment is attached, which fails setUp.
        fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(MainFragment.class::isInstance).findFirst().get();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void airQualityBandsPickIconAndPopupText() {
        // Each row holds an AQI value, the expected icon and the expected popup string. The pairs
        // 50/51, 100/101, 150/151, 200/201 and 300/301 test both sides of each band edge. 151 and
        // 201 share an icon but differ in text.
        Object[][] bands = {{50, R.drawable.animate_good, R.string.aqi50}, {51, R.drawable.animate_ordinary, R.string.aqi100},
                {100, R.drawable.animate_ordinary, R.string.aqi100}, {101, R.drawable.air_bad, R.string.aqi150},
                {150, R.drawable.air_bad, R.string.aqi150}, {151, R.drawable.air_very_bad, R.string.aqi200},
                {200, R.drawable.air_very_bad, R.string.aqi200}, {201, R.drawable.air_very_bad, R.string.aqi300},
                {300, R.drawable.air_very_bad, R.string.aqi300}, {301, R.drawable.air_very_bad, R.string.aqi300up}};
        ImageView icon = page.findViewById(R.id.image_air_quality);
        for (Object[] band : bands) {
            fragment.setAqiLevel((int) band[0]);
            assertEquals("aqi " + band[0], band[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Tapping the icon opens a popup whose content is a TextView holding the band's text.
            icon.performClick();
            TextView popup = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(activity.getString((int) band[2]), popup.getText().toString());
        }
        // The last popup's width must be 200 dp converted to pixels.
        assertEquals(DensityUtils.dpToPx(200f), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth());
    }

    @Test
    public void statusTextNamesThePollutant() {
        String[][] names = {{"pm25", "PM2.5"}, {"pm10", "PM10"}, {"so2", activity.getString(R.string.so2)},
                {"no2", activity.getString(R.string.no2)}, {"o3", activity.getString(R.string.o3)},
                {"co", activity.getString(R.string.co)}, {"xyz", ""}};
        for (String[] name : names) {
            // An unknown key such as xyz leaves the name blank, but the raw key still ends the AQI
            // line in the form AQI 160 · key.
            fragment.setAirQuality(name[0], 160);
            assertEquals(name[1], text(R.id.text_detail_name));
            assertEquals("160", text(R.id.text_detail_aqi));
            assertEquals("AQI 160 · " + name[0], text(R.id.text_aqi));
        }
    }

    /**
     * computeBounds with exact set to true measures the path's real extent. An empty path gives an
     * empty rectangle.
     */
    private static RectF bounds(Object view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        RectF bounds = new RectF();
        ((Path) field.get(view)).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartsDrawOnlyTheirLatestData() throws Exception {
        SunRiseSetView sun = page.findViewById(R.id.sun_chart);
        // The arc is laid out at 600 by 400 and then at 300 by 200. A width of 300 shows that the
        // arc was rebuilt for the new size.
        sun.layout(0, 0, 600, 400);
        sun.layout(0, 0, 300, 200);
        assertEquals("the arc of the earlier size is gone", 300, bounds(sun, "arcPath").width(), 1);
        long now = System.currentTimeMillis();
        // The first span is 11 hours past and 1 ahead. The second is 1 hour past and 11 ahead, so
        // progress is 1/12 and should end left of the middle.
        sun.updateTimes(now - 11 * 3_600_000L, now + 3_600_000L);
        sun.updateTimes(now - 3_600_000L, now + 11 * 3_600_000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the sun has just risen", bounds(sun, "progressPath").right < sun.getWidth() / 2f);

        TemperatureChartView chart = page.findViewById(R.id.temperature_chart);
        // There is one hour at 30 degrees and three hours with no temperature.
        List<Hourly> hours = Arrays.asList(new Gson().fromJson("[{\"temp\":30},{},{},{}]", Hourly[].class));
        chart.setTemperatureData(hours.subList(0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        chart.setTemperatureData(hours.subList(1, 4));
        // The chart draws once between updates, so anything cached from the first data would show
        // up in the later path.
        chart.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected top is the one the three later hours give. The single 30 degree point from
        // the first update must not raise it.
        assertEquals("the 30° curve is gone", chart.getHeight() - 250, bounds(chart, "curvePath").top, 1);
        // An empty list must leave an empty curve.
        chart.setTemperatureData(List.of());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bounds(chart, "curvePath").isEmpty());
    }

    @Test
    public void aDoubleTapOnTheBarChartIsReportedOnce() {
        BarChartView bars = page.findViewById(R.id.bar_chart);
        // The count sits in an array so the lambda can increment it.
        int[] taps = {0};
        bars.setOnDoubleClickListener(view -> taps[0]++);
        long start = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each lifted 50 ms after it went down, must be reported as one
        // double tap.
        for (long at : new long[]{start, start + 100}) {
            bars.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            bars.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(1, taps[0]);
    }

    /**
     * This reads the window's background, which must be a ColorDrawable.
     */
    private int background() {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    /**
     * Hue is compared to within 1 degree, and saturation and value to within 0.01.
     */
    private void assertHsv(float hue, float saturation, float value, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        assertEquals(hue, hsv[0], 1);
        assertEquals(saturation, hsv[1], 0.01);
        assertEquals(value, hsv[2], 0.01);
    }

    @Test
    public void backgroundTintFollowsProgressAndPage() {
        int theme = ContextCompat.getColor(activity, R.color.windowBackgroundColor);
        int forecast = ContextCompat.getColor(activity, R.color.forecastBackColor);
        float[] hsv = new float[3];
        Color.colorToHSV(theme, hsv);
        // Before any progress is set, scrolling on page 0 or 1 leaves the theme color in place.
        activity.onPageScrolled(0, 0.5f, 100);
        activity.onPageScrolled(1, 0.5f, 100);
        assertEquals(theme, background());

        // Progress 0.5 moves saturation halfway toward 1 and halves value. For example, saturation
        // 0.2 and value 0.8 become 0.6 and 0.4.
        activity.setBackgroundProgress(0.5f, false);
        int tinted = background();
        assertHsv(hsv[0], hsv[1] + (1 - hsv[1]) * 0.5f, hsv[2] * 0.5f, tinted);
        activity.onPageScrolled(0, 0.25f, 100);
        // On page 0 at offset 0.25, the color is a quarter of the way from the tinted color to the
        // forecast color. On page 1 it is the forecast color.
        assertEquals(ColorInterpolator.interpolate(0.25f, tinted, forecast), background());
        activity.onPageScrolled(1, 0.25f, 100);
        assertEquals(forecast, background());

        // After progress 1.5 with the flag set, and four seconds of looper time, the background's
        // HSV must match the theme color's again.
        activity.setBackgroundProgress(1.5f, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertHsv(hsv[0], hsv[1], hsv[2], background());
    }
}
