/*
 * Shows the preferences from R.xml.preferences. A non-null rootKey opens the nested screen with
 * that key instead.
 */
package fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import quanovex.biz.twostrokemaintenance.R;

public final class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
