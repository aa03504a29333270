package com.brabevel.core.util;

/**
 * Small text and arithmetic helpers the SDK's classes share.
 */
public final class TextBuilders {

    private TextBuilders() {
    }

    public static StringBuilder startingWith(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * The builder's text followed by the distance and its unit.
     */
    public static String appendDistance(StringBuilder builder, int distance, String unit) {
        // No separator is added between number and unit: 12 and "m" give "12m".
        return builder.append(distance).append(unit).toString();
    }

    /**
     * (to - from) * fraction + start: the value a fraction of the way along.
     */
    public static float interpolate(float to, float from, float fraction, float start) {
        // With to 10, from 4, fraction 0.5 and start 4, this gives (10 - 4) * 0.5 + 4 = 7.
        return (to - from) * fraction + start;
    }

    /**
     * (a - b) * factor + addend.
     */
    public static double multiplyAdd(double a, double b, double factor, double addend) {
        // With a 5, b 3, factor 2 and addend 1, this gives (5 - 3) * 2 + 1 = 5.
        return (a - b) * factor + addend;
    }
}
