/*
 * Validates the typed e-mail address, then asks the API to send a password reset. The field is
 * checked in order: first for an empty value, then for a valid format using
 * EmailLoginActivity.isEmailValid. An error is shown on the field and nothing is sent if either
 * check fails. While the request runs, a dialog blocks the screen, and every callback path
 * dismisses it.
 */
package com.norverex.yo_wastetrucks;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a password reset request for the e-mail address typed in and shows the server's reply.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    private TextInputEditText emailField;
    /**
     * A new dialog is created for each request and dismissed only in the callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        emailField = findViewById(R.id.email_field);

        Toolbar toolbar = findViewById(R.id.mytoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Reset password");
        // The navigation icon behaves like the system back button.
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The public method with a View parameter is the form a layout's onClick attribute requires.
     */
    public void resetPassword(View view) {

        // Trimming makes input of only spaces count as empty and keeps surrounding spaces out of
        // the request.
        String email = emailField.getText().toString().trim();

        if (email.equals("")) {
            emailField.setError("Cannot be empty");
        } else if (!EmailLoginActivity.isEmailValid(email)) {
            emailField.setError("Invalid email");
        } else {
            // The dialog cannot be cancelled, so the user cannot dismiss it and tap again while
            // the request is pending.
            showProgressDialog();
            App.getInstance().getRetrofit().resetPassword(email).enqueue(new Callback<NorveRexApiResponse>() {
                @Override
                public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                    NorveRexApiResponse apiResponse = response.body();
                    // The message is shown whether the server accepted the address or not.
                    if (apiResponse != null) {
                        Toast.makeText(ResetPasswordActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            Toast.makeText(ResetPasswordActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after either branch, including when reading the error body failed.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ResetPasswordActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("sending...");
        progressDialog.show();
    }
}
