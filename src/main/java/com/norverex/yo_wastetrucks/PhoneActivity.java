/*
 * Collects a phone number, checks that it is a Ugandan number, and asks the server to send a
 * one-time code to it. verifyPhone reads and trims the input into the shared phone field, then
 * checks the country code. isValidPhone then checks the number and may rewrite phone in place, so
 * the number that is sent is the normalised one. The request runs asynchronously through Retrofit.
 * Only a reply whose body reports success opens CodeVerificationActivity with the number; any
 * other outcome shows a toast and leaves the user on this screen.
 */
package com.norverex.yo_wastetrucks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneActivity extends AppCompatActivity {

    private final String TAG = "Phone Activity";

    private String                              phone;
    private TextInputEditText                   phoneField;
    private CountryCodePicker                   countryCodeField;
    /**
     * Holds the most recent code request; each call to requestVerificationCode replaces it.
     */
    private Call<NorveRexApiResponse> call;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initializeComponents();
    }

    private void initializeComponents()
    {
        Toolbar toolbar    =  findViewById(R.id.white_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_text);
        toolbarTitle.setText("Log In");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneField = findViewById(R.id.phone_field);
        countryCodeField = findViewById(R.id.country_code_field);
    }

    /**
     * The order of steps matters here: isValidPhone reads phone and may prefix it with 0. For
     * example, an entry of "772123456" is sent as "0772123456".
     */
    public void verifyPhone(View view)
    {
        phone = phoneField.getText().toString();
        phone = phone.trim();
        // Only the country code 256 is accepted; any other selection stops here, before the number
        // itself is checked.
        if (!countryCodeField.getSelectedCountryCode().equals("256")) {
            phoneField.setError("Country should be Uganda");
            return;
        }
        if (!isValidPhone())
        {
            phoneField.setError("Invalid phone number");
            return;
        }

        // The verification screen opens once the server reports the code sent.
        requestVerificationCode(phone);
    }

    private void requestVerificationCode(String phone) {
        call = App.getInstance()
                .getRetrofit()
                .requestOTP(phone);
        call.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                // Retrofit returns a null body for unsuccessful HTTP responses, so error status
                // codes fall into the toast branch below, as does a body whose status is false.
                NorveRexApiResponse responseObj = response.body();
                if(responseObj != null && responseObj.isStatus()) {
                    goToVerificationActivity(phone);
                } else {
                    Toast.makeText(PhoneActivity.this, "Could not send code", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // This is reached when the request cannot complete, such as when the network is
                // down or the reply cannot be converted.
                Toast.makeText(PhoneActivity.this, "Check your internet connection and try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void goToVerificationActivity(String phone)
    {
        Intent intent = new Intent(this, CodeVerificationActivity.class);
        intent.putExtra("PHONE_TO_VERIFY", phone);
        startActivity(intent);
    }

    /**
     * Only the length and the first character are checked, not whether the characters are digits.
     * Ten characters starting with 0 pass unchanged, nine characters not starting with 0 are
     * normalised, and anything else fails. For example, "0772123456" passes and "12345" fails.
     */
    private boolean isValidPhone()
    {
        if (phone.length() == 10 && phone.charAt(0) == '0')
            return true;

        // Nine digits without the leading zero: normalise to the ten-digit form
        if (phone.length() == 9 && phone.charAt(0) != '0') {
            phone = "0" + phone;
            return true;
        }

        return false;
    }

    public void goToEmailLogin(View view) {
        startActivity(new Intent(this, EmailLoginActivity.class));
    }
}
