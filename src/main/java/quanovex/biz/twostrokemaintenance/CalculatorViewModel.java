/*
 * Holds the state of the fuel and oil mix calculator and publishes it to the screen through
 * LiveData. The constructor reads mode, ratio, selected vehicle id, the vehicle check and the unit
 * system from the SettingsRepository, and mode, ratio and vehicle changes are written back to it.
 * The screen passes text through setFuelAmount, setRatio and applyDeduction, then calls calculate,
 * which divides the fuel amount by the ratio or the vehicle's mixture ratio and posts either the
 * result or an error event. Changing the mode, vehicle or vehicle check clears the posted result.
 */
package quanovex.biz.twostrokemaintenance;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.vehicle.db.MaintenanceDatabaseHelper;
import app.vehicle.db.VehicleTable;
import util.PriceUtils;
import kotlin.collections.CollectionsKt;
import dao.BaseDao;
import kotlin.jvm.internal.Intrinsics;
import events.ErrorEvent;
import model.Vehicle;
import xyz.tynn.astring.AStringFactory;

import java.util.ArrayList;

public final class CalculatorViewModel extends ViewModel {

    private final Application application;
    private final SettingsRepository settingsRepository;

    /**
     * Kept in step with modeLiveData and the saved setting by setMode.
     */
    private SettingsRepository.CalculationMode mode;
    private final MutableLiveData modeLiveData;

    private Vehicle selectedVehicle;
    private final MutableLiveData vehicleData;
    private final MutableLiveData vehicleCheckData;

    /**
     * Divider used in RATIO mode; it is 0 after an empty entry, and otherwise holds the last
     * positive value that was parsed.
     */
    private int ratio;
    private final MutableLiveData deductedData;
    private final MutableLiveData resultData;
    private final MutableLiveData errorData;

    /**
     * Input to calculate, in the units chosen by isImperial; with the vehicle check on it is the
     * tank capacity minus deductedAmount.
     */
    private double fuelAmount;
    private double deductedAmount;
    private double mixAmount;

    public CalculatorViewModel(Application application, SettingsRepository settingsRepository) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(settingsRepository, "settingsRepository");

        this.application = application;
        this.settingsRepository = settingsRepository;
        this.mode = settingsRepository.getMode();
        modeLiveData = new MutableLiveData();
        selectedVehicle = loadVehicle(settingsRepository.getSelectedVehicleId());
        vehicleData = new MutableLiveData();
        vehicleCheckData = new MutableLiveData();
        ratio = settingsRepository.getRatio();
        deductedData = new MutableLiveData();
        resultData = new MutableLiveData();
        errorData = new MutableLiveData();

