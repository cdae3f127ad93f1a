/*
 * Adds a checked flag to a vehicle and makes it Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: id, name, tank capacity, ratio, then checked as one byte.
 */
package quanovex.biz.twostrokemaintenance.db.types;

import model.Vehicle;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleDataCheckable extends Vehicle implements Parcelable {
    private boolean checked;

    public static final Creator<VehicleDataCheckable> CREATOR = new Creator<VehicleDataCheckable>() {
        @Override
        public VehicleDataCheckable createFromParcel(Parcel source) {
            return new VehicleDataCheckable(source);
        }

        @Override
        public VehicleDataCheckable[] newArray(int size) {
            return new VehicleDataCheckable[size];
        }
    };

    /**
     * Copies the four vehicle fields; checked keeps its default of false, so a new copy starts
     * unchecked.
     */
    public VehicleDataCheckable(Vehicle vehicle) {
        id = vehicle.getId();
        name = vehicle.name;
        tankCapacity = vehicle.tankCapacity;
        ratio = vehicle.ratio;
    }

    public VehicleDataCheckable(Parcel source) {
        id = source.readInt();
        name = source.readString();
        tankCapacity = source.readDouble();
        ratio = source.readInt();
        // Any byte other than 1 reads as unchecked.
        checked = source.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(tankCapacity);
        dest.writeInt(ratio);
        dest.writeByte((byte) (checked ? 1 : 0));

    }
}
