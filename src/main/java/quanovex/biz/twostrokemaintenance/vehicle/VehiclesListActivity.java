/*
 * Manages the stored vehicles: lists them by name, opens the add/edit form for a new or tapped
 * vehicle, and opens a delete screen. Each of the three result launchers writes to the database
 * where needed, raises a change counter and rereads the list. The counter is kept across
 * recreation and decides whether leaving returns RESULT_OK or RESULT_CANCELED. A banner ad follows
 * the activity lifecycle.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import base.BaseActivity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import ads.AdsHelper;
import dao.BaseDao;
import app.vehicle.db.MaintenanceDatabaseHelper;
import app.vehicle.db.VehicleTable;
import model.Vehicle;
import quanovex.biz.twostrokemaintenance.R;
import util.PriceUtils;

import java.util.ArrayList;

public class VehiclesListActivity extends BaseActivity {

	// Modern ActivityResult API
	private final ActivityResultLauncher<Intent> addLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				int code = result.getResultCode();
				Intent data = result.getData();
				// Only a confirmed result that carries a vehicle is inserted; a canceled form
				// leaves the database, counter and list as they were.
				if (code == RESULT_OK && data != null) {
					Vehicle newVehicle = (Vehicle) data.getSerializableExtra("quanovex.biz.twostrokemaintenance.vehicle.data");
					if (newVehicle != null) {
						MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						VehicleTable table = new VehicleTable(db);
						table.insert(newVehicle);
						db.close();
						this.changeCount++;
						reloadVehicles();
					}
				}
			}
	);
	
	private final ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				int code = result.getResultCode();
				Intent data = result.getData();
				// The returned vehicle keeps the id of the row it was loaded from, so the update
				// targets that row; an unchanged edit comes back canceled and writes nothing.
				if (code == RESULT_OK && data != null) {
					Vehicle editedVehicle = (Vehicle) data.getSerializableExtra("quanovex.biz.twostrokemaintenance.vehicle.data");
					if (editedVehicle != null) {
						MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						VehicleTable table = new VehicleTable(db);
						table.update(editedVehicle);
						db.close();
						this.changeCount++;
						reloadVehicles();
					}
				}
			}
	);
	
	private final ActivityResultLauncher<Intent> deleteLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				int code = result.getResultCode();
				// The delete screen returns no data; only the result code is checked, and the list
				// is reread from the database.
				if (code == RESULT_OK) {
					// Update change count and reload list
					this.changeCount++;
					reloadVehicles();
				}
			}
	);

	private VehicleAdapter adapter;

	private AdView adView;

	/**
	 * Counts successful add, edit and delete results. One edit and one delete give 2, and any
	 * value above 0 makes leaving return RESULT_OK.
	 */
	private int changeCount;

	/**
	 * The connection is closed once loadAll has returned. The adapter must exist before the first
	 * call, which onCreate ensures.
	 */
	private void reloadVehicles() {
		MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		BaseDao dao = new VehicleTable(db);
		dao.setOrderBy("NAME ASC");
		ArrayList vehicles = dao.loadAll();
		db.close();
		adapter.setVehicles(vehicles);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply theme before calling super
		setTheme(R.style.Base_Theme_TwoStrokeMaintenance);
		
		super.onCreate(savedInstanceState);
		// Uses the vehicle picker's layout for this list.
		setContentView(R.layout.activity_pick_vehicle);
		Toolbar toolbar = findViewById(R.id.general_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Use OnBackPressedDispatcher for back navigation
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// The caller learns only whether anything changed, not what changed.
				setResult(changeCount > 0 ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});

		RecyclerView recyclerView = findViewById(R.id.recyclerView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new VehicleAdapter(this, PriceUtils.isImperial(this));
		// The vehicle is loaded fresh by id instead of being taken from the adapter; if the row no
		// longer exists, nothing is opened.
		adapter.setOnItemClickListener(vehicleId -> {
			MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
			SQLiteDatabase readDatabase = dbHelper.getReadableDatabase();
			VehicleTable vehicleTable = new VehicleTable(readDatabase);
			Vehicle vehicle = (Vehicle) vehicleTable.load(vehicleId);
			readDatabase.close();
			if (vehicle != null) {
				Intent intent = new Intent(this, VehicleAddEditActivity.class);
				intent.putExtra("quanovex.biz.twostrokemaintenance.vehicle.edit.mode", true);
				intent.putExtra("quanovex.biz.twostrokemaintenance.vehicle.data", vehicle);
				editLauncher.launch(intent);
			}
		});

		recyclerView.setAdapter(adapter);

		reloadVehicles();

		// Restoring the counter keeps a change made before recreation from being reported as none
		// when the user leaves.
		if (savedInstanceState != null) {
			changeCount = savedInstanceState.getInt("quanovex.biz.twostrokemaintenance.vehicle.activity.counter");
		}

		AdsHelper.setUpAdFrame(this, R.id.adFrame);
		// Pass the activity's adFrame (FrameLayout) to AdsHelper
		adView = AdsHelper.createBanner(this, findViewById(R.id.adFrame), getString(R.string.banner_hello_activity));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vehicle_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.action_add) {
			Intent intent = new Intent(this, VehicleAddEditActivity.class);
			// The false flag makes the form start empty with the add title.
			intent.putExtra("quanovex.biz.twostrokemaintenance.vehicle.edit.mode", false);
			addLauncher.launch(intent);
			return true;
		} else if (id == R.id.action_delete_vehicle) {
			Intent intent = new Intent(this, VehiclesListActivityDelete.class);
			deleteLauncher.launch(intent);
			return true;
		} else if (id == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The ad pauses before the base pause and resumes after the base resume.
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
		outState.putInt("quanovex.biz.twostrokemaintenance.vehicle.activity.counter", changeCount);
	}
}
