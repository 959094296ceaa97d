/*
 * Tests the new-customer location screen opened from Home's menu. The screen reads a GPS fix or
 * waits for one and names the point in a place field. It then leads through four bottom sheets
 * before starting NewCustomer with location, coordinates, service, customer type and business
 * nature as string extras. Helpers set permissions and fixes before the screen opens, read the
 * place field and find the one visible sheet. tap and back advance the main looper so sheet
 * changes finish before each assertion.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.norverex.yo_wastetrucks.activity.NewCustomer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

public class LocationTest extends AppTestBase {

    /**
     * The four sheets in flow order. sheet() requires at most one of them to be not hidden.
     */
    private static final int[] SHEETS = {R.id.location_details_sheet, R.id.service_type_sheet, R.id.customer_type_layout, R.id.business_nature_layout};

    /** Opens the screen from Home's menu, with or without a GPS fix the app may read. */
    private LocationActivity open(boolean withFix) {
        // Permission and fix are set before sign-in, so they already exist when the screen starts
        // looking for a location.
        if (withFix) {
            permitLocation();
            simulateFix();
        }
        HomeActivity home = signInAsHauler();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_customer));
        return follow(home);
    }

    private static void permitLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void simulateFix() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-1.2841);
        fix.setLongitude(36.8219);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * The autocomplete fragment's root view is taken as the EditText holding the place name. The
     * cast fails if it is anything else.
     */
    private static EditText place(LocationActivity screen) {
        return (EditText) screen.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
    }

    private void waitForPlace(LocationActivity screen, String name) {
        waitFor(() -> name.equals(place(screen).getText().toString()));
    }

    /** The one sheet not hidden. */
    private static int sheet(LocationActivity screen) {
        // Stays 0 if every sheet is hidden. The check inside the loop fails on a second visible
        // sheet, so any nonzero result is the single shown sheet.
        int shown = 0;
        for (int id : SHEETS) {
            if (BottomSheetBehavior.from(screen.findViewById(id)).getState() != BottomSheetBehavior.STATE_HIDDEN) {
                assertEquals(0, shown);
                shown = id;
            }
        }
        return shown;
    }

    private static void tap(LocationActivity screen, String label) {
        click(screen, label);
        // Advancing one second lets posted main-thread work, such as sheet state changes, run
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void back(LocationActivity screen) {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void currentLocationThenSheetsInOrderToNewCustomer() {
        LocationActivity screen = open(true);
        waitForPlace(screen, "Kenyatta Avenue, Nairobi, Kenya");
        tap(screen, "Continue");
        // Back from the service sheet returns to the location sheet instead of closing the screen.
        back(screen);
        assertFalse(screen.isFinishing());
        assertEquals(R.id.location_details_sheet, sheet(screen));
        tap(screen, "Continue");
        tap(screen, "Domestic");
        // Business opens the business nature sheet. Each back then climbs one sheet until the
        // location sheet.
        tap(screen, "Business");
        assertEquals(R.id.business_nature_layout, sheet(screen));
        back(screen);
        assertEquals(R.id.customer_type_layout, sheet(screen));
        back(screen);
        assertEquals(R.id.service_type_sheet, sheet(screen));
        back(screen);
        assertEquals(R.id.location_details_sheet, sheet(screen));
        tap(screen, "Continue");
        tap(screen, "Domestic");
        tap(screen, "Business");
        tap(screen, "Restaurant");
        Intent next = startedBy(screen);
        assertEquals(NewCustomer.class.getName(), next.getComponent().getClassName());
        // Business is sent on as Commercial. The coordinates arrive as strings that match the
        // simulated fix.
        assertEquals("Kenyatta Avenue, Nairobi, Kenya", next.getStringExtra("LOCATION"));
        assertEquals("-1.2841", next.getStringExtra("LOCATION_LAT"));
        assertEquals("36.8219", next.getStringExtra("LOCATION_LONG"));
        assertEquals("Domestic", next.getStringExtra("SERVICE_TYPE"));
        assertEquals("Commercial", next.getStringExtra("CUSTOMER_TYPE"));
        assertEquals("Restaurant", next.getStringExtra("BUSINESS_NATURE"));
    }

    /** A moved map names its centre by reverse geocoding, until a searched place takes over. */
    @Test
    public void movedMapNamesThePointAndASearchedPlaceWins() {
        LocationActivity screen = open(true);
        waitForPlace(screen, "Kenyatta Avenue, Nairobi, Kenya");
        settle();
        // A one-element array lets the async callback hand the map out of a lambda that can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_new_customer)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Moving the camera to a new point is expected to reverse geocode that point into the
        // place field.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-1.2921, 36.7856)));
        waitForPlace(screen, "Kilimani, Nairobi, Kenya");
        place(screen).setText("Westlands");
        place(screen).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForPlace(screen, "Westlands, Nairobi, Kenya");
        // After a search, moving back to the same point must leave the searched name and its
        // coordinates in place.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-1.2921, 36.7856)));
        settle();
        assertEquals("Westlands, Nairobi, Kenya", place(screen).getText().toString());
        tap(screen, "Continue");
        tap(screen, "Sorted");
        // Home skips the business nature sheet. The customer type becomes Residential and no
        // nature extra is sent.
        tap(screen, "Home");
        Intent next = startedBy(screen);
        assertEquals("Westlands, Nairobi, Kenya", next.getStringExtra("LOCATION"));
        assertEquals("-1.2676", next.getStringExtra("LOCATION_LAT"));
        assertEquals("Sorted", next.getStringExtra("SERVICE_TYPE"));
        assertEquals("Residential", next.getStringExtra("CUSTOMER_TYPE"));
        assertNull(next.getStringExtra("BUSINESS_NATURE"));
    }

    // With location on but no cached fix, the screen stays and takes the first fresh one.
    @Test
    public void withNoCachedFixTheFirstFreshFixIsUsed() {
        permitLocation();
        // With permission and an enabled network provider but no simulated fix, there is no cached
        // location to read.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationActivity screen = open(false);
        settle();
        // Nothing else starts while the screen waits. The first fresh fix then fills the place
        // field.
        assertNull(shadowOf(screen).getNextStartedActivity());
        simulateFix();
        waitForPlace(screen, "Kenyatta Avenue, Nairobi, Kenya");
    }

    @Test
    public void withoutALocationContinueIsRefused() {
        // With no permission and no fix, Continue is refused: the location sheet stays and shows
        // the message.
        LocationActivity screen = open(false);
        tap(screen, "Continue");
        assertEquals(R.id.location_details_sheet, sheet(screen));
        assertTrue(textsOf(screen.findViewById(R.id.location_view)).contains("Add a location to continue"));
    }
}
