/*
 * Checks what the vehicle, service-area and payment adapters put on screen, comparing each row's
 * visible texts as joined by textsOf. The vehicle spinner is reached through a full hauler sign-in
 * against the served seed data. The other two adapters are fed lists that Gson parses from inline
 * JSON.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.Payment;
import com.norverex.yo_wastetrucks.Model.ServiceArea;
import com.norverex.yo_wastetrucks.ViewHolder.PaymentAdapter;
import com.norverex.yo_wastetrucks.ViewHolder.ServiceAreaAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

public class AdapterRowsTest extends AppTestBase {

    @Test
    public void homesVehicleRowsShowNameAndPlate() {
        HomeActivity home = signInAsHauler();
        Spinner spinner = home.findViewById(R.id.vehicle_spinner);
        // Vehicles load after sign-in, so the spinner has no selected view until that request is
        // done and the looper has run.
        waitFor(() -> spinner.getSelectedView() != null);
        assertEquals("Isuzu FVZ Compactor\nKCA 123A\n", textsOf(spinner.getSelectedView()));
        SpinnerAdapter vehicles = spinner.getAdapter();
        assertEquals(2, vehicles.getCount());
        // A null convertView makes the adapter inflate a fresh drop-down row for position 1.
        assertEquals("Mitsubishi Canter\nKCB 456B\n", textsOf(vehicles.getDropDownView(1, null, spinner)));
    }

    @Test
    public void serviceAreaRowsShowNameAndCode() {
        // Gson's lenient parsing accepts the unquoted keys and single-quoted strings used here.
        List<ServiceArea> areas = new Gson().fromJson("[{csa_name:'Nairobi Central',csa_code:'NBO-C'},"
                + "{csa_name:'Kisumu Town',csa_code:'KSM-T'}]", new TypeToken<List<ServiceArea>>() {}.getType());
        ServiceAreaAdapter adapter = new ServiceAreaAdapter(RuntimeEnvironment.getApplication(), areas);
        assertEquals(2, adapter.getCount());
        assertEquals("Kisumu Town\nKSM-T\n", textsOf(adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()))));
        assertSame(areas.get(1), adapter.getItem(1));
    }

    @Test
    public void paymentRowsShowTheLocalDayOfTheUtcTime() {
        TimeZone zone = TimeZone.getDefault();
        // Swapped in Nairobi, UTC+3, and restored in finally. The time 22:30 UTC on 10 March is
        // 01:30 local on 11 March, hence "11 Mar 2024".
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Nairobi"));
        try {
            List<Payment> payments = new Gson().fromJson("[{description:'Cash payment - Peter Otieno',amount:'30000',"
                    + "created_at:'2024-03-10T22:30:15.123456Z'}]", new TypeToken<List<Payment>>() {}.getType());
            PaymentAdapter adapter = new PaymentAdapter(payments);
            // createViewHolder and bindViewHolder are the public Adapter entry points that run the
            // adapter's own create and bind code.
            PaymentAdapter.TransactionsViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(row, 0);
            assertEquals("Cash payment - Peter Otieno\nUGX 30000\n11 Mar 2024\n", textsOf(row.itemView));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
