/*
 * Lists a company's payment transactions, lets the user search them, and opens a form to add a
 * cash payment. The company and user are read from the App session at creation. onResume fetches
 * the full list each time the screen shows. A search started with the keyboard's search key runs
 * after a 500 ms delay. Fetch and search share one Call field, so starting either cancels the one
 * in flight, and onPause cancels it along with any pending delayed search. Each result installs a
 * new adapter in the RecyclerView.
 */
package com.norverex.yo_wastetrucks.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Payment;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.ViewHolder.PaymentAdapter;
import com.norverex.yo_wastetrucks.fragment.CashPaymentFragment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Payments extends AppCompatActivity {

    private ExtendedFloatingActionButton addCash;
    private EditText et_search;
    private User currentUser;
    private Company currentCompany;
    /**
     * Passed to the cash payment fragment and checked when the fragment reports back, so only that
     * result triggers a refresh.
     */
    private static final int CASH_TRANSACTION_CODE =300;
    /**
     * Holds the most recent request. Each fetch or search cancels it before taking its place, and
     * pausing cancels it.
     */
    private Call<NorveRexApiResponse> call;
    /**
     * Runs the delayed search; onPause clears its pending runnables.
     */
    private Handler handler = new Handler();
    private List<Payment> transactions_models = new ArrayList<>();
    RecyclerView recyclerview;
    private String user_Id;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        // App is initialised with this activity before getUserSession reads the session through
        // it.
        App.getInstance().init(this);
        initToolbar();
        getUserSession();

        progressBar=findViewById(R.id.progress_indeterminate);
        recyclerview = findViewById(R.id.recycler_transactions);
        recyclerview.setHasFixedSize(true);
        addCash = findViewById(R.id.add_cash);
        addCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCashPayment();
            }
        });

        et_search=findViewById(R.id.et_search_transactions);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard();
                    searchAction();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds the fragment over transactions_view and to the back stack, so back removes it. commit
     * only schedules the transaction, so the listener set afterwards is in place before the
     * fragment runs. When the fragment reports CASH_TRANSACTION_CODE, the list is fetched again to
     * show the new payment.
     */
    private void addCashPayment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CashPaymentFragment cashPaymentFragment =new CashPaymentFragment();
        cashPaymentFragment.setRequestCode(CASH_TRANSACTION_CODE);//request code

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.transactions_view,cashPaymentFragment)
                .addToBackStack(null).commit();

       cashPaymentFragment.setOnCallbackResult(new CashPaymentFragment.CallbackResult() {
           @Override
           public void sendResult(int requestCode) {
               if (requestCode == CASH_TRANSACTION_CODE){
                   retrieveTransactions();
               }
           }
       });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.mytoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payments");
        toolbar.setNavigationIcon(R.drawable.back_icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Read once; the company number from currentCompany goes into every request.
     */
    private void getUserSession() {
        currentUser = App.getInstance().getUserSession();
        currentCompany = App.getInstance().getCurrentCompany();
    }

    /**
     * Fetches the full list. When it comes back empty, the adapter is left as it was and only a
     * toast shows, unlike the search path.
     */
    private void retrieveTransactions(){
        progressBar.setVisibility(View.VISIBLE);
        if (call != null) call.cancel();
        call = App.getInstance().getRetrofit().getCompanyTransactions(currentCompany.getCompany_number(),null);
        call.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                if (apiResponse != null){
                    Type type = new TypeToken<List<Payment>>(){}.getType();
                    List<Payment> whole_transactions = new Gson().fromJson(apiResponse.getData(),type);
                    if (whole_transactions.size()>0){
                        populateRecyclerView(whole_transactions);
                        progressBar.setVisibility(View.GONE);
                    } else{
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Payments.this,"You have no transactions to Show", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    try {
                        Toast.makeText(Payments.this, ErrorUtils.parseAPIError(response),Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // A call cancelled by a newer request or by onPause arrives here. Returning early
                // leaves the spinner and messages to the newer request.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Payments.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends the raw search text. searchAction has already hidden the spinner before this runs, so
     * no spinner shows while the search is in flight.
     */
    private void retrieveTransactionSearch(){

        if (call != null) call.cancel();
        call = App.getInstance().getRetrofit().getCompanyTransactionSearch(currentCompany.getCompany_number(),et_search.getText().toString());
        call.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                if (apiResponse != null){
                    Type type = new TypeToken<List<Payment>>(){}.getType();
                    List<Payment> whole_transactions = new Gson().fromJson(apiResponse.getData(),type);
                    // An empty result also replaces the list, so no earlier rows stay.
                    populateRecyclerView(whole_transactions);
                    progressBar.setVisibility(View.GONE);
                    if (whole_transactions.size()==0){
                        Toast.makeText(Payments.this,"You have no transactions to Show", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    try {
                        Toast.makeText(Payments.this, ErrorUtils.parseAPIError(response),Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Payments.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // onResume fetches the list again.
        if (call != null) call.cancel();
        // Drops a pending delayed search so it cannot fire while the screen is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first start after onCreate and on every return to the screen, so the list
        // stays current.
        retrieveTransactions();
    }

    /**
     * Builds a new adapter and layout manager on each call, so the list's scroll position starts
     * from the top.
     */
    private void populateRecyclerView(List<Payment> transactions_models){
        this.transactions_models = transactions_models;
        PaymentAdapter paymentAdapter = new PaymentAdapter(transactions_models);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(paymentAdapter);
    }

    /**
     * Shows the spinner for 500 ms, then hides it and starts the search. Each search posts its own
     * runnable; if several fire, each later request cancels the earlier one through call.
     */
    private void searchAction(){
        progressBar.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                retrieveTransactionSearch();
            }
        }, 500);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    private void hideKeyboard(){
        // Only hide when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