        // Seeds mode, check state, vehicle and an empty result so that the first observers get
        // values; deductedData and errorData start unset.
        modeLiveData.setValue(this.mode);
        vehicleCheckData.setValue(settingsRepository.isVehicleCheckEnabled());
        vehicleData.setValue(selectedVehicle);
        resultData.setValue(null);
    }

    /**
     * Loads the vehicle with the given id and falls back to the first vehicle ordered by name. It
     * returns null when no vehicle exists. The database is closed before the method returns.
     */
    private Vehicle loadVehicle(int id) {
        Vehicle vehicle;
        MaintenanceDatabaseHelper dbHelper = new MaintenanceDatabaseHelper(application);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        BaseDao<Vehicle> vehicleDao = new VehicleTable(db);
        vehicle = vehicleDao.load(id);
        if (vehicle == null) {
            vehicleDao.setOrderBy("NAME ASC");
            ArrayList<Vehicle> vehicles = vehicleDao.loadAll();
            Intrinsics.checkNotNullExpressionValue(vehicles, "loadAll(...)");
            vehicle = CollectionsKt.getOrNull(vehicles, 0);
        }
        db.close();
        return vehicle;
    }

    public SettingsRepository.CalculationMode getMode() {
        return mode;
    }

    public MutableLiveData getModeLiveData() {
        return modeLiveData;
    }

    public MutableLiveData getErrorData() {
        return errorData;
    }

    public double getDeductedAmount() {
        return deductedAmount;
    }

    public MutableLiveData getDeductedData() {
        return deductedData;
    }

    public int getRatio() {
        return ratio;
    }

    public MutableLiveData getResultData() {
        return resultData;
    }

    public MutableLiveData getVehicleData() {
        return vehicleData;
    }

    public MutableLiveData getVehicleCheckData() {
        return vehicleCheckData;
    }

    public boolean isImperial() {
        return settingsRepository.isImperial();
    }

    public void calculate() {
        int divider;
        // The divider is the ratio in RATIO mode; otherwise it is the selected vehicle's mixture
        // ratio, or 0 when no vehicle is selected.
        if (mode == SettingsRepository.CalculationMode.RATIO) {
            divider = ratio;
        } else {
            divider = selectedVehicle != null ? selectedVehicle.getMixtureRatio() : 0;
        }
        // A divider or a fuel amount of zero or less posts an error and clears the result, so the
        // division below never uses a zero divider.
        if (divider <= 0) {
            errorData.setValue(new ErrorEvent(AStringFactory.fromTextResource(R.string.error_invalid_ratio)));
            resultData.setValue(null);
            return;
        }
        if (fuelAmount <= 0) {
            int errStringResource;
            // With the vehicle check on, the amount comes from the tank capacity, so the
            // fuel-amount message is used; in every other case the amount-of-mix message is used.
            if (mode == SettingsRepository.CalculationMode.VEHICLE &&
                    Intrinsics.areEqual(vehicleCheckData.getValue(), Boolean.TRUE)) {
                errStringResource = R.string.error_invalid_fuel_amount;
            } else {
                errStringResource = R.string.error_invalid_amount_of_mix;
            }
            errorData.setValue(new ErrorEvent(AStringFactory.fromTextResource(errStringResource)));
            resultData.setValue(null);
            return;
        }

        // Metric example: 5 with a divider of 50 gives 5 / 50 = 0.1. In imperial mode the amount
        // first goes through PriceUtils.toMetric, and the quotient is then scaled by a fixed
        // factor before it is posted.
        double amount = fuelAmount;
        if (isImperial()) {
            amount = PriceUtils.toMetric(amount);
        }
        mixAmount = amount / divider;
        if (isImperial()) {
            mixAmount *= 0.033814022701843;
        }
        resultData.setValue(mixAmount);
    }

    public void clearResult() {
        mixAmount = 0;
        resultData.setValue(null);
    }

    /**
     * Acts only in vehicle mode with the check on. Empty text resets the deduction and sets
     * fuelAmount to the full tank capacity, passed through PriceUtils.toImperial in imperial mode.
     * It posts null instead of 0 when there is no capacity.
     */
    public void applyDeduction(String text) {
        if (mode == SettingsRepository.CalculationMode.VEHICLE && Intrinsics.areEqual(vehicleCheckData.getValue(), Boolean.TRUE)) {
            if (text == null || text.isEmpty()) {
                deductedAmount = 0;
                double amount = 0;
                if (isImperial()) {
                    amount = PriceUtils.toImperial(selectedVehicle != null ? selectedVehicle.getTankCapacity() : 0);
                } else if (selectedVehicle != null) {
                    amount = selectedVehicle.getTankCapacity();
                }
                fuelAmount = amount;
                deductedData.setValue(amount != 0 ? amount : null);
            } else {
                // The parsed text, or 0 if it cannot be parsed, is subtracted from the capacity: a
                // capacity of 5 and text "1.5" give 3.5. A deduction larger than the tank gives a
                // negative amount, which calculate rejects. Only this branch clears the result.
                double amount;
                if (isImperial()) {
                    amount = PriceUtils.toImperial(selectedVehicle != null ? selectedVehicle.getTankCapacity() : 0);
                } else {
                    amount = selectedVehicle != null ? selectedVehicle.getTankCapacity() : 0;
                }
                fuelAmount = amount;
                double deducted = 0;
                try {
                    deducted = Double.parseDouble(text);
                } catch (Exception ignored) {
                    // do nothing here, this is an exception from wrong input (hopefully)
                }
                deductedAmount = deducted;
                amount = amount - deducted;
                fuelAmount = amount;
                deductedData.setValue(amount);
                resultData.setValue(null);
            }
        }
    }

    /**
     * Null, empty or unparsable text leaves fuelAmount at 0, which calculate reports as an error.
     */
    public void setFuelAmount(String text) {
        if (text == null || text.isEmpty()) {
            fuelAmount = 0;
        } else {
            double amount = 0;
            try {
                amount = Double.parseDouble(text);
            } catch (Exception ignored) {
                // do nothing here, this is an exception from wrong input (hopefully)
            }
            fuelAmount = amount;
        }
    }

    /**
     * Turning the check off zeroes both amounts. Turning it on sets fuelAmount to the capacity
     * minus the current deductedAmount. Without a vehicle, the amount is 0 and the posted
     * deduction is cleared.
     */
    public void setVehicleCheck(boolean checked) {
        vehicleCheckData.setValue(checked);
        resultData.setValue(null);

        if (!checked) {
            fuelAmount = 0.0;
            deductedAmount = 0.0;
        } else if (selectedVehicle != null) {
            double amount = isImperial() ? PriceUtils.toImperial(selectedVehicle.getTankCapacity()) : selectedVehicle.getTankCapacity();
            fuelAmount = amount - deductedAmount;
            deductedData.setValue(fuelAmount);
        } else {
            fuelAmount = 0.0;
            deductedData.setValue(null);
        }
    }

    /**
     * Empty text sets the ratio to 0 without saving it, so calculate reports an invalid ratio. A
     * positive integer is both kept and saved. Zero, negative or unparsable text leaves the
     * previous ratio unchanged.
     */
    public void setRatio(String text) {
        if (text == null || text.isEmpty()) {
            this.ratio = 0;
        } else {
            int parsed = 0;
            try {
                parsed = Integer.parseInt(text);
            } catch (Exception ignored) {
                // do nothing here, this is an exception from wrong input (hopefully)
            }
            if (parsed > 0) {
                settingsRepository.setRatio(parsed);
                this.ratio = parsed;
            }
        }
    }

    /**
     * Re-reads the vehicle whose id is saved in settings, then resets the fuel amount and the
     * result.
     */
    public void reloadVehicle() {
        selectedVehicle = loadVehicle(settingsRepository.getSelectedVehicleId());
        vehicleData.setValue(selectedVehicle);
        fuelAmount = 0.0;
        resultData.setValue(null);
    }

    /**
     * Positions 0 and 1 map to RATIO and VEHICLE. Any other position throws a checked Exception
     * without declaring it. The new mode is published and saved, and the fuel amount and result
     * are reset.
     */
    public void setMode(int position) {
        switch (position) {
            case 0:
                this.mode = SettingsRepository.CalculationMode.RATIO;
                break;
            case 1:
                this.mode = SettingsRepository.CalculationMode.VEHICLE;
                break;
            default:
                throw sneakyThrow(new Exception("Unknown calculation mode"));
        }
        modeLiveData.setValue(mode);
        settingsRepository.setMode(mode);
        fuelAmount = 0.0;
        resultData.setValue(null);
    }

    /**
     * The requested id is saved even when loadVehicle fell back to a different vehicle or found
     * none.
     */
    public void selectVehicle(int id) {
        selectedVehicle = loadVehicle(id);
        vehicleData.setValue(selectedVehicle);
        settingsRepository.setSelectedVehicleId(id);
        fuelAmount = 0.0;
        resultData.setValue(null);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
