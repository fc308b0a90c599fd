package com.solrevia.outthedoor.utils;

/**
 * Builds weather API URLs: the query parameters, or an icon image's address with withIcon. When
 * the system property outthedoor.server is set (for example http://127.0.0.1:8089), it takes the
 * place of the scheme and host of every URL the builders make.
 */
public class WeatherUrlBuilder {
    /**
     * The owner's own API key; it is not kept in the source.
     */
    private static final String APP_ID = "";

    private final String base;
    private final boolean withKey;
    private final StringBuilder query = new StringBuilder();
    private String icon;

    public WeatherUrlBuilder(String base, boolean withKey) {
        this.base = base;
        this.withKey = withKey;
    }

    public WeatherUrlBuilder withLat(String lat) {
        return withParameter("lat", lat);
    }

    public WeatherUrlBuilder withLon(String lon) {
        return withParameter("lon", lon);
    }

    public WeatherUrlBuilder withLang(String lang) {
        return withParameter("lang", lang);
    }

    public WeatherUrlBuilder withUnits(String units) {
        return withParameter("units", units);
    }

    public WeatherUrlBuilder withIcon(String code) {
        this.icon = code;
        return this;
    }

    private WeatherUrlBuilder withParameter(String name, String value) {
        query.append(query.length() == 0 ? "?" : "&").append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        if (icon != null) {
            return onServer(base + icon + ".png");
        }
        String key = withKey ? (query.length() == 0 ? "?" : "&") + "appid=" + APP_ID : "";
        return onServer(base + query + key);
    }

    static String onServer(String url) {
        String server = System.getProperty("outthedoor.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }
}
