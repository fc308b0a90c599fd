package com.solrevia.outthedoor.utils;

/**
 * Builds the air-quality feed URL for a position: base/geo:lat;lon/?token=...
 */
public class GeoUrlBuilder {
    /**
     * The owner's own feed token; it is not kept in the source.
     */
    private static final String TOKEN = "";

    private final String base;
    private String geo = "";

    public GeoUrlBuilder(String base) {
        this.base = base;
    }

    public GeoUrlBuilder withGeo(double lon, double lat) {
        geo = "/geo:" + lat + ";" + lon + "/";
        return this;
    }

    @Override
    public String toString() {
        return WeatherUrlBuilder.onServer(base + geo + "?token=" + TOKEN);
    }
}
