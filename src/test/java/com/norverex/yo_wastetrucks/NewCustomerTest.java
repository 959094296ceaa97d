/*
 * Tests customer registration in two forms: NewCustomer followed by NewSubscription, and
 * RegisterCustomerActivity on one screen. open signs in and launches a screen with the extras
 * LocationActivity would send. The screen then looks up a company for the coordinates and shows
 * either its form or an out-of-area message. Helpers fill fields and read errors, pick frequency,
 * pickup days and start date through their dialogs, accept the success dialog's return to Home,
 * and read the saved subscription back through the app's Retrofit client.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.activity.NewCustomer;
import com.norverex.yo_wastetrucks.activity.NewSubscription;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewCustomerTest extends AppTestBase {

    /** The extras LocationActivity puts for a point, service and customer type. */
    private <T extends Activity> T open(Class<T> screen, String lat, String lng, String customerType, String nature) {
        signInAsHauler();
        // The coordinates decide the area: -1.2841, 36.8219 finds a company in these tests, while
        // -0.0917, 34.7680 finds none.
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("LOCATION_LAT", lat).putExtra("LOCATION_LONG", lng)
                .putExtra("LOCATION", "Kenyatta Avenue, Nairobi, Kenya").putExtra("SERVICE_TYPE", "Domestic")
                .putExtra("CUSTOMER_TYPE", customerType).putExtra("BUSINESS_NATURE", nature));
    }

    private static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void fill(Activity screen, int id, String text) {
        field(screen, id).setText(text);
    }

    private static String error(Activity screen, int id) {
        // Null when the field shows no error, so messages compare directly.
        CharSequence error = field(screen, id).getError();
        return error == null ? null : error.toString();
    }

    private static String shown(Activity screen) {
        return textsOf(screen.getWindow().getDecorView());
    }

    /** Picks the frequency, the days (tapping Done once too early) and the start date. */
    private void choosePackage(Activity screen, int frequency, int... days) {
        // Frequency 0 is paired with one day and frequency 1 with two. Pressing Done after only
        // the first of two days must show how many days are needed.
        chooseFrequency(screen, frequency);
        field(screen, R.id.pick_up_days_field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(days[0]).performClick();
        if (days.length > 1) {
            picker.findViewById(R.id.done).performClick();
            settle();
            assertTrue(shown(screen).contains("Please pick " + days.length + " day(s)"));
        }
        for (int i = 1; i < days.length; i++) picker.findViewById(days[i]).performClick();
        picker.findViewById(R.id.done).performClick();
        field(screen, R.id.start_date_field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2030, 0, 6 is 6 January 2030, shown as
        // 2030-01-06.
        date.updateDate(2030, 0, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2030-01-06", field(screen, R.id.start_date_field).getText().toString());
    }

    private static void chooseFrequency(Activity screen, int frequency) {
        field(screen, R.id.frequency_field).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passing the adapter's view for the row runs the dialog's item listener as a real tap
        // would.
        choices.performItemClick(choices.getAdapter().getView(frequency, null, choices), frequency, frequency);
    }

    /** Waits for the success dialog, taps Ok and checks Home is opened as a fresh task. */
    private void finish(Activity screen, String name) {
        // The save is asynchronous and other dialogs may be latest meanwhile, so both the dialog's
        // type and its text are checked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Added Successfully"));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textsOf(done.getWindow().getDecorView()).contains("Customer name - " + name));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = startedBy(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home must clear the task so the registration screens are not left behind it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The subscription the stand-in holds for the customer, read as the app reads customers. */
    private static JsonObject subscriptionOf(String name) throws Exception {
        // Looks up customers by first name under CMP-1001 and expects exactly one match.
        JsonArray found = new Gson().fromJson(App.getInstance().getRetrofit().getCustomers("CMP-1001", name).execute().body().getData(), JsonArray.class);
        assertEquals(1, found.size());
        return found.get(0).getAsJsonObject();
    }

    @Test
    public void newCustomerThenSubscriptionReturnsHome() throws Exception {
        NewCustomer customer = open(NewCustomer.class, "-1.2841", "36.8219", "Commercial", "Restaurant");
        waitFor(() -> customer.findViewById(R.id.customer_info_lyt).getVisibility() == View.VISIBLE);
        fill(customer, R.id.first_name_field, "Alice");
        fill(customer, R.id.last_name_field, "Wambui");
        fill(customer, R.id.phone_field, "0766000555");
        fill(customer, R.id.business_name_field, "Wambui Foods");
        customer.findViewById(R.id.done_button).performClick();
        NewSubscription subscription = follow(customer);
        // The customer screen's last dialog must already be dismissed by the time the subscription
        // screen is open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        choosePackage(subscription, 1, R.id.monday, R.id.thursday);
        assertEquals("Mon,Thu", field(subscription, R.id.pick_up_days_field).getText().toString());
        fill(subscription, R.id.price_field, "55000");
        fill(subscription, R.id.number_of_bags_field, "2");
        subscription.findViewById(R.id.done_button).performClick();
        finish(subscription, "Alice Wambui");
        JsonObject saved = subscriptionOf("Alice");
        assertEquals("CP-1002", saved.get("cp_number").getAsString());
        // Monday and Thursday are saved as WD-1001 and WD-1004, frequency 1 as CP-1002. Nature and
        // business name from the customer step carry over.
        assertEquals("[\"WD-1001\",\"WD-1004\"]", saved.get("day_numbers").toString());
        assertEquals("2030-01-06", saved.get("us_start_date").getAsString());
        assertEquals("Restaurant", saved.get("commercial_type").getAsString());
        assertEquals("Wambui Foods", saved.get("business_name").getAsString());
    }

    @Test
    public void outOfAreaShowsNoCompany() {
        NewCustomer customer = open(NewCustomer.class, "-0.0917", "34.7680", "Residential", null);
        waitFor(() -> customer.findViewById(R.id.no_company).getVisibility() == View.VISIBLE);
        // Outside any area, only the no-company view shows and the form stays hidden.
        assertEquals(View.GONE, customer.findViewById(R.id.customer_info_lyt).getVisibility());
    }

    @Test
    public void customerFieldsAreCheckedInOrderAndATakenPhoneIsRefused() {
        NewCustomer customer = open(NewCustomer.class, "-1.2841", "36.8219", "Residential", null);
        waitFor(() -> customer.findViewById(R.id.customer_info_lyt).getVisibility() == View.VISIBLE);
        fill(customer, R.id.first_name_field, " Al ");
        customer.findViewById(R.id.done_button).performClick();
        // The name is trimmed before its length check: " Al " has four characters, but only two
        // count.
        assertEquals("Cannot be less than 3 characters", error(customer, R.id.first_name_field));
        fill(customer, R.id.first_name_field, "Alice");
        fill(customer, R.id.last_name_field, "Wambui");
        fill(customer, R.id.phone_field, "076600055");
        customer.findViewById(R.id.done_button).performClick();
        assertEquals("Invalid phone number", error(customer, R.id.phone_field));
        // Nine digits are refused. 0733000222 passes the format check but is already taken, which
        // is reported by toast.
        fill(customer, R.id.phone_field, "0733000222");
        fill(customer, R.id.email_field, "alice@");
        customer.findViewById(R.id.done_button).performClick();
        assertEquals("Invalid email", error(customer, R.id.email_field));
        // An empty email is accepted, but a malformed one is not.
        fill(customer, R.id.email_field, "");
        customer.findViewById(R.id.done_button).performClick();
        waitFor(() -> "The phone has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void subscriptionFieldsAreCheckedInOrder() {
        NewCustomer customer = open(NewCustomer.class, "-1.2841", "36.8219", "Residential", null);
        waitFor(() -> customer.findViewById(R.id.customer_info_lyt).getVisibility() == View.VISIBLE);
        fill(customer, R.id.first_name_field, "Alice");
        fill(customer, R.id.last_name_field, "Wambui");
        fill(customer, R.id.phone_field, "0766000555");
        customer.findViewById(R.id.done_button).performClick();
        NewSubscription subscription = follow(customer);
        subscription.findViewById(R.id.done_button).performClick();
        // With everything empty, the first Done reports only the frequency.
        assertEquals("Cannot be empty", error(subscription, R.id.frequency_field));
        field(subscription, R.id.start_date_field).performClick();
        assertEquals("Cannot be empty", error(subscription, R.id.pick_up_days_field));
        // Opening the start date before days are picked marks the days field and opens no date
        // picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        choosePackage(subscription, 0, R.id.wednesday);
        subscription.findViewById(R.id.done_button).performClick();
        assertEquals("Cannot be empty", error(subscription, R.id.price_field));
        // Another frequency needs its own days.
        chooseFrequency(subscription, 1);
        assertEquals("", field(subscription, R.id.pick_up_days_field).getText().toString());
    }

    @Test
    public void registerCustomerOnOneScreenReturnsHome() throws Exception {
        RegisterCustomerActivity screen = open(RegisterCustomerActivity.class, "-1.2841", "36.8219", "Residential", null);
        // Done only appears once a company has been found for the point.
        waitFor(() -> screen.findViewById(R.id.done_button).getVisibility() == View.VISIBLE);
        fill(screen, R.id.first_name_field, "Brian");
        fill(screen, R.id.last_name_field, "Odhiambo");
        fill(screen, R.id.phone_field, "0766000777");
        fill(screen, R.id.password_field, "secret1");
        choosePackage(screen, 0, R.id.wednesday);
        fill(screen, R.id.price_field, "30000");
        fill(screen, R.id.number_of_bags_field, "1");
        screen.findViewById(R.id.done_button).performClick();
        finish(screen, "Brian Odhiambo");
        JsonObject saved = subscriptionOf("Brian");
        // Wednesday under frequency 0 is saved as WD-1003 with CP-1001. A residential customer has
        // no business name.
        assertEquals("CP-1001", saved.get("cp_number").getAsString());
        assertEquals("[\"WD-1003\"]", saved.get("day_numbers").toString());
        assertFalse(saved.has("business_name"));
    }

    @Test
    public void registerCustomerRefusesOutOfAreaShortPasswordAndStaleDays() {
        RegisterCustomerActivity away = open(RegisterCustomerActivity.class, "-0.0917", "34.7680", "Residential", null);
        waitFor(() -> shown(away).contains("Area out of service"));
        assertEquals(View.GONE, away.findViewById(R.id.done_button).getVisibility());
        // Relaunches the refused intent with in-area coordinates, so every other extra stays the
        // same.
        RegisterCustomerActivity screen = launch(away.getIntent().putExtra("LOCATION_LAT", "-1.2841").putExtra("LOCATION_LONG", "36.8219"));
        waitFor(() -> screen.findViewById(R.id.done_button).getVisibility() == View.VISIBLE);
        fill(screen, R.id.first_name_field, "Brian");
        fill(screen, R.id.last_name_field, "Odhiambo");
        fill(screen, R.id.phone_field, "0766000777");
        fill(screen, R.id.password_field, "12345");
        screen.findViewById(R.id.done_button).performClick();
        // Five characters fall short of the six-character password minimum.
        assertEquals("Cannot be less than 6 characters", error(screen, R.id.password_field));
        fill(screen, R.id.password_field, "secret1");
        choosePackage(screen, 0, R.id.wednesday);
        chooseFrequency(screen, 1);
        // Changing frequency after days were chosen clears them, so Done reports the days field as
        // empty again.
        screen.findViewById(R.id.done_button).performClick();
        assertEquals("Cannot be empty", error(screen, R.id.pick_up_days_field));
    }
}
