/*
 * Keeps the chosen theme in the default shared preferences as the enum ordinal and turns it into
 * an AppCompat night mode. Reads fall back to a default that depends on the Android version, and
 * every save also applies the mode at once.
 */
package quanovex.biz.twostrokemaintenance.settings.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import quanovex.biz.twostrokemaintenance.R;

public final class ThemeHelper {

    public enum Theme {
        Light(R.string.settings_entry_light),
        Dark(R.string.settings_entry_dark),
        System(R.string.settings_entry_system);

        /**
         * Built from values(), so list order equals declaration order and get(ordinal) maps a
         * stored number back to its constant; reordering the constants changes what stored numbers
         * mean.
         */
        private static final EnumEntries<Theme> ENTRIES = EnumEntriesKt.enumEntries(values());

        private final int labelRes;

        Theme(int labelRes) {
            this.labelRes = labelRes;
        }

        public final int getLabelRes() {
            return labelRes;
        }

        public static EnumEntries<Theme> getEntries() {
            return ENTRIES;
        }
    }

    public static final ThemeHelper INSTANCE = new ThemeHelper();

    /**
     * Following the system setting needs Android 10, so older devices start with Light.
     */
    private static final Theme DEFAULT_THEME = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? Theme.System
            : Theme.Light;

    private ThemeHelper() {
    }

    private static final void applyTheme(Theme theme) {
        int mode;
        switch (theme) {
            case Light:
                mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case Dark:
                mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case System:
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
            default:
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static final Theme loadTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the default's ordinal is used: 2 (System) on Android 10 or later, 0
        // (Light) before.
        int ordinal = prefs.getInt(context.getString(R.string.s_theme), DEFAULT_THEME.ordinal());
        return Theme.getEntries().get(ordinal);
    }

    public static final void applySavedTheme(Context context) {
        Theme theme = loadTheme(context);
        // Writing the loaded value back stores the default on first run and applies the night mode
        // in the same call.
        saveTheme(context, theme);
    }

    public static final void saveTheme(Context context, Theme theme) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.s_theme), theme.ordinal());
        // apply() writes in the background and returns at once; the night mode is set right after
        // without waiting for the write.
        editor.apply();
        applyTheme(theme);
    }

    public static final void openThemeScreen(Context context) {
        ThemeActivity.launcher.launch(context);
    }
}
