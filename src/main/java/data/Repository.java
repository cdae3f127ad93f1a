/*
 * Stores the ratio, mode and selected vehicle in the default shared preferences, with writes
 * applied asynchronously. The units question is left to PriceUtils.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quanovex.biz.twostrokemaintenance.SettingsRepository;
import util.PriceUtils;

/**
 * Keeps the calculator's settings in the app's default shared preferences.
 */
public final class Repository implements SettingsRepository {
    private final Context context;
    private final SharedPreferences preferences;

    public Repository(Context context) {
        // Only the application context is kept, so the repository does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void setRatio(int ratio) {
        preferences.edit().putInt("pref_ratio", ratio).apply();
    }

    @Override
    public int getRatio() {
        return preferences.getInt("pref_ratio", 50);
    }

    @Override
    public void setMode(CalculationMode mode) {
        preferences.edit().putString("pref_mode", mode.name()).apply();
    }

    @Override
    public CalculationMode getMode() {
        // The mode is stored by its enum name, and RATIO is used when none is stored. A stored
        // name that matches no constant makes valueOf throw IllegalArgumentException.
        return CalculationMode.valueOf(preferences.getString("pref_mode", CalculationMode.RATIO.name()));
    }

    @Override
    public void setSelectedVehicleId(int vehicleId) {
        preferences.edit().putInt("pref_selected_vehicle", vehicleId).apply();
    }

    @Override
    public int getSelectedVehicleId() {
        // Returns -1 when no vehicle id has been stored.
        return preferences.getInt("pref_selected_vehicle", -1);
    }

    @Override
    public boolean isVehicleCheckEnabled() {
        return preferences.getBoolean("pref_vehicle_check", false);
    }

    @Override
    public boolean isImperial() {
        return PriceUtils.isImperial(context);
    }
}
