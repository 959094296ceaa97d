/*
 * Verifies a four-digit one-time code for a phone number and, for Hauler or Admin accounts, stores
 * the returned user, company and access token before opening the home screen. onCreate binds the
 * digit fields, reads the phone number from the launching intent, starts an asynchronous fetch of
 * the push registration token into deviceToken, and starts a 30-second countdown that reveals the
 * resend button. The click handler verifyCode(View) joins the digits and sends phone, code and
 * deviceToken to the server, and the outcome is handled in the Retrofit callback. If the code is
 * submitted before the token fetch completes, deviceToken is still null when it is sent.
 */
package com.norverex.yo_wastetrucks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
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

public class CodeVerificationActivity extends AppCompatActivity {

    private final String TAG = "CodeVerification";
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TextView toolbarText;
    private TextInputEditText digitOneField, digitTwoField, digitThreeField, digitFourField;
    private String phone, deviceToken;
    /**
     * Holds the latest verify request so the progress dialog's back handler can cancel the request
     * that is in flight.
     */
    private Call<NorveRexApiResponse> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_code_verification);
        initializeComponents();
        getIntentExtra();
        getDeviceToken();
        startOTPTimer();
    }

    /**
     * Hides the resend button, then counts down 30000 ms in 1000 ms steps. When the count ends,
     * the timer text is hidden and the button is shown, so a resend is only possible after the 30
     * seconds.
     */
    private void startOTPTimer(){

        AppCompatButton resendCodeButton = findViewById(R.id.resend_code_button);
        resendCodeButton.setVisibility(View.GONE);
        final TextView timer = findViewById(R.id.timer_text);
        CountDownTimer countDownTimer = new CountDownTimer(30000,1000){

            @Override
            public void onTick(long l) {
                // Integer division truncates, so a tick at 27500 ms left shows "27", and the first
                // tick, just under 30000, shows "29".
                String string = l / 1000 + "";
                timer.setText(string);
            }

            @Override
            public void onFinish() {
                timer.setVisibility(View.GONE);
                resendCodeButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();

    }

    private void getIntentExtra(){

        // Stays null if the launching intent lacks this extra, and that null is then passed to
        // both verifyOTP and requestOTP.
        phone = getIntent().getStringExtra("PHONE_TO_VERIFY");

    }

    private void initializeComponents() {

        toolbar = findViewById(R.id.white_toolbar);
        toolbarText = findViewById(R.id.toolbar_text);

        setSupportActionBar(toolbar);
        toolbarText.setText("VERIFICATION");
        toolbar.setNavigationIcon(R.drawable.ic_back2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        digitOneField = findViewById(R.id.digit_one);
        digitTwoField = findViewById(R.id.digit_two);
        digitThreeField = findViewById(R.id.digit_three);
        digitFourField = findViewById(R.id.digit_four);

        // Each of the first three fields moves focus to the next one as soon as it holds one
        // character. The fourth field has no watcher, so focus stays there. Deleting a character
        // never moves focus back.
        digitOneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1)digitTwoField.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        digitTwoField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1)digitThreeField.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        digitThreeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1)digitFourField.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Submits only when all four trimmed fields are non-empty, and otherwise does nothing and
     * shows no message. Digits 1, 2, 3, 4 become "1234". Field length is not checked here, so a
     * field holding two characters would make a five-character code.
     */
    public void verifyCode(View view) {

        String firstDigit = digitOneField.getText().toString().trim();
        String secondDigit = digitTwoField.getText().toString().trim();
        String thirdDigit = digitThreeField.getText().toString().trim();
        String fourthDigit = digitFourField.getText().toString().trim();

        if (!firstDigit.equals("") && !secondDigit.equals("") && !thirdDigit.equals("") && !fourthDigit.equals("")){
            String otp = firstDigit + secondDigit + thirdDigit + fourthDigit;
            verifyCode(otp);
        }

    }

    private void verifyCode(String otp){

        // The dialog is not cancelable, so the overridden back key is the only way to close it
        // early. It closes the dialog and cancels the stored call, and Retrofit then reports the
        // cancelled call through onFailure.
        progressDialog = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                progressDialog.cancel();
                call.cancel();
            }
        };
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        // Each submit replaces the call field, so back only cancels the most recent request.
        call = App.getInstance().getRetrofit().verifyOTP(phone, otp, deviceToken);
        call.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                // Retrofit leaves the body null for a non-2xx response, so the else branch shows
                // the parsed error body instead.
                if (apiResponse != null) {
                    if (apiResponse.isStatus()) {
                        final String data = apiResponse.getData();
                        // The payload arrives as a JSON string inside data and is parsed again
                        // into a tree so that user, company and access_token can be read
                        // separately.
                        JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
                        User user;


                        // An explicit JSON null under "user" is treated as a phone number with no
                        // registered account.
                        if (jsonObject.get("user").isJsonNull()){
                            //user not registered
                            Toast.makeText(CodeVerificationActivity.this, "User not registered", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            user = new Gson().fromJson(jsonObject.get("user").getAsJsonObject(), User.class);
                            String userType = user.getUp_user_type();
                            // Only these two user types, matched case-sensitively, get a stored
                            // session. Any other type shows a message and stays on this screen.
                            if (userType.equals("Hauler") || userType.equals("Admin")){
                                Company company = new Gson().fromJson(jsonObject.get("company").getAsJsonObject(), Company.class);
                                // Defaults to an empty string, so a response without access_token
                                // still logs in, with an empty token stored.
                                String accessToken = "";
                                if (jsonObject.get("access_token") != null) {
                                    accessToken = jsonObject.get("access_token").getAsString();

                                }
                                // Saves the company, then the user and token, then leaves this
                                // screen. This is the only branch that navigates.
                                saveCompanySession(company);
                                saveUserSession(user, accessToken);
                                progressDialog.dismiss();
                                goToHomeActivity();
                            }
                            else {
                                Toast.makeText(CodeVerificationActivity.this, "User not authorized", Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                    else {
                        Toast.makeText(CodeVerificationActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }


                }
                else {
                    try {
                        Toast.makeText(CodeVerificationActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every response branch, so the dialog closes even when only a toast
                // was shown.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CodeVerificationActivity.this, "Check your internet connection and try again", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void saveCompanySession(Company companyConfig){

        PrefUtils.setSharedPref(PrefUtils.COMPANY_PROFILE, companyConfig.toString());
    }

    /**
     * Writes the user's string form, the token and the save time under separate preference keys.
     * For example, a clock reading of 1700000000123 ms is stored as 1700000000.
     */
    private void saveUserSession(User user, String accessToken) {

//        time the token was saved, in seconds
        long accessTokenTime = System.currentTimeMillis() / 1000;


        PrefUtils.setSharedPref(PrefUtils.USER_PROFILE, user.toString());
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN, accessToken);
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN_TIME, accessTokenTime);


    }

    private void goToHomeActivity(){

        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes the login screens from the back stack, so pressing back on the
        // home screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Resending does not restart the countdown, and the button stays visible.
     */
    public void resendCode(View view) {

        // Success requires both a non-null body and a true status. Anything else shows the same
        // generic failure text, and the server's message is not shown.
        App.getInstance().getRetrofit().requestOTP(phone).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.isStatus()){
                    Toast.makeText(CodeVerificationActivity.this, "Code sent", Toast.LENGTH_SHORT).show();

                }else {
                    Toast.makeText(CodeVerificationActivity.this, "Could not resend code", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                Toast.makeText(CodeVerificationActivity.this, "Check your internet connection and try again", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void getDeviceToken() {

        // Completes asynchronously. On failure it only logs, and deviceToken keeps its previous
        // value, which is null on first use.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                setDeviceToken(token);

                // Log
                Log.d(TAG, token);
            }
        });

    }

    private void setDeviceToken(String deviceToken) {

        this.deviceToken = deviceToken;

    }

}
