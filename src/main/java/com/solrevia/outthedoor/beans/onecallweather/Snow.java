package com.solrevia.outthedoor.beans.onecallweather;

import com.google.gson.annotations.SerializedName;

/**
 * Snow of the last hour in mm, under the JSON key "1h".
 */
public class Snow {
    @SerializedName("1h")
    private float volume;

    public float getVolume() {
        return volume;
    }
}
