/*
 * Loads an interstitial ad for an activity and, once one is ready, shows a given layout and shakes
 * it until it is clicked. showAd hides the layout and starts the load, and onAdLoaded reveals the
 * layout and starts a timer that replays a shake animation. A click on the layout shows the ad,
 * hides the layout and drops the timer, and closing the ad loads the next one. Timer ticks come on
 * a background thread, so each is posted through handler to the thread that built this helper.
 */
package com.solrevia.outthedoor.weather;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.solrevia.outthedoor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeAdHelper {
    Handler handler = new Handler();
    Timer shakeTimer;
    InterstitialAd interstitialAd;
    Activity activity;

    public ShakeAdHelper(Activity activity) {
        this.activity = activity;
    }

    private void startShakeAnimation(final View adLayout) {
        final Animator animator = AnimatorInflater.loadAnimator(activity, R.animator.shake_restart);
        animator.setTarget(adLayout);
        // Each call makes a new Timer; the field keeps only the latest one, which is the one
        // stopShaking and the click cancel.
        shakeTimer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });
            }
        };

        // First shake after 1000 ms, then one every 3000 ms.
        shakeTimer.schedule(task, 1000, 3000);
    }

    /**
     * Cancels the shaking timer, so that it no longer posts nor keeps the activity once the
     * activity is destroyed.
     */
    public void stopShaking() {
        if (shakeTimer != null) {
            shakeTimer.cancel();
            shakeTimer = null;
        }
    }

    public void showAd(final View adLayout) {
        if (adLayout.getVisibility() == View.VISIBLE) {
            // The layout stays hidden until an ad has loaded.
            adLayout.setVisibility(View.GONE);
        }

        final AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Skipped once the activity is finishing, so no timer starts for a screen being
                // closed.
                if (!activity.isFinishing()) {
                    adLayout.setVisibility(View.VISIBLE);
                    startShakeAnimation(adLayout);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loading again means a later onAdLoaded shows the layout and starts a new timer.
                interstitialAd.loadAd(adRequest);
            }
        });
        interstitialAd.loadAd(adRequest);

        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when isLoaded() is true is the layout hidden and the timer cancelled; otherwise
                // the click does nothing.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    adLayout.setVisibility(View.GONE);
                    shakeTimer.cancel();
                    shakeTimer = null;
                }
            }
        });
    }
}
