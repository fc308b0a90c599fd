package com.solrevia.outthedoor.beans.onecallweather;

import com.solrevia.outthedoor.beans.BaseBean;

import java.util.List;

/**
 * One-call response mapped by Gson: the current conditions, 48 hourly and 8 daily entries.
 */
public class OneCallBean extends BaseBean {
    private Current current;
    private List<Hourly> hourly;
    private List<Daily> daily;

    public Current getCurrent() {
        return current;
    }

    public List<Hourly> getHourly() {
        return hourly;
    }

    public List<Daily> getDaily() {
        return daily;
    }
}
