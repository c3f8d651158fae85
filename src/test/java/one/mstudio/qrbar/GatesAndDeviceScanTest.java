/*
 * Drives the gates screen and the device scanner against the seeded TicketServer, checking the
 * local order store, the shared ActivityUtils fields, the toasts and the views. The helpers at the
 * top sign in, open an event's gates, wait for both downloads and read the stored orders back
 * through OrderListItemQueryImplementation. Scanner tests type a reference into the scan field,
 * which is enough to send it, and wait on the view that should show the answer. Other tests use
 * failingServer for error replies and check that the progress dialog closes and that Volley's
 * threads end when the screen is destroyed.
 */
package one.mstudio.qrbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.activity.DeviceScanActivity;
import one.mstudio.qrbar.activity.GatesListActivity;
import one.mstudio.qrbar.activity.HomePageActivity;
import one.mstudio.qrbar.activity.MainActivity;
import one.mstudio.qrbar.greyList.database.OrderListItemQueryImplementation;
import one.mstudio.qrbar.greyList.model.OrderListItem;
import one.mstudio.qrbar.utility.ActivityUtils;
import one.mstudio.qrbar.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Gates and ticket download, online check-in and check-out, and the result details. */
@RunWith(RobolectricTestRunner.class)
public class GatesAndDeviceScanTest extends AppTest {

