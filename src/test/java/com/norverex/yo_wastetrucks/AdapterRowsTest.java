package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.ServiceArea;
import com.norverex.yo_wastetrucks.ViewHolder.ServiceAreaAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AdapterRowsTest extends AppTestBase {

    @Test
    public void homesVehicleRowsShowNameAndPlate() {
        HomeActivity home = signInAsHauler();
        Spinner spinner = home.findViewById(R.id.vehicle_spinner);
        waitFor(() -> spinner.getSelectedView() != null);
        assertEquals("Isuzu FVZ Compactor\nKCA 123A\n", textsOf(spinner.getSelectedView()));
        SpinnerAdapter vehicles = spinner.getAdapter();
        assertEquals(2, vehicles.getCount());
        assertEquals("Mitsubishi Canter\nKCB 456B\n", textsOf(vehicles.getDropDownView(1, null, spinner)));
    }

    @Test
    public void serviceAreaRowsShowNameAndCode() {
        List<ServiceArea> areas = new Gson().fromJson("[{csa_name:'Nairobi Central',csa_code:'NBO-C'},"
                + "{csa_name:'Kisumu Town',csa_code:'KSM-T'}]", new TypeToken<List<ServiceArea>>() {}.getType());
        ServiceAreaAdapter adapter = new ServiceAreaAdapter(RuntimeEnvironment.getApplication(), areas);
        assertEquals(2, adapter.getCount());
        assertEquals("Kisumu Town\nKSM-T\n", textsOf(adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()))));
        assertSame(areas.get(1), adapter.getItem(1));
    }
}
