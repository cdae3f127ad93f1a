/*
 * Runs the two-stroke calculator screen by wiring the tabs, ratio field, vehicle picker, full-tank
 * checkbox and fuel fields to a CalculatorViewModel. User input goes from text watchers and
 * listeners into view-model setters, and results, errors and vehicle data come back through
 * FunctionObserver wrappers around static binder methods. onCreate must assign every view field
 * before any listener or observer fires, because those callbacks read the fields directly. The
 * activity also hosts the navigation drawer and a banner ad tied to its lifecycle. It registers a
 * shared-preferences listener in onCreate and removes it in onDestroy.
 */
package quanovex.biz.twostrokemaintenance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import quanovex.biz.twostrokemaintenance.SettingsRepository.CalculationMode;
import quanovex.biz.twostrokemaintenance.feedback.FeedbackActivity;
import quanovex.biz.twostrokemaintenance.settings.SettingsActivity;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeHelper;
import quanovex.biz.twostrokemaintenance.vehicle.PickVehicleActivity;
import quanovex.biz.twostrokemaintenance.vehicle.VehiclesListActivity;

import adconfig.ConsentConfig;
import ads.AdsCallback;
import ads.AdsHelper;
import base.BaseActivity;
import base.SimpleTabSelectedListener;
import base.SimpleTextWatcher;
import calculation.CalculationHelper;
import data.Repository;
import helpers.KeyboardHelper;
import links.LinkOpener;
import model.Vehicle;
import ui.UiHelper;
import viewmodel.Event;
import viewmodel.ViewModelFactory;

import xyz.tynn.astring.AString;

