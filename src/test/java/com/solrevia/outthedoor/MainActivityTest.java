/*
 * Launches MainActivity under different location setups given to Device.locate. It checks the
 * startup permission request and what granting, denying or an empty answer does to the ViewPager
 * and the activity. It also covers the dialog and toast shown when location services are off, the
 * retained page across a restart, and the ad button's visibility and shaking. Tests that drive the
 * lifecycle step by step build the activity with an ActivityController instead of using
 * Device.launch.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrevia.outthedoor.ui.Main.MainActivity;
import com.solrevia.outthedoor.ui.forecast.ForecastFragment;
import com.solrevia.outthedoor.ui.mainfragment.MainFragment;
import com.solrevia.outthedoor.ui.tomorrow.TomorrowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void startShowsToolbarAndTabsAndAsksForLocationWhenNoPermissionIsHeld() {
        // The first flag is false, the case this test names as no permission held.
        Device.locate(false, true, Device.DRY[0], Device.DRY[1]);
        MainActivity activity = Device.launch();

        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertEquals(activity.getString(R.string.title), toolbar.getTitle().toString());
        // The request must use code 100, the code every onRequestPermissionsResult call in these
        // tests passes back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)));
        // The pager gets no adapter until the permission question is answered.
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void grantedPermissionAttachesThePages() {
        Device.locate(false, true, Device.DRY[0], Device.DRY[1]);
        MainActivity activity = Device.launch();
        // Delivering the result directly stands in for the user's answer to the request made at
        // launch.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertNotNull(pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(activity.getString(R.string.today), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tomorrow), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.future_5_days), tabs.getTabAt(2).getText().toString());
        assertNotNull(Device.page(activity, MainFragment.class));
        assertNotNull(Device.page(activity, TomorrowFragment.class));
        assertNotNull(Device.page(activity, ForecastFragment.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void comingBackToTheAppKeepsTheShownPage() {
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        // setup() runs create through resume. The controller is kept so the test can step through
        // the later lifecycle calls.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // Walking through pause, stop, restart, start and resume must leave the third page
        // selected.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void deniedOrEmptyPermissionAnswerToastsAndFinishes() {
        Device.locate(false, true, Device.DRY[0], Device.DRY[1]);
        // This loops over both a denied result and an empty result array. Each must produce the
        // toast and finish the activity.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            MainActivity activity = Device.launch();
            activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, results);

            assertEquals(activity.getString(R.string.location_permission_prompt), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        }
    }

    @Test
    public void locationServicesOffAsksToOpenTheSettings() throws Exception {
        Device.locate(true, false, Device.DRY[0], Device.DRY[1]);
        MainActivity activity = Device.launch();

        // With the second flag false, launching shows an alert dialog about location services.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ask_to_open_locationservice),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        // The positive button starts the location settings screen and does not finish the
        // activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(100);
        // The negative button, tapped on the same dialog, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsThatCannotOpenToastAndFinish() throws Exception {
        Device.locate(true, false, Device.DRY[0], Device.DRY[1]);
        // With activity checking on, starting an intent that nothing resolves, here the settings
        // screen, fails. That failure is expected to give a toast and finish the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Device.launch();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        assertEquals(activity.getString(R.string.open_location_service_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adButtonShowsOnceTheInterstitialLoadsAndHidesWhenTapped() throws Exception {
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        // The activity is only created here, so the button's initial GONE state is read before
        // start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View adButton = controller.get().findViewById(R.id.adJumpView);
        assertEquals(View.GONE, adButton.getVisibility());

        controller.start().resume().visible();
        // Idling lets the interstitial finish loading, which makes the button visible.
        Device.idle(100);
        assertEquals(View.VISIBLE, adButton.getVisibility());

        // A tap hides the button right away.
        adButton.performClick();
        assertEquals(View.GONE, adButton.getVisibility());
        Device.idle(100);
        assertEquals("the reload after the interstitial closes shows the button again", View.VISIBLE, adButton.getVisibility());
    }

    @Test
    public void destroyingTheActivityStopsTheShaking() throws Exception {
        Device.locate(true, true, Device.DRY[0], Device.DRY[1]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View adButton = controller.get().findViewById(R.id.adJumpView);
        Device.idle(100);
        assertEquals(View.VISIBLE, adButton.getVisibility());

        // The activity is destroyed after the ad has loaded. Then the translation is set to 7, so
        // any later shake would change it.
        controller.pause().stop().destroy();
        adButton.setTranslationX(7f);
        // A shake would come a second after the ad loaded and move the button from 0.
        Thread.sleep(1500);
        // The test sleeps in real time and then advances the main looper by a second, so a shake
        // scheduled either way would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7f, adButton.getTranslationX(), 0f);
    }
}
