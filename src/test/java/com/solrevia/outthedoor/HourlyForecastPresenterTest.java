/*
 * Stores a OneCallBean of 48 hours, starting at the current hour, through PreferenceStore, then
 * starts HourlyForecastPresenter on a proxied TomorrowView that records each call. setUp waits
 * until showUvIndex has been called. The tests read the recorded arguments to check that only the
 * next local day's hours are shown and summarized. Hours outside that day carry id 200 and extreme
 * values, so any leak into the results changes the expected numbers.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.onecallweather.Hourly;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.presenter.HourlyForecastPresenter;
import com.solrevia.outthedoor.ui.tomorrow.TomorrowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HourlyForecastPresenterTest {
    /**
     * Maps a view method name to the arguments of its latest call. A repeated call overwrites the
     * earlier arguments.
     */
    private final Map<String, Object[]> calls = new HashMap<>();
    private long tomorrow;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Tomorrow's hours get the values below; other hours carry decoys that must not be counted.
        StringBuilder hours = new StringBuilder();
        ZonedDateTime t = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS);
        LocalDate day = t.toLocalDate().plusDays(1);
        // This is the epoch second of tomorrow's midnight in the system zone, and it is the first
        // dt expected in the hourly data.
        tomorrow = day.atStartOfDay(t.getZone()).toEpochSecond();
        // Starting at most at 23:00 today, 48 hours reach at least 22:00 tomorrow. Starting at
        // midnight today, they run to exactly 23:00 tomorrow.
        for (int k = 0; k < 48; k++, t = t.plusHours(1)) {
            int h = t.getHour();
            boolean next = t.toLocalDate().equals(day);
            // In tomorrow's hours, 1 and 2 are light rain, 3 is rain, 4 is snow, 5 is overcast
            // clouds and every other hour is clear.
            int id = !next ? 200 : h == 1 || h == 2 ? 500 : h == 3 ? 501 : h == 4 ? 600 : h == 5 ? 804 : 800;
            String text = id == 200 ? "decoy" : id == 500 ? "light rain" : id == 501 ? "rain" : id == 600 ? "snow"
                    : id == 804 ? "overcast clouds" : "clear sky";
            // Snow gets 1, id 501 gets rain of 0, and any other id below 600 (the light rain hours
            // and the decoys) gets rain of 2.
            String wet = id == 600 ? ",\"snow\":{\"1h\":1}" : id == 501 ? ",\"rain\":{\"1h\":0}"
                    : id < 600 ? ",\"rain\":{\"1h\":2}" : "";
            // Tomorrow's temps are 10 + h, except -3.5 at 7:00 and 35.5 at 15:00. The decoys are
            // 90, which would top the maximum if counted.
            double temp = !next ? 90 : h == 7 ? -3.5 : h == 15 ? 35.5 : 10 + h;
            hours.append(k > 0 ? "," : "").append("{\"dt\":").append(t.toEpochSecond())
                    .append(",\"temp\":").append(temp)
                    .append(",\"humidity\":").append(!next ? 0 : h == 0 ? 70 : 50)
                    .append(",\"pressure\":").append(!next ? 0 : h == 0 ? 1033 : 1010)
                    .append(",\"clouds\":").append(!next ? 0 : h == 5 ? 100 : 40)
                    .append(",\"weather\":[{\"icon\":\"01d\",\"id\":").append(id)
                    .append(",\"description\":\"").append(text).append("\"}]").append(wet).append("}");
        }
        // The daily list has two UV values. The test expects the second one, 7.5, to be shown.
        new PreferenceStore(activity).saveBean(new Gson().fromJson("{\"current\":{},\"daily\":[{\"uvi\":1},{\"uvi\":7.5}],"
                + "\"hourly\":[" + hours + "]}", OneCallBean.class));
        TomorrowView view = (TomorrowView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TomorrowView.class}, (proxy, method, args) -> {
                    // Object methods such as equals, hashCode and toString are forwarded to the
                    // calls map, so they are neither recorded nor answered with null.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(calls, args);
                    }
                    calls.put(method.getName(), args);
                    // isCreated answers true and every other method answers null.
                    return method.getName().equals("isCreated") ? true : null;
                });
        new HourlyForecastPresenter(activity, view).start();
        // The assertions read calls only after showUvIndex has arrived, or after 10 seconds
        // without it, when this assertTrue fails.
        assertTrue(Device.idleUntil(() -> calls.containsKey("showUvIndex"), 10_000));
    }

    @SuppressWarnings("unchecked")
    private List<Long> times(String call) {
        List<Long> dts = new ArrayList<>();
        for (Hourly hour : (List<Hourly>) calls.get(call)[0]) {
            dts.add(hour.getDt());
        }
        return dts;
    }

    @Test
    public void showsTheNextLocalDay() {
        // showHourlyData must get all 24 hours of tomorrow in order, from midnight to 23:00.
        List<Long> dts = times("showHourlyData");
        assertEquals(24, dts.size());
        assertEquals(tomorrow, (long) dts.get(0));
        assertEquals(tomorrow + 23 * 3600, (long) dts.get(23));
        assertEquals(7.5f, (float) calls.get("showUvIndex")[0], 0);
    }

    @Test
    public void summarizesTheDay() {
        // Descriptions appear in hour order with no clear sky. Rain at 3:00 is not listed, though
        // its hour is still counted as precipitation below.
        assertEquals("light rain,snow,overcast clouds", calls.get("showWeatherText")[0]);
        assertEquals(500, calls.get("showWeatherIcon")[0]);
        // The hours at 1:00 to 4:00 count as precipitation, including hour 3, whose rain amount is
        // 0.
        assertEquals(List.of(tomorrow + 3600, tomorrow + 7200, tomorrow + 10800, tomorrow + 14400),
                times("showPrecipitation"));
        // Humidity: 23 hours of 50 plus one of 70 averages 50.8, shown as 50. Pressure: 23 of 1010
        // plus 1033 averages 1010.96, shown as 1010. Clouds: 23 of 40 plus 100 averages 42.5,
        // shown as 42. All three are truncated.
        assertEquals(List.of(50, 1010, 42), List.of(calls.get("showDetails")));
        // showMaxMin gets -3.5 and then 35.5, which are the two planted extremes of tomorrow.
        assertEquals(List.of(-3.5f, 35.5f), List.of(calls.get("showMaxMin")));
    }
}
