/*
 * Checks with Robolectric that the splash screen starts its next screen exactly 2000 ms after
 * setup, and that it picks login or the landing page depending on whether an email and token are
 * saved.
 */
package one.mstudio.qrbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import one.mstudio.qrbar.activity.LandingPageActivity;
import one.mstudio.qrbar.activity.SplashActivity;
import one.mstudio.qrbar.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes to the login, or to the landing page when a login is saved. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds a new splash each call and advances the main looper to 1999 ms, where nothing may
     * have started yet, then 1 ms more; the class of the activity started at 2000 ms is returned.
     */
    private String nextScreenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutSavedLoginAndLandingPageWithOne() {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterSplash());

        // The login-first check must run before this write, since both checks share one
        // application; commit() writes synchronously, so the next splash sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TotalTickets", Context.MODE_PRIVATE).edit()
                .putString("email", "anna@example.com").putString("api_token", "token-of-anna").commit();
        assertEquals(LandingPageActivity.class.getName(), nextScreenAfterSplash());
    }
}
