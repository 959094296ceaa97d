/*
 * Shows the company's pending jobs for one chosen vehicle, with menu entries that open the other
 * screens. onCreate reads the saved company and requests its vehicles once. Setting the spinner's
 * adapter fires a selection, which fills currentVehicle. Each onResume, and each filter chosen,
 * fetches the pending jobs again. The two replies can arrive in either order: populateRecyclerView
 * does nothing until a vehicle is set, and each later call builds a fresh adapter from the current
 * pendingJobs, so the list ends up showing the latest jobs either way.
 */
package com.norverex.yo_wastetrucks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Helpers.InternetChecker;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.Model.JobFilter;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Model.Vehicle;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.ViewHolder.JobAdapter;
import com.norverex.yo_wastetrucks.ViewHolder.VehicleAdapter;
import com.norverex.yo_wastetrucks.activity.Payments;
import com.norverex.yo_wastetrucks.fragment.OptionsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The company's pending pickups for the vehicle chosen in the spinner. The list is fetched again
 * on every resume, with the last filter chosen in OptionsFragment.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Passed to OptionsFragment and checked again in sendResult. Any value works as long as both
     * places use the same one.
     */
    private static final int FILTER_REQUEST_CODE = 100;

    private Toolbar toolbar;
    private CoordinatorLayout homeLayout;
    private Spinner vehicleSpinner;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate. Both requests use it, the vehicles by company_number and the jobs by
     * chu_number.
     */
    private Company currentCompany;
    /**
     * Null until the first successful vehicles reply. The spinner only fires after its adapter is
     * set from this list, so get(position) always has data.
     */
    private List<Vehicle> vehicles;
    private Vehicle currentVehicle;
    /**
     * Starts empty, so if the vehicle arrives first the list shows nothing until the jobs reply
     * replaces it.
     */
    private List<Job> pendingJobs = new ArrayList<>();
    // Every field stays null until the filter dialog returns one, so no filter is sent.
    private JobFilter jobFilter = new JobFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        homeLayout = findViewById(R.id.home_layout);
        vehicleSpinner = findViewById(R.id.vehicle_spinner);
        recyclerView = findViewById(R.id.pending_jobs_list);
        progressBar = findViewById(R.id.pending_progress_bar);
        toolbar = findViewById(R.id.mytoolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pending pickups");

        currentCompany = App.getInstance().getCurrentCompany();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // JobAdapter keeps the vehicle it was built with, so the list gets a new adapter.
                currentVehicle = vehicles.get(position);
                populateRecyclerView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Vehicles are loaded only when the activity is created; pending jobs are reloaded on
        // every resume.
        retrieveVehicles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapsActivity needs the location permission and asks nobody, so it is asked for here.
        App.getInstance().init(this);
        // This must run after init, because it uses the context stored there and casts it to an
        // Activity.
        App.getInstance().checkForLocationPermissions();
        checkForInternet();
        // A pickup completed on the map leaves the list on the way back.
        retrievePendingJobs();
    }

    private void checkForInternet() {
        // THREAD_POOL_EXECUTOR lets the check run alongside other AsyncTasks instead of waiting
        // its turn on the default serial executor.
        new InternetChecker(homeLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case R.id.action_completed_jobs:
                startActivity(new Intent(this, JobsCompleteActivity.class));
                return true;
            case R.id.action_payments:
                startActivity(new Intent(this, Payments.class));
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, UserProfileActivity.class));
                return true;
            case R.id.action_qr_code:
                startActivity(new Intent(this, QR_Code_Tab.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_new_customer:
                startActivity(new Intent(this, LocationActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        OptionsFragment optionsFragment = new OptionsFragment();
        optionsFragment.setRequestCode(FILTER_REQUEST_CODE);
        optionsFragment.setOnCallbackResult(new OptionsFragment.CallbackResult() {
            @Override
            public void sendResult(int request_code, Object filter) {
                if (request_code == FILTER_REQUEST_CODE) {
                    // The cast assumes OptionsFragment sends a JobFilter. The filter stays in
                    // place for every later resume until another one is chosen.
                    jobFilter = (JobFilter) filter;
                    retrievePendingJobs();
                }
            }
        });
        optionsFragment.show(getSupportFragmentManager(), "filter");
    }

    private void retrieveVehicles() {
        // The reply arrives on the main thread, because App's Retrofit posts callbacks there, so
        // the Toasts and the spinner can be touched directly.
        App.getInstance().getRetrofit().getVehicles(currentCompany.getCompany_number()).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                // Retrofit gives a null body for a non-2xx response; the error body is then read
                // by ErrorUtils instead.
                NorveRexApiResponse theResponse = response.body();

                if (theResponse != null) {
                    // A false status means the server turned the request down, and its own message
                    // is shown.
                    if (theResponse.isStatus()) {
                        vehicles = new Gson().fromJson(theResponse.getData(), new TypeToken<List<Vehicle>>(){}.getType());
                        if (vehicles.size() > 0) {
                            // Setting the adapter selects the first vehicle.
                            vehicleSpinner.setAdapter(new VehicleAdapter(HomeActivity.this, vehicles));
                        } else {
                            Toast.makeText(HomeActivity.this, "Your company has no vehicles", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, theResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        Toast.makeText(HomeActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // Reached on a network error, or when the reply could not be converted.
                Toast.makeText(HomeActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void retrievePendingJobs() {
        // Hidden again on every outcome: at the end of onResponse after all branches, and in
        // onFailure.
        progressBar.setVisibility(View.VISIBLE);
        App.getInstance().getRetrofit().filterRequests(currentCompany.getChu_number(), "pending",
                jobFilter.wasteType, jobFilter.jobType, jobFilter.exactDate, jobFilter.dateBetween).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse theResponse = response.body();

                if (theResponse != null) {
                    if (theResponse.isStatus()) {
                        pendingJobs = new Gson().fromJson(theResponse.getData(), new TypeToken<List<Job>>(){}.getType());
                        // An empty list still replaces the old one, so finished jobs disappear.
                        populateRecyclerView();
                        // The empty list has already been shown at this point; the Toast only
                        // explains why it is empty.
                        if (pendingJobs.size() == 0)
                            Toast.makeText(HomeActivity.this, "You have no pending pickups", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HomeActivity.this, theResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        Toast.makeText(HomeActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HomeActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * JobAdapter reads the vehicle on every click, so the list is shown only once one is chosen.
     */
    private void populateRecyclerView() {
        if (currentVehicle == null)
            return;
        // A new adapter is built instead of updating the old one, because the vehicle is fixed
        // when JobAdapter is constructed.
        recyclerView.setAdapter(new JobAdapter(pendingJobs, currentVehicle));
    }
}
