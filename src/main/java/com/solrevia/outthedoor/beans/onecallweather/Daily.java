package com.solrevia.outthedoor.beans.onecallweather;

/**
 * One day of the one-call response; dt is in seconds.
 */
public class Daily {
    private long dt;
    private float uvi;

    public long getDt() {
        return dt;
    }

    public float getUvi() {
        return uvi;
    }
}
