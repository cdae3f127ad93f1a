/*
 * Shows a list of vehicles in a RecyclerView, one row per vehicle with its name, tank capacity and
 * mixture ratio, and reports the vehicle's id when a row is tapped. setVehicles replaces the whole
 * list and redraws it. onCreateViewHolder inflates a row and caches its three text views, and
 * bindItem fills them from the vehicle at that position. The imperial flag fixed at construction
 * decides how capacity is formatted.
 */
package quanovex.biz.twostrokemaintenance.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import util.PriceUtils;

import model.Vehicle;

import quanovex.biz.twostrokemaintenance.R;

/**
 * RecyclerView adapter that shows each vehicle's name, tank capacity and mixture ratio. A tap reports
 * the vehicle's id to the listener.
 */
public final class VehicleAdapter extends RecyclerView.Adapter {
  private final Context context;
  private final boolean imperial;
  private final LayoutInflater inflater;
  /**
   * Owned by the adapter: setVehicles copies the caller's elements into it, so later changes to
   * the caller's list do not show until setVehicles is called again.
   */
  private final ArrayList vehicles;
  /**
   * Stays null until setOnItemClickListener is called; taps are ignored while it is null.
   */
  private VehicleAdapter.OnVehicleClickListener listener;

  public final void setVehicles(List vehicles) {
    // Clearing first makes this a full replacement, and notifyDataSetChanged redraws every row
    // because no per-item change is computed.
    this.vehicles.clear();
    this.vehicles.addAll(vehicles);
    this.notifyDataSetChanged();
  }

  public final void setOnItemClickListener(VehicleAdapter.OnVehicleClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return this.vehicles.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    // The cast holds because onCreateViewHolder only ever returns VehicleViewHolder.
    this.bindItem((VehicleViewHolder) holder, i);
  }

  @Override
  public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    // attachToRoot is false because RecyclerView attaches the row itself.
    View view = this.inflater.inflate(R.layout.vehicle_item, parent, false);
    return new VehicleViewHolder(view);
  }

  public void bindItem(VehicleViewHolder holder, int position) {
    // Held in a final local so the click handler reports the vehicle bound at this time; rebinding
    // a recycled row installs a new handler.
    final Vehicle vehicle = (Vehicle) this.vehicles.get(position);

    holder.getNameView().setText(vehicle.getName());
    // Imperial units show the capacity converted and rounded, metric units show it as stored.
    if (this.imperial) {
      holder.getCapacityView().setText(this.context.getString(R.string.roundedPriceFormat,
          PriceUtils.roundPrice(PriceUtils.toImperial(vehicle.getTankCapacity()))));
    } else {
      holder.getCapacityView().setText(this.context.getString(R.string.priceFormat,
          vehicle.getTankCapacity()));
    }

    holder.getRatioView().setText(this.context.getString(R.string.maintenanceCountFormat,
        vehicle.getMixtureRatio()));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        // The listener is read at tap time, so one set after binding still receives taps.
        OnVehicleClickListener clickListener = VehicleAdapter.this.listener;
        if (clickListener != null) {
          clickListener.onVehicleSelected(vehicle.getId());
        }
      }
    });
  }

  public VehicleAdapter(Context context, boolean imperial) {
    super();
    this.context = context;
    this.imperial = imperial;
    this.inflater = LayoutInflater.from(context);
    this.vehicles = new ArrayList();
  }

  public interface OnVehicleClickListener {
    void onVehicleSelected(int vehicleId);
  }

  public final class VehicleViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView capacityView;
    private final TextView ratioView;

    public final TextView getNameView() {
      return this.nameView;
    }

    public final TextView getCapacityView() {
      return this.capacityView;
    }

    public final TextView getRatioView() {
      return this.ratioView;
    }

    public VehicleViewHolder(View itemView) {
      super(itemView);
      // Looked up once per holder so binding does not repeat findViewById on every scroll.
      this.nameView = itemView.findViewById(R.id.itemNameText);
      this.capacityView = itemView.findViewById(R.id.itemPriceText);
      this.ratioView = itemView.findViewById(R.id.itemCountText);
    }
  }
}
