/*
 * Gathers customer details for a pickup location and signs the customer up under the company that
 * the signed-in user belongs to. On creation, the activity reads the location, service type and
 * customer type from its launching intent and takes the company number from the app session. It
 * then asks the API which companies serve that location and service type. If the user's company is
 * among them, its monthly packages are collected and the form is shown; otherwise a no-company
 * layout replaces the loading spinner. Pressing Done validates the form, creates the user account
 * with a generated password, and passes everything to NewSubscription as intent extras.
 */
package com.norverex.yo_wastetrucks.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norverex.yo_wastetrucks.Model.AvailableCompany;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Pricing;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.WorkingDay;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state is filled in stages: the view fields in onCreate, the company fields from the
 * session, and the package lists from the network callback before the form becomes visible.
 */
public class NewCustomer extends AppCompatActivity {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private String location, latitude, longitude;
    private String serviceType;
    private String companyNumber;
    private String companyName;
    private RelativeLayout rootView;
    private Snackbar snackbar;
    private ProgressDialog addingCustomer;
    /**
     * The password is created once per activity instance, so repeated Done presses on the same
     * screen send the same password.
     */
    private final String PASSWORD = generatePassword();
    private EditText emailField;
    private EditText businessNameField;
    private Button doneButton;
    private String customerType;
    private String businessNature;
    private String businessName;
    private NestedScrollView customerInfoLayout;
    private ProgressBar loadingPackages;
    private RelativeLayout noCompanyLyt;

    /**
     * Replaced, not appended to, when the matching company is found.
     */
    private List<WorkingDay> availableDays = new ArrayList<>();

    /**
     * Both lists are only appended to and are never cleared. Each pair of entries at the same
     * index comes from the same Pricing.
     */
    private ArrayList<Pricing> monthlyPackages = new ArrayList<>();
    private ArrayList<String> availableFrequencies = new ArrayList<>();
    private AvailableCompany currentCompany;

