/*
 * Lets the user choose one vehicle from a list and returns its id to the caller. Vehicles are read
 * once from the maintenance database at creation, sorted by name, and handed to the adapter. A tap
 * sets RESULT_OK with the id under "extra_vehicle_id" and closes the screen.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import base.BaseActivity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dao.BaseDao;
import app.vehicle.db.MaintenanceDatabaseHelper;
import app.vehicle.db.VehicleTable;
import quanovex.biz.twostrokemaintenance.R;
import util.PriceUtils;

import java.util.ArrayList;

public final class PickVehicleActivity extends BaseActivity {

    public static final class Companion {
        private Companion() {}
    }

    public static final Companion companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply theme before calling super
        setTheme(R.style.Base_Theme_TwoStrokeMaintenance);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_vehicle);

        Toolbar toolbar = findViewById(R.id.general_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The layout may hold an ad frame; this screen hides it instead of filling it.
        View adFrame = findViewById(R.id.adFrame);
        if (adFrame != null) {
            adFrame.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        VehicleAdapter adapter = new VehicleAdapter(this, PriceUtils.isImperial(this));
        adapter.setOnItemClickListener(new VehicleAdapter.OnVehicleClickListener() {
            @Override
            public void onVehicleSelected(int vehicleId) {
                // Only the id is passed back, not the vehicle object.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("extra_vehicle_id", vehicleId);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        // The connection stays open only while the list loads; loadAll has returned its rows
        // before close. The list is not refreshed while this screen stays open.
        MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        BaseDao dao = new VehicleTable(db);
        dao.setOrderBy("NAME ASC");
        ArrayList vehicles = dao.loadAll();
        adapter.setVehicles(vehicles);
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no back callback registered here, the activity finishes with its default canceled
        // result, so the caller gets no id.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
