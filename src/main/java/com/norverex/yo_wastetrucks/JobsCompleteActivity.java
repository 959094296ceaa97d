/*
 * Shows the current company's completed jobs as a list. onCreate finds the views, runs a
 * connectivity check, reads the user and company from the App session and sets up the toolbar with
 * back navigation. It then sends a single Retrofit request for the company's requests with status
 * "completed". The reply's data is parsed with Gson into Job objects and handed to
 * CompletedJobAdapter. Every reply branch and the failure callback hide the progress bar. onStart,
 * onRestart and onResume repeat the connectivity check but do not reload the list.
 */
package com.norverex.yo_wastetrucks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Helpers.InternetChecker;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.ViewHolder.CompletedJobAdapter;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobsCompleteActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private Toolbar toolbar;
    private RelativeLayout relativeLayout;
    private User currentUser;
    /**
     * Filled by getUserSession; retrieveJobs reads its chu number, so it must be set before the
     * request is built.
     */
    private Company currentCompany;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_complete);


        recyclerView = findViewById(R.id.completed_jobs_list);
        toolbar = findViewById(R.id.mytoolbar);
        relativeLayout = findViewById(R.id.completed_jobs_layout);

        // relativeLayout is assigned just above, so the checker gets a real view. getUserSession
        // must run before retrieveJobs at the end of onCreate because the request reads
        // currentCompany.
        checkForInternet();
        getUserSession();

        // Assigned before retrieveJobs runs, since each callback branch hides this bar.
        progressBar = findViewById(R.id.completedProgressBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Completed");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs once per creation; coming back through onRestart or onResume only re-checks
        // connectivity.
        retrieveJobs();

    }

    @Override
    protected void onStart() {
        super.onStart();
        checkForInternet();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkForInternet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForInternet();
    }

    private void checkForInternet() {
        new InternetChecker(relativeLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void retrieveJobs() {
        // Filters the company's requests by the status string "completed". Retrofit delivers these
        // callbacks on the main thread, so the views can be changed directly.
        App.getInstance().getRetrofit().currentRequests(currentCompany.getChu_number(), "completed").enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                // Retrofit gives a null body for non-2xx replies, which falls through to the outer
                // else branch.
                NorveRexApiResponse theResponse = response.body();

                if (theResponse != null) {
                    if (theResponse.isStatus()) {
                        // The anonymous TypeToken keeps the generic List<Job> type at runtime so
                        // Gson builds Job objects rather than maps.
                        List<Job> completedJobs = new Gson().fromJson(theResponse.getData(), new TypeToken<List<Job>>(){}.getType());
                        // An empty list does not reach the adapter; the user only sees a short
                        // toast.
                        if (completedJobs.size() > 0) {
                            populateRecyclerView(completedJobs);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(JobsCompleteActivity.this, "You have no jobs", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The server reported failure in its status flag, so its own message is
                        // shown.
                        Toast.makeText(JobsCompleteActivity.this, theResponse.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        // If the error body cannot be read, only the stack trace is printed and no
                        // toast appears, but the bar is still hidden below.
                        String error = ErrorUtils.parseAPIError(response);
                        Toast.makeText(JobsCompleteActivity.this, error, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // Reached on network or conversion errors, where no response exists.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(JobsCompleteActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateRecyclerView(List<Job> completedJobs) {
        // A new layout manager and adapter are set on each call, replacing any earlier list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CompletedJobAdapter completedJobAdapter = new CompletedJobAdapter(completedJobs);
        recyclerView.setAdapter(completedJobAdapter);
    }

    private void getUserSession() {
        // The user is kept in a field, but the request only uses the company.
        currentUser = App.getInstance().getUserSession();
        currentCompany = App.getInstance().getCurrentCompany();
    }
}