    /**
     * The order of calls matters: the views must exist before getIntentExtras changes their hints,
     * and the location, service type and company number must be set before the company request is
     * sent, because its callback compares against companyNumber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);
        initializeToolar();
        initializeComponents();
        getIntentExtras();
        getUserProfile();
        getAvailableCompanies();
    }

    /**
     * Each outcome hides loadingPackages. A success shows either the form, through
     * getCurrentCompany, or the no-company layout, and every failure path shows the no-company
     * layout.
     */
    private void getAvailableCompanies() {
        App.getInstance().getRetrofit().getAvailableCompanies(latitude, longitude, serviceType)
                .enqueue(new Callback<NorveRexApiResponse>() {
                    @Override
                    public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                        NorveRexApiResponse apiResponse = response.body();
                        if (apiResponse != null) {
                            if (apiResponse.isStatus()) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<AvailableCompany> at runtime so Gson builds
                                // AvailableCompany objects instead of maps.
                                Type listType = new TypeToken<ArrayList<AvailableCompany>>() {
                                }.getType();
                                List<AvailableCompany> responseBody = gson.fromJson(apiResponse.getData(),listType);
                                getCurrentCompany(responseBody);
                            } else {
                                loadingPackages.setVisibility(View.GONE);
                                noCompanyLyt.setVisibility(View.VISIBLE);
                            }

                        } else {
                            try {
                                Toast.makeText(NewCustomer.this,
                                        ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadingPackages.setVisibility(View.GONE);
                            noCompanyLyt.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                        loadingPackages.setVisibility(View.GONE);
                        noCompanyLyt.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Picks 16 characters independently from a 57-character alphabet with SecureRandom. The
     * alphabet leaves out look-alike characters such as I, O, l, 0 and 1, giving 57^16 possible
     * passwords.
     */
    private static String generatePassword() {
        final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }

    private void showErrorSnackBar(String message) {
        // The snackbar is kept in a field so that the Dismiss action's listener can refer to it.
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }


    /**
     * The loop does not stop at the first match, so if two entries share the company number, the
     * last one wins.
     */
    private void getCurrentCompany(List<AvailableCompany> responseBody){
        for(AvailableCompany availableCompany: responseBody){
            if(availableCompany.getCompany_number().equals(companyNumber)){
                this.currentCompany = availableCompany;
                this.availableDays = availableCompany.getWorking_days();
            }
        }
        // getCompanyMonthlyPricing runs before the spinner is hidden, so the package lists are
        // already filled when the form appears.
        if(currentCompany != null){
            getCompanyMonthlyPricing();
            loadingPackages.setVisibility(View.GONE);
            // Without prices getCompanyMonthlyPricing has shown the no-company layout instead.
            if(currentCompany.getPrices() != null){
                customerInfoLayout.setVisibility(View.VISIBLE);
            }
        }else {
            loadingPackages.setVisibility(View.GONE);
            noCompanyLyt.setVisibility(View.VISIBLE);
        }
    }

    private void getCompanyMonthlyPricing() {
        if(currentCompany.getPrices() != null){
            for(Pricing pricing : currentCompany.getPrices()){
                // Only packages with schedule "Monthly" are kept, compared case-sensitively. For
                // example, prices with schedules Monthly/Weekly/Monthly yield two packages and two
                // frequencies.
                if (pricing.getCp_schedule().equals("Monthly")){
                    this.monthlyPackages.add(pricing);
                    this.availableFrequencies.add(pricing.getCp_routine());
                }
            }
        }else{
            loadingPackages.setVisibility(View.GONE);
            noCompanyLyt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Expects the session to already hold a current company, since its number and name are read
     * without a check.
     */
    private void getUserProfile() {
        App.getInstance().getUserSession();
        Company company = App.getInstance().getCurrentCompany();
        this.companyNumber = company.getCompany_number();
        this.companyName = company.getCompany_name();
    }

    /**
     * Expects the launching intent to carry extras with a CUSTOMER_TYPE. BUSINESS_NATURE is read
     * only for "Commercial" customers and stays null otherwise.
     */
    private void getIntentExtras() {
        Bundle extras = getIntent().getExtras();
        latitude = extras.getString("LOCATION_LAT");
        longitude = extras.getString("LOCATION_LONG");
        location = extras.getString("LOCATION");
        serviceType = extras.getString("SERVICE_TYPE");
        customerType = extras.getString("CUSTOMER_TYPE");
        if (customerType.equals("Commercial")) {
            businessNature = extras.getString("BUSINESS_NATURE");
            // For commercial customers, the name and phone fields describe a contact person, and
            // the business name field is shown.
            businessNameField.setVisibility(View.VISIBLE);
            firstNameField.setHint("Contact Person First Name");
            lastNameField.setHint("Contact Person Last Name");
            phoneField.setHint("Contact Person Phone Number");

        }
    }

    private void initializeComponents() {
        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        phoneField = findViewById(R.id.phone_field);
        emailField = findViewById(R.id.email_field);
        rootView = findViewById(R.id.register_customer_layout);
        businessNameField = findViewById(R.id.business_name_field);
        customerInfoLayout = findViewById(R.id.customer_info_lyt);
        noCompanyLyt =  findViewById(R.id.no_company);
        loadingPackages = findViewById(R.id.loading_packages);

        doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputFields();
            }
        });

    }

    /**
     * Checks run in order, and only the first failing field gets an error on each press. For
     * example, first name "Al" fails at length 2 < 3 even when the phone is also short. The phone
     * only needs at least 10 characters after trimming. The email is optional: if it is empty,
     * null is sent; if it is not empty, it must match Patterns.EMAIL_ADDRESS.
     */
    private void validateInputFields() {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String phoneNumber = phoneField.getText().toString().trim();
        String emailAddress = emailField.getText().toString().trim();
        // The business name is stored in a field rather than a local because goToNextScreen reads
        // it later. It is read even when its field is hidden.
        businessName = businessNameField.getText().toString().trim();
        if (firstName.equals("") || firstName.length() < 3) {
            firstNameField.setError("Cannot be less than 3 characters");
        } else if (lastName.equals("") || lastName.length() < 3) {
            lastNameField.setError("Cannot be less than 3 characters");
        } else if (phoneNumber.length() < 10) {
            phoneField.setError("Invalid phone number");
        } else if (!emailAddress.equals("")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                emailField.setError("Invalid email");
            } else {
                registerUser(firstName, lastName, PASSWORD, phoneNumber, emailAddress);
            }
        } else {
            registerUser(firstName, lastName, PASSWORD, phoneNumber, null);
        }
    }

    private void registerUser(String firstName, String lastName, String password, String phoneNumber, String emailAddress) {
        // The dialog is not cancelable by outside taps, but the back key is overridden to cancel
        // it. The request itself keeps running after that.
        addingCustomer = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                addingCustomer.cancel();
            }
        };
        addingCustomer.setCancelable(false);
        addingCustomer.setMessage("Adding customer...");
        addingCustomer.show();

        // The account is always created with the role "Customer" and the source system taken from
        // the remote configuration. Last name comes before first name in this call.
        App.getInstance().getRetrofit().createUser(lastName, firstName, password, "Customer", phoneNumber,
                emailAddress, App.getInstance().getRemoteConfigurations().getSourceSystem())
                .enqueue(new Callback<NorveRexApiResponse>() {
                    @Override
                    public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                        NorveRexApiResponse apiResponse = response.body();
                        if (apiResponse != null) {
                            if (apiResponse.isStatus()) {
                                // The data holds an object whose "user" member is mapped to User.
                                // Its up_number becomes the USER_ID extra for the next screen.
                                JsonObject userResponse = new Gson().fromJson(apiResponse.getData(), JsonObject.class);
                                User userInfo = new Gson().fromJson(userResponse.get("user").getAsJsonObject(), User.class);
                                goToNextScreen(userInfo.getUp_number());
                                addingCustomer.dismiss();
                            } else {
                                Toast.makeText(NewCustomer.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                addingCustomer.dismiss();
                            }
                        } else {
                            try {
                                Toast.makeText(NewCustomer.this,
                                        ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            addingCustomer.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                        Toast.makeText(NewCustomer.this, "An error occurred", Toast.LENGTH_LONG).show();
                        addingCustomer.dismiss();
                    }
                });
    }

    /**
     * The lists and the company are serialized to JSON strings because they are passed as plain
     * string extras. BUSINESS_NAME and BUSINESS_NATURE may be empty or null for non-commercial
     * customers. This activity is not finished, so back navigation returns to this form.
     */
    private void goToNextScreen(String upNumber) {
        Intent subscriptionPage = new Intent(NewCustomer.this, NewSubscription.class);
        subscriptionPage.putExtra("LOCATION", location);
        subscriptionPage.putExtra("LATITUDE", latitude);
        subscriptionPage.putExtra("LONGITUDE", longitude);
        subscriptionPage.putExtra("SERVICE_TYPE", serviceType);
        subscriptionPage.putExtra("USER_ID", upNumber);
        subscriptionPage.putExtra("PACKAGES", new Gson().toJson(monthlyPackages));
        subscriptionPage.putExtra("BUSINESS_NAME", businessName);
        subscriptionPage.putExtra("BUSINESS_NATURE", businessNature);
        subscriptionPage.putExtra("CUSTOMER_TYPE", customerType);
        subscriptionPage.putExtra("COMPANY", new Gson().toJson(currentCompany));
        subscriptionPage.putExtra("AVAILABLE_FREQUENCIES", new Gson().toJson(availableFrequencies));
        startActivity(subscriptionPage);
    }

    /**
     * The navigation icon routes to onBackPressed, so the toolbar arrow behaves like the system
     * back key.
     */
    private void initializeToolar() {
        TextView toolTitle = findViewById(R.id.toolbar_text);
        Toolbar toolbar = findViewById(R.id.white_toolbar);
        setSupportActionBar(toolbar);
        toolTitle.setText("Customer Information");
        toolbar.setNavigationIcon(R.drawable.back_icon_green);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
