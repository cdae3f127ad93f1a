/*
 * Lets the user tick vehicles and delete them after a confirmation. On first creation it loads all
 * vehicles from the database ordered by name; after recreation it restores the ticked list and the
 * changed flag from saved state. Ticks are kept on the item objects inside the ListView adapter
 * and are toggled per row or all at once by the select-all box. Deleting goes through
 * confirmDelete, which shows a dialog, then onDeleteConfirmed, which deletes the ticked rows,
 * reloads and rebinds the list. Leaving by back, up or cancel returns RESULT_OK once any delete
 * has run, otherwise RESULT_CANCELED.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import base.BaseActivity;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import app.vehicle.db.MaintenanceDatabaseHelper;
import app.vehicle.db.VehicleTable;

import dialogs.ConfirmDialog;
import dialogs.ConfirmDialogListener;

import ads.AdsHelper;

import adapters.VehicleListAdapter;

import java.util.ArrayList;

import quanovex.biz.twostrokemaintenance.R;
import quanovex.biz.twostrokemaintenance.db.types.VehicleDataCheckable;

public class VehiclesListActivityDelete extends BaseActivity
    implements AdapterView.OnItemClickListener, View.OnClickListener, ConfirmDialogListener {

  private AdView adView;
  private ListView itemsList;
  private CheckBox selectAllBox;
  /**
   * Set once a delete runs and kept across recreation; it chooses the result code returned on
   * exit.
   */
  private boolean dataChanged;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.Base_Theme_TwoStrokeMaintenance);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vehicle_list);

    // Every exit passes through here, since the cancel and up actions also call the dispatcher, so
    // the result is always set before finishing.
    getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        setResult(dataChanged ? RESULT_OK : RESULT_CANCELED);
        finish();
      }
    });

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    ArrayList<VehicleDataCheckable> items = null;
    if (savedInstanceState != null) {
      // Restoring the saved items keeps the user's ticks across recreation without querying the
      // database again.
      dataChanged = savedInstanceState.getBoolean(ITEMS_STATE_CHANGED);
      items = savedInstanceState.getParcelableArrayList(ITEMS_STATE_KEY);
    } else {
      MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      VehicleTable table = new VehicleTable(db);
      table.setOrderBy("NAME ASC");
      items = table.loadVehicles();
      // Closed as soon as the items are loaded, since the list works from them in memory.
      db.close();
    }

    itemsList = findViewById(R.id.list);
    VehicleListAdapter adapter = new VehicleListAdapter(this, items);
    itemsList.setAdapter(adapter);
    itemsList.setOnItemClickListener(this);

    selectAllBox = findViewById(R.id.selectAllCheckBox);
    selectAllBox.setOnClickListener(this);

    AdsHelper.setUpAdFrame(this, R.id.adFrameLayout);
    adView = AdsHelper.createBanner(this, findViewById(R.id.adFrameLayout),
        getString(R.string.adUnitIdBanners));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The null checks keep these lifecycle hooks from failing whenever no banner view is held.
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  protected void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(ITEMS_STATE_CHANGED, dataChanged);
    VehicleListAdapter adapter = (VehicleListAdapter) itemsList.getAdapter();
    // Saves the adapter's items with their ticks so onCreate can restore them.
    outState.putParcelableArrayList(ITEMS_STATE_KEY, adapter.getItems());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_vehicle_delete, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.action_delete) {
      confirmDelete();
      return true;
    } else if (id == R.id.action_cancel || id == android.R.id.home) {
      // Goes through the dispatcher so the back callback sets the result before finishing.
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    VehicleListAdapter adapter = (VehicleListAdapter) parent.getAdapter();
    VehicleDataCheckable item = (VehicleDataCheckable) adapter.getItem(position);
    if (item == null) {
      return;
    }

    // The tick lives on the item, and notifyDataSetChanged redraws the rows so the checkbox
    // matches it.
    item.setChecked(!item.isChecked());
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.selectAllCheckBox) {
      // A CheckBox click listener runs after the box has toggled, so this reads the new state.
      boolean checked = selectAllBox.isChecked();
      setAllChecked(checked);
    }
  }

  @Override
  public void onDialogCancelled() {}

  @Override
  public void onDeleteConfirmed() {
    // Get IDs list
    VehicleListAdapter adapter = (VehicleListAdapter) itemsList.getAdapter();

    // Builds the delete condition from the ticked ids; with ids 3 and 7 ticked it becomes "ID
    // IN(3,7,0)", the final 0 taking the place after the trailing comma.
    StringBuilder ids = new StringBuilder("ID IN(");
    for (int i = 0; i < adapter.getCount(); i++) {
      VehicleDataCheckable item = (VehicleDataCheckable) adapter.getItem(i);
      if (item != null && item.isChecked()) {
        ids.append(item.getId()).append(",");
      }
    }
    ids.append("0)");

    // Delete items
    MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    VehicleTable table = new VehicleTable(db);
    table.setWhere(ids.toString());
    table.delete();

    // Reloads through the same table object before the database is closed.
    ArrayList<VehicleDataCheckable> items = table.loadVehicles();
    db.close();

    // Rebind the list
    adapter = new VehicleListAdapter(this, items);
    itemsList.setAdapter(adapter);

    // Update
    dataChanged = true;
  }

  /** Shows confirm dialog and deletes the selected items. */
  private void confirmDelete() {
    VehicleListAdapter adapter = (VehicleListAdapter) itemsList.getAdapter();
    // Counts ticked items; with none ticked no dialog appears and nothing is deleted.
    int count = 0;
    for (int i = 0; i < adapter.getCount(); i++) {
      VehicleDataCheckable item = (VehicleDataCheckable) adapter.getItem(i);
      if (item != null && item.isChecked()) {
        count++;
      }
    }
    if (count <= 0) {
      return; // Nothing is selected
    }

    Resources res = getResources();
    String message = String.format(res.getString(R.string.confirmVehicleDeleteDialogMessage), count);
    // This activity is passed as the listener, so confirming leads to onDeleteConfirmed and
    // cancelling to the empty onDialogCancelled.
    new ConfirmDialog(this, R.string.confirmVehicleDeleteDialogTitle, message, true, false, this)
        .show();
  }

  /**
   * Sets all the items in the list to be checked or not checked.
   *
   * @param isChecked Should the items be checked.
   */
  private void setAllChecked(boolean isChecked) {
    VehicleListAdapter adapter = (VehicleListAdapter) itemsList.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      VehicleDataCheckable item = (VehicleDataCheckable) adapter.getItem(i);
      if (item != null) {
        item.setChecked(isChecked);
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Bundle keys for the saved items and the changed flag.
   */
  private static final String ITEMS_STATE_KEY = "quanovex.biz.twostrokemaintenance."
      + "vehicle.del.activity.items.state";
  private static final String ITEMS_STATE_CHANGED = "quanovex.biz.twostrokemaintenance."
      + "vehicle.del.activity.data.changed";
}
