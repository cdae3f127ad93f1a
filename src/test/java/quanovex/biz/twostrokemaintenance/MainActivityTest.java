/*
 * Drives the main two-stroke mix calculator screen end to end in a simulated Android runtime,
 * reading results the way a user sees them. The static helpers start the activity, type into
 * views, press Calculate and switch tabs. Each test then checks a path: ratio mode, imperial
 * units, the keyboard Done action, vehicle mode with a picked vehicle and a full tank, the reset
 * button, and that the mode, ratio and vehicle come back on a later start. calculate() reports
 * either the message of an error dialog or the visible consumption text, so one assertion covers
 * both outcomes.
 */
package quanovex.biz.twostrokemaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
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

import quanovex.biz.twostrokemaintenance.vehicle.PickVehicleActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, resume and the first layout, so views can be found and clicked
     * right away.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * setText fires the view's text watchers, so any field that updates live while typing is
     * recomputed here as well.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the error dialog's message if Calculate showed one, otherwise the consumption text
     * if that view is visible, otherwise null.
     */
    static String calculate(MainActivity activity) {
        // Without this reset, a dialog left over from an earlier call would still be the latest
        // one and its message would be returned again.
        ShadowDialog.reset();
        activity.findViewById(R.id.btnCalculate).performClick();
        // Runs work the click posted to the main thread, such as showing the dialog, before the
        // dialog is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }
        return activity.findViewById(R.id.textViewConsumption).getVisibility() == View.VISIBLE
                ? text(activity, R.id.textViewConsumption) : null;
    }

    /**
     * Selecting through the TabLayout fires its selection listeners, just as a tap on the tab
     * does.
     */
    static void selectTab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.selectTab(tabs.getTabAt(position));
    }

    @Test
    public void startShowsTheTabsAndTheDrawer() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Ratio", tabs.getTabAt(0).getText().toString());
        assertEquals("Vehicle", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The drawer's menu has eight entries.
        assertEquals(8, menu.size());
        assertEquals("Fuel: amount of mix", text(activity, R.id.textViewFuel));
    }

    @Test
    public void ratioModeGivesTheOilAndItsErrors() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        type(activity, R.id.editTextFuel, "5");
        type(activity, R.id.editTextDistance, "50");
        // Ratio mode divides the mix by the ratio: 5 l / 50 = 0.1 l, shown as 100 ml.
        assertEquals("100 ml", calculate(activity));

        // An empty ratio and a ratio of 0 both give the same error, with no division attempted on
        // them.
        type(activity, R.id.editTextDistance, "");
        assertEquals("Invalid ratio.", calculate(activity));
        // On an error the result row is hidden, so a stale result is not left on screen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llayoutConsumption).getVisibility());
        type(activity, R.id.editTextDistance, "0");
        assertEquals("Invalid ratio.", calculate(activity));

        type(activity, R.id.editTextDistance, "40");
        // The amount of mix is checked only once the ratio is valid; both 0 and an empty field are
        // rejected.
        type(activity, R.id.editTextFuel, "0");
        assertEquals("Invalid amount of mix.", calculate(activity));
        type(activity, R.id.editTextFuel, "");
        assertEquals("Invalid amount of mix.", calculate(activity));

        // Dismissed, the error does not come back when the screen is rotated.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        // recreate() stands in for a rotation; idling lets any dialog the new instance posts
        // appear before the check.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void imperialUnitsGiveFluidOunces() {
        // The unit is read from the default shared preferences, so it has to be written before the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_measuring_unit", "imperial").commit();
        MainActivity activity = start();
        type(activity, R.id.editTextFuel, "1");
        type(activity, R.id.editTextDistance, "50");
        // 1 / 50 = 0.02 of the fuel unit, and the expected 2.56 is 0.02 × 128 fluid ounces.
        assertEquals("2.56 fl oz", calculate(activity));
    }

    @Test
    public void doneOnTheKeyboardCalculates() {
        MainActivity activity = start();
        type(activity, R.id.editTextFuel, "10");
        TextView fuel = activity.findViewById(R.id.editTextFuel);
        // The Done action on the fuel field runs the calculation without a press on Calculate;
        // with the default ratio of 50, 10 / 50 = 0.2 l = 200 ml.
        fuel.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("200 ml", text(activity, R.id.textViewConsumption));
    }

    @Test
    public void vehicleModeUsesTheVehicleAndTheFullTank() {
        MainActivity activity = start();
        selectTab(activity, 1);
        Button pick = activity.findViewById(R.id.buttonPickVehicle);
        // The vehicle button shows the current vehicle's name followed by its ratio in brackets.
        assertEquals("MZ ETZ 250 / 251 (1:50)", pick.getText().toString());

        type(activity, R.id.editTextFuel, "");
        assertEquals("Invalid amount of mix.", calculate(activity));

        // Pick the Trabant in PickVehicleActivity and hand its answer back.
        pick.performClick();
        // The pick button starts PickVehicleActivity for a result; that request is caught here and
        // replayed by hand.
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickVehicleActivity.class.getName(), pickIntent.getComponent().getClassName());
        PickVehicleActivity picker = Robolectric.buildActivity(PickVehicleActivity.class, pickIntent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Tapping the second row of the picker returns that vehicle with RESULT_OK.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result intent to the main screen, as the framework would on
        // return.
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Trabant 601 (1:50)", pick.getText().toString());

        CheckBox fullTank = activity.findViewById(R.id.checkBoxFullTank);
        // Checking full tank reveals the fuel-left input.
        fullTank.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutFuel).getVisibility());
        type(activity, R.id.editTextFuelLeft, "2.5");
        // Updated live while typing: the second vehicle's 25 l tank minus 2.5 l left leaves 22.5 l
        // to fill.
        assertEquals("22.5", text(activity, R.id.textViewCons));
        // 22.5 l / 50 = 0.45 l, shown as 450 ml.
        assertEquals("450 ml", calculate(activity));
        type(activity, R.id.editTextFuelLeft, "25");
        // Fuel left equal to the 25 l capacity is rejected, leaving nothing to fill.
        assertEquals("Invalid fuel amount.", calculate(activity));
    }

    @Test
    public void resetClearsTheFuelFieldsAndTheResult() {
        MainActivity activity = start();
        type(activity, R.id.editTextFuel, "5");
        calculate(activity);
        // Reset empties the mix field, puts the fuel-left field back to 0 and hides the result
        // row.
        activity.findViewById(R.id.buttonReset).performClick();
        assertEquals("", text(activity, R.id.editTextFuel));
        assertEquals("0", text(activity, R.id.editTextFuelLeft));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llayoutConsumption).getVisibility());
    }

    @Test
    public void modeRatioAndVehicleComeBackOnTheNextStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        type(first.get(), R.id.editTextDistance, "33");
        selectTab(first.get(), 1);
        first.get().findViewById(R.id.buttonPickVehicle).performClick();
        Intent pickIntent = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        // Stands in for a picker answer carrying vehicle id 2 under the extra key the main screen
        // reads.
        shadowOf(first.get()).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putExtra("extra_vehicle_id", 2));
        // Clearing the ViewModel store drops state held in memory, so what the next start shows
        // must come from persisted storage.
        first.get().getViewModelStore().clear();
        first.pause().stop().destroy();
        // A fresh start must restore the vehicle tab, the ratio of 33 and the vehicle with id 2;
        // in vehicle mode the fuel label also mentions the fuel left for a full tank.
        MainActivity activity = start();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals("33", text(activity, R.id.editTextDistance));
        assertEquals("Wartburg 353 (1:50)", text(activity, R.id.buttonPickVehicle));
        assertEquals("Fuel: amount to mix, or fuel left for a full tank", text(activity, R.id.textViewFuel));
    }
}
