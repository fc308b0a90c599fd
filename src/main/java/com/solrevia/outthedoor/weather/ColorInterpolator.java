/*
 * Provides one static blend of two packed ARGB colors, given as Objects that must unbox to int.
 */
package com.solrevia.outthedoor.weather;

public class ColorInterpolator {
    // Blends two ARGB colors, interpolating the color channels in gamma-2.2 linear space
    public static int interpolate(float fraction, Object a, Object b) {
        // Alpha is scaled to 0..1 but not gamma-decoded, so it blends linearly.
        float a1 = (float) (0xFF & ((int) a >> 24)) / 255;
        float r1 = (float) Math.pow((float) (0xFF & ((int) a >> 16)) / 255, 2.2);
        float g1 = (float) Math.pow((float) (0xFF & ((int) a >> 8)) / 255, 2.2);
        float b1 = (float) Math.pow((float) (0xFF & ((int) a)) / 255, 2.2);

        float a2 = (float) (0xFF & ((int) b >> 24)) / 255;
        float r2 = (float) Math.pow((float) (0xFF & ((int) b >> 16)) / 255, 2.2);
        float g2 = (float) Math.pow((float) (0xFF & ((int) b >> 8)) / 255, 2.2);
        float b2 = (float) Math.pow((float) (0xFF & ((int) b)) / 255, 2.2);

        a1 += fraction * (a2 - a1);
        r1 += fraction * (r2 - r1);
        g1 += fraction * (g2 - g1);
        b1 += fraction * (b2 - b1);

        // For example, halfway from opaque black to opaque white, each channel is 0.5 in linear
        // space. 0.5 to the power 1/2.2 is about 0.73, which gives 186 rather than 128.
        int r = Math.round((float) Math.pow(r1, 1 / 2.2) * 255);
        int g = Math.round((float) Math.pow(g1, 1 / 2.2) * 255);
        int blue = Math.round((float) Math.pow(b1, 1 / 2.2) * 255);
        int alpha = Math.round(a1 * 255);

        return alpha << 24 | r << 16 | g << 8 | blue;
    }
}
