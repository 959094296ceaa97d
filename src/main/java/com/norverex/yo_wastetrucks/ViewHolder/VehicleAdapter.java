/*
 * Adapts a list of vehicles for an AdapterView such as a spinner, one row per vehicle with its
 * name and number plate. getItem returns the Vehicle itself, so the chosen vehicle can be read
 * back from the selected position.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverex.yo_wastetrucks.Model.Vehicle;
import com.norverex.yo_wastetrucks.R;

import java.util.List;

public class VehicleAdapter extends BaseAdapter {

    private List<Vehicle> vehicles;
    private Context context;
    private LayoutInflater inflater;

    public VehicleAdapter(Context context, List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; use the position or getItem to tell vehicles apart.
        return 0;
    }

    /**
     * The lint warning is suppressed because every call inflates a new row and ignores the
     * recycled view passed in.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The null parent means the row root's layout_ attributes are not applied.
        View v = this.inflater.inflate(R.layout.item_vehicle, null);
        TextView nameField = v.findViewById(R.id.vehicle_name_field);
        TextView numberPlateField = v.findViewById(R.id.vehicle_number_plate_field);
        nameField.setText(vehicles.get(position).getCv_name());
        numberPlateField.setText(vehicles.get(position).getCv_plate());
        return v;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Vehicle model, which callers cast back from Object.
        return vehicles.get(position);
    }
}
