/*
 * Signs in with email and password, accepts only accounts whose user type is Hauler, and stores
 * the user, company and access token before opening the home screen. login shows a progress dialog
 * first, rejects passwords shorter than 6 characters locally, and otherwise sends the credentials
 * through Retrofit, handling the result in the callback. Other click handlers open an external
 * sign-up page and the reset-password screen. Unlike the code verification flow, Admin accounts
 * are refused here, and access_token is read without a fallback.
 */
package com.norverex.yo_wastetrucks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailLoginActivity extends AppCompatActivity {

    private TextInputEditText emailField, passwordField;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    private static final String TAG = "Log in Activity";
    public static final String AUTH = "com.norverex.yo_wastetrucks.USER_CREDENTIALS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_login);

        emailField = findViewById(R.id.email_field);
        passwordField = findViewById(R.id.password_field);

    }

    public void openAccount(View view) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://haulerapp.example/for-haulers/")));

    }


    public void forgotPassword(View view) {

        startActivity(new Intent(this, ResetPasswordActivity.class));

    }

    public void login(View view) {

        // The dialog appears before validation, so the short-password branch has to cancel it
        // again.
        showProgressDialog();

        String email = emailField.getText().toString().trim();
        // The password is not trimmed, so spaces count toward the 6-character minimum. A
        // 5-character password plus one space passes the check.
        String password = passwordField.getText().toString();

        if (password.length() < 6){
            Toast.makeText(this, "Password can't be less than 6 characters", Toast.LENGTH_LONG).show();
            progressDialog.cancel();
        }else {

            App.getInstance().getRetrofit().login(email, password).enqueue(new Callback<NorveRexApiResponse>() {
                @Override
                public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                    // A null body means Retrofit received an error response, whose body is parsed
                    // by ErrorUtils instead.
                    NorveRexApiResponse apiResponse = response.body();
                    final String data;
                    if (apiResponse != null) {
                        if (apiResponse.isStatus()) {
                            data = apiResponse.getData();
                            JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
                            User user = new Gson().fromJson(jsonObject.get("user").getAsJsonObject(), User.class);
                            String userRole = user.getUp_user_type();
                            // Only the exact, case-sensitive type "Hauler" may sign in here. Every
                            // other type cancels the dialog and shows a refusal.
                            if (userRole.equals("Hauler")) {
                                Company companyConfig = new Gson().fromJson(jsonObject.get("company").getAsJsonObject(), Company.class);
                                // The token is read directly. A response that has no access_token
                                // key fails here instead of storing an empty token.
                                String accessToken = jsonObject.get("access_token").getAsString();
                                saveUserSession(user, accessToken);
                                saveCompanySession(companyConfig);

                                goToHomeActivity();

                            }
                            else {
                                progressDialog.cancel();
                                Toast.makeText(EmailLoginActivity.this, "Account not permitted to sign in", Toast.LENGTH_SHORT).show();
                            }

                        }
                        else {
                            Toast.makeText(EmailLoginActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }


                    }
                    else {
                        try {
                            Toast.makeText(EmailLoginActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }


                }

                @Override
                public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                    Toast.makeText(EmailLoginActivity.this, "Trouble connecting to internet", Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }
            });
        }


    }

    private void goToHomeActivity(){

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showProgressDialog(){

        // Back dismisses the dialog but does not cancel the request, so a late success can still
        // save the session and open the home screen.
        progressDialog = new ProgressDialog(this){

            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };

        progressDialog.setCancelable(false);
        progressDialog.setMessage("signing in...");
        progressDialog.show();

    }

    /**
     * True only when the whole sequence matches Android's built-in email pattern, because
     * matches() requires a full match, not a substring.
     */
    public static boolean isEmailValid(CharSequence email){return Patterns.EMAIL_ADDRESS.matcher(email).matches();}

    private void saveCompanySession(Company companyConfig){

        PrefUtils.setSharedPref(PrefUtils.COMPANY_PROFILE, companyConfig.toString());
    }

    /**
     * Stores the same three values, under the same keys, as the code verification flow, so the
     * home screen sees one session format for both ways of signing in.
     */
    private void saveUserSession(User user, String accessToken) {

//        time the token was saved, in seconds
        long accessTokenTime = System.currentTimeMillis() / 1000;


        PrefUtils.setSharedPref(PrefUtils.USER_PROFILE, user.toString());
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN, accessToken);
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN_TIME, accessTokenTime);


    }

}
