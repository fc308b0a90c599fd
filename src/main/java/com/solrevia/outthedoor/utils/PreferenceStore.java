package com.solrevia.outthedoor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrevia.outthedoor.beans.BaseBean;
import com.google.gson.Gson;

/**
 * Keeps the last answer of each bean class as JSON, with the time it was saved, and the stored sun
 * times and temperature unit, in SharedPreferences.
 */
public class PreferenceStore {
    private static final String SAVED_AT = ".savedAt";

    SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    public void saveBean(BaseBean bean) {
        preferences.edit()
                .putString(bean.getClass().getName(), bean.toJson())
                .putLong(bean.getClass().getName() + SAVED_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Null when nothing of that class has been saved.
     */
    public <T> T loadObject(Class<T> type) {
        String json = preferences.getString(type.getName(), null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /**
     * Epoch millis of the last save of that class, 0 when there was none.
     */
    public long getCacheTime(Class<?> type) {
        return preferences.getLong(type.getName() + SAVED_AT, 0);
    }

    public long getSunRiseTime() {
        return preferences.getLong("sunRiseTime", 0);
    }

    public void setSunRiseTime(long sunRiseTime) {
        preferences.edit().putLong("sunRiseTime", sunRiseTime).apply();
    }

    public long getSunSetTime() {
        return preferences.getLong("sunSetTime", 0);
    }

    public void setSunSetTime(long sunSetTime) {
        preferences.edit().putLong("sunSetTime", sunSetTime).apply();
    }

    public String getTemperatureUnit() {
        return preferences.getString("temperatureUnit", TemperatureUnits.CELSIUS);
    }
}
