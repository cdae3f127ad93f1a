/*
 * Declares the persisted calculator settings: ratio, calculation mode and selected vehicle id can
 * be read and written, while the vehicle-check and imperial-unit flags are read only.
 * CalculationMode lists the two modes.
 */
package quanovex.biz.twostrokemaintenance;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface SettingsRepository {

    enum CalculationMode {
        RATIO, VEHICLE;

        public static EnumEntries getEntries() {
            return entries;
        }

        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    }

    void setRatio(int ratio);

    int getRatio();

    void setMode(CalculationMode mode);

    CalculationMode getMode();

    void setSelectedVehicleId(int vehicleId);

    int getSelectedVehicleId();

    boolean isVehicleCheckEnabled();

    boolean isImperial();
}
