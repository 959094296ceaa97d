/*
 * Tests the profile screen opened from Home's menu: editing, saving to both the screen and the
 * stored session, a refused update, and logout. open() clicks edit, so each test starts with the
 * edit fields filled from the session. Values are typed into the edit fields and read back from
 * the loading_ views the screen displays.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norverex.yo_wastetrucks.Utilities.App;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    private UserProfileActivity open() {
        HomeActivity home = signInAsHauler();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        UserProfileActivity profile = follow(home);
        profile.findViewById(R.id.edit).performClick();
        return profile;
    }

    private static TextView view(UserProfileActivity profile, int id) {
        return profile.findViewById(id);
    }

    @Test
    public void profileIsEditedSavedAndLoggedOut() {
        UserProfileActivity profile = open();
        // The displayed fields start with the signed-in hauler's values.
        assertEquals("Kamau", view(profile, R.id.loading_lname).getText().toString());
        assertEquals("driver@greencity.example", view(profile, R.id.email_address).getText().toString());
        view(profile, R.id.fname).setText("Johnny");
        view(profile, R.id.phone).setText("0712999888");
        profile.findViewById(R.id.confirm).performClick();
        waitFor(() -> "Profile successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        // After a save the displayed name follows the edited field, and the session holds the new
        // name and phone.
        assertEquals("Johnny", view(profile, R.id.loading_fname).getText().toString());
        assertEquals("0712999888", App.getInstance().getUserSession().getPhone());
        assertEquals("Johnny", App.getInstance().getUserSession().getUp_first_name());

        profile.findViewById(R.id.logout).performClick();
        // Logout starts the phone screen on a cleared task, removes the session and finishes the
        // profile.
        Intent next = startedBy(profile);
        assertEquals(PhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(App.getInstance().getUserSession());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void emptyFieldAndRefusedPhoneLeaveTheSessionAsItWas() {
        UserProfileActivity profile = open();
        view(profile, R.id.email_address).setText("");
        profile.findViewById(R.id.confirm).performClick();
        // The error for an empty field is set on the confirm button, not on the field itself.
        assertEquals("Please fill all the fields", view(profile, R.id.confirm).getError().toString());

        view(profile, R.id.email_address).setText("driver@greencity.example");
        view(profile, R.id.phone).setText("0744000333");
        profile.findViewById(R.id.confirm).performClick();
        // The server refuses a phone already taken, and both the displayed phone and the session
        // keep the old number.
        waitFor(() -> "The phone has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0712345678", view(profile, R.id.loading_phone).getText().toString());
        assertEquals("0712345678", App.getInstance().getUserSession().getPhone());
    }
}
