/*
 * Shows a screen with a toolbar whose back arrow leaves the activity, above a ViewPager of QR
 * pages. The pages come from QrTabAdapter, which is given the number of tabs. A page-change
 * listener moves the tab highlight when the user swipes. A tab-selected listener moves the pager
 * when the user taps a tab, so the two stay in step in both directions.
 */
package com.norverex.yo_wastetrucks;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norverex.yo_wastetrucks.ViewHolder.QrTabAdapter;

/**
 * Displays the two tabs: Scan and My code.
 * Also it has a back button in the toolbar
 */

public class QR_Code_Tab extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r__code__tab);

        // Initialize toolbar
        initToolbar();

        // Set the Adapter/Data for the viewPager
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // The tabs must be added before the adapter is built, because the adapter is given
        // getTabCount(), which is two at that point.
        tabLayout.addTab(tabLayout.newTab().setText("Scan"));
        tabLayout.addTab(tabLayout.newTab().setText("My code"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final QrTabAdapter adapter = new QrTabAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping between pages updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab moves the pager to the matching page; unselect and reselect events do
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition()); }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    private void initToolbar() {
        Toolbar toolbar     =  findViewById(R.id.drawer_toolbar_2);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // two calls must stay in this order.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("QR code");

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_name);

        // Tapping the up arrow runs onBackPressed, which behaves the same as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



}
