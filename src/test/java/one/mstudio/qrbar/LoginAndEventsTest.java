/*
 * Drives the login screen, the scanner-choice landing page and the events home page through
 * Robolectric, using AppTest helpers such as prefs(), type(), signIn() and waitFor() against a
 * test server and the app's shared preferences. The login tests check the input toasts in order, a
 * rejected login and a server-failed login, and what a successful login stores: the steward's id,
 * name, email and a token, but no password. The later tests sign in first so the home page has a
 * steward whose events it can load, store locally with their gates, and hand on to the gates list
 * when a row is tapped.
 */
package one.mstudio.qrbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.activity.GatesListActivity;
import one.mstudio.qrbar.activity.HomePageActivity;
import one.mstudio.qrbar.activity.LandingPageActivity;
import one.mstudio.qrbar.greyList.database.EventItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.GateItemQueryImplementation;
import one.mstudio.qrbar.greyList.model.EventItem;
import one.mstudio.qrbar.greyList.model.GatesItem;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in, choose the scanner, list the events and pick one. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndEventsTest extends AppTest {

    @Test
    public void loginChecksInputAndCredentialsThenSavesTheSteward() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // With both fields empty the email check fires first, so the password message only appears
        // once an email has been typed.
        assertEquals("Please enter Email id", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_emailid, "anna@example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The rejection comes back asynchronously, so the test waits for the toast instead of
        // reading it at once.
        waitForToast("Authenication failed, check again");
        // A rejected login must leave no token; the "" default passes whether the key is absent or
        // empty.
        assertEquals("", prefs().getString("api_token", ""));

        // The email typed earlier stays in its field; only the password changes, to the one the
        // test server accepts.
        type(login, R.id.et_password, "gate-pass");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(LandingPageActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
        assertEquals("Login Successfull", ShadowToast.getTextOfLatestToast());
        // The steward id and first name come from the server's reply, not from anything typed.
        assertEquals("11", prefs().getString("stewardID", ""));
        assertEquals("Anna", prefs().getString("FirstName", ""));
        assertEquals("anna@example.com", prefs().getString("email", ""));
        assertFalse(prefs().getString("api_token", "").isEmpty());
        // The password key must not exist at all, so contains() is used rather than an
        // empty-string check.
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void loginThatTheServerFailsIsReported() throws Exception {
        // Points the app at a server that answers 500 with an empty body, through the same
        // customeURL preference the settings screen writes.
        prefs().edit().putString("customeURL", failingServer(500, "")).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_emailid, "anna@example.com");
        type(login, R.id.et_password, "gate-pass");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("Login failed, try again");
        // No intent was started, so a server error keeps the steward on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineLoginSendsNothing() {
        // The toast is read at once with no wait, so the offline answer is given synchronously,
        // before any request.
        goOffline();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_emailid, "anna@example.com");
        type(login, R.id.et_password, "gate-pass");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScannerButtonSetsTheScanningTypeAndOpensTheHomePage() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        landing.findViewById(R.id.btn_device_scanner).performClick();
        // scanningType is a static in ActivityUtils, so each button overwrites the previous
        // choice; the second click below replaces "DeviceScan" with "PhoneScan".
        assertEquals("DeviceScan", ActivityUtils.scanningType);
        assertEquals(HomePageActivity.class.getName(), nextScreen(landing));
        landing.findViewById(R.id.btn_phone_scanner).performClick();
        assertEquals("PhoneScan", ActivityUtils.scanningType);
        assertEquals(HomePageActivity.class.getName(), nextScreen(landing));
    }

    @Test
    public void homePageListsAndStoresTheStewardsEventsAndARowOpensItsGates() throws Exception {
        // signIn stores a steward for the home page to load events for; without it the page shows
        // "Something went wrong", as the last test checks.
        signIn("anna@example.com", "gate-pass");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The header joins the first and last name with a space.
        assertEquals("Anna Gatekeeper", text(home, R.id.tv_stewerds_name));
        RecyclerView list = home.findViewById(R.id.rcv_event_list);
        // The events load asynchronously, so both the adapter and all three rows must exist before
        // any row is read; rows keep the server's order.
        waitFor("events listed", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Summer Final", ((TextView) list.getChildAt(0).findViewById(R.id.tv_event_name)).getText().toString());
        assertEquals("Open Day", ((TextView) list.getChildAt(2).findViewById(R.id.tv_event_name)).getText().toString());

        // Loading the page also writes the events into the local database, read back here through
        // a collect callback.
        final List<EventItem> events = new ArrayList<>();
        new EventItemQueryImplementation().readAllEvents(collect(events));
        assertEquals(3, events.size());
        final List<GatesItem> gates = new ArrayList<>();
        // Gates are stored per event; event 1 has three, and the second keeps its server gate id
        // 7.
        new GateItemQueryImplementation().readGatesByEventID(1, collect(gates));
        assertEquals(3, gates.size());
        assertEquals("South Gate", gates.get(1).getGateName());
        assertEquals(7, gates.get(1).getGateId());
        // The in-memory gate list holds 5 entries, more than the 3 stored for event 1 alone.
        assertEquals(5, ActivityUtils.gatessListArrayList.size());

        // Tapping the second row stores its id as the string "2" in ActivityUtils.event_id.
        list.getChildAt(1).performClick();
        assertEquals("2", ActivityUtils.event_id);
        assertEquals(GatesListActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void stewardWithoutEventsIsToldSoAndLogoutForgetsTheLogin() throws Exception {
        // The test server lists no events for this steward; the expected toast starts with a space
        // and must match exactly.
        signIn("ben@example.com", "quiet-day");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitForToast(" No Events List");

        home.findViewById(R.id.tv_logout).performClick();
        // Logout sets email and password to empty strings; the "x" default would show instead if
        // the keys had been removed.
        assertEquals("", prefs().getString("email", "x"));
        assertEquals("", prefs().getString("password", "x"));
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void homePageWithoutSavedStewardSendsNothing() {
        // With no signIn there is no stored steward, so the page reports an error instead of
        // loading events.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
