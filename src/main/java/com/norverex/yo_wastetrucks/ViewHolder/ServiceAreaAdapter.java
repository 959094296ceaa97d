/*
 * Adapts a list of service areas for an AdapterView such as a spinner, showing each area's name
 * and code. getItem returns the ServiceArea itself, so a selection can be read back as the model.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norverex.yo_wastetrucks.Model.ServiceArea;
import com.norverex.yo_wastetrucks.R;

import java.util.List;

public class ServiceAreaAdapter extends BaseAdapter {

    private List<ServiceArea> serviceAreas;
    private Context context;
    private LayoutInflater inflater;

    public ServiceAreaAdapter(Context context, List<ServiceArea> serviceAreas) {
        this.serviceAreas = serviceAreas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return serviceAreas.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart; selection must be read by
        // position or through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call and ignores the recycled view; the null parent means
        // the row root's layout_ attributes are not applied.
        View v = this.inflater.inflate(R.layout.item_service_area, null);
        TextView nameField = v.findViewById(R.id.service_area_name_field);
        TextView codeField = v.findViewById(R.id.service_area_code_field);
        nameField.setText(serviceAreas.get(position).getCsa_name());
        codeField.setText(serviceAreas.get(position).getCsa_code());
        return v;
    }

    @Override
    public Object getItem(int position) {
        return serviceAreas.get(position);
    }
}
