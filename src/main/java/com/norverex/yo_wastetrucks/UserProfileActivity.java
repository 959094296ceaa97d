/*
 * Shows the signed-in user's profile and lets it be edited in place. Session values fill both the
 * read-only LoaderTextViews and the hidden EditTexts. The edit button swaps them, and confirm
 * sends all four fields to the API while a modal progress dialog covers the request. On success
 * the returned user replaces the stored session, and the views switch back to show the entered
 * values. A connectivity check starts on creation and again on each start, resume and restart.
 */
package com.norverex.yo_wastetrucks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.norverex.yo_wastetrucks.Helpers.InternetChecker;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends AppCompatActivity {

    private EditText firstName;
    private EditText lastName;
    private EditText emailAddress;
    private EditText phoneField;
    private LoaderTextView loadingFName;
    private LoaderTextView loadingLName;
    private LoaderTextView loadingPhone;
    private LoaderTextView loadingEmail;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Button mConfirm;
    private String name;
    private User user;
    /**
     * Taken from the session in getUserInfo and sent as the first argument of the update call.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_settings);

        firstName = findViewById(R.id.fname);
        lastName = findViewById(R.id.lname);
        emailAddress = findViewById(R.id.email_address);
        phoneField = findViewById(R.id.phone);
        loadingFName = findViewById(R.id.loading_fname);
        loadingLName = findViewById(R.id.loading_lname);
        loadingPhone = findViewById(R.id.loading_phone);
        loadingEmail = findViewById(R.id.loading_email_address);

        // Must be found before checkForInternet, which hands this layout to the checker.
        coordinatorLayout = findViewById(R.id.customer_profile_layout);
        // On first launch onCreate, onStart and onResume each run the check, so three checks
        // start.
        checkForInternet();

        FloatingActionButton edit = findViewById(R.id.edit);

        // Touches outside cannot close the dialog, but back is overridden to cancel it, so the
        // user can still leave the wait. The request keeps running, and its callback still updates
        // the views.
        progressDialog = new ProgressDialog(this) {
            @Override
            public void onBackPressed() {
                progressDialog.cancel();
            }
        };
        progressDialog.setCancelable(false);

        mConfirm = findViewById(R.id.confirm);

        LinearLayout mLogOut = findViewById(R.id.logout);
        Toolbar settingsToolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(settingsToolbar);
        settingsToolbar.setNavigationIcon(R.drawable.ic_action_name);
        settingsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getUserInfo();

        mLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().logOutUser(UserProfileActivity.this, UserProfileActivity.this);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from display mode to edit mode; the fields already hold the session
                // values set by getUserInfo.
                loadingFName.setVisibility(View.GONE);
                loadingLName.setVisibility(View.GONE);
                loadingPhone.setVisibility(View.GONE);
                loadingEmail.setVisibility(View.GONE);

                firstName.setVisibility(View.VISIBLE);
                lastName.setVisibility(View.VISIBLE);
                emailAddress.setVisibility(View.VISIBLE);
                phoneField.setVisibility(View.VISIBLE);
                mConfirm.setVisibility(View.VISIBLE);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty, or no request is sent. Button inherits
                // setError from TextView, so the error icon appears on the confirm button itself.
                if (!TextUtils.isEmpty(firstName.getText()) && !TextUtils.isEmpty(lastName.getText()) &&
                        !TextUtils.isEmpty(emailAddress.getText()) && !TextUtils.isEmpty(phoneField.getText())) {

                    progressDialog.setMessage("Updating...");
                    progressDialog.show();
                    saveUserInformation();
                } else mConfirm.setError("Please fill all the fields");
            }
        });
    }

    private void saveUserInformation() {
        // Trimmed values are both sent and, on success, shown in the loader views.
        final String up_first_name = firstName.getText().toString().trim();
        final String up_last_name = lastName.getText().toString().trim();
        final String email = emailAddress.getText().toString().trim();
        final String mPhone = phoneField.getText().toString().trim();

        Call<NorveRexApiResponse> updateProfile = App.getInstance().getRetrofit()
                .updateUser(userId, up_first_name, up_last_name, null, null, mPhone, email);

        updateProfile.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse norveRexApiResponse = response.body();

                if (norveRexApiResponse != null) {
                    if(norveRexApiResponse.isStatus()) {
                        // The session receives the user returned by the server, while the views
                        // show the trimmed local input.
                        User updatedUser = new Gson().fromJson(norveRexApiResponse.getData(), User.class);
                        updateUserSession(updatedUser);
                        firstName.setVisibility(View.GONE);
                        lastName.setVisibility(View.GONE);
                        emailAddress.setVisibility(View.GONE);
                        phoneField.setVisibility(View.GONE);
                        mConfirm.setVisibility(View.GONE);

                        loadingFName.setText(up_first_name);
                        loadingLName.setText(up_last_name);
                        loadingEmail.setText(email);
                        loadingPhone.setText(mPhone);

                        loadingFName.setVisibility(View.VISIBLE);
                        loadingLName.setVisibility(View.VISIBLE);
                        loadingPhone.setVisibility(View.VISIBLE);
                        loadingEmail.setVisibility(View.VISIBLE);
                        // cancel and dismiss both close the dialog here; one of them runs on every
                        // path through this callback.
                        progressDialog.cancel();
                        Toast.makeText(UserProfileActivity.this, "Profile successfully updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserProfileActivity.this, norveRexApiResponse.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } else {
                    // A null body comes from an unsuccessful status, so the error text is parsed
                    // from the response. If that parse throws IOException, no message is shown,
                    // but the dialog is still closed.
                    try {
                        Toast.makeText(UserProfileActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // Network or conversion failure: the dialog closes and the views stay in edit mode
                // so the user can retry.
                progressDialog.cancel();
                Toast.makeText(UserProfileActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateUserSession(User updatedUser) {
        // Stores the user's string form under the same key SplashActivity tests to decide whether
        // a profile exists.
        PrefUtils.setSharedPref(PrefUtils.USER_PROFILE, updatedUser.toString());
    }

    private void checkForInternet(){
        new InternetChecker(coordinatorLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a return from the background, onRestart, onStart and onResume each start a check,
        // so three run.
        checkForInternet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForInternet();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkForInternet();
    }

    private void getUserInfo() {
        // Each value goes to both the loader view and the edit field, so editing starts from what
        // is displayed.
        user = App.getInstance().getUserSession();
        userId = user.getUp_number();

        String up_first_name = user.getUp_first_name();
        String up_last_name = user.getUp_last_name();

        loadingFName.setText(up_first_name);
        loadingLName.setText(up_last_name);

        firstName.setText(up_first_name);
        lastName.setText(up_last_name);

        loadingPhone.setText(user.getPhone());
        phoneField.setText(user.getPhone());

        loadingEmail.setText(user.getEmail());
        emailAddress.setText(user.getEmail());
    }
}
