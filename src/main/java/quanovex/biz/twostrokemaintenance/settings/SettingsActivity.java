/*
 * Hosts the settings fragment below a toolbar whose up arrow acts as back. The theme is set before
 * the base setup so the inflated views use it, and the fragment is added only on a fresh start.
 */
package quanovex.biz.twostrokemaintenance.settings;

import base.BaseActivity;
import fragment.SettingsFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import quanovex.biz.twostrokemaintenance.R;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply theme before calling super
		setTheme(R.style.Base_Theme_TwoStrokeMaintenance);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = findViewById(R.id.general_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// After recreation the fragment manager restores the existing fragment, so adding it again
		// here would put a second copy into the settings container.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			SettingsFragment settingsFragment = new SettingsFragment();
			fragmentTransaction.replace(R.id.settings, settingsFragment, "SettingsFragment");
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes through the back dispatcher, so any registered back callbacks run as they would
		// for the system back button.
		if (item.getItemId() == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
