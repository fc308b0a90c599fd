package com.solrevia.outthedoor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.weather.AirQualityRepository;
import com.solrevia.outthedoor.weather.WeatherRepository;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.WeatherStubServer;

/**
 * The host's side for tests and the start: the stand-in server, the device's location and
 * permission, a fresh app state, and idling the main looper.
 */
public final class Device {
    /** Every hour rainy, with air readings (AQI 160, dominant pm25). */
    public static final double[] WET = {10, 20};
    /** Every hour clear and dry, no air readings. */
    public static final double[] DRY = {-30, -60};

    private static HttpServer server;

    private Device() {
    }

    static String place(String name, String district, double[] at, String air, String hour) {
        return "{\"name\":\"" + name + "\",\"city\":\"" + name + "City\",\"district\":\"" + district + "\",\"lat\":" + at[0]
                + ",\"lon\":" + at[1] + ",\"visibility\":9500,\"air\":{" + air + "},\"hours\":["
                + String.join(",", Collections.nCopies(24, "{" + hour + "}")) + "]}";
    }

    /** The server of stubs/ over the tests' two places, started once; outthedoor.server points at it. */
    public static String server() throws Exception {
        if (server == null) {
            File data = File.createTempFile("places", ".json");
            Files.writeString(data.toPath(), "{\"places\":[" + place("Rainville", "Docks", WET,
                    "\"pm25\":160,\"pm10\":80,\"co\":5,\"no2\":20",
                    "\"temp\":20,\"humidity\":50,\"pressure\":1010,\"clouds\":40,\"wind_speed\":2,\"wind_deg\":90,"
                            + "\"id\":500,\"description\":\"light rain\",\"icon\":\"10d\",\"rain\":1.5,\"uvi\":3")
                    + "," + place("Dryton", "Dunes", DRY, "",
                    "\"temp\":30,\"humidity\":20,\"pressure\":1000,\"clouds\":0,\"wind_speed\":4,\"wind_deg\":270,"
                            + "\"id\":800,\"description\":\"clear sky\",\"icon\":\"01d\",\"uvi\":8") + "]}");
            server = WeatherStubServer.start(0, data);
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("outthedoor.server", url);
        return url;
    }

    /** A fresh app: the shared repositories and Glide forgotten, the tests' server and US English. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{WeatherRepository.class, AirQualityRepository.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Glide.tearDown();
        Locale.setDefault(Locale.US);
        server();
    }

    /** Location permission granted, GPS on or both providers off, and a last known fix at lat, lon. */
    public static void locate(boolean granted, boolean gps, double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The root view of the activity's fragment of that class. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper, with its clock, while background fetches answer, until done or timeout. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end, millis + 1000);
    }
}
