/*
 * Assembles the reverse-geocoder request URL from a base, a fix and a coordinate type, then lets
 * onServer swap the scheme and host when the server property is set.
 */
package com.solrevia.outthedoor.utils;

import android.location.Location;

/**
 * Builds the reverse-geocoder URL: base?location=lat,lng&coord_type=N&key=...
 */
public class LocationQueryBuilder {
    /**
     * The owner's own geocoder key; it is not kept in the source.
     */
    private static final String KEY = "";

    private final String base;
    private String location = "";
    private int coordType;

    public LocationQueryBuilder(String base) {
        this.base = base;
    }

    public LocationQueryBuilder withLocation(Location location) {
        // Latitude first, then longitude, joined by a comma: a fix at 31.2, 121.5 gives
        // location=31.2,121.5.
        this.location = location.getLatitude() + "," + location.getLongitude();
        return this;
    }

    public LocationQueryBuilder withCoordType(int coordType) {
        this.coordType = coordType;
        return this;
    }

    @Override
    public String toString() {
        // Calling toString before withLocation leaves location empty and coordType 0, giving
        // location=&coord_type=0 in the URL.
        return WeatherUrlBuilder.onServer(base + "?location=" + location + "&coord_type=" + coordType + "&key=" + KEY);
    }
}
