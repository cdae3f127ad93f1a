/*
 * Form for creating a vehicle, or editing one passed in, which goes back to the caller as a
 * serialized Vehicle. The starting intent's edit flag and vehicle set the title and the prefilled
 * fields. Saving checks the fields, converts an imperial capacity to metric, and ends with
 * RESULT_OK and the vehicle. Back, up, cancel or an unchanged edit end with RESULT_CANCELED
 * through the callback registered in onCreate.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import ads.AdsHelper;
import dialog.MessageDialog;
import model.Vehicle;
import quanovex.biz.twostrokemaintenance.R;
import util.PriceUtils;

import java.util.Locale;

public class VehicleAddEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * imperialUnits is read once in onCreate and decides both the capacity label and the unit
	 * conversion on load and save.
	 */
	private boolean editMode, imperialUnits;

	/**
	 * Set only in edit mode; it supplies the id for the result and the baseline for the no-change
	 * check.
	 */
	private Vehicle originalVehicle = null;

	private EditText nameInput, capacityInput, ratioInput;

	private AdView adView;

	/**
	 * Fields are checked in the order name, tank capacity, mixture ratio. The first empty one shows an error
	 * and takes focus, and nothing is returned.
	 */
	private void saveVehicle() {
		String name = nameInput.getText().toString().trim();
		// A comma becomes a dot, so "2,5" parses as 2.5. A value that is still not a number makes
		// parseDouble throw, as a non-integer ratio does for parseInt.
		String capacity = capacityInput.getText().toString().replace(',', '.').trim();
		String ratio = ratioInput.getText().toString().trim();
		if (name.isEmpty()) {
			new MessageDialog(this, R.string.dialog_header_error, R.string.error_missing_vehicle_name).show();
			nameInput.requestFocus();
		} else if (capacity.isEmpty()) {
			new MessageDialog(this, R.string.dialog_header_error, R.string.error_missing_vehicle_value).show();
			capacityInput.requestFocus();
		} else if (ratio.isEmpty()) {
			new MessageDialog(this, R.string.dialog_header_error, R.string.error_missing_vehicle_engine_capacity).show();
			ratioInput.requestFocus();
		} else {
			Vehicle newVehicle = new Vehicle();
			newVehicle.setName(name);
			newVehicle.setMixtureRatio(Integer.parseInt(ratio));
			// The capacity is always stored metric. Imperial input is converted before saving.
			if (imperialUnits)
				newVehicle.setTankCapacity(PriceUtils.toMetric(Double.parseDouble(capacity)));
			else
				newVehicle.setTankCapacity(Double.parseDouble(capacity));

			// The id is copied before the comparison so the new object matches the original in
			// that field. If nothing else changed, back is pressed, the callback sets
			// RESULT_CANCELED, and the caller writes nothing.
			if (originalVehicle != null) {
				newVehicle.setId(originalVehicle.getId());
				if (originalVehicle.equals(newVehicle)) {
					getOnBackPressedDispatcher().onBackPressed();
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("quanovex.biz.twostrokemaintenance.vehicle.data", newVehicle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.saveButton)
			saveVehicle();
		else if (id == R.id.cancelButton)
			getOnBackPressedDispatcher().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply theme before calling super
		setTheme(R.style.Base_Theme_TwoStrokeMaintenance);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_add_edit);
		Toolbar toolbar = findViewById(R.id.general_toolbar);
		setSupportActionBar(toolbar);
		// Use OnBackPressedDispatcher for back navigation
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			// Every back path ends here with RESULT_CANCELED: system back, up, the cancel button
			// and the unchanged edit.
			@Override
			public void handleOnBackPressed() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		imperialUnits = PriceUtils.isImperial(this);

		nameInput = findViewById(R.id.vehicle_add_edit_name_value);
		if (imperialUnits)
			((TextView) findViewById(R.id.vehicle_add_edit_value_text)).setText(getResources().getString(R.string.vehicle_add_edit_value_text_imperial));
		capacityInput = findViewById(R.id.vehicle_add_edit_value_value);
		ratioInput = findViewById(R.id.vehicle_add_edit_capacity_value);

		// EditText views keep their typed text across recreation through their own saved state, so
		// only the mode and the original vehicle are restored here.
		if (savedInstanceState != null) {
			editMode = savedInstanceState.getBoolean("quanovex.biz.twostrokemaintenance.vehicle.add.edit.mode");
			originalVehicle = (Vehicle) savedInstanceState.getSerializable("quanovex.biz.twostrokemaintenance.vehicle.add.edit.data");
			setTitle(editMode ? R.string.vehicle_add_edit_title_edit : R.string.vehicle_add_edit_title_add);
		} else {
			Intent intent = getIntent();

			editMode = intent.getBooleanExtra("quanovex.biz.twostrokemaintenance.vehicle.edit.mode", false);
			setTitle(editMode ? R.string.vehicle_add_edit_title_edit : R.string.vehicle_add_edit_title_add);

			if (editMode) {
				originalVehicle = (Vehicle) intent.getSerializableExtra("quanovex.biz.twostrokemaintenance.vehicle.data");
				if (originalVehicle != null) {
					nameInput.setText(originalVehicle.getName());
					ratioInput.setText(String.valueOf(originalVehicle.getMixtureRatio()));
					// Locale.US keeps the decimal point a dot, so a capacity of 5.0 shows as
					// "5.00", which saveVehicle parses back. In imperial mode the value is
					// converted before it is shown.
					if (imperialUnits)
						capacityInput.setText(String.format(Locale.US, "%.2f", PriceUtils.toImperial(originalVehicle.getTankCapacity())));
					else
						capacityInput.setText(String.format(Locale.US, "%.2f", originalVehicle.getTankCapacity()));
				} else {
					// In edit mode the intent must carry a vehicle; without one the activity stops
					// with this exception instead of showing an empty edit form.
					throw new RuntimeException("Expecting valid vehicle");
				}
			}
		}

		findViewById(R.id.saveButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);

		AdsHelper.setUpAdFrame(this, R.id.adFrame);
		// Pass the activity's adFrame (FrameLayout) to AdsHelper
		adView = AdsHelper.createBanner(this, findViewById(R.id.adFrame), getString(R.string.banner_hello_activity));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * The ad pauses before the base pause and resumes after the base resume, so the banner runs
	 * only while the activity is resumed.
	 */
	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("quanovex.biz.twostrokemaintenance.vehicle.add.edit.mode", editMode);
		// These keys differ from the intent extras and are read back only in onCreate's restore
		// branch.
		outState.putSerializable("quanovex.biz.twostrokemaintenance.vehicle.add.edit.data", originalVehicle);
	}
}
