/*
 * Lists pending pickup jobs for the current vehicle, one row each with the pickup day, customer
 * name, client code and location. Tapping a row opens MapsActivity with the job as JSON and the
 * vehicle number. The row's complete button sends a "Completed" status update through the app's
 * Retrofit service. It shows a progress bar until a reply arrives. On HTTP 200 the job is removed
 * and the list is refreshed. The adapter keeps the caller's list by reference, so removing a
 * completed job here also removes it from the caller's list.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.MapsActivity;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.Model.Vehicle;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {

    private List<Job> jobs;
    private int position;
    /**
     * Supplies the vehicle number both for the map screen and for the status update; it is
     * dereferenced on each tap, so it must be non-null by then.
     */
    private Vehicle currentVehicle;

    public JobAdapter(List<Job> jobs, Vehicle currentVehicle) {
        this.jobs = jobs;
        this.currentVehicle = currentVehicle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.row_job_request, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        final Job job = jobs.get(i);
        final TextView dateField = viewHolder.dateField;
        final TextView customerNameField = viewHolder.customerNameField;

        viewHolder.clientCodeField.setText(job.getCustomer().getClient_code());
        viewHolder.locationField.setText(job.getLocation());
        // Joins the first and last name with a space; Java string concatenation prints a missing
        // part as "null".
        customerNameField.setText(job.getCustomer().getUp_first_name() + ' ' + job.getCustomer().getUp_last_name());

        // Shows only the full weekday name, the unpadded day and the short month name in the
        // default locale, for example a day field of 05 shows as 5; the time of day is dropped.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("EEEE, d MMM");
        try {
            Date date = originalFormat.parse(job.getmDate());
            String formattedDate = targetFormat.format(date);
            dateField.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that does not match the input pattern is shown as received.
            dateField.setText(job.getmDate());
        }

        viewHolder.rowLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Serialised at tap time, so the map screen gets the job exactly as it stands in
                // the list then.
                String jsonJobDetails = new Gson().toJson(job);
                Intent intent = new Intent(view.getContext(), MapsActivity.class);
                intent.putExtra("JOB_DETAILS", jsonJobDetails);
                // Only the vehicle number is passed, not the whole Vehicle.
                intent.putExtra("CURRENT_VEHICLE", currentVehicle.getCv_number());
                view.getContext().startActivity(intent);
            }
        });
        viewHolder.btnCompletePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the label for the progress bar while the request runs. Every reply or
                // failure swaps them back.
                viewHolder.textComplete.setVisibility(View.GONE);
                viewHolder.completingPickup.setVisibility(View.VISIBLE);
                completePickup(job, currentVehicle.getCv_number(), view.getContext(), viewHolder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dateField;
        public TextView customerNameField;
        public TextView clientCodeField;
        public TextView locationField;
        public CardView rowLyt;
        public LinearLayout btnCompletePickup;
        public ProgressBar completingPickup;
        public TextView textComplete;

        public ViewHolder(View itemView) {
            super(itemView);
            dateField = itemView.findViewById(R.id.pick_up_day);
            customerNameField = itemView.findViewById(R.id.customer_name);
            clientCodeField = itemView.findViewById(R.id.client_code);
            locationField = itemView.findViewById(R.id.location);
            rowLyt = itemView.findViewById(R.id.row_lyt);
            btnCompletePickup = itemView.findViewById(R.id.btn_complete_pickup);
            completingPickup = itemView.findViewById(R.id.completing_pickup);
            textComplete = itemView.findViewById(R.id.text_complete);

        }
    }

    /**
     * Sends a single-job status update. The job id is wrapped in a one-element list because the
     * request Job takes a list of ids. The request also carries the vehicle number, the status
     * "Completed" and the signed-in user's number from the session. The reply arrives on
     * Retrofit's callback, which then restores the row's button and reports the outcome with a
     * toast. Only an HTTP 200 reply removes the job from the adapter's list.
     */
    public void completePickup(final Job job, String vehicleNumber, final Context context, final ViewHolder viewHolder) {
        ArrayList<String> jobIds = new ArrayList<String>() {{
            add(job.getJobId());
        }};
        App.getInstance().getRetrofit().updateJobStatus(new Job(jobIds, vehicleNumber, "Completed",
                App.getInstance().getUserSession().getUp_number())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                // The button is restored before checking the status, so every reply code leaves
                // the row usable for another attempt.
                viewHolder.completingPickup.setVisibility(View.GONE); //hide the progress bar
                viewHolder.textComplete.setVisibility(View.VISIBLE); //show the text complete button
                // Only exactly 200 counts as success; any other 2xx code falls through to the
                // general server-error message.
                if (response.code() == 200) {
                    showPickUpCompleteToast(context);
                    // Removing the job shifts every later job down by one.
                    jobs.remove(job); //remove jobs after completion
                    // A full refresh rebinds all rows at their new positions.
                    notifyDataSetChanged();
                } else if (response.code() == 422) {
                    try {
                        // An error body that can't be read or parsed gives a general message.
                        String error = ErrorUtils.parseJsonAPIError(response);
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached for every code other than 200 and 422, including other 2xx codes and
                    // 5xx codes.
                    Toast.makeText(context, "Server error\n Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewHolder.completingPickup.setVisibility(View.GONE);
                viewHolder.textComplete.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Confirmation shown only after the server accepted the update with a 200.
     */
    private void showPickUpCompleteToast(Context context) {
        String message = "Pickup completed successfully";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
