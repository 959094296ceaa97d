/*
 * Runs the screen for one waste pickup job, from the map and route to the report the driver files
 * when the pickup is done. receiveJobDetails parses the job from the launching intent into fields
 * that fill the customer header, the pickup marker and the completion dialog. Once the map is
 * ready and fine-location permission is held, periodic location updates start a Directions request
 * through FetchURL, and onTaskDone draws the returned route in place of the previous one. A swipe
 * runs pickUpComplete, which validates the entered details. completeJob then marks the job
 * Completed, and only an HTTP 200 reply shows the completion fragment and posts the extra waste
 * data.
 */
package com.norverex.yo_wastetrucks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Helpers.FetchURL;
import com.norverex.yo_wastetrucks.Helpers.InternetChecker;
import com.norverex.yo_wastetrucks.Helpers.TaskLoadedCallback;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.Job;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.CheckForPermissions;
import com.norverex.yo_wastetrucks.Utilities.ErrorUtils;
import com.norverex.yo_wastetrucks.fragment.DialogPickUpCompleteFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the map-ready callback and the route-task callback, so FetchURL results arrive in
 * onTaskDone on this same instance.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, TaskLoadedCallback {
    private GoogleMap mMap;
    private String phone = null;
    private String FName;
    private String LName;
    /**
     * Shown as is in the completion dialog when the job does not overwrite it; receiveJobDetails
     * replaces cost from the job every time.
     */
    private String cost = "____";
    /**
     * Stays at the dash placeholder unless the job's payment method is exactly "Cash", in which
     * case it holds the total cost.
     */
    private String cash ="____";
    /**
     * Latest device position from the location callback, used as the route origin.
     */
    private LatLng latLng;
    private String nBags;

    // Storage and destination facilities data
    private Spinner storageField;
    private TextView NumberOfBagsField;
    private TextView wasteContentsField;
    private EditText quantityField;
    private Spinner destinationField;
    private String storage = "";
    private String customerLat;
    private String customerLong;

    // Rating attributes
    private AppCompatRatingBar rating_bar;
    private TextView rating_defined;
    /**
     * Read from the rating bar as a float in pickUpComplete, and truncated to a whole number in
     * saveAdditionalWasteData before it is sent.
     */
    private float rating_bar_number;

    //dialog attributes
    private CoordinatorLayout rootLayout;
    private ProgressDialog progressDialog;

    // API attributes
    private String pick_up_date;
    private Job job;
    private User currentUser;
    private Company currentCompany;
    private String jobId;
    private String jobServiceType;

    private SwipeButton enableButton;
    private String material = " ";
    private String destination = " ";

    //storage materials
    private int no_of_bags;
    private String storage_facility;
    private String destination_facility;
    private Double quantity;
    private LoaderTextView customerName;
    private LoaderTextView location;
    private Location currentLocation;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Set only after the server confirms completion; onBackPressed uses its presence to close the
     * whole screen.
     */
    private DialogPickUpCompleteFragment newFragment;
    private LatLng pickUp;
    /**
     * Only one route is kept on the map; onTaskDone removes this one before adding the next.
     */
    private Polyline currentPolyline;
    /**
     * Comes from the CURRENT_VEHICLE intent extra and is sent with the completion request.
     */
    private String currentVehicleNumber;

    private final String TAG = "MapsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // The job must be parsed before the views are filled, because setCustomerDetails and
        // displayDefaultWasteContents read job and jobServiceType.
        receiveJobDetails();
        initComponent();
        setCustomerDetails();
        getUserSession();


        LinearLayout bottomLinear=findViewById(R.id.bottom_sheet);

        //This code is for swipe button
        enableButton = findViewById(R.id.swipe_btn);
        // A swipe to the on state starts validation; any failed check flips the button back
        // through showMissingDetailMessage.
        enableButton.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean state) {
                if (state == true) {
                    pickUpComplete();
                }
            }
        });
        // onStart and onResume also run this check, so a first launch starts three internet
        // checks.
        checkForInternet();
        rating_display_subtitle();
        progressDialog = new ProgressDialog(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, when the map is available; the marker, route and location
        // updates all start there.
        mapFragment.getMapAsync(MapsActivity.this);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // With neither location permission granted, onCreate returns here, which skips the
        // last-location lookup and leaves the bottom sheet in the state the layout gives it.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Seeds currentLocation so getDirections can work before the first periodic update
        // arrives; a null result leaves it unset.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    currentLocation = location;
                }
            }
        });

        BottomSheetBehavior bottomSheetBehavior=BottomSheetBehavior.from(bottomLinear);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


    }

    private void setCustomerDetails() {
        // The header shows only the customer's first name; the full name is used only in the
        // completion dialog.
        location.setText(job.getLocation());

        customerName.setText(job.getCustomer().getUp_first_name());

        displayDefaultWasteContents();
    }

    private void initComponent() {
        NumberOfBagsField = findViewById(R.id.no_of_bags);
        quantityField = findViewById(R.id.quantity_text);
        wasteContentsField = findViewById(R.id.waste_contents);
        customerName = findViewById(R.id.customer_name);
        location = findViewById(R.id.pick_up_location);
        rootLayout = findViewById(R.id.job_details_layout);
        rating_bar = findViewById(R.id.rating_bar);
        rating_defined = findViewById(R.id.rating_defined);

        displayStorageFacilities();
        displayDestinationFacilities();
    }

    private void displayDefaultWasteContents() {
        // Pre-fills the waste contents with the job's service type, so the empty-contents check
        // passes unless this is empty or the driver confirms an empty selection.
        wasteContentsField.setText(jobServiceType);
    }

    /*This method shows the list of storage facilities*/
    private void displayStorageFacilities() {
        storageField = findViewById(R.id.storage_facility);
        ArrayAdapter storageFacilitiesAdapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item,
                getAvailableStorageFacilities());
        storageFacilitiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageField.setAdapter(storageFacilitiesAdapter);
        storageField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // Holds the text of the chosen entry, which is sent as the storage facility in
                // saveAdditionalWasteData.
                storage_facility = adapter.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private List<String> getAvailableStorageFacilities() {
        // Splits the remote configuration value on commas with no trimming; for example
        // "Bags,Bins" gives two entries, and "Bags, Bins" keeps a leading space on the second.
        String[] availableStorageFacilities = App.getInstance().getRemoteConfigurations().getStorageFacilities().split(",");
        return Arrays.asList(availableStorageFacilities);
    }

    public void openStorageSpinner(View view) {
        // Public with a View parameter so a layout click can open the dropdown from a view other
        // than the spinner.
        storageField.performClick();
    }


    private void displayDestinationFacilities() {
        destinationField = findViewById(R.id.destination_facility);
        ArrayAdapter destinationFacilitiesAdapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item,
                getAvailableDestinationFacilities());
        destinationFacilitiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        destinationField.setAdapter(destinationFacilitiesAdapter);
        destinationField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // Holds the text of the chosen entry, which is sent as the destination facility.
                destination_facility = adapter.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private List<String> getAvailableDestinationFacilities() {
        String[] availableDestinationFacilities = App.getInstance().getRemoteConfigurations().getDestinationFacilities().split(",");
        return Arrays.asList(availableDestinationFacilities);
    }

    public void openDestinationSpinner(View v) {
        destinationField.performClick();
    }

    public void addNumberOfBags(View v) {
        // Reads the count back from the displayed text, so that text must always be a plain
        // integer.
        int CurrentNumberOfBags = Integer.parseInt(NumberOfBagsField.getText().toString());

        // The check runs before the increment, so a count of 50 still becomes 51; at 51 presses do
        // nothing, which makes 51 the largest count.
        if (CurrentNumberOfBags <= 50) {
            CurrentNumberOfBags = CurrentNumberOfBags + 1;

            // no_of_bags and the displayed text are kept in step; validation reads the field, not
            // the view.
            no_of_bags = CurrentNumberOfBags;
            NumberOfBagsField.setText(String.valueOf(CurrentNumberOfBags));
        }
    }

    public void removeNumberOfBags(View v) {
        int CurrentNumberOfBags = Integer.parseInt(NumberOfBagsField.getText().toString());

        // Keeps the count from going below 0; at 0 the press does nothing.
        if (CurrentNumberOfBags > 0) {
            CurrentNumberOfBags = CurrentNumberOfBags - 1;

            no_of_bags = CurrentNumberOfBags;
            NumberOfBagsField.setText(String.valueOf(CurrentNumberOfBags));
        }
    }

    public void showWasteContents(View v) {
        // Builds a new dialog on each call with every box unchecked, so earlier choices are not
        // shown as checked.
        String[] waste_contents = App.getInstance().getRemoteConfigurations().getWasteContents().split(",");
        boolean[] isSelected = new boolean[waste_contents.length];

        // A set keeps each material once however often it is toggled; the joined text follows the
        // set's iteration order, not the list order.
        Set selected_items = new HashSet();
        AlertDialog.Builder wasteContentsDialog = new AlertDialog.Builder(this);

        wasteContentsDialog.setTitle("Select materials collected");
        wasteContentsDialog.setMultiChoiceItems(
                waste_contents, isSelected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                        if (isChecked) {
                            selected_items.add(waste_contents[position]);

                        } else {
                            selected_items.remove(waste_contents[position]);
                        }
                    }
                }
        );

        wasteContentsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK replaces the field text with the selection joined by commas; an empty
                // selection gives an empty string, which pickUpComplete then rejects.
                wasteContentsField.setText(StringUtils.join(selected_items, ","));
            }
        });

        wasteContentsDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel leaves the field text as it was.
                dialogInterface.dismiss();
            }
        });

        AlertDialog customDialog = wasteContentsDialog.create();
        customDialog.show();
    }

    public void exitMap(View v)
    {
        onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If the style resource cannot be loaded, the method returns here, so no marker, route or
        // location updates are set up.
        try {
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        } catch (Resources.NotFoundException e) {
            return;
        }

        // The marker and camera use the job's coordinates parsed in receiveJobDetails.
        mMap.addMarker(new MarkerOptions().position(pickUp).title("PickUp Location"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(pickUp));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));

        locationRequest = new LocationRequest();
        // Both intervals are 300000 ms, so updates and route refreshes come about every 5 minutes.
        locationRequest.setInterval(300000);
        locationRequest.setFastestInterval(300000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


        // Unlike onCreate, this check needs fine location; coarse-only permission leaves out the
        // location dot, the updates and the route.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);

        // Kept so that onDestroy can remove the updates.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                List<Location> locationList = locationResult.getLocations();
                if (locationList.size()>0){
                    //The last location in the list is the newest
                    Location location = locationList.get(locationList.size() -1);
                    Log.i(TAG, "Location: " + location.getLatitude() + " " + location.getLongitude());
                    currentLocation = location;

                    latLng = new LatLng(location.getLatitude(),location.getLongitude());

                    //Define the url for route
                    String url = getUrl(latLng,pickUp);
                    // Each update starts a new FetchURL task with the Directions URL and
                    // "driving"; its result comes back through onTaskDone.
                    new FetchURL(MapsActivity.this).execute(url, "driving");
                }
            }
        };

        // The callback runs on the looper of the calling thread, the main thread here, so it can
        // change the map directly.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());

    }

    //This method handles phone calls
    public void callCustomer(View v) {
        if (phone == null) {
            Toast.makeText(this, "Customer phone not available", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_CALL dials directly, so the call permission is asked for first. The intent
            // starts only after the driver presses YES, and only with the permission; without it
            // the permission is asked for again.
            Intent intent = new Intent(Intent.ACTION_CALL);

            CheckForPermissions.checkForCallPermissions(MapsActivity.this);

            // The tel: URI carries the customer number built from the job.
            intent.setData(Uri.parse("tel:" + phone));


            new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setMessage("Do you want Continue to phone call?")
                    .setTextGravity(Gravity.CENTER)
                    .setTextColor(Color.parseColor("#003366"))
                    .addButton("YES", Color.parseColor("#FFFFFF"), Color.parseColor("#00B198"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (ActivityCompat.checkSelfPermission(MapsActivity.this,
                                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(intent);
                                    } else {
                                        CheckForPermissions.checkForCallPermissions(MapsActivity.this);
                                    }
                                }
                            }).show();
        }
    }

    //This method handles text messages
    public void sendMessage(View v) {
        if (phone == null) {
            Toast.makeText(this, "Customer phone not available", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_VIEW with an sms URI opens a message composer with the number filled in;
            // nothing is sent until the driver acts there.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            CheckForPermissions.checkForCallPermissions(MapsActivity.this);

            intent.setData(Uri.fromParts("sms", phone, null));

            new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setMessage("Do you want Continue to send text?")
                    .setTextGravity(Gravity.CENTER)
                    .setTextColor(Color.parseColor("#003366"))
                    .addButton("YES", Color.parseColor("#FFFFFF"), Color.parseColor("#00B198"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Unlike callCustomer, the intent starts right after YES with
                                    // no permission check.
                                    startActivity(intent);
                                }
                            }).show();
        }
    }

    public void rating_display_subtitle() {
        // Maps whole-star ratings 1 to 5 to a label; any other value, such as 0, hides the label.
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Reads the bar itself rather than the callback argument; both give the new
                // rating.
                rating_bar_number = rating_bar.getRating();

                if (rating_bar_number == 1) {
                    rating_defined.setVisibility(View.VISIBLE);
                    rating_defined.setText("Terrible");
                } else if (rating_bar_number == 2) {
                    rating_defined.setVisibility(View.VISIBLE);
                    rating_defined.setText("Bad");
                } else if (rating_bar_number == 3) {
                    rating_defined.setVisibility(View.VISIBLE);
                    rating_defined.setText("Okay");
                } else if (rating_bar_number == 4) {
                    rating_defined.setVisibility(View.VISIBLE);
                    rating_defined.setText("Good");
                } else if (rating_bar_number == 5) {
                    rating_defined.setVisibility(View.VISIBLE);
                    rating_defined.setText("Great");
                } else {
                    rating_defined.setVisibility(View.GONE);
                }
            }
        });

    }

    //validate the pick up details before completing the job
    public void pickUpComplete() {
        // The checks run in order and stop at the first failure, so only one message is shown at a
        // time.
        rating_bar_number = rating_bar.getRating();

        if (no_of_bags == 0) {
            showMissingDetailMessage("Please enter the number of bags");
        } else if (storage_facility.equals("")) {
            showMissingDetailMessage("Please the storage method");
        } else if (wasteContentsField.getText().toString().equals("")) {
            showMissingDetailMessage("Please select the waste items");
        } else if (destination_facility.equals("")) {
            showMissingDetailMessage("Please select the destination facility");
        } else if (quantityField.getText().toString().equals(".")) {
            showMissingDetailMessage("Please enter correct value for quantity");
        } else if (rating_bar_number == 0) {
            // A rating of 0 means the driver has not rated the customer.
            showMissingDetailMessage("Please rate the customer");
        } else {
            //Job is complete. Send it to the server
            completeJob();
        }
    }

    private void showMissingDetailMessage(String message) {
        // Flips the swipe button back so the driver can swipe again after fixing the missing
        // detail.
        enableButton.toggleState();

        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT);

        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action only dismisses; the snackbar would also disappear by itself after its
                // short duration.
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public void completeJob() {
        //completed jobs
        progressDialog.setMessage("Loading...");
        // A non-cancelable dialog keeps the driver from leaving or resubmitting while the request
        // is pending; each branch of both callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The status update takes a list of job ids; here it always holds just this job's id.
        final ArrayList<String> jobIds = new ArrayList<String>() {{
            add(jobId);
        }};

        // currentUser must already be set by getUserSession, since its number is sent as part of
        // the status update.
        App.getInstance().getRetrofit().updateJobStatus(new Job(jobIds, currentVehicleNumber, "Completed", currentUser.getUp_number())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                switch (response.code()) {
                    case 200:
                        // The extra waste data is posted only after the server accepts the
                        // completion, so a rejected completion sends none of it.
                        showDialogPickUpComplete();
                        saveAdditionalWasteData();
                        progressDialog.dismiss();
                        break;
                    // 422 carries a server error message, which is parsed from the error body and
                    // shown.
                    case 422:
                        try {
                            Toast.makeText(MapsActivity.this, ErrorUtils.parseJsonAPIError(response), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        break;
                    // Any other status code, such as 500, shows a generic server error.
                    default:
                        progressDialog.dismiss();
                        Toast.makeText(MapsActivity.this, "Server error\n Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();

                Toast.makeText(MapsActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a Directions API JSON request; for example, origin (1.5, 2.5) and destination (3.0,
     * 4.0) give "origin=1.5,2.5&destination=3.0,4.0&mode=driving" plus the key from resources.
     */
    private String getUrl(LatLng origin, LatLng destination) {
        String str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+destination.latitude+","+destination.longitude;
        String mode = "mode=driving";

        String parameters = str_origin+"&"+str_dest+"&"+mode;
        Log.e("Directions details", str_origin+" "+str_dest+" "+parameters);

        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/"+output + "?" + parameters + "&key=" + this.getString(R.string.google_maps_api_key);

        return url;
    }


    @Override
    public void onTaskDone(Object... values) {
        // Removes the previous route first, so each refresh replaces the line instead of stacking
        // a new one on it.
        if (currentPolyline != null)
            currentPolyline.remove();
        // values[0] must be a PolylineOptions. mMap is set by then, because FetchURL is only
        // started from the callback created in onMapReady.
        currentPolyline = mMap.addPolyline((PolylineOptions) values[0]);
    }




    /**
     * Hands off to an external maps app through an http maps URL, from the last known device
     * position to the customer coordinates as they came in the job.
     */
    public void getDirections(View v) {
        if (currentLocation == null) {
            Toast.makeText(this, "Current location not available", Toast.LENGTH_SHORT).show();
            return;
        }
        // customerLat and customerLong are inserted as the raw strings from the job, not the
        // parsed pickUp values.
        Uri gMapUri = Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude()+ "," + currentLocation.getLongitude() + "&daddr=" + customerLat+"," +customerLong);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gMapUri);
        startActivity(mapIntent);
    }


    private void checkForInternet() {
        // Runs on the shared thread pool rather than the serial executor, so checks started by
        // several lifecycle callbacks can overlap.
        new InternetChecker(rootLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkForInternet();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkForInternet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForInternet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationCallback is only created when onMapReady gets past its style and permission
        // checks, so the null guard covers the cases where updates never started.
        if (locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the call permission request is handled. On denial the driver may ask for call
            // permission again or dismiss.
            case CheckForPermissions.CALL_PERMISSION_REQUEST_CODE: {
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MapsActivity.this, "Access granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Yo-Waste cannot make phone calls without granting access", Toast.LENGTH_SHORT).show();

                    //If access is not granted, offer to ask for it again
                    new AlertDialog.Builder(this)
                            .setTitle("Phone access denied")
                            .setMessage("You will only be able to make calls after allowing phone access")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CheckForPermissions.checkForCallPermissions(MapsActivity.this);
                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                break;
            }
        }
    }

    /*This method shows the dialog when the pick up is completed*/
    private void showDialogPickUpComplete() {
        FragmentManager manager = getSupportFragmentManager();

        // Every value comes from the job parsed at startup; cash shows the placeholder unless the
        // job was paid in cash.
        newFragment = new DialogPickUpCompleteFragment(FName + " " + LName, phone, cost, cash, nBags);

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment is added over the whole content view and put on the back stack.
        transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // Once the completion dialog exists, back closes the screen instead of only removing the
        // fragment.
        if (newFragment != null) {
            finish();
        }
        super.onBackPressed();
    }

    private void receiveJobDetails() {
        Intent intent = getIntent();
        // The job arrives as a JSON string under JOB_DETAILS and is turned into a Job with Gson.
        String jobToJson = intent.getStringExtra("JOB_DETAILS");

        job = new Gson().fromJson(jobToJson, Job.class);


        customerLat = job.getmLat();
        customerLong =job.getmLong();
        // The coordinates arrive as strings and are parsed to doubles; for example "6.5" becomes
        // 6.5.
        pickUp = new LatLng(Double.parseDouble(customerLat),Double.parseDouble(customerLong));
        FName = job.getCustomer().getUp_first_name();
        LName = job.getCustomer().getUp_last_name();
        cost = job.getTotalCost();
        jobId = job.getJobId();
        pick_up_date = job.getUpdated_at();
        jobServiceType = job.getServiceType();
        phone = job.getCustomer().getPhone();
        currentVehicleNumber = intent.getStringExtra("CURRENT_VEHICLE");

        // The comparison is case-sensitive, so a payment method of "cash" leaves the placeholder
        // in place.
        if (job.getPaymentMethod().equals("Cash")) {
            cash = job.getTotalCost();
        }
        nBags = job.getNumberOfBags();
    }

    private void saveAdditionalWasteData() {
        // Casting drops any fraction, so a rating of 3.5 is sent as 3.
        rating_bar_number = (int) rating_bar.getRating();

        if (quantityField.getText().toString().equals("")) {
            quantity = 0.00;
        } else {
            // Parses the typed quantity, for example "2.5" becomes 2.5; an empty field was mapped
            // to 0.00 above.
            quantity = Double.valueOf(quantityField.getText().toString());
        }

        Log.i("TAG", quantity + " " + jobId + " " + storage_facility + " " + destination_facility + " " + wasteContentsField.getText().toString() + " " + no_of_bags + " " + rating_bar_number);

        App.getInstance().getRetrofit().additional_waste_data(quantity, jobId,
                storage_facility, destination_facility, wasteContentsField.getText().toString(),
                no_of_bags, rating_bar_number).enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse apiResponse = response.body();
                // A null body means a non-success response, so the error body is parsed and shown
                // instead.
                if (apiResponse != null) {
                    // A body with a false status still counts as a server refusal, and its message
                    // is shown.
                    if (!apiResponse.isStatus()) {
                        Toast.makeText(MapsActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    App.getInstance().parseError(response);
                    try {
                        Toast.makeText(MapsActivity.this, ErrorUtils.parseAPIError(response), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                // The job is already marked complete by this point, so a failure here loses only
                // the extra waste data and shows a toast.
                Toast.makeText(MapsActivity.this, "Internet failure", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void getUserSession() {
        // Reads the stored session; completeJob depends on currentUser being set here first.
        currentUser = App.getInstance().getUserSession();
        currentCompany = App.getInstance().getCurrentCompany();
    }
}
