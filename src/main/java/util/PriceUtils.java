/*
 * Converts between litres and US gallons, rounds to two decimals, and reads the units preference,
 * which defaults to metric.
 */
package util;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Unit conversions between litres and US gallons, and the units setting.
 */
public final class PriceUtils {
    private static final double LITRES_PER_US_GALLON = 3.785411784;

    private PriceUtils() {
    }

    public static boolean isImperial(Context context) {
        return "imperial".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_measuring_unit", "metric"));
    }

    public static double toMetric(double gallons) {
        return gallons * LITRES_PER_US_GALLON;
    }

    public static double toImperial(double litres) {
        return litres / LITRES_PER_US_GALLON;
    }

    public static double roundPrice(double value) {
        // Rounds to the nearest hundredth. For example, 37.85411784 becomes 3785.411784, rounds to
        // 3785, and comes out as 37.85.
        return Math.round(value * 100) / 100.0;
    }
}
