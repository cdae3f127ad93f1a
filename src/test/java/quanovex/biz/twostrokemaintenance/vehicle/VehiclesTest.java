/*
 * Covers the vehicle list, its add and edit form, the delete screen and how the main screen picks
 * up changes made there. Tests read the rows laid out on screen through rows() and tap(), and read
 * the database directly through stored(), ordered by name, so that what is shown and what is saved
 * are checked separately. form() replays the add/edit form that the list started for a result: it
 * fills the fields, presses Save and hands the result back to the list only when the form closed.
 * The list's result on back tells the main screen whether any vehicle changed.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.vehicle.db.MaintenanceDatabaseHelper;
import app.vehicle.db.VehicleTable;
import model.Vehicle;
import quanovex.biz.twostrokemaintenance.MainActivity;
import quanovex.biz.twostrokemaintenance.R;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /** The rows that the window has laid out. */
    private static List<String> rows(VehiclesListActivity activity) {
        // Idling lets pending adapter updates reach the screen; only rows that are laid out are
        // counted.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads as name, tank capacity and ratio, joined by " | ".
            VehicleAdapter.VehicleViewHolder holder = (VehicleAdapter.VehicleViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(holder.getNameView().getText() + " | " + holder.getCapacityView().getText() + " | " + holder.getRatioView().getText());
        }
        return rows;
    }

    /** Taps the laid-out row that shows the name. */
    private static void tap(ListView list, String name) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows of this list are plain TextViews showing the vehicle's name.
            if (name.equals(((TextView) row).getText().toString())) {
                int position = list.getPositionForView(row);
                // performItemClick sends the click through the list's item listener, which toggles
                // that row's check.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row on screen shows " + name);
    }

    private static List<Vehicle> stored() {
        try (SQLiteDatabase db = new MaintenanceDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            VehicleTable table = new VehicleTable(db);
            // Ordering by name gives fixed indexes, whatever ids the rows have.
            table.setOrderBy("NAME ASC");
            return table.loadAll();
        }
    }

    private static String dialogMessage() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the add/edit form the list started, fills it and saves; returns the form. */
    private static VehicleAddEditActivity form(VehiclesListActivity list, String name, String capacity, String ratio) {
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        VehicleAddEditActivity form = Robolectric.buildActivity(VehicleAddEditActivity.class, intent).setup().get();
        // A null name leaves the form as it opened; the capacity goes into
        // vehicle_add_edit_value_value and the ratio into vehicle_add_edit_capacity_value.
        if (name != null) {
            ((TextView) form.findViewById(R.id.vehicle_add_edit_name_value)).setText(name);
            ((TextView) form.findViewById(R.id.vehicle_add_edit_value_value)).setText(capacity);
            ((TextView) form.findViewById(R.id.vehicle_add_edit_capacity_value)).setText(ratio);
        }
        form.findViewById(R.id.saveButton).performClick();
        // A form rejected by its checks stays open, and then no result reaches the list.
        if (form.isFinishing()) {
            shadowOf(list).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
        return form;
    }

    @Test
    public void theDrawerOpensTheListInTheUsersUnits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vehicles, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VehiclesListActivity.class.getName(), intent.getComponent().getClassName());
        VehiclesListActivity list = Robolectric.buildActivity(VehiclesListActivity.class, intent).setup().visible().get();
        // The three vehicles are listed by name, with metric capacities to two decimals and a
        // ratio of 1:50.
        assertEquals(List.of("MZ ETZ 250 / 251 | 17.00 l | 1:50", "Trabant 601 | 25.00 l | 1:50",
                "Wartburg 353 | 42.00 l | 1:50"), rows(list));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_measuring_unit", "imperial").commit();
        list = Robolectric.buildActivity(VehiclesListActivity.class).setup().visible().get();
        // The same 25 l tank shows as 6.60 gal in imperial units, since 25 / 3.785 ≈ 6.60; this
        // list is built with no intent.
        assertEquals("Trabant 601 | 6.60 gal | 1:50", rows(list).get(1));
    }

    @Test
    public void addChecksEachFieldThenInserts() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_measuring_unit", "imperial").commit();
        VehiclesListActivity list = Robolectric.buildActivity(VehiclesListActivity.class).setup().visible().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        VehicleAddEditActivity form = form(list, null, null, null);
        // An empty form names the first missing field in a dialog and puts focus on it; a new
        // vehicle starts with an empty capacity field.
        assertEquals("Enter the vehicle's name.", dialogMessage());
        assertTrue(form.findViewById(R.id.vehicle_add_edit_name_value).hasFocus());
        assertEquals("", ((TextView) form.findViewById(R.id.vehicle_add_edit_value_value)).getText().toString());

        shadowOf(list).clickMenuItem(R.id.action_add);
        form = form(list, "Simson S51", "", "50");
        assertEquals("Enter the tank capacity.", dialogMessage());
        assertTrue(form.findViewById(R.id.vehicle_add_edit_value_value).hasFocus());

        shadowOf(list).clickMenuItem(R.id.action_add);
        // Each field is checked in turn, so only the ratio is reported once the name and capacity
        // are filled.
        form = form(list, "Simson S51", "2", "");
        assertEquals("Enter the mixture ratio.", dialogMessage());

        shadowOf(list).clickMenuItem(R.id.action_add);
        form(list, "Simson S51", "2", "40");
        // 2 gal is stored in litres, 2 × 3.785 ≈ 7.57; by name order the new vehicle sits at index
        // 1, both on screen and in the table.
        assertEquals("Simson S51 | 2.00 gal | 1:40", rows(list).get(1));
        assertEquals(7.57, stored().get(1).getTankCapacity(), 0.01);

        list.getOnBackPressedDispatcher().onBackPressed();
        // Back from a list that changed returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void editWritesOnlyAChange() {
        VehiclesListActivity list = Robolectric.buildActivity(VehiclesListActivity.class).setup().visible().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Called only to lay out the rows, so that the second child exists to click.
        rows(list);
        recycler.getChildAt(1).performClick();
        VehicleAddEditActivity form = form(list, null, null, null);
        assertEquals("25.00", ((TextView) form.findViewById(R.id.vehicle_add_edit_value_value)).getText().toString());
        // Saving with nothing changed returns RESULT_CANCELED, and form() delivers that result to
        // the list.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());

        recycler.getChildAt(1).performClick();
        form(list, "Trabant 601", "24", "33");
        // The edit is shown in the list and written to the table.
        assertEquals("Trabant 601 | 24.00 l | 1:33", rows(list).get(1));
        assertEquals(33, stored().get(1).getMixtureRatio());

        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        VehicleAddEditActivity cancelled = Robolectric.buildActivity(VehicleAddEditActivity.class, intent).setup().get();
        ((TextView) cancelled.findViewById(R.id.vehicle_add_edit_name_value)).setText("Changed");
        // Cancel returns RESULT_CANCELED and discards the typed name, so the table keeps the old
        // one.
        cancelled.findViewById(R.id.cancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("Trabant 601", stored().get(1).getName());
    }

    @Test
    public void deleteRemovesExactlyTheCheckedRows() {
        VehiclesListActivityDelete activity = Robolectric.buildActivity(VehiclesListActivityDelete.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.list);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete with no row checked shows no confirmation.
        assertNull(ShadowDialog.getLatestDialog());

        // The select-all box is pressed twice, checking every row and then clearing them all.
        activity.findViewById(R.id.selectAllCheckBox).performClick();
        activity.findViewById(R.id.selectAllCheckBox).performClick();
        tap(list, "MZ ETZ 250 / 251");
        // Tapping the third row twice checks and then unchecks it, so only the first row remains
        // checked.
        tap(list, "Wartburg 353");
        tap(list, "Wartburg 353");
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("Delete 1 vehicle(s)?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the checked row is removed from the table.
        assertEquals(List.of("Trabant 601", "Wartburg 353"), stored().stream().map(Vehicle::getName).toList());
        // A second idle lets the list redraw, and then it shows the two remaining rows.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backFromAChangedListReloadsTheMainScreensVehicle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vehicles, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        VehiclesListActivity list = Robolectric.buildActivity(VehiclesListActivity.class, intent).setup().visible().get();
        list.getOnBackPressedDispatcher().onBackPressed();
        // Back with no change returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        Vehicle renamed = stored().get(0);
        renamed.setName("MZ ETZ 251");
        try (SQLiteDatabase db = new MaintenanceDatabaseHelper(main).getWritableDatabase()) {
            // Renames the first vehicle in the table directly, outside the list screen.
            new VehicleTable(db).update(renamed);
        }
        // A RESULT_OK from the list makes the main screen reload its vehicle from the table, so
        // the vehicle tab shows the new name and its ratio.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals("MZ ETZ 251 (1:50)", ((TextView) main.findViewById(R.id.buttonPickVehicle)).getText().toString());
    }
}
