/*
 * Runs a dialog for recording a cash payment from a customer, in two steps: find and pick a
 * customer, then enter an amount and save. Each edit of the search text sends a customer lookup
 * and cancels the previous one. Replies fill the suggestion list, whose adapter reports a tap back
 * to onCustomerClicked, which stores the chosen customer and swaps the search bar for a customer
 * card. The save button checks that both a customer and an amount are present, then submits them.
 * On a confirmed save the caller set through setOnCallbackResult gets the request code from
 * setRequestCode and the dialog closes.
 */
package com.norverex.yo_wastetrucks.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Subscription;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;
import com.norverex.yo_wastetrucks.ViewHolder.SuggestedCustomer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashPaymentFragment extends DialogFragment implements SuggestedCustomer.SuggestedCustomerClickListener {

    /**
     * Passed back unchanged to the caller after a successful save; it stays 0 unless
     * setRequestCode is called before the dialog is shown.
     */
    private int request_code;
    private View root_view;
    private EditText searchField;
    private RecyclerView customerSuggestions;
    /**
     * Holds the most recent suggestion lookup so that the next keystroke can cancel it.
     */
    private Call<NorveRexApiResponse> customersCall;
    private ProgressBar loadingCustomers;
    /**
     * Null until a suggestion is tapped, and set back to null by clearSelectedCustomer;
     * validateInput refuses to save while it is null.
     */
    private Subscription selectedCustomer;
    private TextView customerName, customerPhone, accountNumber;
    private CardView selectedCustomerLyt;
    /**
     * May stay null; sendPaymentSavedStatus checks it before calling.
     */
    public CallbackResult callbackResult;
    private AppCompatEditText amount;
    private Button addPaymentBtn;
    private CardView searchLayout;
    private ImageView removeCustomerBtn;
    /**
     * Built in onCreateView, so savePayment depends on the view having been created.
     */
    private ProgressDialog savingPayment;

    public CashPaymentFragment() {}

    public interface CallbackResult {
        void sendResult(int request_code);
    }

    public void setOnCallbackResult(CallbackResult callbackResult){
        this.callbackResult = callbackResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initiateComponents must run before watchSearchField, because the watcher and
        // clearSelectedCustomer use the views it looks up.
        root_view = inflater.inflate(R.layout.dialog_add_cash_payment, container, false);
        initiateComponents(root_view);
        initiateSavingProgressDialog();
        watchSearchField();
        return root_view;
    }

    private void watchSearchField() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even of a single character, drops the chosen customer, so a payment is
                // only saved for a customer picked after the last edit. An edit that empties the
                // field still sends a lookup, with an empty query.
                clearSelectedCustomer();
                getCustomers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initiateComponents(View view) {
        searchField = view.findViewById(R.id.search_field);
        loadingCustomers = view.findViewById(R.id.loading_customers);
        customerName = view.findViewById(R.id.customers_Name);
        customerPhone = view.findViewById(R.id.customer_Contact);
        accountNumber = view.findViewById(R.id.account_number);
        selectedCustomerLyt =  view.findViewById(R.id.selected_customer_lyt);
        amount = view.findViewById(R.id.amountCollected);
        addPaymentBtn = view.findViewById(R.id.add_cash_payment);
        customerSuggestions = view.findViewById(R.id.customer_suggestions);
        // The layout manager is attached here, before any adapter is set by showSuggestionList.
        customerSuggestions.setLayoutManager(new LinearLayoutManager(getContext()));
        searchLayout = view.findViewById(R.id.search_bar);
        removeCustomerBtn = view.findViewById(R.id.remove_customer_btn);

        view.findViewById(R.id.btn_dismiss_cash_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        removeCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectedCustomer();
            }
        });

        addPaymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    /**
     * Undoes onCustomerClicked: the search bar and suggestions are shown again and the customer
     * card is hidden.
     */
    private void clearSelectedCustomer() {
        searchLayout.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        selectedCustomer = null;
        customerSuggestions.setVisibility(View.VISIBLE);
        selectedCustomerLyt.setVisibility(View.GONE);
    }

    private void initiateSavingProgressDialog() {
        // setCancelable(false) keeps touches outside from closing the spinner, while this override
        // still lets Back cancel it. The request itself keeps running.
        savingPayment = new ProgressDialog(getContext()) {
            @Override
            public void onBackPressed() {
                savingPayment.cancel();
            }
        };
        savingPayment.setCancelable(false);
        savingPayment.setMessage("Saving..");
    }

    /**
     * Checks run in order and only the first problem is flagged. For example, with no customer and
     * an empty amount, only the search field shows an error. An amount of only spaces trims to
     * empty and counts as missing.
     */
    private void validateInput() {

        if(selectedCustomer == null) {
            searchField.setError("Select a customer");
        } else if (amount.getText().toString().trim().equals("")) {
            amount.setError("Enter amount");
        } else savePayment();
    }

    private void savePayment() {

        savingPayment.show();
        // Back can close the progress dialog and then this form before the reply, so the toasts
        // use the context taken now.
        final Context context = getContext();

        // Sends the company number from the stored profile, the selected customer's user number
        // and the trimmed amount text as a string.
        App.getInstance().getRetrofit().submitCashPayment(
                getCurrentCompany().getCompany_number(),
                selectedCustomer.getUser_up_number(),
                amount.getText().toString().trim()
        ).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {

                NorveRexApiResponse result = response.body();

                // Retrofit gives a null body for non-2xx responses, so the error body is parsed
                // instead.
                if(result != null) {
                    // Both branches dismiss the spinner; the form is closed only when the server
                    // reports success.
                    if (result.isStatus()) {
                        savingPayment.dismiss();
                        Toast.makeText(context, "Payment saved successfully", Toast.LENGTH_SHORT).show();
                        // The caller is notified before dismiss, even when the form is already
                        // closed; dismiss then does nothing.
                        sendPaymentSavedStatus();
                        dismiss();
                    } else {
                        // A failure status keeps the form open with its entries, so the user can
                        // retry.
                        savingPayment.dismiss();
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // If the error body cannot be read, no toast is shown, but the spinner is
                    // still dismissed below.
                    try {
                        String parseError = ErrorUtils.parseAPIError(response);
                        Toast.makeText(context, parseError, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    savingPayment.dismiss();
                }

            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {

                savingPayment.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests customers of the current company that match the query, and replaces the suggestion
     * list with the reply.
     */
    private void getCustomers(String query) {
        loadingCustomers.setVisibility(View.VISIBLE);

           // The company number is read from preferences on every call, not cached. A lookup for
           // older text is cancelled, so its reply cannot replace the newer suggestions.
           if (customersCall != null) customersCall.cancel();
           customersCall = App.getInstance().getRetrofit().getCustomers(getCurrentCompany().getCompany_number(), query);

           customersCall.enqueue(new Callback<NorveRexApiResponse>() {
               @Override
               public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {

                   NorveRexApiResponse result = response.body();

                   // The spinner is hidden on every reply, and in onFailure.
                   loadingCustomers.setVisibility(View.GONE);
                   if(result != null) {
                       if (result.isStatus()) {
                           // A TypeToken keeps the List element type that Java erases at runtime,
                           // so that Gson can build Subscription objects from getData().
                           Type subscribedCustomersType = new TypeToken<List<Subscription>>() {
                           }.getType();
                           Gson gson = new Gson();
                           List<Subscription> subscriptions = gson.fromJson(result.getData(), subscribedCustomersType);

                           // Each successful reply installs a new adapter. A reply with a failure
                           // status or a null body leaves the previous suggestions on screen.
                           showSuggestionList(subscriptions);
                       }
                   }
               }

               @Override
               public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                   // A cancelled lookup leaves the spinner to the newer one.
                   if (!call.isCanceled()) loadingCustomers.setVisibility(View.GONE);
               }
           });

    }

    private void showSuggestionList(List<Subscription> suggestions) {
        // Passing this fragment as the listener sends taps to onCustomerClicked.
        customerSuggestions.setAdapter( new SuggestedCustomer(suggestions, CashPaymentFragment.this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }

    @Override
    public void onCustomerClicked(Subscription customer) {
        searchLayout.setVisibility(View.GONE);
        searchField.clearFocus();
        selectedCustomer = customer;
        customerSuggestions.setVisibility(View.GONE);
        String name = customer.getUser().getUp_first_name() + " " + customer.getUser().getUp_last_name();
        customerName.setText(name);
        customerPhone.setText(customer.getUser().getPhone());
        accountNumber.setText(customer.getUser().getAccount_number());
        selectedCustomerLyt.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the stored company profile JSON again on every call; both the customer lookup and the
     * payment submission rely on it.
     */
    private Company getCurrentCompany() {

        Gson gson = new Gson();
        String companyJson = PrefUtils.getSharedPref(PrefUtils.COMPANY_PROFILE);

        return gson.fromJson(companyJson, Company.class);
    }

    /**
     * Skipped quietly when no listener was registered.
     */
    private void sendPaymentSavedStatus() {
        if(callbackResult!=null)
        callbackResult.sendResult(request_code);
    }
}
