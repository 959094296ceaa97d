/*
 * Collects a waste-pickup subscription for a customer and posts it to the backend. Customer,
 * location, company and package data arrive as intent extras, and some of these are JSON parsed
 * with Gson. The screen then leads the user through frequency, pick-up days and start date, each
 * guarded by the step before it: changing the frequency clears the chosen days, and the date
 * picker will not open with no days. On Done the fields are checked in order, and the package
 * matching the chosen frequency supplies the package number. A Retrofit call then sends
 * everything, and on success a dialog leads back to the home screen in a fresh task.
 */
package com.norverex.yo_wastetrucks.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.HomeActivity;
import com.norverex.yo_wastetrucks.Model.AvailableCompany;
import com.norverex.yo_wastetrucks.Model.Pricing;
import com.norverex.yo_wastetrucks.Model.Subscription;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.WorkingDay;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing OnDateSetListener lets showStartDatePicker pass this activity as the date picker's
 * callback, so a chosen date lands in onDateSet.
 */
public class NewSubscription extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private String location;
    private RelativeLayout rootView;
    private ProgressDialog saving;
    private EditText frequencyField, pickUpDaysField, startDateField, priceField,numberOfBagsField;
    private Snackbar snackbar;
    /**
     * Holds the text of the chosen entry from availableFrequencies and starts empty. It is also
     * the number of days to pick: the day dialog's confirm step parses it with Integer.parseInt,
     * so it has to be a whole number there.
     */
    private String frequency="";
    private Button doneButton;
    /**
     * unselectedDays holds every company working day that the open day dialog offers, and
     * selectDay searches it by label. selectedDays holds the ones currently toggled on. Both are
     * cleared whenever the dialog opens or is dismissed.
     */
    private ArrayList<WorkingDay> selectedDays,unselectedDays;
    /**
     * Holds the wd_number of each confirmed pick-up day, in tap order. It is rebuilt when the day
     * dialog is confirmed, emptied when another frequency is chosen, and sent as-is with the
     * subscription.
     */
    private List<String> selectedDayNumbers;
    private AvailableCompany currentCompany;
    /**
     * Starts at the current time and keeps the last date set in onDateSet, so reopening the picker
     * starts from that date.
     */
    private Calendar calendar;
    private String serviceType,customerType,userId,latitude,longitude,businessNature,businessName;
    /**
     * Set in saveSubscription to the package whose cp_routine equals the chosen frequency; its
     * cp_number is what gets sent.
     */
    private Pricing selectedPricing;
    /**
     * Trimmed snapshots of the field texts, taken in validateInputFields just before
     * saveSubscription reads them.
     */
    private String pickUpDays,startDate,price,numberOfBags;
    /**
     * Empty defaults; getIntentExtras replaces both lists with the parsed extras.
     */
    private ArrayList<Pricing>monthlyPackages = new ArrayList<>();
    private ArrayList<String>availableFrequencies = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeToolar and initializeComponents, because
        // both look up views with findViewById.
        setContentView(R.layout.activity_new_subscription);
        initializeToolar();
        calendar  = Calendar.getInstance();
        selectedDays = new ArrayList<>();
        unselectedDays = new ArrayList<>();
        selectedDayNumbers = new ArrayList<>();
        initializeComponents();
        getIntentExtras();
    }

    /**
     * Plain strings are read straight from the intent. JSON-encoded extras go through Gson:
     * PACKAGES becomes a list of Pricing, COMPANY an AvailableCompany, and AVAILABLE_FREQUENCIES a
     * list of strings. USER_ID and the two lists are read from the Bundle returned by getExtras,
     * which holds the same extras.
     */
    private void getIntentExtras(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        latitude = intent.getStringExtra("LATITUDE");
        longitude = intent.getStringExtra("LONGITUDE");
        location = intent.getStringExtra("LOCATION");
        serviceType=intent.getStringExtra("SERVICE_TYPE");
        customerType=intent.getStringExtra("CUSTOMER_TYPE");
        userId = bundle.getString("USER_ID");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Pricing
        // objects rather than generic maps.
        monthlyPackages = new Gson().fromJson(bundle.getString("PACKAGES"),new TypeToken<ArrayList<Pricing>>(){}.getType());
        businessNature=intent.getStringExtra("BUSINESS_NATURE");
        businessName=intent.getStringExtra("BUSINESS_NAME");
        currentCompany = new Gson().fromJson(intent.getStringExtra("COMPANY"), AvailableCompany.class);
        availableFrequencies = new Gson().fromJson(bundle.getString("AVAILABLE_FREQUENCIES"),new TypeToken<ArrayList<String>>(){}.getType());
    }
    /**
     * Looks up the input fields and wires three taps: the frequency field opens the frequency
     * list, the pick-up days field opens the day dialog, and Done runs validation.
     */
    private void initializeComponents(){
        frequencyField=findViewById(R.id.frequency_field);
        pickUpDaysField=findViewById(R.id.pick_up_days_field);
        startDateField=findViewById(R.id.start_date_field);
        priceField=findViewById(R.id.price_field);
        rootView=findViewById(R.id.register_customer_layout);
        numberOfBagsField=findViewById(R.id.number_of_bags_field);
        frequencyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFrequencies();
            }
        });
        pickUpDaysField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(frequency!=null){
                    showPickUpDays();
                }else{
                    showErrorSnackBar("Select frequency first");
                }
            }
        });
        doneButton=findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInputFields();
            }
        });
    }
    /**
     * Checks the fields in on-screen order and stops at the first empty one, setting an error on
     * that field alone. For example, with a frequency chosen but no days, only the days field is
     * flagged and nothing is sent. Frequency is checked through the stored value, not the field
     * text.
     */
    private void validateInputFields(){
        pickUpDays = pickUpDaysField.getText().toString().trim();
        startDate = startDateField.getText().toString().trim();
        price = priceField.getText().toString().trim();
        numberOfBags = numberOfBagsField.getText().toString().trim();
        if(frequency.equals("")){
            frequencyField.setError("Cannot be empty");
        }else  if(pickUpDays.equals("")){
            pickUpDaysField.setError("Cannot be empty");
        }else  if(startDate.equals("")){
            startDateField.setError("Cannot be empty");
        }else  if(price.equals("")){
            priceField.setError("Cannot be empty");
        }else  if(numberOfBags.equals("")){
            numberOfBagsField.setError("Cannot be empty");
        }else{
            saveSubscription();
        }
    }
    private void saveSubscription(){
        // Overriding onBackPressed lets the back key still close the progress dialog, since
        // setCancelable(false) would otherwise block it.
        saving = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                saving.cancel();
            }
        };
        saving.setCancelable(false);
        saving.setMessage("Adding customer...");
        saving.show();
        // The loop does not break, so if several packages share the routine, the last match wins.
        for(Pricing pricing:monthlyPackages){
            if(pricing.getCp_routine().equals(frequency)){
                selectedPricing=pricing;
            }
        }
        // Business nature and name are only sent for Commercial customers; every other customer
        // type sends null for both.
        if(!customerType.equals("Commercial")){
            businessNature=null;
            businessName=null;
        }
        // The number of bags is parsed to an int here, and the payment method is fixed to Cash.
        // The pick-up days go as the wd_number list, not the day names shown in the field.
        App.getInstance().getRetrofit().saveSubscription(location,startDate,latitude,longitude,Integer.parseInt(numberOfBags),"Cash",serviceType,
                userId,selectedPricing.getCp_number(),null,businessNature,businessName,App.getInstance().getRemoteConfigurations().
                        getSourceSystem(),customerType,selectedDayNumbers).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                // Retrofit gives a null body for a non-2xx response, so that branch has ErrorUtils
                // read the message from the raw response instead.
                if(apiResponse!=null){
                    if(apiResponse.isStatus()){
                        // The data string is parsed into a JsonObject, and only its subscription
                        // member is mapped. From that, only the user is used, to fill the success
                        // dialog.
                        JsonObject object = new Gson().fromJson(apiResponse.getData(), JsonObject.class);
                        Subscription subscription = new Gson().fromJson(object.get("subscription").getAsJsonObject(),Subscription.class);
                        // The progress dialog stays up behind the success dialog; goToHomeActivity
                        // dismisses it.
                        showSuccessDialog(subscription.getUser());
                    }else{
                        Toast.makeText(NewSubscription.this,apiResponse.getMessage(),Toast.LENGTH_LONG).show();
                        saving.dismiss();
                    }
                }else{
                    try {
                        Toast.makeText(NewSubscription.this, ErrorUtils.parseAPIError(response),Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saving.dismiss();
                }
            }
            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                Toast.makeText(NewSubscription.this,"An error occurred",Toast.LENGTH_LONG).show();
                saving.dismiss();
            }
        });
    }
    /**
     * The dialog is not cancelable, so Ok is the only way out, and Ok always leads to the home
     * screen.
     */
    private void showSuccessDialog(User user){
        new AlertDialog.Builder(this)
                .setTitle("Added Successfully")
                .setMessage("Customer name - "+user.getUp_first_name()
                        +" "+user.getUp_last_name()+"\n"+"Customer number"
                        + " - "+user.getUp_id()).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToHomeActivity();
                    }
                }).setIcon(R.drawable.done_icon).setCancelable(false).show();
    }
    private void goToHomeActivity(){
        saving.dismiss();
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so back
        // from the home screen cannot return to this form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
        finish();
    }
    private void showErrorSnackBar(String message){
        // An indefinite snackbar stays until Dismiss is tapped. The field keeps only the latest
        // one, which the Dismiss action closes.
        snackbar = Snackbar.make(rootView,message,Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
    /**
     * Builds the day dialog afresh each time. Both lists are emptied first, so taps from an
     * earlier dialog do not count. Each company working day with a known label gets its button
     * made visible and goes into unselectedDays. Confirming needs exactly as many picks as the
     * frequency number. For example, frequency 2 with Mon then Wed picked writes "Mon,Wed" to the
     * field and their two wd_numbers to selectedDayNumbers.
     */
    private void showPickUpDays() {
        if(frequency.equals("")){
            frequencyField.setError("Cannot be empty");
            return;
        }
        selectedDays.clear();
        unselectedDays.clear();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_day_picker);
        final ProgressBar progressBar =dialog.findViewById(R.id.loading_days);
        TextView pickDays = dialog.findViewById(R.id.pick_days);
        dialog.setCancelable(false);
        // The window attributes are copied, widened to full screen width, and applied after
        // show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        // The spinner is hidden once a known day label is found. Any other wd_day label is
        // skipped, so if no label matches, the spinner stays and no buttons appear.
        for(WorkingDay workingDay:currentCompany.getWorking_days()){
            switch (workingDay.getWd_day()){
                case "Mon":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.monday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Tue":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.tuesday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Wed":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.wednesday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Thu":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.thursday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Fri":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.friday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Sat":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.saturday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
                case "Sun":
                    progressBar.setVisibility(View.GONE);
                    dialog.findViewById(R.id.sunday).setVisibility(View.VISIBLE);
                    unselectedDays.add(workingDay);
                    break;
            }
        }
        dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking fewer or more days than the frequency shows an error and keeps the
                // dialog open, with its picks intact.
                if(selectedDays.size()!=Integer.parseInt(frequency)){
                    showErrorSnackBar("Please pick "+frequency+" day(s)");
                }else{
                    ArrayList<String>pickUpDays=new ArrayList<String>();
                    // Cleared before refilling so a second confirm replaces the previous days
                    // instead of appending. The order follows selectedDays, which is tap order.
                    selectedDayNumbers.clear();
                    for(WorkingDay workingDay:selectedDays){
                        pickUpDays.add(workingDay.getWd_day());
                        selectedDayNumbers.add(workingDay.getWd_number());
                    }
                    pickUpDaysField.setText(StringUtils.join(pickUpDays, ","));
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling discards this dialog's picks but keeps the field text and
                // selectedDayNumbers from any earlier confirm.
                selectedDays.clear();
                unselectedDays.clear();
                dialog.dismiss();
            }
        });
    }
    /**
     * Toggles a day button, using its text colour as its state: grey_90 means off. Turning a day
     * on adds every offered WorkingDay whose wd_day equals the button label, so labels must match
     * wd_day values such as Mon. Turning it off removes those days again.
     */
    public void selectDay(View view){
        AppCompatButton btn = (AppCompatButton)view;
        String day = btn.getText().toString();
        if(btn.getCurrentTextColor()==getResources().getColor(R.color.grey_90)){
            btn.setBackground(getResources().getDrawable(R.drawable.primary_button));
            btn.setTextColor(getResources().getColor(R.color.white));
            for(WorkingDay workingDay:unselectedDays){
                if(workingDay.getWd_day().equals(day)){
                    selectedDays.add(workingDay);
                }
            }
        }else{
            btn.setBackground(getResources().getDrawable(R.drawable.un_pressed_button));
            btn.setTextColor(getResources().getColor(R.color.grey_90));
            for(WorkingDay workingDay:unselectedDays){
                if(workingDay.getWd_day().equals(day)){
                    selectedDays.remove(workingDay);
                }
            }
        }
    }
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, as Calendar expects, so it is stored unchanged; a
        // month of 0 formats as 01.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String myFormat = "yyyy-MM-dd";
        // The yyyy-MM-dd pattern gives a zero-padded date string, which is what the start date
        // field holds and what gets sent.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        String date = sdf.format(calendar.getTime());
        startDateField.setText(date);
    }
    /**
     * Pick-up days must be chosen before a date. The picker opens at the last date set, or at
     * today if none has been set.
     */
    public void showStartDatePicker(View view){
        if(pickUpDaysField.getText().toString().equals("")){
            pickUpDaysField.setError("Cannot be empty");
            return;
        }
        new DatePickerDialog(this,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    private void showFrequencies() {
        // -1 leaves nothing preselected, and a tap both stores the frequency and closes the list.
        // Changing the frequency clears the days already picked, as their count no longer fits.
        new AlertDialog.Builder(this).setSingleChoiceItems(availableFrequencies.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(!availableFrequencies.get(i).equals(frequency)){
                    pickUpDaysField.setText("");
                    selectedDayNumbers.clear();
                }
                frequency=availableFrequencies.get(i);
                frequencyField.setText(frequency);
                dialogInterface.dismiss();
            }
        }).show();
    }
    /**
     * Sets the screen title and a back icon; tapping the icon acts like the system back key.
     */
    private void initializeToolar(){
        TextView title_txtView = findViewById(R.id.toolbar_text);
        Toolbar toolbar = findViewById(R.id.white_toolbar);
        setSupportActionBar(toolbar);
        title_txtView.setText("Subscription Information");
        toolbar.setNavigationIcon(R.drawable.back_icon_green);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
