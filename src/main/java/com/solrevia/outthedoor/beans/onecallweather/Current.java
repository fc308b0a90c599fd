package com.solrevia.outthedoor.beans.onecallweather;

/**
 * The one-call "current" block.
 */
public class Current {
    private float uvi;

    public float getUvi() {
        return uvi;
    }
}
