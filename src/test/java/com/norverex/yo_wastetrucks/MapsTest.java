/*
 * Tests the job screen reached by tapping the first pending job on Home. It covers the marker and
 * route, the completion checks, the data saved when a job is completed, the bag counter and rating
 * labels, and the call, text and directions intents. A final test checks DataParser's polyline
 * decoding on its own. Helpers open the job with location permission granted, get the GoogleMap
 * asynchronously, simulate the driver's GPS position, choose waste contents and press a
 * confirmation sheet's YES. Job state is read back through HomeTest.job.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norverex.yo_wastetrucks.Helpers.DataParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MapsTest extends AppTestBase {

    private MapsActivity openFirstJob() {
        // Permission is granted before sign-in so the job screen can ask for location updates as
        // soon as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = signInAsHauler();
        HomeTest.row(HomeTest.pending(this, home, 5), 0).performClick();
        return follow(home);
    }

    private GoogleMap map(MapsActivity maps) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private void driveFrom(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, so the fix is as recent as the test clock.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    private static String text(MapsActivity maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    private static void pickContents(MapsActivity maps, int... positions) {
        // Each listed position is clicked once, toggling its item. An empty list confirms with
        // nothing chosen.
        maps.showWasteContents(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int position : positions) dialog.getListView().performItemClick(null, position, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String swipe(MapsActivity maps) {
        maps.findViewById(R.id.swipe_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Text is captured right after the click, while the check's message is showing. Five
        // seconds are then advanced before returning.
        String shown = textsOf(maps.findViewById(R.id.job_details_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    private static void pressYes() {
        // The YES button is taken as the second child of the bottom sheet's first child and
        // checked by its label before the click.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        View yes = ((ViewGroup) sheet.getChildAt(0)).getChildAt(1);
        assertEquals("YES", ((TextView) yes).getText().toString());
        yes.performClick();
    }

    @Test
    public void theJobOpensOnTheMapWithItsRoute() {
        MapsActivity maps = openFirstJob();
        GoogleMap map = map(maps);
        // The marker sits on the job's point. The sheet lists customer, address and both
        // facilities, and Domestic shows before any contents are picked.
        assertEquals(new LatLng(-1.2841, 36.8219), map.getMarkers().get(0).getPosition());
        String shown = textsOf(maps.findViewById(R.id.bottom_sheet));
        assertTrue(shown, shown.startsWith("Peter\nKenyatta Avenue, Nairobi, Kenya\n"));
        assertTrue(shown, shown.contains("Storage facility\nBags\nDestination facility\nLandfill\n"));
        assertEquals("Domestic", text(maps, R.id.waste_contents));
        driveFrom(-1.30, 36.80);
        // Only after a driver position arrives is a route drawn: one polyline from the driver to
        // the job.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(-1.30, 36.80), route.get(0));
        assertEquals(new LatLng(-1.2841, 36.8219), route.get(route.size() - 1));
        destroy(maps);
        // Destroying the screen must leave no location listener registered.
        assertTrue(shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void completingTheJobSavesItsWasteDataAndShowsTheSummary() {
        MapsActivity maps = openFirstJob();
        maps.addNumberOfBags(null);
        // Two adds are saved as "2". Spinner positions 1 and 2 are saved as Bins and Compost site.
        maps.addNumberOfBags(null);
        ((Spinner) maps.findViewById(R.id.storage_facility)).setSelection(1);
        ((Spinner) maps.findViewById(R.id.destination_facility)).setSelection(2);
        pickContents(maps, 0, 2);
        // Positions 0 and 2 are Plastic and Glass. They are compared as sets because the test does
        // not fix the order of the comma-joined text.
        assertEquals(new HashSet<>(Arrays.asList("Plastic", "Glass")),
                new HashSet<>(Arrays.asList(text(maps, R.id.waste_contents).split(","))));
        ((TextView) maps.findViewById(R.id.quantity_text)).setText("12.5");
        ((RatingBar) maps.findViewById(R.id.rating_bar)).setRating(4);
        maps.findViewById(R.id.swipe_btn).performClick();
        // Completing is asynchronous, so the test polls the stored job until it holds waste data.
        // A rating of 4 is saved as "4.0".
        waitFor(() -> HomeTest.job("JOB-3001").contains("waste_data"));
        String job = HomeTest.job("JOB-3001");
        assertTrue(job, job.contains("\"jobStatus\":\"Completed\",") && job.contains("\"vehicle_id\":\"CV-501\""));
        assertTrue(job, job.contains("\"quantity\":\"12.5\",\"storage_facility\":\"Bins\",\"destination_facility\":\"Compost site\""));
        assertTrue(job, job.contains("\"number_of_bags\":\"2\",\"rating\":\"4.0\""));
        String summary = textsOf(maps.findViewById(R.id.dialog_customer_name).getRootView());
        // The summary shows 2 bags costing shs. 7500, paid in cash, dated today in day/month/year
        // form.
        assertTrue(summary, summary.contains("Customer\nPeter Otieno\nPhone\n0733000222\nQuantity\n2 bags\nCost\nshs. 7500\nCash\nshs. 7500\nDate\n"
                + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
    }

    // Only the first missing detail is shown, nothing is sent, and a failed request says so.
    @Test
    public void theChecksBeforeCompleting() throws Exception {
        MapsActivity maps = openFirstJob();
        // Each swipe reports only the first missing detail in order: bags, then items (an empty
        // pick still fails), then quantity.
        assertTrue(swipe(maps).contains("Please enter the number of bags"));
        maps.addNumberOfBags(null);
        pickContents(maps);
        assertTrue(swipe(maps).contains("Please select the waste items"));
        pickContents(maps, 1);
        ((TextView) maps.findViewById(R.id.quantity_text)).setText(".");
        assertTrue(swipe(maps).contains("Please enter correct value for quantity"));
        ((TextView) maps.findViewById(R.id.quantity_text)).setText("");
        assertTrue(swipe(maps).contains("Please rate the customer"));
        // The stored job is still Pending, so no failed check completed it.
        assertTrue(HomeTest.job("JOB-3001").contains("\"jobStatus\":\"Pending\""));
        ((RatingBar) maps.findViewById(R.id.rating_bar)).setRating(3);
        // With the api shut down, the request fails and the connection toast appears. Nothing is
        // left added to the content view.
        api.shutdown();
        maps.findViewById(R.id.swipe_btn).performClick();
        waitFor(() -> "Please check your internet connection and try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(maps.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void bagsCountBoundsAndRatingLabels() {
        MapsActivity maps = openFirstJob();
        // Removing at zero keeps 0. Sixty adds stop at 51.
        maps.removeNumberOfBags(null);
        assertEquals("0", text(maps, R.id.no_of_bags));
        for (int i = 0; i < 60; i++) maps.addNumberOfBags(null);
        assertEquals("51", text(maps, R.id.no_of_bags));
        String[] labels = {"Terrible", "Bad", "Okay", "Good", "Great"};
        RatingBar rating = maps.findViewById(R.id.rating_bar);
        for (int stars = 1; stars <= 5; stars++) {
            rating.setRating(stars);
            // Stars 1 to 5 map to the five labels in order. A zero rating hides the label.
            assertEquals(labels[stars - 1], text(maps, R.id.rating_defined));
        }
        rating.setRating(0);
        assertEquals(View.GONE, maps.findViewById(R.id.rating_defined).getVisibility());
    }

    @Test
    public void callTextAndDirectionsStartTheirIntents() {
        MapsActivity maps = openFirstJob();
        maps.callCustomer(null);
        // Without CALL_PHONE, calling first asks for it. Pressing YES must then start no call, and
        // the loop drains every started intent to check this.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);
        pressYes();
        for (Intent started; (started = shadowOf(maps).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        maps.callCustomer(null);
        pressYes();
        Intent call = startedBy(maps);
        // Once the permission is granted, the call goes to the job's phone. Texting opens an sms
        // view to the same number.
        assertEquals(Intent.ACTION_CALL + " tel:0733000222", call.getAction() + " " + call.getDataString());
        maps.sendMessage(null);
        pressYes();
        Intent text = startedBy(maps);
        assertEquals(Intent.ACTION_VIEW + " sms:0733000222", text.getAction() + " " + text.getDataString());
        maps.getDirections(null);
        // Directions need a known driver position. Until one arrives, only the toast appears.
        assertEquals("Current location not available", ShadowToast.getTextOfLatestToast());
        driveFrom(-1.30, 36.80);
        settle();
        maps.getDirections(null);
        Intent directions = startedBy(maps);
        // The driver's -1.30 and 36.80 appear as -1.3 and 36.8, as Java prints these doubles. The
        // destination is the job's point.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?saddr=-1.3,36.8&daddr=-1.2841,36.8219",
                directions.getAction() + " " + directions.getDataString());
    }

    // Every step of every leg is decoded in order; a bad polyline or no routes gives nothing.
    @Test
    public void dataParserDecodesEncodedPolylines() throws Exception {
        // One route, one leg, two steps. The expected result joins both steps' decoded points into
        // a single path of three.
        String steps = "{routes:[{legs:[{steps:[{polyline:{points:'_p~iF~ps|U_ulLnnqC'}},{polyline:{points:'_mqNvxq`@'}}]}]}]}";
        List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(steps));
        assertEquals(1, routes.size());
        assertEquals("38.5,-120.2 40.7,-120.95 2.552,-5.503", points(routes.get(0)));
        // A truncated points string makes the parse yield no routes, and so does a response
        // without routes.
        assertEquals(0, new DataParser().parse(new JSONObject("{routes:[{legs:[{steps:[{polyline:{points:'_p~iF~'}}]}]}]}")).size());
        assertEquals(0, new DataParser().parse(new JSONObject("{status:'ZERO_RESULTS'}")).size());
    }

    private static String points(List<HashMap<String, String>> path) {
        StringBuilder out = new StringBuilder();
        // Writes each point as lat,lng with single spaces between points, so the whole path
        // compares as one string.
        for (HashMap<String, String> point : path) out.append(out.length() > 0 ? " " : "").append(point.get("lat")).append(',').append(point.get("lng"));
        return out.toString();
    }
}
