/*
 * Groups integer attribute ids into three public constant arrays, barChartAttrs, sunRiseSetAttrs
 * and temperatureChartAttrs, whose order fixes each id's index within its array.
 */
package com.solrevia.outthedoor;

public final class Styleable {

    public static final int[] barChartAttrs = {2130903116, 2130903892, 2130903937, 2130903938, 2130903939, 2130903940};
    public static final int[] sunRiseSetAttrs = {2130903561, 2130903562, 2130903771, 2130903781, 2130903782, 2130903783, 2130903784, 2130903852};
    public static final int[] temperatureChartAttrs = {2130903299, 2130903820, 2130903821, 2130903871};
}
