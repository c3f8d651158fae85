/*
 * Checks the PIN-guarded settings screen and its two jobs: choosing the server URL the next login
 * uses, and uploading orders scanned offline. enterPin fills in and submits the most recent
 * dialog, the PIN prompt that a freshly built SettingsActivity shows. The URL test turns a custom
 * URL on and then off through the isCustomURLThere and customeURL preferences and checks that
 * AppUtils goes back to its base URL. The sync test scans two tickets offline, then checks on the
 * test server that every local order was uploaded once with its arrival state.
 */
package one.mstudio.qrbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;

import one.mstudio.qrbar.activity.DeviceScanActivity;
import one.mstudio.qrbar.activity.SettingsActivity;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the server URL, and sync back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    static void enterPin(String pin) {
        // Takes whichever dialog was shown last, so it has to run right after the settings screen
        // is built and before any other dialog opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.findViewById(R.id.btn_login_settings).performClick();
    }

    @Test
    public void pinGuardsTheSettingsWhoseUrlTheNextLoginUses() throws Exception {
        // Removing both keys makes the screen start from the base URL, as checked after the PIN.
        prefs().edit().remove("isCustomURLThere").remove("customeURL").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.settings_layout).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The settings stay hidden until a correct PIN is entered.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_layout).getVisibility());

        // An empty PIN and a wrong PIN give different toasts, and neither reveals the settings.
        enterPin("");
        assertEquals("Enter your pin", ShadowToast.getTextOfLatestToast());
        enterPin("1234");
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        enterPin("1066");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_layout).getVisibility());
        assertEquals("Current URL is \n" + AppUtils.url, text(settings, R.id.tv_current_url));

        ((Switch) settings.findViewById(R.id.url_switch)).setChecked(true);
        // With the switch on, saving stores the test server's URL and sets the flag to "Yes".
        type(settings, R.id.et_custome_url, serverUrl);
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("URL Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Yes", prefs().getString("isCustomURLThere", ""));
        assertEquals(serverUrl, prefs().getString("customeURL", ""));

        // Back finishes settings and returns to the login screen, whose next login goes to the
        // saved URL.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(settings));
        signIn("anna@example.com", "gate-pass");

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        enterPin("1066");
        // The second visit shows the saved URL instead of the base one.
        assertEquals("Current URL is \n" + serverUrl, text(again, R.id.tv_current_url));
        ((Switch) again.findViewById(R.id.url_switch)).setChecked(false);
        again.findViewById(R.id.btn_save).performClick();
        // With the switch off, saving clears the custom URL to an empty string and sets the flag
        // to "No".
        assertEquals("Nothing to Save and set to Base URL", ShadowToast.getTextOfLatestToast());
        assertEquals("No", prefs().getString("isCustomURLThere", ""));
        assertEquals("", prefs().getString("customeURL", "x"));
        // Building a login screen reads the preferences again, so AppUtils.customeURL falls back
        // to AppUtils.url.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(AppUtils.url, AppUtils.customeURL);
    }

    @Test
    public void syncBackUploadsEveryLocalOrderOnceInBatchesOfFifty() throws Exception {
        DeviceScanActivity scanner = OfflineAndLocalStoreTest.offlineScannerAtGates("3,7");
        // Checks in two tickets offline; 100009 was already marked arrived when it was downloaded.
        type(scanner, R.id.et_qrcode_scanned, "100001");
        type(scanner, R.id.et_qrcode_scanned, "100002");
        String arrivedAt = OfflineAndLocalStoreTest.localOrder("100002").getArrivalTime();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        enterPin("1066");
        // One toast is expected per batch, so two more toasts mean both batches have been
        // answered.
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.btn_syncback).performClick();
        waitFor("both batches answered", () -> ShadowToast.shownToastCount() == toasts + 2);
        // 55 local orders split into batches of 50 and 5; either batch can answer last, so either
        // count is accepted.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Uploaded (50|5) orders"));

        int arrived = 0;
        for (int i = 0; i < 55; i++) {
            // Refs 100001 to 100045 and 200001 to 200010 make up the 55 orders; each must have
            // been uploaded exactly once, and the ref id is the assertion message.
            JsonObject record = server.record(String.valueOf(i < 45 ? 100001 + i : 200001 + i - 45));
            assertEquals(record.get("ref_id").getAsString(), 1, record.get("uploads").getAsInt());
            arrived += record.get("has_arrived").getAsInt();
        }
        // Three orders arrived: the two offline check-ins plus 100009.
        assertEquals(3, arrived);
        assertEquals(1, server.record("100009").get("has_arrived").getAsInt());
        assertEquals(1, server.record("100001").get("has_arrived").getAsInt());
        // The upload carries the arrival time recorded locally, unchanged.
        assertEquals(arrivedAt, server.record("100002").get("arrival_time").getAsString());
    }
}
