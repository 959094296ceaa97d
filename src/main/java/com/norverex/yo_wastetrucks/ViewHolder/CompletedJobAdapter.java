/*
 * Shows completed jobs as RecyclerView rows and opens a details screen when a row is tapped.
 * onCreateViewHolder inflates row_completed_job, and the ViewHolder looks up its four text views
 * and its clickable layout once per row. onBindViewHolder then fills those views from the Job at
 * that position, reformatting the updated_at timestamp. The tapped Job is passed to
 * CompletedJobDetailsActivity as a Gson JSON string under the "COMPLETED_JOB_DETAILS" extra. The
 * adapter keeps a reference to the caller's list, so the row count always follows that list's
 * current size.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.google.gson.Gson;
import com.norverex.yo_wastetrucks.CompletedJobDetailsActivity;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per Job in the list given to the constructor; position i in the RecyclerView is index i
 * in that list.
 */
public class CompletedJobAdapter extends RecyclerView.Adapter<CompletedJobAdapter.ViewHolder> {
    private List<Job> jobs;

    public CompletedJobAdapter(List<Job> jobs) {
        this.jobs = jobs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.row_completed_job, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The job is final so the click listener below captures the job bound to this row at bind
        // time.
        final Job job = jobs.get(i);
        RelativeLayout relativeLayout = viewHolder.relativeLayout;

        LoaderTextView completed_waste_type = viewHolder.completed_waste_type;
        LoaderTextView completed_job_location = viewHolder.completed_job_location;
        LoaderTextView completed_job_cost = viewHolder.completed_job_cost;
        LoaderTextView completed_job_date = viewHolder.completed_job_date;

        // Rewrites updated_at from year-month-day to day-month-year order and keeps the time of
        // day unchanged; both formats use the device's default time zone, so no shift is applied.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            Date date = originalFormat.parse(job.getUpdated_at());
            String formattedDate = targetFormat.format(date);
            completed_job_date.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            completed_job_date.setText(job.getUpdated_at());
        }
        completed_job_location.setText(job.getLocation());
        completed_waste_type.setText(job.getServiceType());
        completed_job_cost.setText(job.getTotalCost());
        // The listener is attached anew on every bind, replacing the one from the row's previous
        // job, so a recycled row never opens a stale job.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CompletedJobDetailsActivity.class);
                // The whole Job is serialised at tap time; the details activity must read the same
                // extra key to rebuild it.
                intent.putExtra("COMPLETED_JOB_DETAILS", new Gson().toJson(job));
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Caches the view lookups once per inflated row, so binding only sets text and does not search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LoaderTextView completed_waste_type;
        public LoaderTextView completed_job_location;
        public LoaderTextView completed_job_cost;
        public LoaderTextView completed_job_date;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            completed_waste_type = itemView.findViewById(R.id.completed_waste_type);
            completed_job_location = itemView.findViewById(R.id.completed_job_location);
            completed_job_cost = itemView.findViewById(R.id.completed_job_cost);
            completed_job_date = itemView.findViewById(R.id.completed_job_date);
            relativeLayout = itemView.findViewById(R.id.completed_row);
        }

    }
}
