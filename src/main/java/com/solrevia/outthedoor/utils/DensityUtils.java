package com.solrevia.outthedoor.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels for the device's screen density.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
