/*
 * Shows a completed job that arrives as JSON in the intent extra "COMPLETED_JOB_DETAILS". onCreate
 * binds every view first and then calls receiveIntentExtra, which deserializes the job, splits its
 * updated_at timestamp into a date and a time, and fills the remaining fields.
 */
package com.norverex.yo_wastetrucks;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.google.gson.Gson;
import com.norverex.yo_wastetrucks.Model.Job;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompletedJobDetailsActivity extends AppCompatActivity {

    private LoaderTextView location, dateCompleted, payment, service, quantity, timeCompleted, nameDetails;
    private Toolbar toolbar;
    private String customerId, customerName, jobId, date, time;
    private Job job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_completed_job_details);
        location = findViewById(R.id.completed_job_location);
        dateCompleted = findViewById(R.id.completed_job_date);
        payment = findViewById(R.id.completed_job_cost);
        service = findViewById(R.id.completed_job_type);
        toolbar = findViewById(R.id.mytoolbar);
        quantity = findViewById(R.id.completed_job_bags);
        timeCompleted = findViewById(R.id.completed_job_time);
        nameDetails = findViewById(R.id.completed_job_customer);

        // Must run after the findViewById calls above, because it writes directly into those
        // views.
        receiveIntentExtra();

// action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Completed");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

    }

    private void receiveIntentExtra(){

        String completedDetails = getIntent().getStringExtra("COMPLETED_JOB_DETAILS");
        job = new Gson().fromJson(completedDetails, Job.class);
        // Converts "yyyy-MM-dd HH:mm:ss" into a day-first date and an hours-and-minutes time,
        // dropping the seconds.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormatted = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormatted = new SimpleDateFormat("HH:mm");
        String fullDate = job.getUpdated_at();
        try {
            Date jobDate = inputFormat.parse(fullDate);
            String newDate = dateFormatted.format(jobDate);
            String newTime = timeFormatted.format(jobDate);
            dateCompleted.setText(newDate);
            timeCompleted.setText(newTime);

        } catch (ParseException e) {
            e.printStackTrace();
            dateCompleted.setText(job.getUpdated_at());
            timeCompleted.setVisibility(View.INVISIBLE);
        }

        location.setText(job.getLocation());
        quantity.setText(job.getNumberOfBags());
        payment.setText(job.getTotalCost());
        // First and last name are joined with a single space.
        String fullname = job.getCustomer().getUp_first_name() + " " + job.getCustomer().getUp_last_name();
        nameDetails.setText(fullname);
        service.setText(job.getServiceType());

    }

}
