/*
 * Shows VehicleDataCheckable items as a list of check boxes, each labelled with the item's name
 * and ticked from its checked flag. The adapter keeps the list it was given rather than a copy, so
 * getItems returns that same list object.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import quanovex.biz.twostrokemaintenance.R;
import quanovex.biz.twostrokemaintenance.db.types.VehicleDataCheckable;

/**
 * One row a vehicle: a check box with the vehicle's name.
 */
public final class VehicleListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<VehicleDataCheckable> items;

    public VehicleListAdapter(Context context, ArrayList<VehicleDataCheckable> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public ArrayList<VehicleDataCheckable> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the vehicle's own id, not its position in the list.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. The cast holds only while the root of
        // vehicle_list_item is a CheckBox. Passing false for attach lets the list view add the row
        // itself.
        CheckBox row = (CheckBox) (convertView != null ? convertView
                : inflater.inflate(R.layout.vehicle_list_item, parent, false));
        VehicleDataCheckable item = items.get(position);
        row.setText(item.getName());
        row.setChecked(item.isChecked());
        return row;
    }
}
