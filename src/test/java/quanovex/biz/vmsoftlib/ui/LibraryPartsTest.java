/*
 * Robolectric tests for three library UI parts: TimePreference's summary and dialog buttons, the
 * Bundle that StateHandle saves, and LineHeightTextView's line height. attach() builds a
 * TimePreference from an attribute set and hangs it on a screen. time() formats expected strings
 * the same way for every case. Within the time test, values committed to the default shared
 * preferences must be written before attach() runs.
 */
package quanovex.biz.vmsoftlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import app.savedstate.StateHandle;
import app.text.LineHeightTextView;
import kotlinx.coroutines.flow.StateFlowKt;
import quanovex.biz.twostrokemaintenance.AboutActivity;
import quanovex.biz.twostrokemaintenance.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Adds the key and an optional XML default to the attribute set. Adding the preference to a
     * screen from a new PreferenceManager attaches it to that manager, which gives it the default
     * shared preferences the test writes into.
     */
    private static TimePreference attach(Activity activity, String key, String xmlDefault) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key);
        if (xmlDefault != null) {
            attrs.addAttribute(android.R.attr.defaultValue, xmlDefault);
        }
        TimePreference preference = new TimePreference(activity, attrs.build());
        PreferenceManager manager = new PreferenceManager(activity);
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        screen.addPreference(preference);
        return preference;
    }

    /**
     * Uses the context's own time format, so expected strings follow its locale and 12/24-hour
     * setting instead of a fixed pattern.
     */
    private static String time(Activity activity, long millis) {
        return DateFormat.getTimeFormat(activity).format(new Date(millis));
    }

    @Test
    public void timePreferenceShowsTheStoredTimeOrItsDefault() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        long stored = new GregorianCalendar(2024, 0, 1, 18, 45).getTimeInMillis();
        // commit() writes synchronously, so the value is stored before attach() lets the
        // preference read it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("stored", stored).commit();
        TimePreference preference = attach(activity, "stored", "07:30");
        // The stored 18:45 wins over the XML default of 07:30.
        assertEquals(time(activity, stored), preference.getSummary().toString());
        assertEquals("Set", preference.getPositiveButtonText().toString());
        assertEquals("Cancel", preference.getNegativeButtonText().toString());

        // A key with nothing stored falls back to "07:30". The expected value is 07:30 local time
        // on 1 January 1970, and only the time of day is compared.
        assertEquals(time(activity, new GregorianCalendar(1970, 0, 1, 7, 30).getTimeInMillis()),
                attach(activity, "fresh", "07:30").getSummary().toString());
        // An unparsable default ("half past") and no default at all are both expected to show the
        // current time.
        for (String xmlDefault : new String[] {"half past", null}) {
            String before = time(activity, System.currentTimeMillis());
            String summary = attach(activity, "now", xmlDefault).getSummary().toString();
            // Either clock reading is accepted, so a minute that rolls over between the two reads
            // (12:59:59.9, then 13:00) cannot fail the test.
            assertTrue(summary, summary.equals(before) || summary.equals(time(activity, System.currentTimeMillis())));
        }
    }

    @Test
    public void stateHandleSavesItsValuesAndTheFlowsValues() {
        Map<String, Object> initial = new HashMap<>();
        initial.put("restored", 7);
        StateHandle handle = new StateHandle(initial);
        // "later" goes into the map only after the handle is built, and it must not be saved. The
        // handle therefore has to keep its own entries rather than read the caller's map.
        initial.put("later", 8);
        handle.set("name", "Trabant");
        handle.set("bound", "older");
        // A flow under "bound" overrides the plain "older" value, so saveState reports the flow's
        // current value, "newer".
        handle.getFlowEntries().put("bound", StateFlowKt.MutableStateFlow("newer"));

        Bundle saved = handle.getSavedStateProvider().saveState();
        assertEquals(7, saved.getInt("restored"));
        assertEquals("Trabant", saved.getString("name"));
        assertEquals("newer", saved.getString("bound"));
        assertFalse(saved.containsKey("later"));
    }

    @Test
    public void lineHeightComesFromTheTextAppearanceUnlessTheViewSetsIt() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LineHeightTextView version = about.findViewById(R.id.version_text_viev);
        // This view sets no line height of its own, so the 24 comes from its text appearance.
        assertEquals(24, version.getLineHeight());

        AttributeSet own = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.About")
                .addAttribute(android.R.attr.lineHeight, "40px").build();
        assertEquals(40, new LineHeightTextView(about, own).getLineHeight());
    }
}
