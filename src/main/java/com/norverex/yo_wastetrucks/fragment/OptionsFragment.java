/*
 * Lets the user choose job filters (a date, a date range, waste type and job type) and returns
 * them as a JobFilter through CallbackResult together with the request code. Today and Yesterday
 * set exactDate and put the range fields back to their placeholder text. Last 30 days and the date
 * picker clear exactDate and fill the range fields. The active quick button is marked with the
 * primary tint. The filter button builds the JobFilter from the current state, calls the listener,
 * and then dismisses the dialog.
 */
package com.norverex.yo_wastetrucks.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.norverex.yo_wastetrucks.Model.JobFilter;
import com.norverex.yo_wastetrucks.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OptionsFragment extends DialogFragment {

    private RadioGroup wasteTypeGroup, jobTypeGroup;
    /**
     * Passed back unchanged in sendResult; it stays 0 unless setRequestCode is called.
     */
    private int request_code;
    private View rootView;
    private ImageView btnClose;
    /**
     * May stay null; performFilter checks it before calling.
     */
    public CallbackResult callbackResult;
    private Button dateToday, dateYesterday, dateLast30Days, filterJobs;
    private TextView startDate, endDate;
    /**
     * A single-day filter in yyyy-MM-dd form. It is null whenever a range has been chosen since
     * the last Today or Yesterday press.
     */
    private  String exactDate;

    public OptionsFragment() {
        request_code = 0;
    }

    public interface CallbackResult {
        void sendResult(int request_code, Object filter);
    }

    public void setOnCallbackResult(CallbackResult callbackResult){
        this.callbackResult = callbackResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_filters, container, false);

        btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dateToday = rootView.findViewById(R.id.date_today);
        dateToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTodayDate();
            }
        });

        dateYesterday = rootView.findViewById(R.id.date_yesterday);
        dateYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYesterdayDate();
            }
        });

        dateLast30Days = rootView.findViewById(R.id.date_last_30_days);
        dateLast30Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLast30DaysDate();
            }
        });

        filterJobs = rootView.findViewById(R.id.filter_jobs);
        filterJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is sent before the dismiss, so the listener runs while the dialog is
                // still attached.
                performFilter();
                dismiss();
            }
        });

        startDate = rootView.findViewById(R.id.startDate);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(startDate);
            }
        });

        endDate = rootView.findViewById(R.id.endDate);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(endDate);
            }
        });

        wasteTypeGroup = rootView.findViewById(R.id.waste_type_group);
        jobTypeGroup = rootView.findViewById(R.id.job_type_group);

        return rootView;
    }

    /**
     * The start field is set to 30 calendar days before now and the end field to today, so the
     * range covers 31 days counting both ends.
     */
    private void setLast30DaysDate() {

        exactDate = null;
        dateToday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateYesterday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateLast30Days.setBackgroundTintList(getResources().getColorStateList(R.color.primary_background_tint));

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        startDate.setText(simpleDateFormat.format(calendar.getTime()));
        endDate.setText(simpleDateFormat.format(new Date()));
    }

    /**
     * The range fields go back to their placeholders, so performFilter sends no range alongside
     * this single date.
     */
    private void setYesterdayDate() {

        startDate.setText("Start date");
        endDate.setText("End date");

        dateToday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateLast30Days.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateYesterday.setBackgroundTintList(getResources().getColorStateList(R.color.primary_background_tint));

        Calendar calendar = Calendar.getInstance();
        // Subtracting one day through Calendar rolls correctly over the start of a month or year.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        exactDate = simpleDateFormat.format(calendar.getTime());
    }

    private void setTodayDate() {

        startDate.setText("Start date");
        endDate.setText("End date");

        dateYesterday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateLast30Days.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
        dateToday.setBackgroundTintList(getResources().getColorStateList(R.color.primary_background_tint));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        exactDate = simpleDateFormat.format(new Date());

    }

    /**
     * Copies the current dialog state into a new JobFilter. exactDate and dateBetween are filled
     * independently, but the quick buttons and the picker keep at most one of them non-null.
     */
    private void performFilter() {

        JobFilter jobFilter = new JobFilter();
        jobFilter.exactDate = exactDate;

        // The range is sent only when neither field still shows its placeholder. It is joined as
        // "start,end", start first. If only one date was picked, no range is sent, and exactDate
        // is already null.
        if(startDate.getText().toString().equals("Start date") || endDate.getText().toString().equals("End date") ) {
            jobFilter.dateBetween = null;
        } else  jobFilter.dateBetween = startDate.getText().toString()+","+endDate.getText().toString();

        int checkedId = wasteTypeGroup.getCheckedRadioButtonId();

        // With no radio button checked the id is -1 and no case matches, so wasteType stays as
        // JobFilter constructs it; jobType below works the same way.
        switch (checkedId) {
            case R.id.choice_sorted:
                jobFilter.wasteType = "Sorted"; break;
            case R.id.choice_domestic:
                jobFilter.wasteType = "Domestic"; break;
            case R.id.choice_medical:
                jobFilter.wasteType = "Medical"; break;
            case R.id.choice_plastic:
                jobFilter.wasteType = "Plastic"; break;
        }

        switch (jobTypeGroup.getCheckedRadioButtonId()) {
            case R.id.choice_ondemand:
                jobFilter.jobType = "onDemand"; break;
            case R.id.choice_subscription:
                jobFilter.jobType = "subscription"; break;
        }

        if(callbackResult!=null)
            callbackResult.sendResult(request_code, jobFilter);
    }

    /**
     * Opens a date picker that starts on today and writes the chosen day into the given field as
     * yyyy-MM-dd.
     */
    private void showDateDialog(TextView dateField) {

        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        // Picking a custom date cancels any quick choice: exactDate is cleared and
                        // all three quick buttons lose their highlight.
                        exactDate = null;
                        dateToday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
                        dateYesterday.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));
                        dateLast30Days.setBackgroundTintList(getResources().getColorStateList(R.color.white_background_tint));

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, year);
                        // monthOfYear goes straight into Calendar.MONTH, the same zero-based field
                        // the picker was opened with.
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Format the date
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                        // SimpleDateFormat.format accepts the millisecond count as a Number, so
                        // the long needs no conversion to a Date.
                        dateField.setText(format.format(calendar.getTimeInMillis()));

                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        datePickerDialog.setThemeDark(false);

        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
        // The picker is shown through the same fragment manager that holds this dialog.
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }
}
