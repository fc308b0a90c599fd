package com.solrevia.outthedoor.ui.Main;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.weather.ColorInterpolator;
import com.solrevia.outthedoor.weather.ShakeAdHelper;
import com.solrevia.outthedoor.ui.BaseActivity;
import com.solrevia.outthedoor.ui.PageAdapter;
import com.solrevia.outthedoor.ui.forecast.ForecastFragment;
import com.solrevia.outthedoor.ui.mainfragment.MainFragment;
import com.solrevia.outthedoor.ui.tomorrow.TomorrowFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity of the purpose are allow checking permission and check locationServices available or not.
 * MainActivity also merged all the fragments together by ViewPage and PageAdapter.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    PageAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    View adJumpView;

    ShakeAdHelper adJumpController;

    private int locationRequestCode = 100;

    List<Fragment> fragments = new ArrayList<>();

    private float scaleFactor = 1f;

    ValueAnimator colorAnimator;

    AlertDialog locationDialog;

    /**
     * 0 means no colour has been computed yet; a computed colour is opaque, so never 0. Page
     * scrolling leaves the background alone until setBackgroundProgress runs.
     */
    int backgroundColor = 0;
    /**
     * Cleared the first time the user swipes while the colour animation exists, and never set
     * back. After that the animation only retints the top view.
     */
    boolean allowAnimation = true;

    /**
     * Reused on every tint. Deferred layout listeners read combinedMatrix when they fire, so they
     * apply the latest factor.
     */
    final ColorMatrix combinedMatrix = new ColorMatrix();
    final ColorMatrix saturationMatrix = new ColorMatrix();
    final ColorMatrix scaleMatrix = new ColorMatrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adJumpController = new ShakeAdHelper(this);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        adJumpView = findViewById(R.id.adJumpView);

        fragments.add(new MainFragment());
        fragments.add(new TomorrowFragment());
        fragments.add(new ForecastFragment());
        pagerAdapter = new PageAdapter(this.getSupportFragmentManager(), fragments, new String[]{getString(R.string.today)
                , getString(R.string.tomorrow)
                , getString(R.string.future_5_days)});
        // A limit of 2 keeps all three pages alive, whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        // The adapter is attached later, in checkLocationEnabled, so pages appear only once a
        // location provider is on.
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(this);

        adJumpController.showAd(adJumpView);
    }

    @Override
    protected void onDestroy() {
        adJumpController.stopShaking();
        super.onDestroy();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides, and it is the coarse permission in request order. An empty
        // result, as after a cancelled request, counts as denial and closes the activity.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean enable = checkLocationEnabled();
                if (!enable) {
                    return;
                }
            } else {
                Toast.makeText(MainActivity.this, R.string.location_permission_prompt, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        int permission_location = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission_coarse_location = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either permission is enough. Both are requested only when neither is held.
        if (permission_location != PackageManager.PERMISSION_GRANTED && permission_coarse_location != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
        } else {
            // Runs on every resume, so coming back from location settings checks again and
            // attaches the adapter once.
            checkLocationEnabled();
        }
    }

    /**
     * Returns true and attaches the pages, unless already attached, when GPS or network location
     * is on. Otherwise it asks the user, unless already asking: the R.string.no choice finishes the
     * activity, and R.string.yes opens location settings.
     */
    private boolean checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps_enabled || network_enabled) {
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
            }
        } else if (locationDialog != null && locationDialog.isShowing()) {
            return false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogLight);
            builder.setTitle(R.string.need_to_open_locationservice);
            builder.setMessage(R.string.ask_to_open_locationservice);
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, R.string.open_location_service_fail, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                }
            });
            builder.setCancelable(false);
            locationDialog = builder.show();
            return false;
        }

        return true;
    }


    /**
     * Progress above 1 is clamped to 1 and shown without animation. scaleFactor is kept even while
     * finishing, for later page scrolls.
     */
    public void setBackgroundProgress(float progress, boolean animation) {
        if (progress > 1) {
            progress = 1;
            animation = false;
        }
        scaleFactor = progress;
        if (isFinishing()) {
            return;
        }
        int[] backgroundAttr = new int[]{android.R.attr.windowBackground};
        TypedArray a = getTheme().obtainStyledAttributes(backgroundAttr);
        int mainColor = a.getColor(0, 0xff00ff);
        a.recycle();
        final float[] hsv = new float[3];
        Color.colorToHSV(mainColor, hsv);
        backgroundColor = blendHsv(hsv, progress);
        if (animation) {
            // Runs from the unchanged theme colour (1) down to progress over 3 s. The top tint
            // follows at value × 1.2, capped at 1.
            colorAnimator = ValueAnimator.ofFloat(1f, progress);
            colorAnimator.setDuration(3000);
            colorAnimator.setInterpolator(new DecelerateInterpolator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isFinishing() || getWindow() == null) {
                        return;
                    }
                    if (allowAnimation) {
                        getWindow().getDecorView().setBackgroundColor(blendHsv(hsv, (float) animation.getAnimatedValue()));
                    }
                    float factor = ((float) animation.getAnimatedValue()) * 1.2f;
                    applyTopTint(factor);

                }
            });
            colorAnimator.start();
        } else {
            getWindow().getDecorView().setBackgroundColor(backgroundColor);
            applyTopTint(progress * 1.2f);
        }


    }


    /**
     * Page 0 blends towards forecastBackColor as the swipe proceeds, with tint factor scaleFactor
     * + offset. For example, 0.4 at offset 0.5 gives 0.9. Other pages use forecastBackColor and
     * scaleFactor × 1.2, so 0.4 gives 0.48.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (backgroundColor == 0)
            return;

        // A settled page reports offset 0, which does not stop the animation.
        if (colorAnimator != null && positionOffset != 0) {
            allowAnimation = false;
        }
        float factor = scaleFactor;
        if (position == 0) {
            getWindow().getDecorView().setBackgroundColor(ColorInterpolator.interpolate(positionOffset, backgroundColor
                    , ContextCompat.getColor(this, R.color.forecastBackColor)));
            factor = (factor + positionOffset);
        } else {
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.forecastBackColor));
            factor = (factor * 1.2f);
        }
        applyTopTint(factor);
    }


    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Keeps the hue, darkens the value and raises saturation as factor falls. With saturation 0.2,
     * value 0.9 and factor 0.5, saturation becomes 0.2 + 0.8 × 0.5 = 0.6 and value 0.45. Factor 1
     * returns the colour unchanged; 0 gives black.
     */
    private int blendHsv(float[] hsv, float factor) {
        return Color.HSVToColor(new float[]{hsv[0]
                , hsv[1] + (1 - hsv[1]) * (1 - factor)
                , hsv[2] * factor});
    }

    /**
     * Factor is capped at 1, so the tint only darkens. RGB is scaled by factor, alpha is kept, and
     * saturation is set to 0.8.
     */
    private void applyTopTint(float factor) {
        if (factor > 1) {
            factor = 1;
        }
        saturationMatrix.setSaturation(0.8f);
        scaleMatrix.setScale(factor, factor, factor, 1);
        combinedMatrix.setConcat(saturationMatrix, scaleMatrix);
        // The top view may not be laid out yet. Each miss adds a listener that removes itself once
        // the view appears.
        if (findViewById(R.id.view_main_top) != null) {
            findViewById(R.id.view_main_top).getBackground().setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
        } else {
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View viewById = findViewById(R.id.view_main_top);
                    if (viewById != null) {
                        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        viewById.getBackground().setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
                    }
                }
            });
        }
    }
}