public final class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The result and fuel-left binders share this format, which groups thousands and keeps at most
	 * two decimals, so 1234.567 shows as 1,234.57 and 25.0 as 25.
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("#,###.##");

	/**
	 * Assigned in onCreate before any listener below can fire, and the field-level listeners and
	 * launchers all read it.
	 */
	@NotNull
	private CalculatorViewModel viewModel;

	@NotNull
	private ActionBarDrawerToggle drawerToggle;

	@NotNull
	private NavigationView navigationView;

	@NotNull
	private TabLayout tabLayout;

	@NotNull
	private CheckBox checkBoxFullTank;

	@NotNull
	private EditText editTextFuel;

	@NotNull
	private EditText editTextFuelLeft;

	@NotNull
	private TextView textViewFuelLabel;

	/**
	 * Registered as a field initializer so the launcher exists before the activity starts. On
	 * success the picked id is passed on, or -1 when the extra is absent, and then the full-tank
	 * box and fuel fields are cleared so no input from the previous vehicle remains.
	 */
	private final ActivityResultLauncher<Intent> pickVehicleLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					if (data != null) {
						int vehicleId = data.getIntExtra("extra_vehicle_id", -1);
						this.viewModel.selectVehicle(vehicleId);
						this.checkBoxFullTank.setChecked(false);
						this.resetFuelFields();
					}
				}
			});

	/**
	 * Any successful return from the vehicle list reloads the current vehicle through the view
	 * model and clears the same inputs as a new pick does.
	 */
	private final ActivityResultLauncher<Intent> vehiclesListLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					this.viewModel.reloadVehicle();
					this.checkBoxFullTank.setChecked(false);
					this.resetFuelFields();
				}
			});

	/**
	 * The tab index goes straight to setMode, and onCreate selects the tab by mode ordinal, so the
	 * order of tabs added in onCreate must match the CalculationMode order. Reselecting the
	 * current tab also resets the fuel fields.
	 */
	private final SimpleTabSelectedListener tabListener = new SimpleTabSelectedListener() {

		@Override
		public void onTabSelected(@NotNull TabLayout.Tab tab) {
			viewModel.setMode(tab.getPosition());
			resetFuelFields();
		}

		@Override
		public void onTabReselected(@NotNull TabLayout.Tab tab) {
			viewModel.setMode(tab.getPosition());
			resetFuelFields();
		}
	};

	/**
	 * Only one of the two fuel inputs is in use at a time, so the one being hidden is cleared
	 * first and the view model is told afterwards. Checking the box focuses the fuel-left field
	 * and opens the keyboard there, and unchecking it drops focus and hides the keyboard.
	 */
	private final CompoundButton.OnCheckedChangeListener fullTankListener = (buttonView, isChecked) -> {
		if (isChecked) {
			editTextFuel.setText("");
		} else {
			editTextFuelLeft.setText("");
		}
		viewModel.setVehicleCheck(isChecked);
		if (isChecked) {
			editTextFuelLeft.requestFocus();
			KeyboardHelper.INSTANCE.show(this, editTextFuelLeft);
		} else {
			editTextFuelLeft.clearFocus();
			KeyboardHelper.INSTANCE.hide(this, editTextFuelLeft);
		}
	};

	/**
	 * Setting text fires the watchers added in onCreate, so this also pushes an empty fuel amount
	 * and a deduction of 0 into the view model. The 0 is selected so the first keystroke replaces
	 * it.
	 */
	private void resetFuelFields() {
		editTextFuel.setText("");

		editTextFuelLeft.setText("0");
		editTextFuelLeft.selectAll();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

		// The factory lambda runs only when the provider holds no CalculatorViewModel for this
		// activity, so the instance and its state survive configuration changes.
		viewModel = new ViewModelProvider(this,
				new ViewModelFactory(this,
						extras -> createViewModel(extras, this)))
				.get(CalculatorViewModel.class);

		setContentView(R.layout.activity_main);

		setSupportActionBar(findViewById(R.id.toolbar));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// On portrait screens 360 dp wide or less the title is blanked, so a 360 dp phone shows no
		// title while a 411 dp one keeps it.
		if (UiHelper.isPortrait(this)) {
			int maxWidth = UiHelper.getScreenWidthDp(this);
			if (maxWidth <= 360) {
				if (actionBar != null) {
					actionBar.setTitle("");
				}
			}
		}

		//NAVIGATION DRAWER
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this,
				drawer,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		drawer.addDrawerListener(drawerToggle);
		// Matches the toggle's indicator to the drawer's current open or closed state.
		drawerToggle.syncState();

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(item -> onNavigationItemSelected(drawer, this, item));

		tabLayout = findViewById(R.id.tabLayout);

		// Create a new Tab for Ratio mode
		TabLayout.Tab tabRatio = tabLayout.newTab();
		tabRatio.setText(R.string.input_method_ratio);
		tabLayout.addTab(tabRatio);

		// Create a new Tab for Vehicle mode
		TabLayout.Tab tabVehicle = tabLayout.newTab();
		tabVehicle.setText(R.string.input_method_vehicle);
		tabLayout.addTab(tabVehicle);

		// Select the tab of the current input mode
		tabLayout.selectTab(tabLayout.getTabAt(viewModel.getMode().ordinal()));

		// Set the TabSelectedListener
		tabLayout.addOnTabSelectedListener(tabListener);

		//RATIO
		View ratioView = findViewById(R.id.linearLayoutDistance);
		TextView ratioEdit = findViewById(R.id.editTextDistance);
		// The watcher is attached after this setText so that filling in the stored ratio does not
		// echo it back through setRatio.
		ratioEdit.setText(String.valueOf(viewModel.getRatio()));
		ratioEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(@Nullable CharSequence s,
									  int start,
									  int before,
									  int count) {
				// The raw text, possibly empty, is handed over unparsed.
				viewModel.setRatio(s != null ? s.toString() : null);
			}
		});

		//VEHICLE
		Button buttonPickVehicle = findViewById(R.id.buttonPickVehicle);
		buttonPickVehicle.setOnClickListener(this::onPickVehicleClicked);

		//AVERAGE
		checkBoxFullTank = findViewById(R.id.checkBoxFullTank);
		checkBoxFullTank.setOnCheckedChangeListener(fullTankListener);

		View fullTankView = findViewById(R.id.linearLayoutFuel);

		editTextFuel = findViewById(R.id.editTextFuel);
		editTextFuel.setSelectAllOnFocus(true);
		editTextFuel.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(@Nullable CharSequence s,
									  int start,
									  int before,
									  int count) {
				viewModel.setFuelAmount(s != null ? s.toString() : null);
			}
		});

		// Pressing Done on the keyboard calculates just as the Calculate button does, and other
		// actions return false so the default handling runs.
		editTextFuel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
										  int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					viewModel.calculate();
					CalculationHelper.onCalculated(MainActivity.this);
					return true;
				}
				return false;
			}
		});

		TextView consumptionView = findViewById(R.id.textViewCons);

		// Each observer casts the untyped LiveData value to the type its binder expects, and
		// FunctionObserver forwards each change while the activity is at least started.
		viewModel.getModeLiveData()
				.observe(this, new FunctionObserver(value ->
						applyInputMode(ratioView, buttonPickVehicle, this, (CalculationMode) value)));

		viewModel.getVehicleCheckData()
				.observe(this, new FunctionObserver(value ->
						toggleFuelInputVisibility(fullTankView, this, (Boolean) value)));

		viewModel.getVehicleData()
				.observe(this, new FunctionObserver(value ->
						bindPickVehicleButton(buttonPickVehicle, this, (Vehicle) value)));

		viewModel.getDeductedData()
				.observe(this, new FunctionObserver(value ->
						bindFuelLeftText(consumptionView, this, (Double) value)));

		editTextFuelLeft = findViewById(R.id.editTextFuelLeft);
		editTextFuelLeft.setSelectAllOnFocus(true);
		editTextFuelLeft.setText(String.valueOf(viewModel.getDeductedAmount()));
		// Added after the initial setText for the same reason as the ratio watcher.
		editTextFuelLeft.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(@Nullable CharSequence s,
									  int start,
									  int before,
									  int count) {
				viewModel.applyDeduction(s != null ? s.toString() : null);
			}
		});

		// Done on the fuel-left field calculates too, so whichever fuel input is visible can
		// finish the entry.
		editTextFuelLeft.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
										  int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					viewModel.calculate();
					CalculationHelper.onCalculated(MainActivity.this);
					return true;
				}
				return false;
			}
		});

		//CALCULATE BUTTON
		Button resetBtn = findViewById(R.id.buttonReset);
		resetBtn.setOnClickListener(this::onResetClicked);
		textViewFuelLabel = findViewById(R.id.textViewFuel);

		Button calculateBtn = findViewById(R.id.btnCalculate);
		// findViewById returns null when the current layout has no calculate button, and in that
		// case the Done actions on the fuel fields still calculate.
		if (calculateBtn != null) {
			calculateBtn.setOnClickListener(this::onCalculateClicked);
		}

		View llayoutConsumption = findViewById(R.id.llayoutConsumption);
		TextView textViewConsumption = findViewById(R.id.textViewConsumption);

		viewModel.getResultData()
				.observe(this, new FunctionObserver(value ->
						showOilAmount(llayoutConsumption, textViewConsumption, this, (Double) value)));

		viewModel.getErrorData()
				.observe(this, new FunctionObserver(value ->
						showErrorDialog(this, (Event) value)));

		AdsHelper.setUpAdFrame(this, R.id.adViewContainer);

		// The callback decides the banner's fate: onExit closes this screen, and onReady creates
		// the banner, which is the only place adView is assigned.
		AdsHelper.requestConsent(this, false,
				new ConsentConfig(ConsentConfig.ChildDirected.FALSE,
						ConsentConfig.UnderAgeOfConsent.FALSE,
						null,
						4,
						null), false,
				new AdsCallback() {

					@Override
					public void onExit() {
						finish();
					}

					@Override
					public void onReady() {
						adView = AdsHelper.createBanner(MainActivity.this,
								findViewById(R.id.adViewContainer),
								getString(R.string.admob_main_banner_id));
					}
				});
	}

	@Override
	protected void onDestroy() {
		// adView stays null until consent reports ready, which is why this method, onPause and
		// onResume all check for null.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// Pairs with the registration in onCreate, so the preferences no longer hold this
		// listener.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {

		// The toggle consumes the home button to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}

		// The label is rebuilt on each resume from the current mode: RATIO inserts the ratio
		// wording into the fuel label format, and any other mode inserts the remaining-fuel
		// wording.
		int resId = viewModel.getMode() == CalculationMode.RATIO ? R.string.fueleditbox_label_ratio
				: R.string.fueleditbox_label_remain_fuel;
		textViewFuelLabel.setText(getString(R.string.fueleditbox_label_fuel, getString(resId)));

		// Read on each resume, so a change made in settings takes effect when the user comes back.
		boolean keepScreenOn = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("com.vmsoft.fuel.oil.calculator.keep.screen.on", false);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Selecting tab 0 goes through tabListener, so the mode is set from position 0 and the
		// fuel fields are cleared, whether or not that tab was already selected.
		if ("pref_measuring_unit".equals(key)) {
			tabLayout.selectTab(tabLayout.getTabAt(0));
		}
	}

	private void showConfirmDialog() {

		// The listener passed here calls resetSettings, and the title format receives the app name
		// and the FAQ URL.
		UiHelper.showDialog(this, getString(R.string.dialog_reset_settings_title,
				getString(R.string.app_name),
				getString(R.string.url_faq)), getString(R.string.dialog_reset_settings_message, getString(R.string.app_name)), (dialog, which) -> resetSettings(), getString(R.string.bt_reset_settings));

	}

	/**
	 * Clears every setting and starts the screen anew, so the view model reads the defaults.
	 */
	private void resetSettings() {
		// commit writes synchronously, so the cleared values are stored before the theme is
		// reapplied and the screen restarts.
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
		ThemeHelper.applySavedTheme(this);
		finish();
		startActivity(getIntent());
	}

	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void openSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * Launched for a result so that vehiclesListLauncher can refresh the vehicle on return.
	 */
	private void openVehiclesList() {
		vehiclesListLauncher.launch(new Intent(this, VehiclesListActivity.class));
	}

	private void onPickVehicleClicked(View v) {
		pickVehicleLauncher.launch(new Intent(this, PickVehicleActivity.class));
	}

	private void onResetClicked(@SuppressWarnings("unused") View v) {
		// Clearing the inputs first pushes empty values through the watchers, and only then is the
		// view model asked to clear the result.
		resetFuelFields();
		viewModel.clearResult();
	}

	private void onCalculateClicked(@SuppressWarnings("unused") View v) {
		viewModel.calculate();
		CalculationHelper.onCalculated(this);
	}

	private AdView adView;

	/**
	 * A null result hides the layout and the text but keeps their space. Otherwise the value is
	 * multiplied by 1000 before formatting, so 0.025 shows as 25 and 1.23456 as 1,234.56, followed
	 * by the unit label chosen by isImperial.
	 */
	@NotNull
	private static Unit showOilAmount(View llayoutConsumption,
											TextView consumptionView,
											MainActivity activity,
											Double value) {
		if (value == null) {
			llayoutConsumption.setVisibility(View.INVISIBLE);
			consumptionView.setVisibility(View.INVISIBLE);
		} else {
			llayoutConsumption.setVisibility(View.VISIBLE);
			double result = value * 1000;
			String resultFormatted = activity.numberFormat.format(result);
			String labelFormat = !activity.viewModel.isImperial() ? activity.getString(R.string.liters_per_100km_label)
					: activity.getString(R.string.miles_per_gallon_label);
			consumptionView.setText(activity.getString(R.string.result_format, resultFormatted, labelFormat));
			consumptionView.setVisibility(View.VISIBLE);
		}
		return Unit.INSTANCE;
	}

	@NotNull
	private static Unit showErrorDialog(MainActivity activity,
										Event value) {
		// A dialog opens only for an event carrying a non-null AString, which is turned into text
		// by invoking it with the activity, and OK simply closes the dialog.
		AString error = (value != null ? (AString) value.getValue() : null);
		if (error != null) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.title_error)
					.setMessage(error.invoke(activity))
					.setPositiveButton(R.string.bt_ok, null)
					.create()
					.show();
		}
		return Unit.INSTANCE;
	}

	/**
	 * ViewModelFactory calls this when a new instance is needed; the creation extras go unused and
	 * the repository is built from the activity.
	 */
	@NotNull
	private static CalculatorViewModel createViewModel(@NotNull CreationExtras extras,
												 MainActivity activity) {
		Application application = activity.getApplication();
		Repository repository = new Repository(activity);
		return new CalculatorViewModel(application, repository);
	}

	private static boolean onNavigationItemSelected(DrawerLayout drawer,
													MainActivity activity,
													MenuItem item) {
		// The drawer closes for every item, including ids not handled below, which return false.
		drawer.closeDrawer(Gravity.START);
		switch (item.getItemId()) {

			case R.id.nav_feedback:
				FeedbackActivity.Companion.start(activity);
				return true;

			case R.id.nav_vehicles:
				activity.openVehiclesList();
				return true;

			case R.id.nav_settings:
				activity.openSettings();
				return true;

			case R.id.nav_nightmodechanger:
				ThemeHelper.openThemeScreen(activity);
				return true;

			case R.id.nav_resetsettings:
				activity.showConfirmDialog();
				return true;

			case R.id.nav_about:
				activity.openAbout();
				return true;

			// Help and FAQ both open a URL from string resources through LinkOpener.
			case R.id.nav_help: {
				String url = activity.getString(R.string.url_help);
				LinkOpener.open(activity, url);
			}
			return true;

			case R.id.nav_faq: {
				String url = activity.getString(R.string.url_faq);
				LinkOpener.open(activity, url);
			}
			return true;

			default:
				return false;
		}
	}

	@NotNull
	private static Unit applyInputMode(View ratioView,
									   Button buttonPickVehicle,
									   MainActivity activity,
									   CalculationMode inputMode) {
		// RATIO also unchecks the full-tank box, and if it was checked this runs fullTankListener,
		// which clears the fuel-left field and turns the vehicle check off. VEHICLE leaves the box
		// as it was, and any other mode changes nothing.
		if (inputMode == CalculationMode.RATIO) {
			ratioView.setVisibility(View.VISIBLE);
			buttonPickVehicle.setVisibility(View.INVISIBLE);
			activity.checkBoxFullTank.setVisibility(View.INVISIBLE);
			activity.checkBoxFullTank.setChecked(false);
		} else if (inputMode == CalculationMode.VEHICLE) {
			buttonPickVehicle.setVisibility(View.VISIBLE);
			activity.checkBoxFullTank.setVisibility(View.VISIBLE);
			ratioView.setVisibility(View.INVISIBLE);
		}
		return Unit.INSTANCE;
	}

	@NotNull
	private static Unit toggleFuelInputVisibility(View fullTankView,
												  MainActivity activity,
												  Boolean fullTank) {
		// A full tank shows the fuel-left layout and hides the fuel amount field, and otherwise
		// the reverse, so exactly one fuel input is visible.
		if (fullTank) {
			fullTankView.setVisibility(View.VISIBLE);
			activity.editTextFuel.setVisibility(View.INVISIBLE);
		} else {
			fullTankView.setVisibility(View.INVISIBLE);
			activity.editTextFuel.setVisibility(View.VISIBLE);
		}
		return Unit.INSTANCE;
	}

	@NotNull
	private static Unit bindPickVehicleButton(Button buttonPickVehicle,
											MainActivity activity,
											@Nullable Vehicle vehicle) {
		// Without a vehicle the button shows the plain label and is disabled. With one it shows
		// the name and ratio and is enabled.
		if (vehicle == null) {
			buttonPickVehicle.setText(R.string.btn_pick_vehicle);
			buttonPickVehicle.setEnabled(false);
		} else {
			String text = activity.getString(R.string.btn_pick_vehicle_detail,
					vehicle.getName(),
					vehicle.getMixtureRatio());
			buttonPickVehicle.setText(text);
			buttonPickVehicle.setEnabled(true);
		}
		return Unit.INSTANCE;
	}

	@NotNull
	private static Unit bindFuelLeftText(TextView consumptionView,
										 MainActivity activity,
										 Double value) {
		// Shows N/A when there is no deducted amount, and otherwise uses the shared two-decimal
		// format, so 3.456 shows as 3.46.
		if (value == null) {
			consumptionView.setText("N/A");
		} else {
			consumptionView.setText(activity.numberFormat.format(value));
		}
		return Unit.INSTANCE;
	}
}
