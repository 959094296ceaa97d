/*
 * Tests phone sign-in with a one-time code and e-mail sign-in. A number accepted as a Ugandan
 * mobile requests a code, which the tests read back from the api and type into four single-digit
 * fields. The hauler and admin accounts get in and their session is saved, while customers,
 * unknown phones, and bad input are refused with the app on the same screen.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SignInTest extends SignInSteps {

    private CodeVerificationActivity codeScreen(PhoneActivity phone, String number) {
        type(phone, R.id.phone_field, number);
        click(phone, "Continue");
        return open(phone, CodeVerificationActivity.class);
    }

    private String code(String phone) {
        // The code arrives after the request completes, so this polls until the api has recorded
        // one for the phone.
        waitFor(() -> api.getLastOtp(phone) != null);
        return api.getLastOtp(phone);
    }

    private static void enterCode(CodeVerificationActivity screen, String code) {
        int[] digits = {R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four};
        // One character per field in order; a shorter code leaves the last fields empty.
        for (int i = 0; i < code.length(); i++) type(screen, digits[i], code.substring(i, i + 1));
        click(screen, "Verify");
    }

    // Nine digits get their leading 0, a code is requested and the verification opens.
    @Test
    public void phoneNumberRequestsACode() {
        PhoneActivity phone = startFresh();
        type(phone, R.id.phone_field, " 712345678 ");
        click(phone, "Continue");
        // The number is trimmed and its nine digits get a leading 0, giving 0712345678 as the
        // extra.
        assertEquals("0712345678", next(phone, CodeVerificationActivity.class).getStringExtra("PHONE_TO_VERIFY"));
        code("0712345678");
    }

    @Test
    public void badNumbersAndOtherCountriesAreRefused() {
        PhoneActivity phone = startFresh();
        TextView field = phone.findViewById(R.id.phone_field);
        // A nine-digit number already starting with 0 and a ten-digit one without it are both
        // refused, unlike 712345678.
        for (String number : new String[]{"071234567", "7123456789"}) {
            field.setText(number);
            click(phone, "Continue");
            assertEquals("Invalid phone number", field.getError().toString());
        }
        ((CountryCodePicker) phone.findViewById(R.id.country_code_field)).setCountryForNameCode("KE");
        field.setText("0712345678");
        click(phone, "Continue");
        assertEquals("Country should be Uganda", field.getError().toString());
        settle();
        // None of the refused numbers led to a code request.
        for (String number : new String[]{"071234567", "7123456789", "0712345678"}) assertNull(api.getLastOtp(number));
    }

    @Test
    public void aCodeThatCannotBeSentKeepsThePhoneScreen() throws Exception {
        PhoneActivity phone = startFresh();
        type(phone, R.id.phone_field, "0712345678");
        // With the api shut down the request fails, so the toast shows and no code screen starts.
        api.shutdown();
        assertEquals("Check your internet connection and try again", toastAfter(() -> click(phone, "Continue")));
        settle();
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    // The hauler's four-digit code signs in and saves the session.
    @Test
    public void haulerCodeSignsIn() {
        CodeVerificationActivity screen = codeScreen(startFresh(), "0712345678");
        enterCode(screen, code("0712345678"));
        next(screen, HomeActivity.class);
        assertEquals("driver@greencity.example", App.getInstance().getUserSession().getEmail());
        assertEquals("CHU-2001", App.getInstance().getCurrentCompany().getChu_number());
    }

    @Test
    public void customersAndUnknownPhonesAreRefusedAndAdminsAdmitted() {
        PhoneActivity phone = startFresh();
        CodeVerificationActivity customer = codeScreen(phone, "0733000222");
        // Each refusal is a toast, both code screens stay open and no profile is stored.
        assertEquals("User not authorized", toastAfter(() -> enterCode(customer, code("0733000222"))));
        CodeVerificationActivity stranger = codeScreen(phone, "0799999999");
        assertEquals("User not registered", toastAfter(() -> enterCode(stranger, code("0799999999"))));
        assertFalse(customer.isFinishing() || stranger.isFinishing());
        assertEquals("", PrefUtils.getSharedPref(PrefUtils.USER_PROFILE));
        CodeVerificationActivity admin = codeScreen(phone, "0722000111");
        enterCode(admin, code("0722000111"));
        next(admin, HomeActivity.class);
        assertEquals("Admin", App.getInstance().getUserSession().getUp_user_type());
    }

    @Test
    public void codeNeedsFourDigitsAndAWrongCodeShowsTheApiError() {
        CodeVerificationActivity screen = codeScreen(startFresh(), "0712345678");
        String code = code("0712345678");
        // Three digits are refused before any dialog opens.
        enterCode(screen, code.substring(0, 3));
        assertNull(ShadowDialog.getLatestDialog());
        // Adds 1 and wraps within four digits: 0999 becomes 1000 and 9999 becomes 0000, so it
        // never matches the real code.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        assertEquals("The verification code is invalid.", toastAfter(() -> enterCode(screen, wrong)));
    }

    @Test
    public void resendShowsAfterThirtySecondsAndSendsANewCode() {
        CodeVerificationActivity screen = codeScreen(startFresh(), "0712345678");
        code("0712345678");
        View resend = screen.findViewById(R.id.resend_code_button);
        assertEquals(View.GONE, resend.getVisibility());
        // The resend button appears only once 30 seconds of main looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals("Code sent", toastAfter(() -> click(screen, "Resend code")));
    }

    // The hauler signs in by e-mail and the session is saved.
    @Test
    public void haulerSignsInByEmail() {
        EmailLoginActivity login = emailScreen();
        logIn(login, "driver@greencity.example", "driver123");
        next(login, HomeActivity.class);
        assertEquals("0712345678", App.getInstance().getUserSession().getPhone());
        assertEquals("CHU-2001", App.getInstance().getCurrentCompany().getChu_number());
    }

    @Test
    public void shortPasswordsOtherAccountsAndWrongPasswordsAreRefused() {
        EmailLoginActivity login = emailScreen();
        // Five characters fail the local length check; the admin account is refused for e-mail
        // sign-in; a wrong password gets the server's message.
        assertEquals("Password can't be less than 6 characters", toastAfter(() -> logIn(login, "driver@greencity.example", "drive")));
        assertEquals("Account not permitted to sign in", toastAfter(() -> logIn(login, "admin@greencity.example", "admin123")));
        assertEquals("These credentials do not match our records.", toastAfter(() -> logIn(login, "driver@greencity.example", "driver124")));
        assertFalse(login.isFinishing());
        assertEquals("", PrefUtils.getSharedPref(PrefUtils.USER_PROFILE));
    }

    @Test
    public void emailScreenLinksToPasswordResetAndAccountPage() {
        EmailLoginActivity login = emailScreen();
        click(login, "Forgot password?");
        next(login, ResetPasswordActivity.class);
        click(login, "Open an account");
        // The account link starts a view of the haulers' page.
        assertEquals("https://haulerapp.example/for-haulers/", startedBy(login).getDataString());
    }
}
