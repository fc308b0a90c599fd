/*
 * Tests the cache rules for weather, air-quality and location-decoding requests. Each Kind pairs a
 * bean type and its cache lifetime with a JSON bean marked "Cached" and a lambda that makes the
 * app's request. seed stores a bean and back-dates its save time, so a test chooses whether it is
 * fresh or stale, and cached() tells a served bean from a fetched one by that marker. The server
 * address comes from the "outthedoor.server" system property, which unreachable() points at a port
 * where nothing listens.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.solrevia.outthedoor.beans.*;
import com.solrevia.outthedoor.beans.onecallweather.OneCallBean;
import com.solrevia.outthedoor.utils.PreferenceStore;
import com.solrevia.outthedoor.weather.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RepositoryCacheTest {
    /**
     * One hour in milliseconds, the unit of every cache lifetime and seed age here.
     */
    private static final long HOUR = 3_600_000L;
    private final Location here = new Location("test");
    private Context context;
    private String server;
    /**
     * The order matters: index 3 is air quality, and subList(0, 4) leaves out location decoding.
     */
    private List<Kind> kinds;

    /** A cached answer's class, its lifetime, a bean marked "Cached", and the app's request for it. */
    private record Kind(Class<? extends BaseBean> type, long life, String cached, Consumer<Consumer<Object>> request) {
    }

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Kept so the error test can point requests back at the working server after unreachable()
        // has replaced the address.
        server = System.getProperty("outthedoor.server");
        context = RuntimeEnvironment.getApplication();
        here.setLatitude(Device.WET[0]);
        here.setLongitude(Device.WET[1]);
        // The Kind lambdas capture these instances and the fixed location, so every request in a
        // test goes through the same repositories.
        WeatherRepository weather = WeatherRepository.getInstance(context);
        AirQualityRepository air = AirQualityRepository.getInstance(context);
        // The cached forecast is eight(1, 1): eight entries at dt 1 to 8, each with dt_txt
        // "Cached".
        kinds = List.of(
                new Kind(WeatherCurrentBean.class, 2 * HOUR, "{\"name\":\"Cached\"}", l -> weather.requestCurrent(here, l::accept)),
                new Kind(WeatherForecastBean.class, 3 * HOUR, eight(1, 1), l -> weather.requestForecast(here, l::accept)),
                new Kind(OneCallBean.class, HOUR, "{\"hourly\":[{\"weather\":[{\"description\":\"Cached\"}]}]}",
                        l -> weather.requestOneCall(here, l::accept)),
                new Kind(AirQualityCurrentBean.class, HOUR, "{\"data\":{\"dominentpol\":\"Cached\"}}",
                        l -> air.requestAirQuality(here, l::accept)),
                new Kind(LocationDecodeBean.class, HOUR, "{\"result\":{\"address_component\":{\"city\":\"Cached\"}}}",
                        l -> new LocationDecoder(context).decodeLocation(here, l::accept)));
    }

    /** A forecast of 8 entries from dt, step seconds apart, at 100, 101, ... degrees. */
    private static String eight(long dt, long step) {
        StringJoiner list = new StringJoiner(",", "{\"list\":[", "]}");
        for (int k = 0; k < 8; k++) {
            // For example, eight(1, 1) gives dt 1, 2, ..., 8 with temps 100 to 107, and eight(x,
            // 10800) spaces the entries three hours apart.
            list.add("{\"dt\":" + (dt + k * step) + ",\"dt_txt\":\"Cached\",\"main\":{\"temp\":" + (100 + k) + "}}");
        }
        return list.toString();
    }

    private void seed(Class<? extends BaseBean> type, String json, long age) {
        // The bean goes through Gson and PreferenceStore, the same path the app reads from.
        new PreferenceStore(context).saveBean(new Gson().fromJson(json, type));
        // The savedAt time is now minus age, so age alone sets freshness against the kind's life.
        // commit() writes synchronously, so the request that follows already sees the new time.
        context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE).edit()
                .putLong(type.getName() + ".savedAt", System.currentTimeMillis() - age).commit();
    }

    private static boolean cached(Object bean) {
        // True only for beans built from a seeded JSON, because their serialized form still holds
        // the marker.
        return new Gson().toJson(bean).contains("Cached");
    }

    private static void unreachable() throws Exception {
        // Port 0 makes the OS pick a free port. The socket closes when the try block ends, which
        // leaves an address with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("outthedoor.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Test
    public void freshAnswersAreServedAtOnceWithoutFetching() throws Exception {
        unreachable();
        for (Kind kind : kinds) {
            // One minute inside the lifetime. For current weather, with a life of 2 h, the bean
            // counts as saved 1 h 59 min ago.
            seed(kind.type, kind.cached, kind.life - 60_000);
            List<Object> got = new ArrayList<>();
            kind.request.accept(got::add);
            // Exactly one answer arrives before request returns, with no idling, so a fresh entry
            // is served synchronously.
            assertEquals(kind.type.getSimpleName(), 1, got.size());
            assertTrue(cached(got.get(0)));
        }
        // Air quality without a data block is not served.
        seed(AirQualityCurrentBean.class, "{\"status\":\"ok\"}", 0);
        List<Object> got = new ArrayList<>();
        // Index 3 is the air-quality request, here answered only by a bean without a data block.
        kinds.get(3).request.accept(got::add);
        assertTrue(got.isEmpty());
    }

    @Test
    public void staleAnswersAreFetchedAndCached() throws Exception {
        for (Kind kind : kinds) {
            // One minute past the lifetime, so the entry is stale.
            seed(kind.type, kind.cached, kind.life + 60_000);
            List<Object> got = new ArrayList<>();
            kind.request.accept(got::add);
            // Nothing arrives synchronously, so a stale entry is not served while the fetch runs.
            assertTrue(kind.type.getSimpleName(), got.isEmpty());
            assertTrue(Device.idleUntil(() -> !got.isEmpty(), 10_000));
            assertFalse(cached(got.get(0)));
            // After the fetch answers, the stored bean is replaced by the fetched one within 2 s.
            assertTrue(Device.idleUntil(() -> !cached(new PreferenceStore(context).loadObject(kind.type)), 2000));
        }
    }

    @Test
    public void concurrentRequestsShareOneFetch() throws Exception {
        // The first four kinds only, so location decoding is not checked for shared fetches.
        for (Kind kind : kinds.subList(0, 4)) {
            List<Object> first = new ArrayList<>();
            List<Object> second = new ArrayList<>();
            kind.request.accept(first::add);
            kind.request.accept(second::add);
            assertTrue(Device.idleUntil(() -> !first.isEmpty() && !second.isEmpty(), 10_000));
            // An extra second of idling gives any duplicate delivery time to show up in the size
            // checks below.
            Device.idle(1000);
            assertEquals(kind.type.getSimpleName(), 1, first.size());
            assertEquals(1, second.size());
            // The same instance reaches both listeners, so the two requests were answered by one
            // fetch.
            assertSame(first.get(0), second.get(0));
            // Answered listeners, from a fetch or the cache, are let go: a later fetch reaches only its caller.
            seed(kind.type, kind.cached, 0);
            List<Object> served = new ArrayList<>();
            kind.request.accept(served::add);
            // Seeding stale again forces the next request to fetch. If the first or served
            // listeners were still registered, they would receive this answer as a second entry.
            seed(kind.type, kind.cached, kind.life + 60_000);
            List<Object> later = new ArrayList<>();
            kind.request.accept(later::add);
            assertTrue(Device.idleUntil(() -> !later.isEmpty(), 10_000));
            assertEquals(1, first.size());
            assertEquals(1, served.size());
        }
    }

    @Test
    public void anErrorCallsNoListenerAndTheNextRequestRetries() throws Exception {
        unreachable();
        List<Object> failed = new ArrayList<>();
        // Every kind's request goes to the closed port, and all five share one list.
        kinds.forEach(kind -> kind.request.accept(failed::add));
        Device.idle(1500);
        assertTrue(failed.isEmpty());
        // Restores the server saved in setUp, so the retries below can succeed.
        System.setProperty("outthedoor.server", server);
        for (Kind kind : kinds) {
            List<Object> got = new ArrayList<>();
            kind.request.accept(got::add);
            // Each kind now gets an answer, so a failed fetch leaves nothing behind that blocks
            // the next request.
            assertTrue(kind.type.getSimpleName(), Device.idleUntil(() -> !got.isEmpty(), 10_000));
        }
    }

    @Test
    public void newForecastKeepsTheCachedEntryBeforeItsFirst() throws Exception {
        // The server's list starts at the next local 3-hour mark; stay clear of that mark moving on.
        ZonedDateTime mark = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
        // If the next full hour is a 3-hour mark less than 5 s away, the test waits past it and
        // moves on one hour, so the server's first entry cannot shift during the request.
        if (mark.getHour() % 3 == 0 && mark.toEpochSecond() - System.currentTimeMillis() / 1000 < 5) {
            Thread.sleep(6000);
            mark = mark.plusHours(1);
        }
        // Moves on to the next hour divisible by 3. For example, at 13:20 the mark starts at 14:00
        // and ends at 15:00.
        while (mark.getHour() % 3 != 0) {
            mark = mark.plusHours(1);
        }
        long first = mark.toEpochSecond();
        // Seeds entries at first − 21600 (temp 100), first − 10800 (101), first (102) and so on.
        // The 4 h age makes the entry stale against the forecast's 3 h life.
        seed(WeatherForecastBean.class, eight(first - 2 * 10800, 10800), 4 * HOUR);
        List<WeatherForecastBean> got = new ArrayList<>();
        WeatherRepository.getInstance(context).requestForecast(here, got::add);
        assertTrue(Device.idleUntil(() -> !got.isEmpty(), 10_000));
        List<WeatherForecastBean.ListBean> merged = got.get(0).getList();
        // The merge keeps the cached entry at first − 10800 (temp 101) in front and drops the
        // older one at first − 21600. From first onward, the server's values win: 20, not the
        // cached 102.
        assertEquals(41, merged.size());
        assertEquals(first - 10800, merged.get(0).getDt());
        assertEquals(101, merged.get(0).getMain().getTemp(), 0);
        assertEquals(first, merged.get(1).getDt());
        assertEquals(20, merged.get(1).getMain().getTemp(), 0);
        // The merged list of 41 entries is also what gets stored.
        assertTrue(Device.idleUntil(() -> new PreferenceStore(context).loadObject(WeatherForecastBean.class).getList().size() == 41, 2000));
    }
}
