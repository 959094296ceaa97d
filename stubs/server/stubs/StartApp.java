// The start command (mvn -Pstart test): the app on its host, Robolectric, against the stand-ins.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norverex.yo_wastetrucks.AppTestBase;

import org.junit.Test;

/**
 * Starts the API and Google web stand-ins, sends the launcher intent to SplashActivity, follows
 * each screen the app opens until it settles, then prints the screen and the texts it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity screen = launchApp();
        while (true) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) break;
            screen = launch(next);
        }
        System.out.println("On screen: " + screen.getClass().getSimpleName());
        System.out.println(textsOf(screen.getWindow().getDecorView()));
    }
}
