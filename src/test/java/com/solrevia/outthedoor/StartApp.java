/*
 * Runs the app once under Robolectric against WeatherStubServer and records what it shows. The
 * server's port goes into the outthedoor.server property before MainActivity is launched. The test
 * waits until the today page is filled, or the activity finishes or shows a dialog, and then steps
 * the ViewPager through its three pages. Each page's view is found among the pager's children by
 * its left edge, rendered with save, and its visible texts are gathered by collect and printed.
 */
package com.solrevia.outthedoor;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import stubserver.WeatherStubServer;

/**
 * The host's part of a start: the stand-in server, the device's permission, location and locale as
 * asked, then MainActivity launched by Robolectric; writes a PNG of each page and of any dialog,
 * and prints the texts each page shows. Options (system properties): data, lat, lon, locale,
 * permission (granted / denied), gps (on / off), out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server bind any free port, which is then read back for the property.
        HttpServer server = WeatherStubServer.start(0, new File(option("data", "stubs/server/places.json")));
        System.setProperty("outthedoor.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Set before launch, so the activity's texts and formats follow the chosen locale.
        Locale.setDefault(Locale.forLanguageTag(option("locale", "en-US")));
        File out = new File(option("out", "target/start"));
        out.mkdirs();

        boolean granted = option("permission", "granted").equals("granted");
        // With no options given, permission is granted, GPS is on, and the coordinates are the lat
        // and lon defaults.
        Device.locate(granted, option("gps", "on").equals("on"),
                Double.parseDouble(option("lat", "31.2304")), Double.parseDouble(option("lon", "121.4737")));
        MainActivity activity = Device.launch();
        if (!granted) {
            // The system's answer to the permission request: denied.
            activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The result is not checked, so a page that never fills is still captured after 30 s.
        Device.idleUntil(() -> filled(activity), 30_000);
        // Three more seconds for answers that arrive after the first fill.
        Device.idle(3000);

        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + ", finishing: " + activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), new File(out, "dialog.png"));
            print("Dialog", dialog.getWindow().getDecorView());
        }
        // With no adapter the pager has no pages, so only the whole screen is saved.
        if (pager.getAdapter() == null) {
            save(activity.getWindow().getDecorView(), new File(out, "screen.png"));
            return;
        }
        String[] names = {"today", "tomorrow", "future5days"};
        for (int page = 0; page < names.length; page++) {
            // Passing false skips the smooth scroll, so the page is current at once.
            pager.setCurrentItem(page, false);
            Device.idle(1000);
            // getChildAt(page) is only a first guess, since child order need not match page order.
            // The loop picks the child whose left edge equals the pager's scroll offset.
            View pageView = pager.getChildAt(page);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    pageView = pager.getChildAt(i);
                }
            }
            save(activity.getWindow().getDecorView(), new File(out, names[page] + ".png"));
            ScrollView scroll = findScroll(pageView);
            // A whole-content image is only taken when the content is taller than the ScrollView
            // showing it.
            if (scroll != null && scroll.getChildAt(0).getHeight() > scroll.getHeight()) {
                save(scroll.getChildAt(0), new File(out, names[page] + "-whole.png"));
                if (page == 0) {
                    // Today's page alone is also scrolled to the bottom, so the lower part is
                    // captured as it appears on screen.
                    scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                    Device.idle(500);
                    save(activity.getWindow().getDecorView(), new File(out, "today-lower.png"));
                }
            }
            print(names[page], pageView);
        }
        server.stop(0);
    }

    /**
     * True when there is nothing more to wait for: the activity finishes, a dialog appears, or
     * place, max/min and the 5-day list all have content.
     */
    private static boolean filled(MainActivity activity) {
        if (activity.isFinishing() || ShadowDialog.getLatestDialog() != null) {
            return true;
        }
        TextView place = activity.findViewById(R.id.text_place);
        TextView maxMin = activity.findViewById(R.id.text_max_min);
        RecyclerView days = activity.findViewById(R.id.recycler_5days);
        return place != null && place.length() > 0 && maxMin != null && maxMin.length() > 0
                && days != null && days.getChildCount() > 0;
    }

    /**
     * Depth-first search that returns the first ScrollView found, or null if the subtree has none.
     */
    private static ScrollView findScroll(View view) {
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ScrollView found = findScroll(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(String page, View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        System.out.println("== " + page + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Newlines become spaces, so each page prints on one line.
            texts.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Math.max(1, …) avoids a zero width or height, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + file);
    }

    /**
     * Reads a system property, such as one set with -D, and falls back to the default when it is
     * unset.
     */
    private static String option(String name, String fallback) {
        return System.getProperty(name, fallback);
    }
}
