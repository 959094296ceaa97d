package com.norverex.yo_wastetrucks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** Steps the sign-in tests share: screens by their class, toasts. */
abstract class SignInSteps extends AppTestBase {

    protected static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** The next screen of this class the app started, passing over any other. */
    protected Intent next(Activity from, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    protected <T extends Activity> T open(Activity from, Class<T> type) {
        return launch(next(from, type));
    }

    protected String toastAfter(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    protected EmailLoginActivity emailScreen() {
        PhoneActivity phone = startFresh();
        click(phone, "Log in with email");
        return open(phone, EmailLoginActivity.class);
    }

    protected void logIn(EmailLoginActivity login, String email, String password) {
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, password);
        click(login, "Log in");
    }

    /** Signs the hauler in by e-mail and returns the intent that opens Home. */
    protected Intent signedIn() {
        EmailLoginActivity login = emailScreen();
        logIn(login, "driver@greencity.example", "driver123");
        return next(login, HomeActivity.class);
    }
}
