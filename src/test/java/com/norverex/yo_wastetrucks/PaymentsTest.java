/*
 * Tests the Payments screen a hauler opens from Home's menu: the transaction list, its search, and
 * the cash-payment form with its customer suggestions. open() waits for the three transactions
 * every test starts from, so a saved payment shows as a fourth row. RecyclerViews create row views
 * only once measured and laid out, so shown() lays a list out before its texts are read or a row
 * is clicked. A payment needs a customer picked from a suggestion, then an amount, before the save
 * button sends it.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norverex.yo_wastetrucks.activity.Payments;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PaymentsTest extends AppTestBase {

    /**
     * Selecting the menu item makes Home start Payments, and follow() returns that started
     * activity.
     */
    private Payments open() {
        HomeActivity home = signInAsHauler();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_payments));
        Payments payments = follow(home);
        waitFor(() -> rows(payments, R.id.recycler_transactions) == 3);
        return payments;
    }

    /**
     * Gives 0 while no adapter is set, so waitFor can poll before the list has loaded.
     */
    private static int rows(Payments payments, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) payments.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The list's texts, laid out on a phone-sized area. */
    private static String shown(Payments payments, int id) {
        View list = payments.findViewById(id);
        // A 1080 by 4000 area is large enough for every row here, so all of them bind and appear
        // in textsOf.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return textsOf(list);
    }

    private static TextView view(Payments payments, int id) {
        return payments.findViewById(id);
    }

    private void search(Payments payments, String text) {
        EditText search = payments.findViewById(R.id.et_search_transactions);
        search.setText(text);
        // Fires the action the keyboard's search key sends; setting the text alone does not run
        // the search here.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Advances the main looper clock so delayed work posted by the search runs before the
        // caller waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the cash form and picks the customer the search finds. */
    private void pickCustomer(Payments payments, String query) {
        payments.findViewById(R.id.add_cash).performClick();
        // Lets the form open before its fields are looked up.
        settle();
        view(payments, R.id.search_field).setText(query);
        tapSuggestion(payments);
    }

    private void tapSuggestion(Payments payments) {
        // A row must be laid out before getChildAt(0) returns it, so the list goes through shown()
        // first.
        waitFor(() -> rows(payments, R.id.customer_suggestions) == 1);
        shown(payments, R.id.customer_suggestions);
        ((RecyclerView) payments.findViewById(R.id.customer_suggestions)).getChildAt(0).performClick();
    }

    @Test
    public void listSearchAndCashPayment() {
        Payments payments = open();
        // Each row's texts are joined by newlines, title first and then the amount.
        assertTrue(shown(payments, R.id.recycler_transactions).startsWith("Cash payment - Peter Otieno\nUGX 30000\n"));
        // The lower-case query still finds Mary Achieng, narrowing the three rows to one.
        search(payments, "mary");
        waitFor(() -> rows(payments, R.id.recycler_transactions) == 1);
        assertTrue(shown(payments, R.id.recycler_transactions).startsWith("Cash payment - Mary Achieng\n"));

        pickCustomer(payments, "Sam");
        assertEquals("Samuel Mwangi\n0755000444\nACC-1005\n", shown(payments, R.id.selected_customer_lyt));
        // The spaces around the amount are accepted and the saved row shows UGX 1500.
        view(payments, R.id.amountCollected).setText(" 1500 ");
        payments.findViewById(R.id.add_cash_payment).performClick();
        waitFor(() -> rows(payments, R.id.recycler_transactions) == 4);
        assertEquals("Payment saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(payments, R.id.recycler_transactions).startsWith("Cash payment - Samuel Mwangi\nUGX 1500\n"));
        // After a save the form's save button is no longer among the screen's views.
        assertEquals(null, payments.findViewById(R.id.add_cash_payment));
    }

    @Test
    public void paymentNeedsACustomerAndAnAcceptedAmount() {
        Payments payments = open();
        search(payments, "nobody");
        // With no match the list empties and a toast says so; that filter still holds when the
        // count is checked at the end.
        waitFor(() -> "You have no transactions to Show".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(payments, R.id.recycler_transactions));

        pickCustomer(payments, "Peter");
        // Editing the text after a pick undoes the selection, so saving asks for a customer again.
        view(payments, R.id.search_field).setText("Pete");
        payments.findViewById(R.id.add_cash_payment).performClick();
        assertEquals("Select a customer", view(payments, R.id.search_field).getError().toString());
        // Tapping the suggestion again restores the selection.
        tapSuggestion(payments);
        payments.findViewById(R.id.add_cash_payment).performClick();
        assertEquals("Enter amount", view(payments, R.id.amountCollected).getError().toString());
        view(payments, R.id.amountCollected).setText("0");
        payments.findViewById(R.id.add_cash_payment).performClick();
        // Zero passes the empty-field check but is refused with a toast, and the form stays open
        // with its customer shown.
        waitFor(() -> "The amount must be greater than 0.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, payments.findViewById(R.id.selected_customer_lyt).getVisibility());
        assertEquals(0, rows(payments, R.id.recycler_transactions));
    }

    @Test
    public void aSuggestionTappedAsNewResultsReplaceItIsPassedOver() {
        Payments payments = open();
        payments.findViewById(R.id.add_cash).performClick();
        settle();
        view(payments, R.id.search_field).setText("Pete");
        waitFor(() -> rows(payments, R.id.customer_suggestions) == 1);
        shown(payments, R.id.customer_suggestions);
        RecyclerView suggestions = payments.findViewById(R.id.customer_suggestions);
        View old = suggestions.getChildAt(0);
        RecyclerView.Adapter<?> first = suggestions.getAdapter();
        view(payments, R.id.search_field).setText("Peter");
        // New results come with a new adapter instance, which leaves the old row view detached
        // from the list.
        waitFor(() -> suggestions.getAdapter() != first);
        old.performClick();
        // The click on the stale row selects nothing, so the customer panel stays hidden.
        assertEquals(View.GONE, payments.findViewById(R.id.selected_customer_lyt).getVisibility());
    }

    @Test
    public void aPaymentSavedAfterItsFormWasClosedStillShows() {
        Payments payments = open();
        pickCustomer(payments, "Sam");
        view(payments, R.id.amountCollected).setText("1500");
        // The stand-in answers each request inside a lock on it, so it answers once the form is gone.
        synchronized (api) {
            payments.findViewById(R.id.add_cash_payment).performClick();
            // Back closes the progress dialog, then the screen's own back closes the form, all
            // while the request is held.
            ShadowDialog.getLatestDialog().onBackPressed();
            payments.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Once the lock is released the response still adds the row and shows its toast.
        waitFor(() -> rows(payments, R.id.recycler_transactions) == 4);
        assertEquals("Payment saved successfully", ShadowToast.getTextOfLatestToast());
    }
}
