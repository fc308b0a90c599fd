package com.solrevia.outthedoor.utils;

/**
 * Shows a Celsius reading in the chosen unit, rounded to whole degrees.
 */
public class TemperatureUnits {
    public static final String CELSIUS = "°C";
    public static final String FAHRENHEIT = "°F";

    public static String formatTemperature(float celsius, String unit) {
        return formatTemperatureValue(celsius, unit) + unit;
    }

    public static String formatTemperatureValue(float celsius, String unit) {
        float value = FAHRENHEIT.equals(unit) ? celsius * 9 / 5 + 32 : celsius;
        return String.valueOf(Math.round(value));
    }
}