    /**
     * Asserts the result image is visible and returns the drawable resource it was made from,
     * which is how one verdict's picture is told from another.
     */
    static int imageShown(Activity activity) {
        View image = activity.findViewById(R.id.tv_response_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    /** Types a reference into the scanner field and waits until the given view shows the text. */
    static void scan(Activity scanner, String ref, int id, String shows) throws InterruptedException {
        // Setting the text alone starts the scan; no key press or button is needed.
        type(scanner, R.id.et_qrcode_scanned, ref);
        // The answer arrives asynchronously through Volley, so this waits on the view's text.
        waitFor(ref + " shows " + shows, () -> text(scanner, id).equals(shows));
    }

    /** Opens the gates of the home page's first event, as a steward does, and waits for the download. */
    static GatesListActivity openFirstEventsGates() throws InterruptedException {
        signIn("anna@example.com", "gate-pass");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView events = home.findViewById(R.id.rcv_event_list);
        // The seed holds three events; clicking the first row stores its event_id and queues the
        // gates intent.
        waitFor("events listed", () -> events.getChildCount() == 3);
        events.getChildAt(0).performClick();
        // Robolectric does not start the next activity itself, so the intent is taken from the
        // shadow and the screen is built from it.
        Intent open = shadowOf(home).getNextStartedActivity();
        // Counted before the gates screen exists, so waitForBothDownloads counts only that
        // screen's toasts.
        int toasts = ShadowToast.shownToastCount();
        GatesListActivity gates = Robolectric.buildActivity(GatesListActivity.class, open).setup().get();
        waitForBothDownloads(toasts);
        return gates;
    }

    /** The QR codes and then the member cards each end with this toast, and nothing else toasts. */
    static void waitForBothDownloads(int toastsBefore) throws InterruptedException {
        // The count must reach exactly two more; if a third toast, such as an error, comes before
        // a check, the count skips past and the wait fails.
        waitFor("both downloads up to date", () -> ShadowToast.shownToastCount() == toastsBefore + 2);
        assertEquals("QR Codes data is upto date", ShadowToast.getTextOfLatestToast());
    }

    static List<OrderListItem> localOrders() {
        List<OrderListItem> orders = new ArrayList<>();
        // Reads the whole store; because collect ignores failures, a failed read looks like an
        // empty store.
        new OrderListItemQueryImplementation().readAllOrderItemList(collect(orders));
        return orders;
    }

    @Test
    public void gatesScreenListsGatesDownloadsTheEventsRecordsAndOpensTheChosenScanner() throws Exception {
        // The scanning type decides which scanner btn_scan opens further down.
        ActivityUtils.scanningType = "DeviceScan";
        // Drops the first gate of record 100002 on the server, so the gate stored for it becomes
        // that record's next gate, or 0 if none is left.
        server.record("100002").getAsJsonArray("gates").remove(0);
        GatesListActivity gates = openFirstEventsGates();
        RecyclerView list = gates.findViewById(R.id.gates_recyclerview);
        // The first event has three gates.
        waitFor("gates listed", () -> list.getChildCount() == 3);
        assertEquals("North Gate", ((TextView) list.getChildAt(0).findViewById(R.id.tv_gate_name)).getText().toString());

        List<OrderListItem> orders = localOrders();
        // Event 1 gives 55 stored records in all, each checked against its server record.
        assertEquals(55, orders.size());
        for (OrderListItem order : orders) {
            JsonObject record = server.record(order.getRefID());
            assertEquals(1, record.get("event_id").getAsInt());
            // The event QR is the event id followed by the reference, for example "1100002" for
            // reference 100002 in event 1.
            assertEquals("1" + order.getRefID(), order.getEventQR());
            JsonArray recordGates = record.getAsJsonArray("gates");
            // Only the first listed gate is kept, and an empty list stores 0.
            assertEquals(recordGates.size() == 0 ? 0 : recordGates.get(0).getAsInt(), order.getGateID());
            // A JSON null in "cancelled" is stored as the text "null".
            assertEquals(record.get("cancelled").isJsonNull() ? "null" : record.get("cancelled").getAsString(), order.getCancelled());
            assertEquals(record.get("has_arrived").getAsString(), order.getHasArrived());
            assertEquals(record.getAsJsonObject("order_info").get("order_reference").getAsString(), order.getOrderReference());
        }
        // Each of the two downloads leaves its own value in the preferences.
        assertEquals("45", prefs().getString("reference_code", ""));
        assertEquals("110", prefs().getString("memeber_reference_code", ""));

        // Sync downloads both kinds again into the emptied store
        int toasts = ShadowToast.shownToastCount();
        gates.findViewById(R.id.btn_sync).performClick();
        waitForBothDownloads(toasts);
        // Sync empties the store and fills it again, so the count stays at 55 instead of doubling.
        assertEquals(55, localOrders().size());
        assertEquals("110", prefs().getString("memeber_reference_code", ""));
        // without a network Sync keeps the store
        goOffline();
        gates.findViewById(R.id.btn_sync).performClick();
        // Offline, Sync stops at the network check with a toast, and all 55 rows remain.
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(55, localOrders().size());

        gates.findViewById(R.id.btn_scan).performClick();
        assertEquals("No Gates Selected", ShadowToast.getTextOfLatestToast());
        // With no gate switched on, no screen starts.
        assertEquals(null, shadowOf(gates).getNextStartedActivity());

        ((Switch) list.getChildAt(0).findViewById(R.id.switch_gate)).setChecked(true);
        ((Switch) list.getChildAt(2).findViewById(R.id.switch_gate)).setChecked(true);
        gates.findViewById(R.id.btn_scan).performClick();
        // The checked gate ids are joined with commas in list order; rows 0 and 2 hold gates 3 and
        // 9.
        assertEquals("3,9", ActivityUtils.gatesArray);
        assertEquals(DeviceScanActivity.class.getName(), nextScreen(gates));

        ((Switch) list.getChildAt(0).findViewById(R.id.switch_gate)).setChecked(false);
        ActivityUtils.scanningType = "PhoneScan";
        gates.findViewById(R.id.btn_scan).performClick();
        // With row 0 off only "9" is left, and PhoneScan opens MainActivity in place of
        // DeviceScanActivity.
        assertEquals("9", ActivityUtils.gatesArray);
        assertEquals(MainActivity.class.getName(), nextScreen(gates));
    }

    @Test
    public void eventWithoutGatesShowsNoGates() throws Exception {
        signIn("anna@example.com", "gate-pass");
        // Event 3 has no gates on the server, so the list is hidden and the empty text shows
        // instead.
        ActivityUtils.event_id = "3";
        GatesListActivity gates = Robolectric.buildActivity(GatesListActivity.class).setup().get();
        waitFor("no gates", () -> gates.findViewById(R.id.tv_no_gates).getVisibility() == View.VISIBLE);
        // The expected text starts with a space, so it matches the shown message exactly.
        assertTrue(ShadowToast.showedToast(" No Gates List"));
        assertEquals(View.GONE, gates.findViewById(R.id.gates_recyclerview).getVisibility());
    }

    @Test
    public void aFailedOrUnreadableDownloadIsReportedAndFreesTheScreen() throws Exception {
        // Set by hand because this test builds the gates screen without going through the home
        // page.
        ActivityUtils.event_id = "1";
        // Stored before the screen is built, so the screen reads the failing URL when it starts.
        prefs().edit().putString("customeURL", failingServer(500, "")).commit();
        // The count taken before the screen lets the end of the test check that the threads it
        // started have gone.
        long threadsBefore = PhoneScanTest.volleyNetworkThreads();
        ActivityController<GatesListActivity> screen = Robolectric.buildActivity(GatesListActivity.class).setup();
        GatesListActivity gates = screen.get();
        // Two toasts, one for each request that meets the 500 reply.
        waitFor("gates and tickets downloads reported", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Download failed, try again", ShadowToast.getTextOfLatestToast());
        // The progress dialog must close after a failure, or the screen stays blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // an empty page is reported, and the member cards are still asked for
        AppUtils.customeURL = failingServer(200, "{\"error_code\":0,\"qr_data\":[]}");
        int toasts = ShadowToast.shownToastCount();
        gates.findViewById(R.id.btn_sync).performClick();
        // An empty qr_data page is reported and the member cards request still follows, so two
        // toasts come in all.
        waitFor("both downloads reported", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the screen should stop its request threads; the count must fall back to where
        // it was before.
        screen.destroy();
        waitFor("request threads end with the screen", () -> PhoneScanTest.volleyNetworkThreads() <= threadsBefore);
    }

    @Test
    public void aReusedGateRowShowsItsOwnGatesSwitch() throws Exception {
        StringBuilder fifteen = new StringBuilder();
        // Builds 15 gate objects with ids 1 to 15, separated by commas with none before the first.
        for (int id = 1; id <= 15; id++) {
            fifteen.append(id == 1 ? "" : ",").append("{\"gate_id\":").append(id).append(",\"gate_name\":\"Gate ").append(id).append("\"}");
        }
        ActivityUtils.event_id = "1";
        // The failing server answers every request, this gates request included, with status 200
        // and the 15 gates.
        prefs().edit().putString("customeURL", failingServer(200, "{\"error_code\":0,\"gates\":[" + fifteen + "]}")).commit();
        GatesListActivity gates = Robolectric.buildActivity(GatesListActivity.class).setup().get();
        RecyclerView list = gates.findViewById(R.id.gates_recyclerview);
        waitFor("gates listed", () -> list.getChildCount() > 0);
        ((Switch) list.getChildAt(0).findViewById(R.id.switch_gate)).setChecked(true);

        // Scrolling to the last of 15 rows makes the list reuse row views; none of the switches
        // shown may carry over the first gate's checked state.
        list.scrollToPosition(14);
        waitFor("last gate shown", () -> list.findViewHolderForAdapterPosition(14) != null);
        for (int row = 0; row < list.getChildCount(); row++) {
            assertFalse(((Switch) list.getChildAt(row).findViewById(R.id.switch_gate)).isChecked());
        }
        list.scrollToPosition(0);
        waitFor("first gate shown again", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Back at the top the first gate is checked again, so the state belongs to the gate, not
        // to the reused row view.
        assertTrue(((Switch) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_gate)).isChecked());
    }

    static MediaPlayer player(DeviceScanActivity scanner) throws Exception {
        // Reads the private player so the test can check that it was released when the next sound
        // played.
        Field field = DeviceScanActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(scanner);
    }

    static ActivityController<DeviceScanActivity> deviceScannerAtGates(String gates) throws InterruptedException {
        signIn("anna@example.com", "gate-pass");
        // Sets the event and gates the way the gates screen would, before the scanner is built.
        ActivityUtils.event_id = "1";
        ActivityUtils.gatesArray = gates;
        return Robolectric.buildActivity(DeviceScanActivity.class).setup();
    }

    @Test
    public void onlineCheckInShowsTheServersVerdict() throws Exception {
        ActivityController<DeviceScanActivity> screen = deviceScannerAtGates("3,7");
        DeviceScanActivity scanner = screen.get();
        // Counted after setup, so only the threads this test's scans start are expected to end.
        long threadsBefore = PhoneScanTest.volleyNetworkThreads();

        // 100001 checks in at gates 3 and 7: its details show, the server marks it arrived and the
        // scan field is cleared for the next scan.
        scan(scanner, "100001", R.id.tv_punter_name, "Ada Lovelace");
        assertEquals("Stand A", text(scanner, R.id.tv_ticket_name));
        assertEquals("ORD-5000", text(scanner, R.id.tv_order_ref));
        assertEquals(R.drawable.club, imageShown(scanner));
        assertEquals(1, server.record("100001").get("has_arrived").getAsInt());
        assertEquals("", text(scanner, R.id.et_qrcode_scanned));
        MediaPlayer firstSound = player(scanner);

        scan(scanner, "100002", R.id.tv_punter_name, "Alan Turing");
        assertEquals(R.drawable.voucher, imageShown(scanner));
        // The first player has reached END, which it enters once released, before the second sound
        // plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstSound).getState());

        // A second scan of 100001 is reported as used, with the arrival time the server recorded.
        scan(scanner, "100001", R.id.tv_checkin_message, "Ticket already used");
        assertEquals(server.record("100001").get("arrival_time").getAsString(), text(scanner, R.id.tv_checkin_time));
        assertEquals(R.drawable.used_ticket, imageShown(scanner));

        // 100003 is refused at gates 3 and 7 and stays not arrived on the server.
        scan(scanner, "100003", R.id.tv_error_message, "Wrong gate for this ticket");
        assertEquals(R.drawable.reported_lost, imageShown(scanner));
        assertEquals(0, server.record("100003").get("has_arrived").getAsInt());
        // The cancel reason from the record follows the fixed prefix.
        scan(scanner, "100006", R.id.tv_error_message, "Ticket cancelled: Customer Request");
        // A reference the server doesn't know gets the invalid verdict.
        scan(scanner, "999999", R.id.tv_error_message, "Invalid ticket");
        screen.destroy();
        waitFor("request threads end with the screen", () -> PhoneScanTest.volleyNetworkThreads() <= threadsBefore);
    }

    @Test
    public void aFailedOrUnreadableAnswerIsReportedAndTheNextScanStillRuns() throws Exception {
        DeviceScanActivity scanner = deviceScannerAtGates("3,7").get();
        AppUtils.customeURL = failingServer(500, "");
        type(scanner, R.id.et_qrcode_scanned, "100001");
        // A 500 with an empty body ends in a toast and a cleared field.
        waitForToast("Scan failed, try again");
        assertEquals("", text(scanner, R.id.et_qrcode_scanned));

        // A status 200 body that isn't JSON is reported the same way as a failed request.
        AppUtils.customeURL = failingServer(200, "<html>busy</html>");
        int toasts = ShadowToast.shownToastCount();
        type(scanner, R.id.et_qrcode_scanned, "100001");
        // The toast text equals the previous one, so the count is what shows that a new toast
        // appeared.
        waitFor("second failure reported", () -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("Scan failed, try again", ShadowToast.getTextOfLatestToast());

        AppUtils.customeURL = serverUrl;
        // Back on the working server, a normal scan still succeeds after the two failures.
        scan(scanner, "100001", R.id.tv_punter_name, "Ada Lovelace");
    }

    @Test
    public void onlineCheckOutScansOutOnlyTicketsThatAreIn() throws Exception {
        DeviceScanActivity scanner = deviceScannerAtGates("3,7,9").get();
        // The check-out radio button switches the scanner from check-in to check-out.
        scanner.findViewById(R.id.rb_checkout).performClick();

        // 100009 was in, so it is scanned out and the server sets has_arrived back to 0.
        scan(scanner, "100009", R.id.tv_error_message, "Ticket scanned out");
        assertEquals(R.drawable.scanned_out, imageShown(scanner));
        assertEquals(0, server.record("100009").get("has_arrived").getAsInt());

        // 100002 was never checked in, so check-out refuses it.
        scan(scanner, "100002", R.id.tv_checkin_message, "Ticket not checked in");
        assertEquals(R.drawable.multple_ticket_attempts, imageShown(scanner));

        // For 100018 the ticket details show along with the reported_lost image.
        scan(scanner, "100018", R.id.tv_punter_name, "Niklaus Wirth");
        assertEquals(R.drawable.reported_lost, imageShown(scanner));
    }

    @Test
    public void moreShowsTheLastResultAndScanAgainClearsIt() throws Exception {
        DeviceScanActivity scanner = deviceScannerAtGates("3").get();
        // Gate 3 takes 100004, whose details then fill the Info dialog.
        scan(scanner, "100004", R.id.tv_punter_name, "Edsger Dijkstra");

        scanner.findViewById(R.id.btn_more).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ticket_layout).getVisibility());
        assertEquals("Edsger Dijkstra", ((TextView) info.findViewById(R.id.tv_punter_name)).getText().toString());
        assertEquals("ORD-5003", ((TextView) info.findViewById(R.id.tv_order_ref)).getText().toString());
        // The arrival time must not be empty, so the date field is compared with a real value
        // rather than two empty strings.
        assertFalse(server.record("100004").get("arrival_time").getAsString().isEmpty());
        assertEquals(server.record("100004").get("arrival_time").getAsString(), ((TextView) info.findViewById(R.id.tv_date)).getText().toString());
        // The dialog is closed first, so the next one opened becomes the latest dialog.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Scan Again hides the image and clears the last result, so More then opens a dialog with
        // all three sections hidden.
        scanner.findViewById(R.id.btn_scanagain).performClick();
        assertEquals(View.GONE, scanner.findViewById(R.id.tv_response_image).getVisibility());
        scanner.findViewById(R.id.btn_more).performClick();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(empty);
        assertEquals(View.GONE, empty.findViewById(R.id.ticket_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.checkin_layout).getVisibility());
    }
}
