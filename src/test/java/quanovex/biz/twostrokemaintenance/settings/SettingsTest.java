/*
 * Exercises the screens reached from the main screen's drawer: settings, theme choice, settings
 * reset, about, help and FAQ. openFromDrawer triggers a drawer item and returns the intent the
 * main screen started, and each test then builds the target activity from that intent. Changes
 * made on these screens are checked where they take effect: on the live main screen, on its window
 * flags after a resume, on the default night mode at app start, and in a main screen restarted
 * after a reset.
 */
package quanovex.biz.twostrokemaintenance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.text.LineHeightTextView;
import fragment.SettingsFragment;
import quanovex.biz.twostrokemaintenance.AboutActivity;
import quanovex.biz.twostrokemaintenance.MainActivity;
import quanovex.biz.twostrokemaintenance.R;
import quanovex.biz.twostrokemaintenance.feedback.FeedbackActivity;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call takes the next started intent in order, and gives null when the item started
     * nothing.
     */
    private static Intent openFromDrawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsChangeTheUnitsAndKeepTheScreenOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The vehicle tab is selected first so that the tab switch caused by the unit change can
        // be seen.
        tabs.selectTab(tabs.getTabAt(1));

        Intent intent = openFromDrawer(main, R.id.nav_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        ListPreference units = fragment.findPreference("pref_measuring_unit");
        // Metric is the default unit, and the list preference shows the chosen entry as its
        // summary.
        assertEquals("metric", units.getValue());
        assertEquals("Metric (litres, ml)", units.getSummary().toString());
        units.setValue("imperial");
        // Setting the unit takes effect on the main screen while it is still open, and also puts
        // it back on the ratio tab.
        assertEquals(0, tabs.getSelectedTabPosition());

        ((TextView) main.findViewById(R.id.editTextFuel)).setText("1");
        main.findViewById(R.id.btnCalculate).performClick();
        // With the default ratio of 50, 1 / 50 = 0.02 gal, which is 2.56 fl oz; the result is
        // shown on the click with no looper idle needed.
        assertEquals("2.56 fl oz", ((TextView) main.findViewById(R.id.textViewConsumption)).getText().toString());

        SwitchPreferenceCompat keepOn = fragment.findPreference("com.vmsoft.fuel.oil.calculator.keep.screen.on");
        keepOn.setChecked(true);
        // The keep-screen-on flag is set on the main window when the screen resumes, so the test
        // pauses and resumes after each change.
        controller.pause().resume();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        keepOn.setChecked(false);
        controller.pause().resume();
        assertFalse((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void themeScreenSavesAppliesAndRestarts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openFromDrawer(main, R.id.nav_nightmodechanger);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is given a size and laid out so its rows exist as children; 1000 × 1000 is
        // enough for all three.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getChildCount());
        RadioButton system = (RadioButton) list.getChildAt(2);
        assertEquals("System", system.getText().toString());
        // With nothing saved, the third choice, System, is checked.
        assertTrue(system.isChecked());

        // Picking the second row applies night mode at once, closes the screen and starts it again
        // so the new theme is drawn.
        list.getChildAt(1).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
        assertEquals(ThemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Putting the mode back to follow-system and re-running the application's onCreate shows
        // that the saved choice is applied again at app start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void resetSettingsClearsThemAndRestartsTheMainScreen() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds a non-default ratio and unit so the reset has something to clear.
        preferences.edit().putInt("pref_ratio", 40).putString("pref_measuring_unit", "imperial").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromDrawer(main, R.id.nav_resetsettings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset the settings of Two-Stroke Mix Calculator?",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming clears the default preferences, closes the main screen and starts it anew.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(preferences.contains("pref_measuring_unit"));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted main screen shows the default ratio of 50, not the 40 seeded above.
        assertEquals("50", ((TextView) again.findViewById(R.id.editTextDistance)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndContactsTheDeveloper() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openFromDrawer(main, R.id.nav_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        LineHeightTextView version = about.findViewById(R.id.version_text_viev);
        String text = version.getText().toString();
        // The version text holds the version name, the version code and the current year; the text
        // is passed as the message so a failure shows it.
        assertTrue(text, text.contains("2.3") && text.contains("72")
                && text.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        LineHeightTextView disclaimer = about.findViewById(R.id.disclaimer_text_view);
        assertTrue(disclaimer.getText().toString().contains("engine maker's"));

        // The contact link opens the feedback form, and the home button in the action bar closes
        // the about screen.
        about.findViewById(R.id.contact_developer).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpAndFaqOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent help = openFromDrawer(main, R.id.nav_help);
        // Help opens a VIEW intent for the URL in url_help; FAQ does the same with url_faq.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.url_help), help.getDataString());
        assertEquals(main.getString(R.string.url_faq), openFromDrawer(main, R.id.nav_faq).getDataString());
    }
}
