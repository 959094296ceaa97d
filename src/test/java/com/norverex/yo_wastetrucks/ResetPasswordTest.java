/*
 * Tests the password-reset screen reached from the e-mail login's Forgot password link: local
 * checks on the address, then the server's answer shown as a toast.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ResetPasswordTest extends SignInSteps {

    private ResetPasswordActivity resetScreen() {
        EmailLoginActivity login = emailScreen();
        click(login, "Forgot password?");
        return open(login, ResetPasswordActivity.class);
    }

    // A known address gets the reset link.
    @Test
    public void knownAddressGetsTheResetLink() {
        ResetPasswordActivity screen = resetScreen();
        // The spaces are trimmed, and the toast names the trimmed address.
        type(screen, R.id.email_field, " driver@greencity.example ");
        assertEquals("We have e-mailed your password reset link to driver@greencity.example",
                toastAfter(() -> click(screen, "Send")));
    }

    @Test
    public void emptyInvalidAndUnknownAddressesAreRefused() {
        ResetPasswordActivity screen = resetScreen();
        TextView field = screen.findViewById(R.id.email_field);
        click(screen, "Send");
        assertEquals("Cannot be empty", field.getError().toString());
        field.setText("driver@greencity");
        click(screen, "Send");
        assertEquals("Invalid email", field.getError().toString());
        // Both refusals happen before any dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        field.setText("nobody@greencity.example");
        // A well-formed address goes to the server, and its error text for an unknown user is
        // toasted.
        assertEquals("We can't find a user with that e-mail address.", toastAfter(() -> click(screen, "Send")));
    }
}
