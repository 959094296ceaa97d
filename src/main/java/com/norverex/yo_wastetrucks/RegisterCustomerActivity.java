/*
 * Registers a new customer and a monthly pickup subscription for the signed-in user's company. The
 * launching intent supplies the location, coordinates, service type and customer type, and the
 * session supplies the company number. Nearby companies are then fetched, and the matching one
 * supplies the working days and monthly packages that fill the frequency and day pickers. Done
 * validates the form, creates the user, and on success sends the subscription using the new user
 * number, keeping one progress dialog up across both requests. The fields frequency,
 * selectedDayNumbers and monthlyPackages are shared by the pickers and the final request.
 */
package com.norverex.yo_wastetrucks;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.AvailableCompany;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Pricing;
import com.norverex.yo_wastetrucks.Model.Subscription;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.WorkingDay;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDateSetListener so the activity itself receives the start date chosen in
 * showStartDatePicker.
 */
public class RegisterCustomerActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Routine strings of the monthly packages, added in the same order as monthlyPackages; the
     * frequency dialog uses the tapped index into this list.
     */
    private ArrayList<String> availableFrequencies = new ArrayList<>();
    /**
     * Working days of the matched company; stays empty until the companies reply arrives, so the
     * day picker shows no day buttons before then.
     */
    private List<WorkingDay> availableDays = new ArrayList<>();
    /**
     * Days toggled on in the open day picker, in the order they were tapped.
     */
    private ArrayList<WorkingDay> selectedDays = new ArrayList<>();
    /**
     * Despite its name, this holds every day shown in the open dialog, selected or not; selectDay
     * looks tapped days up here.
     */
    private ArrayList<WorkingDay> unselectedDays = new ArrayList<>();
    private ArrayList<Pricing> monthlyPackages = new ArrayList<>();

    /**
     * The chosen package routine, kept as text and parsed as an integer day count when days are
     * confirmed; empty until a frequency is picked.
     */
    private String frequency = "";

    /**
     * Shared with the date picker, so it keeps the last chosen date and the picker reopens on it.
     */
    private Calendar calendar = Calendar.getInstance();

    private AvailableCompany currentCompany;

    //received from intent
    private String location;
    private String latitude;
    private String longitude;
    private String serviceType;
    private String businessNature;
    private String customerType;

    /**
     * Copied from the session company and compared against each available company's number to find
     * currentCompany.
     */
    private String companyNumber;
    private String companyName;
    /**
     * These five are filled by validateInputFields and read later by saveSubscription.
     */
    private String startDate;
    private String pickUpDays;
    private String numberOfBags;
    private String price;
    private String businessName;

    /**
     * Set in saveSubscription to the monthly package whose routine equals frequency.
     */
    private Pricing selectedPricing;

    //User Inputs
    private EditText firstNameField, lastNameField, phoneField, emailField, frequencyField, pickUpDaysField,
            startDateField, priceField, numberOfBagsField, businessNameField, passwordField;

    /**
     * One dialog spans both the create-user and save-subscription requests, and each end state of
     * either reply dismisses it.
     */
    private ProgressDialog addingCustomer;
    private Snackbar snackbar;

    /**
     * wd_number values of the confirmed pickup days, sent with the subscription; cleared when the
     * frequency changes.
     */
    private List<String> selectedDayNumbers = new ArrayList<>();

    private ProgressBar loadingPackages;
    private RelativeLayout rootView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_customer);

        // Views must be looked up before getIntentExtras, which changes the business name field
        // and the name hints.
        initializeToolar();
        initializeComponents();

        getIntentExtras();

        // companyNumber has to be set before the companies reply is handled, because
        // getCurrentCompany compares against it.
        getUserProfile();

        getAvailableCompanies();
    }

    private void initializeComponents() {
        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        phoneField = findViewById(R.id.phone_field);
        emailField = findViewById(R.id.email_field);
        passwordField = findViewById(R.id.password_field);
        frequencyField = findViewById(R.id.frequency_field);
        pickUpDaysField = findViewById(R.id.pick_up_days_field);
        startDateField = findViewById(R.id.start_date_field);
        priceField = findViewById(R.id.price_field);
        rootView = findViewById(R.id.register_customer_layout);
        loadingPackages = findViewById(R.id.loading_packages);
        numberOfBagsField = findViewById(R.id.number_of_bags_field);
        businessNameField = findViewById(R.id.business_name_field);

        frequencyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFrequencies();
            }
        });

        pickUpDaysField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frequency != null) {
                    // showPickUpDays itself flags an empty frequency on the frequency field.
                    showPickUpDays();
                } else {
                    showErrorSnackBar("Select frequency first");
                }
            }
        });

        doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputFields();
            }
        });

    }

    private void initializeToolar() {
        TextView tolbarText = findViewById(R.id.toolbar_text);
        Toolbar toolbar = findViewById(R.id.white_toolbar);
        setSupportActionBar(toolbar);
        tolbarText.setText("Customer Information");
        toolbar.setNavigationIcon(R.drawable.back_icon_green);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
    }

    /**
     * Reads the string extras set by the launching screen; BUSINESS_NATURE is read only for
     * commercial customers, so it stays null otherwise.
     */
    private void getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        latitude = bundle.getString("LOCATION_LAT");
        longitude = bundle.getString("LOCATION_LONG");
        location = bundle.getString("LOCATION");
        serviceType = bundle.getString("SERVICE_TYPE");
        customerType = bundle.getString("CUSTOMER_TYPE");

        // Commercial customers get the business name field shown, and the name and phone fields
        // are relabelled for a contact person.
        if (customerType.equals("Commercial")){
            businessNature = bundle.getString("BUSINESS_NATURE");
            businessNameField.setVisibility(View.VISIBLE);

            firstNameField.setHint("Contact Person First Name");
            lastNameField.setHint("Contact Person Last Name");
            phoneField.setHint("Contact Person Phone Number");
        }
    }

    /**
     * Checks fields top to bottom and marks only the first failure, so a second error shows after
     * the first is fixed; email is optional and only its format is checked when given.
     */
    private void validateInputFields() {
        String firstName = getStringFromEditText(firstNameField);
        String lastName = getStringFromEditText(lastNameField);
        String phone = getStringFromEditText(phoneField);
        String email = getStringFromEditText(emailField);
        pickUpDays = getStringFromEditText(pickUpDaysField);
        startDate = getStringFromEditText(startDateField);
        price = getStringFromEditText(priceField);
        businessName = getStringFromEditText(businessNameField);
        numberOfBags = getStringFromEditText(numberOfBagsField);
        String password = getStringFromEditText(passwordField);

        // Length under 3 covers the empty case too; for example "Al" has length 2 and is rejected,
        // while "Ali" passes.
        if (firstName.equals("") || firstName.length() < 3) {
            firstNameField.setError("Cannot be less than 3 characters");
        } else if (lastName.equals("") || lastName.length() < 3) {
            lastNameField.setError("Cannot be less than 3 characters");
        } else if (phone.length() < 10) {
            phoneField.setError("Invalid phone number");
        } else if (password.length() < 6) {
            passwordField.setError("Cannot be less than 6 characters");
        } else if (frequency.equals("")) {
            frequencyField.setError("Cannot be empty");
        } else if (pickUpDays.equals("")) {
            pickUpDaysField.setError("Cannot be empty");
        } else if (startDate.equals("")) {
            startDateField.setError("Cannot be empty");
        } else if (price.equals("")) {
            priceField.setError("Cannot be empty");
        }else if (numberOfBags.equals("")) {
            numberOfBagsField.setError("Cannot be empty");
        } else {
            //Register User and subscribe
            if(email.equals("")){
                registerUser(firstName, lastName, password, phone, null);
            }else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Invalid email");
            } else {
                //Register User and subscribe
                registerUser(firstName, lastName, password, phone, email);
            }
        }
    }

    /**
     * Creates the account first; the subscription needs the user number returned here.
     */
    private void registerUser(String firstName, String lastName, String password, String phone, String email) {
        addingCustomer = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                // Overriding back to call cancel means the back key still closes the dialog
                // despite setCancelable(false), which otherwise blocks back-key cancelling.
                addingCustomer.cancel();
            }
        };
        addingCustomer.setCancelable(false);
        addingCustomer.setMessage("Adding customer...");
        addingCustomer.show();

        // Note the argument order: last name comes before first name, and the role is fixed to
        // "Customer".
        App.getInstance().getRetrofit().createUser(lastName, firstName,password, "Customer",
                phone, email, App.getInstance().getRemoteConfigurations().getSourceSystem()).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                // Retrofit leaves body() null for non-2xx replies, so the else branch reads the
                // error body through ErrorUtils instead.
                NorveRexApiResponse apiResponse = response.body();
                if (apiResponse != null) {
                    if (apiResponse.isStatus()) {
                        // The data payload is parsed as a JSON object whose "user" member holds
                        // the new account.
                        JsonObject jsonObject = new Gson().fromJson(apiResponse.getData(), JsonObject.class);
                        User user = new Gson().fromJson(jsonObject.get("user").getAsJsonObject(), User.class);
                        // The progress dialog stays up while the subscription request runs.
                        // saveSubscription dismisses it on every reply.
                        saveSubscription(user.getUp_number());
                    } else {
                        Toast.makeText(RegisterCustomerActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                        addingCustomer.dismiss();
                    }
                } else {
                    try {
                        Toast.makeText(RegisterCustomerActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    addingCustomer.dismiss();
                }
            }
            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                Toast.makeText(RegisterCustomerActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
                addingCustomer.dismiss();
            }
        });
    }

    /**
     * If several monthly packages share the routine, the last one in the list is used.
     */
    private void saveSubscription(String userNumber) {
        for (Pricing pricing:monthlyPackages){
            if (pricing.getCp_routine().equals(frequency)){
                selectedPricing = pricing;
            }
        }

        // Business details are sent only for commercial customers; others send nulls.
        if (!customerType.equals("Commercial")) {
            businessNature = null;
            businessName = null;
        }

        // Payment method is fixed to "Cash", and the bag count text is parsed to an int;
        // selectedDayNumbers carries the picked day numbers.
        App.getInstance().getRetrofit().saveSubscription(location, startDate, latitude, longitude,
                Integer.parseInt(numberOfBags), "Cash", serviceType, userNumber,selectedPricing.getCp_number(),
                null, businessNature, businessName, App.getInstance().getRemoteConfigurations().getSourceSystem(), customerType, selectedDayNumbers)
                .enqueue(new Callback<NorveRexApiResponse>() {
                    @Override
                    public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                        NorveRexApiResponse apiResponse = response.body();
                        if(apiResponse != null){
                            if(apiResponse.isStatus()){
                                JsonObject jsonObject = new Gson().fromJson(apiResponse.getData(), JsonObject.class);
                                // The reply's "subscription" member is mapped to Subscription, and
                                // its nested user feeds the success message.
                                Subscription subscription = new Gson().fromJson(jsonObject.get("subscription").getAsJsonObject(), Subscription.class);
                                // The progress dialog is dismissed before the success dialog is
                                // shown.
                                addingCustomer.dismiss();
                                showSuccessDialog(subscription.getUser());
                            }else {
                                Toast.makeText(RegisterCustomerActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                addingCustomer.dismiss();
                            }
                        }else {
                            try {
                                Toast.makeText(RegisterCustomerActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            addingCustomer.dismiss();
                        }
                    }
                    @Override
                    public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                        Toast.makeText(RegisterCustomerActivity.this, "An error occurred", Toast.LENGTH_LONG).show();
                        addingCustomer.dismiss();
                    }
                });
    }

    /**
     * Non-cancellable, so the only way out is Ok, which leaves for the home screen.
     */
    private void showSuccessDialog(User user) {
        new AlertDialog.Builder(this)
                .setTitle("Added Successfully")
                .setMessage("Customer name - " + user.getUp_first_name() + " " + user.getUp_last_name() + "\nCustomer number - " + user.getUp_id())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToHomeActivity();
                    }
                })
                .setIcon(R.drawable.done_icon)
                .setCancelable(false)
                .show();
    }

    private void goToHomeActivity() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // Clearing the task means back from the home screen cannot return to this filled-in form.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }

    private String getStringFromEditText(EditText name) {
        return name.getText().toString().trim();
    }

    /**
     * Looks up companies serving the intent's coordinates and service type; the loading spinner is
     * hidden on every failure path here.
     */
    private void getAvailableCompanies() {
        App.getInstance().getRetrofit().getAvailableCompanies(latitude, longitude, serviceType).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                if (apiResponse != null) {
                    if (apiResponse.isStatus()) {
                        // The data array is mapped to a list of AvailableCompany through a
                        // TypeToken, since a generic list type cannot be passed as a plain class.
                        List<AvailableCompany> companies = new Gson().fromJson(apiResponse.getData(), new TypeToken<ArrayList<AvailableCompany>>() {}.getType());
                        getCurrentCompany(companies);
                    } else {
                        showErrorSnackBar("Packages could not be loaded");
                        loadingPackages.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        Toast.makeText(RegisterCustomerActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadingPackages.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                loadingPackages.setVisibility(View.GONE);
                showErrorSnackBar("Could not to connect to the server\nTry again later");
            }
        });
    }

    /**
     * If several companies share the number, the last match wins for both currentCompany and
     * availableDays.
     */
    private void getCurrentCompany(List<AvailableCompany> companies) {
        for (AvailableCompany availableCompany : companies) {
            if (availableCompany.getCompany_number().equals(companyNumber)) {
                currentCompany = availableCompany;
                availableDays = availableCompany.getWorking_days();
            }
        }

        if (currentCompany != null) {
            getCompanyMonthlyPricing();
            displayPackageFields();
        } else {
            showErrorSnackBar("Area out of service");
            loadingPackages.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only packages whose schedule is "Monthly", adding each to monthlyPackages and its
     * routine to availableFrequencies at the same position.
     */
    private void getCompanyMonthlyPricing() {
        if (currentCompany.getPrices() != null) {
            for (Pricing pricing : currentCompany.getPrices()) {
                if (pricing.getCp_schedule().equals("Monthly")) {
                    monthlyPackages.add(pricing);
                    availableFrequencies.add(pricing.getCp_routine());
                }
            }
        } else {
            showErrorSnackBar("No prices set for this area");
            loadingPackages.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the package card and the Done button, which stay hidden while companies load.
     */
    private void displayPackageFields() {
        loadingPackages.setVisibility(View.GONE);
        CardView package_information_layout = findViewById(R.id.package_information_layout);
        package_information_layout.setVisibility(View.VISIBLE);

        doneButton.setVisibility(View.VISIBLE);
    }

    private void getUserProfile() {
        App.getInstance().getUserSession();
        // Company number and name come from the session's current company rather than the intent.
        Company userCompany = App.getInstance().getCurrentCompany();
        companyNumber = userCompany.getCompany_number();
        companyName = userCompany.getCompany_name();


    }

    /**
     * Starts with no item checked (-1); picking an item stores it and closes the dialog straight
     * away.
     */
    private void showFrequencies() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(availableFrequencies.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Another frequency clears the days already picked, as their count no longer fits.
                if (!availableFrequencies.get(which).equals(frequency)) {
                    pickUpDaysField.setText("");
                    selectedDayNumbers.clear();
                }
                frequency = availableFrequencies.get(which);
                frequencyField.setText(frequency);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Each opening resets both day lists, so earlier taps carry no state into a new dialog.
     */
    private void showPickUpDays() {
        if (frequency.equals("")) {
            frequencyField.setError("Cannot be empty");
        } else {
            selectedDays.clear();
            unselectedDays.clear();

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_day_picker);

            // The spinner hides as soon as the first known day is matched; if no day matches, it
            // stays visible.
            ProgressBar loadingDays = dialog.findViewById(R.id.loading_days);
            TextView pickDays = dialog.findViewById(R.id.pick_days);

            dialog.setCancelable(false);
            // Copies the window's current attributes and widens the dialog to full width, applying
            // them once the dialog is shown.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);

            // Only days whose wd_day is one of the seven short names get a button shown; other
            // values are skipped.
            for (WorkingDay day : availableDays) {
                switch (day.getWd_day()) {
                    case "Mon":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.monday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Tue":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.tuesday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Wed":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.wednesday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Thu":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.thursday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Fri":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.friday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Sat":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.saturday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                    case "Sun":
                        loadingDays.setVisibility(View.GONE);
                        dialog.findViewById(R.id.sunday).setVisibility(View.VISIBLE);
                        unselectedDays.add(day);
                        break;
                }
            }

            dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The frequency text is the required day count; for example frequency "2" with
                    // Mon and Thu picked passes, while one or three picks show the snackbar.
                    if (selectedDays.size() == Integer.parseInt(frequency)) {
                        ArrayList<String> dayList = new ArrayList<>();
                        // Day numbers are rebuilt from the current selection in tap order,
                        // replacing any earlier confirmed set.
                        selectedDayNumbers.clear();
                        for (WorkingDay day : selectedDays) {
                            dayList.add(day.getWd_day());
                            selectedDayNumbers.add(day.getWd_number());

                        }
                        // Shows the chosen short names joined by commas, for example "Mon,Thu".
                        pickUpDaysField.setText(StringUtils.join(dayList, ","));
                        dialog.dismiss();
                    } else {
                        showErrorSnackBar("Please pick " + frequency + " day(s)");
                    }
                }
            });

            // Cancelling leaves any previously confirmed days and day numbers untouched.
            dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDays.clear();
                    unselectedDays.clear();
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Public and taking a View so a day button can call it; the view must be an AppCompatButton
     * whose text equals a wd_day value, for example "Mon".
     */
    public void selectDay(View view) {
        AppCompatButton day = (AppCompatButton) view;
        String selectedDay = day.getText().toString();
        // The grey_90 text colour marks a button as off; tapping turns it on with the primary
        // background, and tapping again turns it back off.
        if (day.getCurrentTextColor() == getResources().getColor(R.color.grey_90)) {
            day.setBackground(getResources().getDrawable(R.drawable.primary_button));
            day.setTextColor(getResources().getColor(R.color.white));
            for (WorkingDay day1 : unselectedDays) {
                if (day1.getWd_day().equals(selectedDay)) {
                    // Adds the WorkingDay object from unselectedDays whose name matches the button
                    // text.
                    selectedDays.add(day1);
                }
            }
        } else {
            day.setBackground(getResources().getDrawable(R.drawable.un_pressed_button));
            day.setTextColor(getResources().getColor(R.color.grey_90));
            for (WorkingDay day1 : unselectedDays) {
                if (day1.getWd_day().equals(selectedDay)) {
                    // Removes the matching WorkingDay from the selection when the button is
                    // toggled off.
                    selectedDays.remove(day1);
                }
            }
        }
    }

    /**
     * The snackbar is kept in a field so its Dismiss action can reach it; each call replaces the
     * previous one.
     */
    private void showErrorSnackBar(String snackBarMsg) {
        snackbar = Snackbar.make(rootView, snackBarMsg, Snackbar.LENGTH_LONG);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Stores the picked date in the shared calendar, so a reopened picker starts there; the month
     * comes zero-based, as Calendar expects.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Formats as four-digit year, two-digit month and two-digit day separated by dashes, the
        // text later sent as the start date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = calendar.getTime();
        startDateField.setText(simpleDateFormat.format(date));
    }


    /**
     * Requires pickup days first; the picker opens on the calendar's value, which is today until a
     * date has been set.
     */
    public void showStartDatePicker(View view) {
        if(pickUpDaysField.getText().toString().equals("")){
            pickUpDaysField.setError("Cannot be empty");
        }else {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, RegisterCustomerActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    }
}
