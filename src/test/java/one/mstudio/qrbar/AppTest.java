/*
 * Base for Robolectric tests that run the app against a local TicketServer seeded from
 * stubs/seed.json. Before each test it starts that server on a free port, writes its URL into the
 * "TotalTickets" preferences, clears the MyDBHelper instance and the static ActivityUtils fields,
 * and gives every MediaPlayer source a 50 ms length; afterwards it stops the server and any
 * failing one. The helpers run the main looper so Volley callbacks fire, then read back toasts,
 * started screens and view text.
 */
package one.mstudio.qrbar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import one.mstudio.qrbar.activity.LandingPageActivity;
import one.mstudio.qrbar.greyList.database.MyDBHelper;
import one.mstudio.qrbar.greyList.database.QueryResponse;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.TicketServer;

/**
 * Starts the stand-in server for each test, points the app at it through its own settings and
 * resets the state that the app keeps in static fields.
 */
public abstract class AppTest {

    protected TicketServer server;
    protected String serverUrl;
    /**
     * At most one failing server runs at a time: failingServer stops the previous one and
     * stopServer stops the last.
     */
    private HttpServer failing;

    @Before
    public void startServer() throws Exception {
        server = new TicketServer(Paths.get("stubs/seed.json"));
        // start(0) lets the system choose a free port and returns the one bound, which becomes the
        // base URL with a trailing slash.
        serverUrl = "http://localhost:" + server.start(0) + "/";
        // commit() writes synchronously, so both keys are stored before any screen in the test
        // reads them.
        prefs().edit().putString("isCustomURLThere", "Yes").putString("customeURL", serverUrl).commit();

        // Clears the private static helper by reflection so the next use builds a new one instead
        // of reusing the previous test's.
        Field helper = MyDBHelper.class.getDeclaredField("myDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Static fields outlive a test in the same JVM, so these are put back to their declared
        // starting values.
        ActivityUtils.scanningType = "";
        ActivityUtils.scanType = "checkin";
        ActivityUtils.event_id = "";
        ActivityUtils.gatesArray = "";
        ActivityUtils.gatessListArrayList.clear();
        // Each data source gets a 50 ms duration and no preparation delay, so the scanner's sounds
        // can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** A server on this machine that answers every request with this status and body; its URL. */
    protected String failingServer(int status, String body) throws IOException {
        // Stops the earlier failing server first, so only one is ever listening.
        if (failing != null) {
            failing.stop(0);
        }
        // Binds the loopback address on a free port with the default backlog.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body gives a length of 0, which HttpServer treats as chunked; closing the
            // exchange still ends the reply cleanly.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        return "http://localhost:" + failing.getAddress().getPort() + "/";
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls about every 10 ms: each pass runs the queued main-looper tasks, then sleeps so
        // Volley's network threads can make progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so the assertion reports the state at
        // the deadline.
        assertTrue(what, condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Compares with the newest toast only, so a match followed by any other toast does not
        // count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForNextActivity(Activity from) throws InterruptedException {
        // peek leaves the intent queued, so the get on the next line can take it.
        waitFor("a screen opened from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String nextScreen(Activity from) {
        // Takes the intent off the queue without waiting, so it suits screens that start
        // synchronously on a click; a second call sees the next intent.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen, which saves the steward and api_token. */
    protected static void signIn(String email, String password) throws InterruptedException {
        // setup() runs create, start and resume, so the fields are ready for typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_emailid, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForNextActivity(login);
        // A successful login shows as LandingPageActivity being the next screen.
        assertTrue(next.getComponent().getClassName().equals(LandingPageActivity.class.getName()));
    }

    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** A query callback that adds the rows it is given to a list. */
    protected static <T> QueryResponse<List<T>> collect(final List<T> into) {
        // onFailure drops the message, so a failed query leaves the list unchanged and the test
        // notices only through the row count.
        return new QueryResponse<List<T>>() {
            @Override
            public void onSuccess(List<T> rows) {
                into.addAll(rows);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        };
    }
}
