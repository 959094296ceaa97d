/*
 * Drives the home screen as the signed-in hauler: the pending-pickup list, the filter dialog,
 * completing pickups from their rows, menu navigation and the date picker's range. The static
 * helpers are package-visible so other tests can reuse them, as CompletedJobsTest does with menu.
 * job reads the server's state directly through the app's Retrofit client to confirm what a
 * completion stored. Each filter call reopens the dialog and applies it, and the list is re-read
 * through pending with the count expected.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.activity.Payments;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeTest extends AppTestBase {

    static RecyclerView pending(AppTestBase test, HomeActivity home, int count) {
        // Waits for the list to hold exactly count items and, unless count is 0, for row 0 to be
        // laid out. A list that never reaches count fails when waitFor times out.
        RecyclerView list = home.findViewById(R.id.pending_jobs_list);
        test.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder. An off-screen position gives null here and
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void menu(HomeActivity home, int item) {
        // Fails the test when the toolbar menu has no such item or nothing handles it.
        assertTrue(((Toolbar) home.findViewById(R.id.mytoolbar)).getMenu().performIdentifierAction(item, 0));
    }

    static String job(String jobId) {
        // Runs the request synchronously on the test thread. The null status is dropped, so every
        // request of that hauler comes back, and the result is the job with the given id as JSON,
        // or null if it is absent.
        try {
            String data = App.getInstance().getRetrofit().currentRequests("CHU-2001", null).execute().body().getData();
            for (JsonElement job : JsonParser.parseString(data).getAsJsonArray()) {
                if (job.getAsJsonObject().get("jobId").getAsString().equals(jobId)) return job.toString();
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private View filter(HomeActivity home, int... choices) {
        // executePendingTransactions shows the dialog tagged "filter" at once, so its view can be
        // looked up. Each choice is clicked in order before the apply button.
        menu(home, R.id.action_filter);
        home.getSupportFragmentManager().executePendingTransactions();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("filter")).requireView();
        for (int choice : choices) dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.filter_jobs).performClick();
        return dialog;
    }

    @Test
    public void homeListsThePendingPickups() {
        RecyclerView list = pending(this, signInAsHauler(), 5);
        // The day heading uses weekday, day and short month in the default locale.
        String today = new SimpleDateFormat("EEEE, d MMM").format(new Date());
        assertEquals(today + "\nPeter Otieno\nCL-1003\nKenyatta Avenue, Nairobi, Kenya\nComplete pick-up\n",
                textsOf(row(list, 0)));
    }

    @Test
    public void theFilterNarrowsThePendingPickups() {
        HomeActivity home = signInAsHauler();
        pending(this, home, 5);
        filter(home, R.id.choice_medical);
        // Of the five pickups, only one is a medical job.
        assertTrue(textsOf(row(pending(this, home, 1), 0)).contains("Samuel Mwangi"));
    }

    @Test
    public void thePickupCompletedFromItsRowLeavesTheListWithTheChosenVehicle() {
        HomeActivity home = signInAsHauler();
        RecyclerView list = pending(this, home, 5);
        // Choosing the vehicle at index 1 reloads the list with a new adapter. The wait below
        // makes sure the click lands on rows of that new adapter.
        RecyclerView.Adapter<?> first = list.getAdapter();
        ((Spinner) home.findViewById(R.id.vehicle_spinner)).setSelection(1);
        waitFor(() -> list.getAdapter() != first && list.findViewHolderForAdapterPosition(1) != null);
        row(list, 1).findViewById(R.id.btn_complete_pickup).performClick();
        // After the second row is removed, the following row moves up into position 1, and row 0
        // is untouched.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && textsOf(row(list, 1)).contains("Samuel Mwangi"));
        assertEquals("Pickup completed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(textsOf(row(list, 0)).contains("Peter Otieno"));
        // The server must hold the completed status together with the id of the vehicle chosen in
        // the spinner.
        String job = job("JOB-3002");
        assertTrue(job, job.contains("\"jobStatus\":\"Completed\"") && job.contains("\"vehicle_id\":\"CV-502\""));
    }

    @Test
    public void theMenuOpensItsScreens() {
        HomeActivity home = signInAsHauler();
        // Menu items and the screens they should start are paired by index.
        int[] items = {R.id.action_completed_jobs, R.id.action_payments, R.id.action_profile,
                R.id.action_qr_code, R.id.action_help, R.id.action_new_customer};
        Class<?>[] screens = {JobsCompleteActivity.class, Payments.class, UserProfileActivity.class,
                QR_Code_Tab.class, HelpActivity.class, LocationActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(home, items[i]);
            assertEquals(screens[i].getName(), startedBy(home).getComponent().getClassName());
        }
    }

    // Quick dates, the 30-day range and the job type each reach the request.
    @Test
    public void filterDatesAndJobType() {
        HomeActivity home = signInAsHauler();
        pending(this, home, 5);
        // Today leaves 2 pickups and yesterday leaves 1. The last 30 days with subscription jobs
        // leaves 2, and today with plastic leaves none.
        filter(home, R.id.date_today);
        pending(this, home, 2);
        filter(home, R.id.date_yesterday);
        assertTrue(textsOf(row(pending(this, home, 1), 0)).contains("Upper Hill"));
        filter(home, R.id.date_last_30_days, R.id.choice_subscription);
        pending(this, home, 2);
        filter(home, R.id.date_today, R.id.choice_plastic);
        pending(this, home, 0);
    }

    @Test
    public void aRowCompletionThatCannotReachTheServerKeepsTheRow() throws Exception {
        HomeActivity home = signInAsHauler();
        RecyclerView list = pending(this, home, 5);
        // Stopped after the list has loaded, so only the completion request fails.
        api.shutdown();
        row(list, 0).findViewById(R.id.btn_complete_pickup).performClick();
        waitFor(() -> "Please check your internet connection and try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getItemCount());
        // On failure the row's progress view hides and its label comes back, so the button can be
        // tried again.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.completing_pickup).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_complete).getVisibility());
    }

    @Test
    public void twoRowsCompletedTogetherBothLeaveTheList() {
        HomeActivity home = signInAsHauler();
        RecyclerView list = pending(this, home, 5);
        // Both taps happen before either reply arrives, so each request must remove its own job: 5
        // rows become 3.
        row(list, 0).findViewById(R.id.btn_complete_pickup).performClick();
        row(list, 1).findViewById(R.id.btn_complete_pickup).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(textsOf(row(list, 0)).contains("Samuel Mwangi"));
    }

    @Test
    public void theFilterRangeCanStartBeforeToday() {
        HomeActivity home = signInAsHauler();
        pending(this, home, 5);
        menu(home, R.id.action_filter);
        home.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("filter")).requireView().findViewById(R.id.startDate).performClick();
        // The start-date tap adds the picker fragment, and running the pending transactions makes
        // it findable by its tag.
        home.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        // Yesterday must lie within the picker's range, so a filter can start before today.
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertFalse(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
    }
}
