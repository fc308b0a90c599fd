/*
 * Checks what CurrentWeatherPresenter reports to its view from cached data. A dynamic proxy stands
 * in for MainChartView and records each call's arguments by method name. Each test saves a
 * current-weather bean whose sunrise and sunset sit a chosen number of seconds from now, runs
 * loadCurrent, and idles the main looper until setBackgroundProgress arrives, then reads the
 * recorded arguments for feels-like temperature, background progress, UV index and city name.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.BaseBean;
import com.solrevia.outthedoor.beans.LocationDecodeBean;
import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.presenter.CurrentWeatherPresenter;
import com.solrevia.outthedoor.ui.mainfragment.MainChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CurrentWeatherPresenterTest {
    private static final long H = 3600;
    private final Map<String, List<Object[]>> calls = new HashMap<>();
    /**
     * Holds only the first argument array of each method per load; args() reads index 0, so later
     * calls of the same method are kept but not checked.
     */
    private final MainChartView view = (MainChartView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MainChartView.class}, (proxy, method, args) -> {
                // equals, hashCode and toString are answered by the calls map, so the proxy never
                // records them or fails on them.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(calls, args);
                }
                calls.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(args);
                // isCreated answers true so the presenter goes on to update the view; every other
                // method returns null, which suits void methods.
                return method.getName().equals("isCreated") ? true : null;
            });
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        // Port 0 picks a free port, and the socket closes on leaving the block, so nothing listens
        // at the address outthedoor.server then names.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("outthedoor.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One hourly entry, at 23:00 today, so the rest of the day is a single hour.
        long late = LocalDate.now().atTime(23, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        save(OneCallBean.class, "{\"current\":{\"uvi\":6.5},\"hourly\":[{\"dt\":" + late
                + ",\"weather\":[{\"icon\":\"01d\"}]}],\"daily\":[]}");
    }

    private void save(Class<? extends BaseBean> type, String json) {
        new PreferenceStore(activity).saveBean(new Gson().fromJson(json, type));
    }

    private Object[] args(String name) {
        return calls.get(name).get(0);
    }

    /** Loads with a cached current reading whose sunrise and sunset are that far from now (seconds). */
    private Object[] load(long sunrise, long sunset) throws InterruptedException {
        long now = System.currentTimeMillis() / 1000;
        save(WeatherCurrentBean.class, "{\"name\":\"Dryton\",\"dt\":" + now + ",\"main\":{\"temp\":20,\"humidity\":50,"
                + "\"pressure\":1000},\"wind\":{\"speed\":2,\"deg\":90},\"clouds\":{\"all\":0},\"weather\":[{\"id\":800}],"
                + "\"sys\":{\"sunrise\":" + (now + sunrise) + ",\"sunset\":" + (now + sunset) + "}}");
        // Cleared before each load so args() sees only this load's calls.
        calls.clear();
        new CurrentWeatherPresenter(activity, view).loadCurrent();
        // Fails the test if setBackgroundProgress has not arrived within 10 seconds of looper
        // idling.
        assertTrue(Device.idleUntil(() -> calls.containsKey("setBackgroundProgress"), 10_000));
        return args("setBackgroundProgress");
    }

    private void assertBackgroundProgress(float progress, boolean animate, Object[] actual) {
        assertEquals(progress, (float) actual[0], 0.01);
        assertEquals(animate, actual[1]);
    }

    @Test
    public void feelsLikeFromTemperatureHumidityAndWind() throws Exception {
        load(-5 * H, 5 * H);
        assertEquals(19.73, (double) args("setFeelsLike")[0], 0.01);
    }

    @Test
    public void backgroundProgressFollowsDaylight() throws Exception {
        // Half an hour after sunrise gives 0.45 animated, an hour and a half before sunset 0.95
        // animated, midday 1 unanimated, and before sunrise or after sunset 0.2 unanimated.
        assertBackgroundProgress(0.45f, true, load(-H / 2, 10 * H));
        assertBackgroundProgress(0.95f, true, load(-10 * H, 3 * H / 2));
        assertBackgroundProgress(1f, false, load(-5 * H / 2, 5 * H / 2));
        assertBackgroundProgress(0.2f, false, load(H, 13 * H));
        assertBackgroundProgress(0.2f, false, load(-13 * H, -H));
    }

    @Test
    public void uvIndexAndCityNameByLanguage() throws Exception {
        load(-5 * H, 5 * H);
        assertEquals(6.5f, (float) args("setUvIndex")[0], 0);
        // deepToString of the recorded calls proves exactly one setCityName call, with the single
        // argument Dryton.
        assertEquals("[[Dryton]]", Arrays.deepToString(calls.get("setCityName").toArray()));
        Locale.setDefault(Locale.CHINA);
        try {
            // With a Chinese default locale, a saved geocoder answer wins over the weather bean's
            // name, joining city and district.
            save(LocationDecodeBean.class, "{\"result\":{\"address_component\":{\"city\":\"上海市\",\"district\":\"浦东新区\"}}}");
            load(-5 * H, 5 * H);
            assertEquals("[[上海市浦东新区]]", Arrays.deepToString(calls.get("setCityName").toArray()));
        } finally {
            // Restored so later tests run in the US English that Device.reset sets.
            Locale.setDefault(Locale.US);
        }
    }
}
