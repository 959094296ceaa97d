/*
 * Help screen with a toolbar whose back arrow returns to the previous screen, and two click
 * handlers that open the contacts page and the privacy policy page in an external app through
 * ACTION_VIEW.
 */
package com.norverex.yo_wastetrucks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class HelpActivity extends AppCompatActivity {

    public static final String contact = "phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Toolbar toolbar = findViewById(R.id.mytoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Help/Support");
        toolbar.setNavigationIcon(R.drawable.ic_action_name);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


    }

    /**
     * ACTION_VIEW hands the URL to whichever installed app can show it. If no app can handle it,
     * startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    public void askAQuestion(View view) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://haulerapp.example/contacts/")));

    }


    public void privacyPolicy(View view) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://haulerapp.example/privacy-policy/")));

    }
}
