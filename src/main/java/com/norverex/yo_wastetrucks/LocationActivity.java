/*
 * Collects a pick-up location and service choices, then opens NewCustomer with them as extras.
 * Four bottom sheets act as steps: location details, service type, customer type and, for
 * commercial customers only, business nature. The location comes from the fused provider's last
 * fix, from the map centre after each drag, or from a Places autocomplete pick. Map-centre
 * positions are reverse-geocoded through the Google Geocoding web API to get a name. The choices
 * accumulate in pickupLocation, service_type, customerType and businessNature until
 * openRegisterCustomerActivity sends them, and the back button steps backwards through the sheets.
 */
package com.norverex.yo_wastetrucks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Helpers.InternetChecker;
import com.norverex.yo_wastetrucks.Model.PickUpLocation;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.GeoCodingApi;
import com.norverex.yo_wastetrucks.Utilities.Tools;
import com.norverex.yo_wastetrucks.activity.NewCustomer;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private CoordinatorLayout view;

    /**
     * True after an autocomplete pick so camera-idle events do not overwrite the picked place with
     * the map centre; getCurrentLocation resets it to false.
     */
    private boolean autocomplete_is_used = false;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private AutocompleteSupportFragment autocompleteFragment;
    private LatLng latLng;
    /**
     * Holds the latitude and longitude as strings, plus the name. The map, the autocomplete field
     * and the geocoder all write here, and openRegisterCustomerActivity reads it.
     */
    private PickUpLocation pickupLocation;

    /**
     * Set by the service buttons, and stays as last chosen when the user steps back and picks
     * again.
     */
    private String service_type;
    private String customerType;
    private String businessNature;

    private FloatingActionButton go_back_button, currentLocationIcon;
    /**
     * Steps of the flow; the open*BottomSheet methods keep exactly one of them expanded.
     */
    private BottomSheetBehavior customerTypeBottomSheet, locationDetailsBottomSheet, serviceTypeBottomSheet, businessNatureBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // The client must exist before onMapReady calls getCurrentLocation.
        createFusedLocationClient();
        initMapFragment();
        initComponent();
        initializePlaces();

    }

    /**
     * create a fusedLocationProviderClient
     * */
    private void createFusedLocationClient(){
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Find the map fragment and request the map asynchronously
     * */
    private void initMapFragment(){
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_new_customer);
        // onMapReady is called on this activity later; until then mMap is null.
        mapFragment.getMapAsync(this);
    }

    /**
     * Initialize variable components
     * */
    private void initComponent(){
        view = findViewById(R.id.location_view);
        currentLocationIcon = findViewById(R.id.current_location_icon);

        pickupLocation = new PickUpLocation();
        initializeLocationDetailsBottomSheet();
        initializeServiceTypeBottomSheet();
        initializeCustomerTypeBottomSheet();
        initializeBusinessNatureBottomSheet();
        // The map is not ready during onCreate, which is why this method checks mMap for null.
        openLocationDetailsBottomSheet();

        go_back_button = findViewById(R.id.go_back_button);
        go_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Before the map is ready a tap does nothing; onMapReady fetches the location itself.
        currentLocationIcon.setOnClickListener(view -> {
            if (mMap != null) getCurrentLocation();
        });
    }

    private void initializeBusinessNatureBottomSheet(){
        LinearLayout businessNatureSheet = findViewById(R.id.business_nature_layout);
        businessNatureBottomSheet = BottomSheetBehavior.from(businessNatureSheet);
    }

    private void initializeCustomerTypeBottomSheet(){
        LinearLayout customerTypeSheet = findViewById(R.id.customer_type_layout);
        customerTypeBottomSheet = BottomSheetBehavior.from(customerTypeSheet);
    }

    private void initializeLocationDetailsBottomSheet(){
        LinearLayout locationDetailsSheet = findViewById(R.id.location_details_sheet);
        locationDetailsBottomSheet = BottomSheetBehavior.from(locationDetailsSheet);
    }

    private void initializeServiceTypeBottomSheet(){
        LinearLayout serviceTypeSheet = findViewById(R.id.service_type_sheet);
        serviceTypeBottomSheet = BottomSheetBehavior.from(serviceTypeSheet);
    }

    private void openLocationDetailsBottomSheet(){
        // Map dragging is enabled only in this step, because each drag ends in a camera-idle event
        // that replaces the pickup location.
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(true);
        }
        // A sheet has to be hideable before it can be put in STATE_HIDDEN, so hideable is set
        // before each hide.
        serviceTypeBottomSheet.setHideable(true);
        customerTypeBottomSheet.setHideable(true);
        businessNatureBottomSheet.setHideable(true);
        serviceTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        customerTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        businessNatureBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);


        currentLocationIcon.setVisibility(View.VISIBLE);

        // Expanded first and only then made non-hideable, so the user cannot swipe the current
        // step away.
        locationDetailsBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        locationDetailsBottomSheet.setHideable(false);
    }

    private void openBusinessNatureBottomSheet(){
        // Dragging is locked in later steps so the chosen location cannot move while the user
        // answers.
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        serviceTypeBottomSheet.setHideable(true);
        locationDetailsBottomSheet.setHideable(true);
        customerTypeBottomSheet.setHideable(true);
        serviceTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        locationDetailsBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        customerTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        businessNatureBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        businessNatureBottomSheet.setHideable(false);
    }

    private void openCustomerTypeBottomSheet(){
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        serviceTypeBottomSheet.setHideable(true);
        locationDetailsBottomSheet.setHideable(true);
        businessNatureBottomSheet.setHideable(true);
        serviceTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        locationDetailsBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        businessNatureBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        customerTypeBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        customerTypeBottomSheet.setHideable(false);
    }

    /**
     * businessNature is cleared here, so a value picked earlier for a business is not sent.
     */
    public void selectedHome(View v){
        customerType = "Residential";
        // Example: if the user picked Commercial and a business nature, came back and chose Home,
        // the old business nature would otherwise still be sent.
        businessNature = null;
        openRegisterCustomerActivity();
    }

    public void selectedBusiness(View v){
        customerType = "Commercial";
        // Commercial needs one more step; the business nature handler opens NewCustomer.
        openBusinessNatureBottomSheet();
    }

    public void onBusinessNatureSelected(View v){
        // The button's label text is used directly as the value, so the view passed in must be a
        // Button.
        businessNature = ((Button) v).getText().toString();
        openRegisterCustomerActivity();

    }

    /**
     * getLastLocation can succeed with a null location when no recent fix is cached. If both
     * providers are not on, the user is asked to enable location. Otherwise one fresh fix is
     * requested, and this runs again once it arrives. A failed task does nothing.
     */
    private void getCurrentLocation(){
        // A fresh location request should move the pickup point with later drags again, even after
        // an autocomplete pick.
        autocomplete_is_used = false;
        @SuppressLint("MissingPermission") final Task<Location> location = fusedLocationProviderClient.getLastLocation();

        location.addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful()) {
                    // The camera-idle listener is attached only after a successful lookup, so
                    // drags before then do not update the pickup location.
                    setOnMapDraggedListener();
                    Location currentLocation = task.getResult();
                    if(currentLocation != null){
                        pickupLocation.setLatitude(String.valueOf(currentLocation.getLatitude()));
                        pickupLocation.setLongitude(String.valueOf(currentLocation.getLongitude()));
                        goToCurrentLocation();
                    }else{
                        if (!isLocationEnabled()) {
                            enableLocation();
                        } else {
                            // A LocationRequest with default settings; the callback removes itself
                            // after the first result, so only one fix is taken.
                            fusedLocationProviderClient.requestLocationUpdates(new LocationRequest(), new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    fusedLocationProviderClient.removeLocationUpdates(this);
                                    getCurrentLocation();
                                }
                            }, Looper.myLooper());
                        }
                    }
                }
            }
        });
    }

    private void initializePlaces(){
        // App needs this context before its remote configuration is read for the Maps key.
        App.getInstance().init(this);
        String googleMapsApiKeyAndroid = App.getInstance().getRemoteConfigurations().getGoogleMapsKeyAndroid();
        // Places is set up once per process; later visits reuse the existing client.
        if( !Places.isInitialized()){
            Places.initialize(getApplicationContext(), googleMapsApiKeyAndroid);
        }

        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only these fields are asked for, and the listener below uses only the name and
        // coordinates.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        autocompleteFragment.setHint("Search location");
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // Stops the camera-idle listener from replacing this place when moveMapCamera
                // below makes the camera stop.
                autocomplete_is_used = true;
                pickupLocation.setName(place.getName());
                latLng = place.getLatLng();
                pickupLocation.setLatitude(String.valueOf(place.getLatLng().latitude));
                pickupLocation.setLongitude(String.valueOf(place.getLatLng().longitude));
                moveMapCamera(latLng);
            }

            @Override
            public void onError(@NonNull Status status) {
                // The status is shown to the user and logged, and the pickup location stays
                // unchanged.
                Toast.makeText(LocationActivity.this, "an error occurred " + status, Toast.LENGTH_SHORT).show();
                Log.e("API error", "" + status);
            }
        });

        // "UG" is the ISO country code for Uganda, so suggestions are limited to that country.
        autocompleteFragment.setCountry("UG");
    }

    private void moveMapCamera(LatLng latLng){
        // The camera is centred first, then zoom 18 is animated at that point.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(18));
    }

    private void setOnMapDraggedListener(){
        // GoogleMap keeps one camera-idle listener, so calling this again replaces the earlier
        // one.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if(!autocomplete_is_used){
                    // The camera target is the centre of the padded map area, that is, the point
                    // shown above the bottom sheets.
                    String lat = String.valueOf(mMap.getCameraPosition().target.latitude);
                    String lng = String.valueOf(mMap.getCameraPosition().target.longitude);
                    pickupLocation.setLatitude(lat);
                    pickupLocation.setLongitude(lng);
                    getLocationNameFromCoordinates();
                }

            }
        });
    }

    private void goToCurrentLocation(){
        // Guards against a lookup before any coordinates have been stored.
        if(pickupLocation.getLatitude() != null && pickupLocation.getLongitude() != null){
            // The coordinates are stored as strings, so they are parsed back to doubles here, e.g.
            // "0.3136" becomes 0.3136.
            LatLng my_current_location = new LatLng(Double.parseDouble(pickupLocation.getLatitude()), Double.parseDouble(pickupLocation.getLongitude()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(my_current_location, 18));
            getLocationNameFromCoordinates();
        }
    }

    public void validateLocationDetails(View v){
        // PickUpLocation decides what counts as missing; only a complete location moves on to the
        // service type step.
        if(pickupLocation.isMissingField()){
            Snackbar.make(view,"Add a location to continue", Snackbar.LENGTH_SHORT).show();
        }else{
            openServiceTypeBottomSheet();
        }
    }

    private void openServiceTypeBottomSheet(){
        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        locationDetailsBottomSheet.setHideable(true);
        customerTypeBottomSheet.setHideable(true);
        businessNatureBottomSheet.setHideable(true);
        locationDetailsBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        customerTypeBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        businessNatureBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);


        serviceTypeBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        serviceTypeBottomSheet.setHideable(false);
        // Hidden only now: the layout it asks for would otherwise hold back the expand above.
        currentLocationIcon.setVisibility(View.GONE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        //configure if map ready
        mMap = Tools.configActivityMaps(googleMap);
        //add padding to the map
        int padding = 700;
        // 700 px of bottom padding moves the camera centre up, clear of the bottom sheets. This
        // affects both where the current location is shown and which point camera-idle reads.
        mMap.setPadding(0,0,0,padding);
        // The lint check on the location permission is suppressed for this method by the
        // annotation above.
        mMap.setMyLocationEnabled(true); //Sets the my-location layer, current user location will be shown in the map
        try {
            // Customise map styling via JSON file
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            if (!success) {
                Log.e("Error", "Map Style Load Failed");
            }
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
        // The first location lookup waits for the map, because getCurrentLocation and the listener
        // it sets both use mMap.
        getCurrentLocation();
    }


    public void selectedDomestic(View v){
        // Each service button stores its value and opens the customer type step; the View argument
        // is not read.
        service_type = "Domestic";
        openCustomerTypeBottomSheet();
    }

    public void selectedMedical(View v){
        service_type = "Medical";
        openCustomerTypeBottomSheet();
    }

    public void selectedSorted(View v){
        service_type = "Sorted";
        openCustomerTypeBottomSheet();
    }

    public void selectedHazardous(View v){
        service_type = "Hazardous";
        openCustomerTypeBottomSheet();
    }

    private void openRegisterCustomerActivity(){
        // This activity is not finished, so returning from NewCustomer shows the last step again.
        Intent new_customer_intent = new Intent(this, NewCustomer.class);
        Bundle extras = new Bundle();
        extras.putString("LOCATION_LAT",pickupLocation.getLatitude());
        extras.putString("LOCATION_LONG",pickupLocation.getLongitude());
        // May be null when no place was picked and no geocode result has been stored.
        extras.putString("LOCATION",pickupLocation.getName());
        extras.putString("SERVICE_TYPE",service_type);
        extras.putString("CUSTOMER_TYPE",customerType);
        // Null for residential customers, because selectedHome clears it.
        extras.putString("BUSINESS_NATURE",businessNature);
        new_customer_intent.putExtras(extras);
        startActivity(new_customer_intent);

    }

    @Override
    public void onBackPressed(){
        // Checks the sheets from the last step back to the first, so back undoes one step; from
        // location details it leaves the activity.
        if(businessNatureBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
            openCustomerTypeBottomSheet();
        }else if(customerTypeBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
            openServiceTypeBottomSheet();
        }else if(serviceTypeBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED){
            openLocationDetailsBottomSheet();
        }else{
            super.onBackPressed();
        }
    }

    private void getLocationNameFromCoordinates(){
        // Placeholder text until the reply comes in; a null body leaves it on screen.
        autocompleteFragment.setText("Picking location...");
        String baseUrl = "https://maps.googleapis.com/maps/api/geocode/";
        // A separate Retrofit client for the Google Geocoding API is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        GeoCodingApi api = retrofit.create(GeoCodingApi.class);
        App.getInstance().init(this);
        String googleMapsGeocodingKey = App.getInstance().getRemoteConfigurations().getGoogleMapsKeyGeocoding();
        // The latlng parameter is "lat,lng", e.g. "0.3136,32.5811".
        Call<JsonObject> call = api.getAddressFromCoordinates(pickupLocation.getLatitude() + "," + pickupLocation.getLongitude(), googleMapsGeocodingKey);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseObject = response.body();
                if(responseObject != null){
                    JsonArray responseArray = responseObject.getAsJsonArray("results");
                    String address;
                    if(responseArray.size() > 0){
                        // Only the first result's formatted address is used.
                        JsonObject resultObject = responseArray.get(0).getAsJsonObject();
                        address = resultObject.get("formatted_address").getAsString();
                        autocompleteFragment.setText(address);
                        pickupLocation.setName(address);
                    }else{
                        // With no results, the raw coordinates are shown, but the pickup name is
                        // left as it was.
                        address = pickupLocation.getLatitude() + "," + pickupLocation.getLongitude();
                        autocompleteFragment.setText(address);
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The pickup coordinates are already stored, so only the name is missing.
                Snackbar.make(view, "We are having trouble getting your location\nYou can try searching", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Method used to check for internet(Online or Offline)
     **/
    private void checkForInternet() {
        new InternetChecker(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App needs this context before the permission check below.
        App.getInstance().init(this);
        App.getInstance().checkForLocationPermissions();
        checkForInternet();
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            // Each provider is read in its own try so an exception leaves only that flag false.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // True only when both GPS and network providers are on; if either is off, the enable
        // dialog is shown.
        return gps_enabled && network_enabled;

    }

    private void enableLocation(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("GPS inactive")
                .setMessage("Location services are fundamental for the Yo-Waste application\nPlease enable them")
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings, and finishAffinity closes this
                        // task's activities, so the app has to be opened again after enabling
                        // location.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finishAffinity();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes through this activity's back handling, which steps back a sheet or
                        // leaves the activity.
                        onBackPressed();
                    }
                });

        dialog.show();
    }

}
