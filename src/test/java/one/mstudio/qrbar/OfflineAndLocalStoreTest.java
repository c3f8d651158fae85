/*
 * Exercises the device scanner with the network off, where tickets are judged only against orders
 * downloaded while event 1's gates were opened, and tests the query classes behind that local
 * store, each answering through a QueryResponse callback's onSuccess or onFailure.
 * offlineScannerAtGates and localOrder are helpers that SettingsTest reuses, and Outcome keeps a
 * failure message so tests can assert on empty, unknown or duplicate cases. The last test clears
 * every table through the PIN-guarded settings screen and checks that both stored reference
 * counters go back to "0".
 */
package one.mstudio.qrbar;

import static one.mstudio.qrbar.GatesAndDeviceScanTest.imageShown;
import static one.mstudio.qrbar.GatesAndDeviceScanTest.localOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.List;

import one.mstudio.qrbar.activity.DeviceScanActivity;
import one.mstudio.qrbar.activity.SettingsActivity;
import one.mstudio.qrbar.greyList.database.EventItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.GateItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.OrderInfoItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.OrderListItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.QueryResponse;
import one.mstudio.qrbar.greyList.model.EventItem;
import one.mstudio.qrbar.greyList.model.GatesItem;
import one.mstudio.qrbar.greyList.model.OrderInfoItem;
import one.mstudio.qrbar.greyList.model.OrderListItem;
import one.mstudio.qrbar.utility.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Offline check-in and check-out, the local store, and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndLocalStoreTest extends AppTest {

    /** Downloads event 1 through the gates screen, then takes the network away. */
    static DeviceScanActivity offlineScannerAtGates(String gates) throws InterruptedException {
        // The download has to happen while still online; after goOffline the scanner can only use
        // what this step stored.
        GatesAndDeviceScanTest.openFirstEventsGates();
        goOffline();
        // gatesArray is a static in ActivityUtils holding comma-separated gate ids such as "3,7";
        // it is set here, before the scanner is built.
        ActivityUtils.gatesArray = gates;
        return Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
    }

    /**
     * Reads rows by reference id and requires exactly one, so a missing or duplicated row fails
     * the calling test here.
     */
    static OrderListItem localOrder(String refId) {
        List<OrderListItem> rows = new ArrayList<>();
        new OrderListItemQueryImplementation().readOrderItemByRefID(refId, collect(rows));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void offlineCheckInJudgesTicketsFromTheLocalStore() throws Exception {
        DeviceScanActivity scanner = offlineScannerAtGates("3,7");

        // Typing a code into the field is enough to run the check; no button is pressed.
        type(scanner, R.id.et_qrcode_scanned, "100001");
        assertEquals("Ada Lovelace", text(scanner, R.id.tv_punter_name));
        assertEquals("ORD-5000", text(scanner, R.id.tv_order_ref));
        assertEquals(R.drawable.club, imageShown(scanner));
        assertEquals("1", localOrder("100001").getHasArrived());
        // The arrival time must be two digits, a dash, two digits, a dash, four digits, then " /"
        // and two digit pairs joined by a dash.
        assertTrue(localOrder("100001").getArrivalTime().matches("\\d\\d-\\d\\d-\\d{4} /\\d\\d-\\d\\d"));
        // The server record still shows 0, so an offline check-in changes only the local copy.
        assertEquals(0, server.record("100001").get("has_arrived").getAsInt());

        // An alphanumeric code matches no local order and gets the same message as the unknown
        // number scanned at the end.
        type(scanner, R.id.et_qrcode_scanned, "12AB");
        assertEquals("Invalid Ticket / Ticket Not Found", text(scanner, R.id.tv_error_message));
        type(scanner, R.id.et_qrcode_scanned, "100001");
        // A second scan of an arrived ticket is refused and shows the used-ticket image instead of
        // the category image.
        assertEquals("User Already CheckIN", text(scanner, R.id.tv_error_message));
        assertEquals(R.drawable.used_ticket, imageShown(scanner));
        type(scanner, R.id.et_qrcode_scanned, "100003");
        // Ticket 100003 belongs to gate 9, which is not in this scanner's list "3,7".
        assertEquals("Wrong Gate", text(scanner, R.id.tv_error_message));
        // a gate-9 ticket at gate 39 is at the wrong gate too
        ActivityUtils.gatesArray = "39";
        // A second scanner is built with the new gate list, while scanner keeps serving the later
        // scans.
        DeviceScanActivity gate39 = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        type(gate39, R.id.et_qrcode_scanned, "100003");
        assertEquals("Wrong Gate", text(gate39, R.id.tv_error_message));
        // A refused ticket keeps its local arrival flag at "0".
        assertEquals("0", localOrder("100003").getHasArrived());
        type(scanner, R.id.et_qrcode_scanned, "200005");
        // A ticket reported stolen gets its own reason and is not marked as arrived.
        assertEquals("Reported Stolen, Customer Request", text(scanner, R.id.tv_error_message));
        assertEquals("0", localOrder("200005").getHasArrived());
        type(scanner, R.id.et_qrcode_scanned, "999999");
        assertEquals("Invalid Ticket / Ticket Not Found", text(scanner, R.id.tv_error_message));
    }

    @Test
    public void offlineCheckOutLetsOnlyArrivedTicketsOut() throws Exception {
        DeviceScanActivity scanner = offlineScannerAtGates("3,7,9");
        // Selecting the checkout radio button makes later scans check tickets out instead of in.
        scanner.findViewById(R.id.rb_checkout).performClick();

        // Ticket 100009 was already marked arrived when downloaded, so check-out succeeds and sets
        // its local flag back to "0".
        type(scanner, R.id.et_qrcode_scanned, "100009");
        assertEquals("Checkout Successfull", text(scanner, R.id.tv_error_message));
        assertEquals(R.drawable.scanned_out, imageShown(scanner));
        assertEquals("0", localOrder("100009").getHasArrived());

        // An eleven-digit code that is not in the store is rejected like any unknown ticket.
        type(scanner, R.id.et_qrcode_scanned, "99999999999");
        assertEquals("Invalid Ticket / Ticket Not Found", text(scanner, R.id.tv_error_message));
        type(scanner, R.id.et_qrcode_scanned, "100009");
        // Once checked out, a second check-out is refused and shows the multiple-attempts image.
        assertEquals("User Not Yet Checked IN", text(scanner, R.id.tv_error_message));
        assertEquals(R.drawable.multple_ticket_attempts, imageShown(scanner));

        // Switching back to check-in admits the same ticket again, and its flag returns to "1".
        scanner.findViewById(R.id.rb_checkin).performClick();
        type(scanner, R.id.et_qrcode_scanned, "100009");
        assertEquals("1", localOrder("100009").getHasArrived());
    }

    /** Records whether a callback failed and with what message. */
    static class Outcome<T> implements QueryResponse<T> {
        /**
         * Stays null unless onFailure runs, so a null after a call means no failure was reported;
         * successes are ignored.
         */
        String failure;

        @Override
        public void onSuccess(T object) {
        }

        @Override
        public void onFailure(String errorMessage) {
            failure = errorMessage;
        }
    }

    /**
     * The first field is "1" prepended to the ref id, e.g. "1100" for "100"; the gate and arrival
     * flag vary, and every other field is fixed text, including the literal string "null".
     */
    static OrderListItem order(String refId, int gateId, String hasArrived) {
        return new OrderListItem("1" + refId, refId, gateId, "null", hasArrived, "null", "1", "Ada", "Stand A",
                "2026-06-01", "ORD-1", "null", "club");
    }

    @Test
    public void ordersAreCreatedReadUpdatedByReferenceAndDeleted() {
        OrderListItemQueryImplementation orders = new OrderListItemQueryImplementation();
        Outcome<List<OrderListItem>> empty = new Outcome<>();
        // An empty table is reported through onFailure, not as an empty list.
        orders.readAllOrderItemList(empty);
        assertEquals("There are no Item in database", empty.failure);

        OrderListItem first = order("100", 3, "0");
        orders.createOrderItem(first, new Outcome<>());
        orders.createOrderItem(order("200", 7, "0"), new Outcome<>());
        // Creating an item writes its new row id back into the object passed in, starting at 1.
        assertEquals(1, first.getID());
        assertEquals(2, localOrders().size());

        // Updates match on the reference id, so a freshly built object still updates row 2 and
        // leaves ref 100 untouched.
        orders.updateOrderItemInList(order("200", 7, "1"), new Outcome<>());
        assertEquals("1", localOrder("200").getHasArrived());
        assertEquals(2, localOrder("200").getID());
        assertEquals("0", localOrder("100").getHasArrived());
        // an item read back carries its row id; an update of two rows of its ref_id keeps each id
        OrderListItem readBack = localOrder("200");
        // The orders table accepts a second row with the same ref_id, unlike events, where a
        // repeated id fails.
        orders.createOrderItem(order("200", 7, "0"), new Outcome<>());
        Outcome<Boolean> twoRows = new Outcome<>();
        orders.updateOrderItemInList(readBack, twoRows);
        assertEquals(null, twoRows.failure);
        assertEquals(3, localOrders().get(2).getID());
        Outcome<Boolean> noSuchRef = new Outcome<>();
        // A ref id that matches no row counts as a failure, not a silent no-op.
        orders.updateOrderItemInList(order("300", 7, "1"), noSuchRef);
        assertEquals("No data is updated at all", noSuchRef.failure);
        Outcome<List<OrderListItem>> unknown = new Outcome<>();
        // Reading an unknown ref id fails with the message every read-by-key uses.
        orders.readOrderItemByRefID("300", unknown);
        assertEquals("There are no orders for this table", unknown.failure);

        orders.deleteAllOrderItems(new Outcome<>());
        Outcome<List<OrderListItem>> deleted = new Outcome<>();
        orders.readAllOrderItemList(deleted);
        assertEquals("There are no Item in database", deleted.failure);
    }

    @Test
    public void orderInfoEventsAndGatesAreStoredReadAndDeleted() {
        OrderInfoItemQueryImplementation infos = new OrderInfoItemQueryImplementation();
        // Order info is keyed by an integer ref id, 42 here, while orders use string ref ids.
        OrderInfoItem info = new OrderInfoItem(42, "Ada", "Stand A", "2026-06-01", "ORD-1", "Welcome", "club");
        infos.createOrderInfoItem(info, new Outcome<>());
        infos.createOrderInfoItem(new OrderInfoItem(43, "Alan", "Stand B", "2026-06-02", "ORD-2", "", "voucher"), new Outcome<>());
        List<OrderInfoItem> byRef = new ArrayList<>();
        infos.readOrderInfoItemByRefID(42, collect(byRef));
        // Only the row with ref id 42 comes back; the second item, whose scanner message is empty,
        // is stored but not matched.
        assertEquals(1, byRef.size());
        assertEquals("ORD-1", byRef.get(0).getOrderReference());
        assertEquals("Welcome", byRef.get(0).getScannerMessage());
        List<OrderInfoItem> all = new ArrayList<>();
        infos.readAllOrderInfoItem(collect(all));
        assertEquals(2, all.size());
        infos.deleteAllOrderInfoItems(new Outcome<>());
        Outcome<List<OrderInfoItem>> none = new Outcome<>();
        infos.readOrderInfoItemByRefID(42, none);
        assertEquals("There are no orders for this table", none.failure);

        EventItemQueryImplementation events = new EventItemQueryImplementation();
        events.createEventItem(new EventItem(7, "Summer Final"), new Outcome<>());
        Outcome<Boolean> duplicate = new Outcome<>();
        // Creating event 7 a second time fails with the database's UNIQUE constraint message and
        // leaves a single row.
        events.createEventItem(new EventItem(7, "Summer Final"), duplicate);
        assertTrue(duplicate.failure.contains("UNIQUE"));
        List<EventItem> storedEvents = new ArrayList<>();
        events.readAllEvents(collect(storedEvents));
        assertEquals(1, storedEvents.size());
        assertEquals("Summer Final", storedEvents.get(0).getEventName());
        events.deleteAllEvents(new Outcome<>());
        Outcome<List<EventItem>> noEvents = new Outcome<>();
        events.readAllEvents(noEvents);
        assertEquals("There are no Item in database", noEvents.failure);

        GateItemQueryImplementation gates = new GateItemQueryImplementation();
        gates.createGateItem(new GatesItem(7, "Summer Final", 3, "North Gate"), new Outcome<>());
        GatesItem mainGate = new GatesItem(8, "Autumn Cup", 4, "Main Gate");
        gates.createGateItem(mainGate, new Outcome<>());
        // Creating a gate leaves the given gate id, 4, on the object instead of replacing it with
        // a row number.
        assertEquals(4, mainGate.getGateId());
        List<GatesItem> ofEvent = new ArrayList<>();
        // A read by event id returns only that event's gates, so event 8's Main Gate is not
        // included.
        gates.readGatesByEventID(7, collect(ofEvent));
        assertEquals(1, ofEvent.size());
        assertEquals("North Gate", ofEvent.get(0).getGateName());
        assertEquals(3, ofEvent.get(0).getGateId());
        gates.deleteAllGates(new Outcome<>());
        Outcome<List<GatesItem>> noGates = new Outcome<>();
        gates.readGatesByEventID(8, noGates);
        // After deleteAllGates, event 8 also reports the same no-rows message used by the order
        // reads.
        assertEquals("There are no orders for this table", noGates.failure);
    }

    @Test
    public void clearLocalDbEmptiesTheTablesAndResetsBothCursors() {
        // One row is seeded in each table and both counters are set to nonzero values, so every
        // reset shows.
        new OrderListItemQueryImplementation().createOrderItem(order("100", 3, "1"), new Outcome<>());
        new EventItemQueryImplementation().createEventItem(new EventItem(7, "Summer Final"), new Outcome<>());
        new GateItemQueryImplementation().createGateItem(new GatesItem(7, "Summer Final", 3, "North Gate"), new Outcome<>());
        prefs().edit().putString("reference_code", "45").putString("memeber_reference_code", "110").commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen opens behind a PIN dialog, and 1066 is the PIN it accepts.
        SettingsTest.enterPin("1066");
        settings.findViewById(R.id.btn_clear_localdb).performClick();

        assertEquals("Local DB Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("0", prefs().getString("reference_code", ""));
        assertEquals("0", prefs().getString("memeber_reference_code", ""));
        Outcome<List<OrderListItem>> orders = new Outcome<>();
        new OrderListItemQueryImplementation().readAllOrderItemList(orders);
        Outcome<List<EventItem>> events = new Outcome<>();
        new EventItemQueryImplementation().readAllEvents(events);
        Outcome<List<GatesItem>> gates = new Outcome<>();
        new GateItemQueryImplementation().readGatesByEventID(7, gates);
        // Every read must report a failure, since all tables are empty after clearing; a null
        // failure would mean rows remained.
        assertFalse(orders.failure == null || events.failure == null || gates.failure == null);
    }
}
