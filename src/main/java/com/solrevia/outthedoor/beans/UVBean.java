/*
 * Holds one reading, with its time as a long and as text plus float coordinates; only date and
 * value can be set.
 */
package com.solrevia.outthedoor.beans;

public class UVBean extends BaseBean {

    private long date;
    private String date_iso;
    private float value;
    private float lat;
    private float lon;

    public float getValue() {
        return value;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setValue(float value) {
        this.value = value;
    }

}
