/*
 * Checks scanned ticket references in or out for a steward. Each edit to the scan field is trimmed
 * and, at 3 to 25 characters, dispatched by the check-in and check-out radio buttons. With a
 * network it goes to a Volley POST request, and without one to the local order list through the
 * QueryContract queries. scannedState holds off further dispatch until the chosen path or the
 * scan-again button clears it. Recognised outcomes play a sound, set the result image and store
 * responseCode with the texts that showAlertDialog reads to rebuild the details. onCreate loads
 * the base URL, steward credentials and gate list before any scan.
 */
package one.mstudio.qrbar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.greyList.database.OrderInfoItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.OrderListItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.QueryContract;
import one.mstudio.qrbar.greyList.database.QueryResponse;
import one.mstudio.qrbar.greyList.model.OrderInfoItem;
import one.mstudio.qrbar.greyList.model.OrderListItem;
import one.mstudio.qrbar.utility.ActivityUtils;
import one.mstudio.qrbar.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one Volley queue and one MediaPlayer reference for the life of the screen. onDestroy stops
 * the queue and releases the player, so anything that replaces either field must leave them
 * reachable there.
 */
public class DeviceScanActivity extends AppCompatActivity {

    Toolbar toolbar;

    EditText et_qrcode_scanned;
    /**
     * Opened in onCreate from the "TotalTickets" file. Every value below is read once from it when
     * the screen is created, so a preference that changes later is not seen until the screen is
     * created again.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Each value falls back to an empty string when its key is missing. stewardID and api_token
     * are posted with both online requests, so an empty token still sends a request.
     */
    String firstName = "", lastName = "", stewardID = "", api_token = "";
    TextView tv_punter_name, tv_ticket_name, tv_date, tv_order_ref;
    TextView tv_error_message, tv_checkin_message;
    TextView tv_checkin;
    /**
     * A single dialog is shared by both online requests. It is shown before the POST is queued and
     * dismissed in both the response and the error listeners.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by the first online scan and reused by every later request. It is stopped in
     * onDestroy.
     */
    private RequestQueue queue;
    LinearLayout ticket_layout, error_layout, in_layout, out_layout, checkin_layout;
    /**
     * Holds the configured gates split on commas, for example "3,7" gives "3" and "7", for the
     * exact-match test in offline check-in. Entries are not trimmed, so "3, 7" yields " 7", which
     * no gate number matches.
     */
    String[] gatesArrayList;
    /**
     * Holds the bracketed gate list posted as gate_id[] by online check-in. Its value is set in
     * onCreate.
     */
    String localGatesArray = "";
    /**
     * Loaded from preferences to choose the base URL that onCreate writes into
     * AppUtils.customeURL.
     */
    String isCustomeURLThere = "", customeURL = "";
    /**
     * Is true from the moment a reference is dispatched until the chosen path clears it. While it
     * is true, further edits to the field dispatch nothing, even when their length is in range.
     */
    private boolean scannedState = false;
    Button btn_scanagain, btn_more;
    RadioGroup rg_options;
    RadioButton rb_checkin, rb_checkout;
    /**
     * Lists "0" followed by the configured gates. Offline check-out uses it, so a ticket with gate
     * 0 is accepted there but not by offline check-in.
     */
    private List<String> localGatesList;
    /**
     * Normalised in onCreate: a missing, empty or literal "null" preference becomes "0".
     */
    String reference_code = "";
    TextView tv_time_label;
    ImageView tv_response_image;
    /**
     * Holds the code of the last recorded result. showAlertDialog picks its section from it, and
     * the scan-again button resets it to 0.
     */
    int responseCode;
    /**
     * These hold the texts of the last recorded result for showAlertDialog. Each path overwrites
     * only the ones it needs, so a field can still hold text from an earlier scan.
     */
    String errorMessage, checkinMessage, arrivalTime, punterTitle, ticketName, orderRefference;
    /**
     * Copied from ActivityUtils once in onCreate and posted as event_id by both online requests.
     */
    private String event_id;
    /**
     * Holds the player for the latest sound. newPlayer releases the previous one before a new one
     * is stored here.
     */
    MediaPlayer mediaPlayer;
    /**
     * Created in onCreate. The offline paths read a ticket by its reference and write back the
     * updated record through it.
     */
    QueryContract.OrderListQuery orderListQuery;
    QueryContract.OrderInfoQuery orderInfoQuery;
    /**
     * Used as a buffer that is cleared and refilled with each offline lookup result, so it only
     * ever holds the items of the last lookup.
     */
    private List<OrderListItem> orderListItemList = new ArrayList<>();
    private List<OrderInfoItem> orderInfoItemList = new ArrayList<>();
    String eventID = "";

    /**
     * Wires the screen and loads its configuration. Both of these finish before the text watcher
     * is attached, so no scan can run with unset credentials, gates or URL.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_scan_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Device Scanner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        et_qrcode_scanned = (EditText) findViewById(R.id.et_qrcode_scanned);

        // The preferences are read in a fixed order: the URL choice, then the steward values. Both
        // online requests build their URL from the static AppUtils.customeURL written just below.
        sharedPreferences = getApplicationContext().getSharedPreferences("TotalTickets", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        isCustomeURLThere = sharedPreferences.getString("isCustomURLThere", "");
        customeURL = sharedPreferences.getString("customeURL", "");
        // The custom URL is used only when the flag equals "Yes", ignoring case. Any other value,
        // including a missing one, selects AppUtils.url.
        if (isCustomeURLThere.equalsIgnoreCase("Yes")) {
            AppUtils.customeURL = customeURL;
        } else {
            AppUtils.customeURL = AppUtils.url;
        }

        firstName = sharedPreferences.getString("FirstName", "");
        lastName = sharedPreferences.getString("LastName", "");
        stewardID = sharedPreferences.getString("stewardID", "");
        api_token = sharedPreferences.getString("api_token", "");
        reference_code = sharedPreferences.getString("reference_code", "");
        // The literal text "null" is treated like a missing value. Both become "0".
        if (reference_code.equalsIgnoreCase("null") || reference_code.isEmpty()) {
            reference_code = "0";
        }
        // A single ProgressDialog is created here and reused by every online scan.
        progressDialog = new ProgressDialog(this);
        // Captured once; a later change to ActivityUtils.event_id is not seen by requests from
        // this screen.
        event_id = ActivityUtils.event_id;

        localGatesList = new ArrayList<>();
        orderListQuery = new OrderListItemQueryImplementation();
        orderInfoQuery = new OrderInfoItemQueryImplementation();
        // The three result layouts start hidden, and every result path hides them again. A scan's
        // details reach the user through the image, the sound, a toast and the btn_more dialog,
        // while the TextViews inside the layouts are still written.
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        tv_error_message = (TextView) findViewById(R.id.tv_error_message);

        checkin_layout = (LinearLayout) findViewById(R.id.checkin_layout);
        checkin_layout.setVisibility(View.GONE);
        tv_checkin = (TextView) findViewById(R.id.tv_checkin_time);
        tv_checkin_message = (TextView) findViewById(R.id.tv_checkin_message);

        ticket_layout = (LinearLayout) findViewById(R.id.ticket_layout);
        ticket_layout.setVisibility(View.GONE);
        tv_punter_name = (TextView) findViewById(R.id.tv_punter_name);
        tv_ticket_name = (TextView) findViewById(R.id.tv_ticket_name);
        tv_order_ref = (TextView) findViewById(R.id.tv_order_ref);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time_label = (TextView) findViewById(R.id.tv_time_label);
        in_layout = (LinearLayout) findViewById(R.id.in_layout);
        out_layout = (LinearLayout) findViewById(R.id.out_layout);
        tv_response_image = (ImageView) findViewById(R.id.tv_response_image);
        tv_response_image.setVisibility(View.GONE);
        // scanType hides in_layout for "checkin" and out_layout for "checkout". Any other value
        // leaves both visible, and the comparison is case-sensitive.
        if (ActivityUtils.scanType.equals("checkin")) {
            in_layout.setVisibility(View.GONE);
        } else if (ActivityUtils.scanType.equals("checkout")) {
            out_layout.setVisibility(View.GONE);
        }

        rg_options = (RadioGroup) findViewById(R.id.toggle);
        rb_checkin = (RadioButton) findViewById(R.id.rb_checkin);
        rb_checkout = (RadioButton) findViewById(R.id.rb_checkout);
        // get selected button identifier
        selectedID = rg_options.getCheckedRadioButtonId();

        // initialize gates array
        localGatesArray = ActivityUtils.gatesArray;

        // Wraps the comma list in brackets, for example "3,7" becomes "[3,7]". This string is sent
        // as gate_id[] online; the offline check-in tests whole entries of gatesArrayList.
        localGatesArray = "[" + ActivityUtils.gatesArray + "]";
        // gatesArrayList is built from the same source as the bracketed string, so both describe
        // the same gates.
        gatesArrayList = ActivityUtils.gatesArray.split(",");


        // Worked example: gatesArray "3,7" gives localGatesList "0", "3", "7". An empty gatesArray
        // splits to one empty entry, giving "0" and "".
        String localList[] = ActivityUtils.gatesArray.split(",");
        localGatesList.clear();
        // "0" is added first so that offline check-out accepts gate 0 tickets. Offline check-in
        // tests gatesArrayList, which has no such entry.
        localGatesList.add("0");
        for (int i = 0; i < localList.length; i++) {
            localGatesList.add(localList[i]);
        }

        Log.v("localGatesArray", "= " + localGatesArray);


        // The player is created but not started. The first result's newPlayer call releases it.
        mediaPlayer = newPlayer(R.raw.scanned_out_confirmation);
        btn_scanagain = (Button) findViewById(R.id.btn_scanagain);
        btn_scanagain.setVisibility(View.INVISIBLE);
        // Returns the screen to its idle state: the field is emptied, result views are hidden,
        // stored texts are cleared and scanning is re-enabled.
        btn_scanagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_qrcode_scanned.setText("");
                error_layout.setVisibility(View.GONE);
                ticket_layout.setVisibility(View.GONE);
                checkin_layout.setVisibility(View.GONE);
                tv_response_image.setVisibility(View.GONE);

                // Resets responseCode to 0, which matches none of showAlertDialog's groups, so
                // btn_more then shows a dialog with every section hidden.
                responseCode = 0;
                errorMessage = "";
                checkinMessage = "";
                arrivalTime = "";
                punterTitle = "";
                ticketName = "";
                orderRefference = "";

                // Re-reads the checked radio button into selectedID when the screen is reset.
                selectedID = rg_options.getCheckedRadioButtonId();
                // The player is stopped, released and set to null. newPlayer then has nothing to
                // release, so a player is never released twice.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Allows the next scan.
                scannedState = false;
            }
        });

        btn_more = (Button) findViewById(R.id.btn_more);
        // The dialog is built from the stored responseCode and texts of the last recorded result,
        // not from what is currently on screen.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });


        // Each edit of et_qrcode_scanned, typed or set in code, runs afterTextChanged once.
        et_qrcode_scanned.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field itself and trimmed, so surrounding spaces don't
                // count toward the 3 to 25 character window. The setText("") calls made after a
                // result re-enter here with an empty string, which neither dispatcher acts on.
                String searchedString = et_qrcode_scanned.getText().toString().trim();

                // Connectivity is checked on every edit, so two consecutive scans can take
                // different paths.
                if (AppUtils.isNetworkAvailable(DeviceScanActivity.this)) {
                    doOnlineSearchingMethod(searchedString);
                } else {
                    doOfflineSearchingMethod(searchedString);
                }
            }
        });
    }

    /**
     * Dispatches an offline lookup. Every branch for lengths 3 to 25 does the same thing, so any
     * length in that range dispatches and any other length does nothing. Worked example: "12345"
     * has length 5, and with rb_checkout checked it goes to getTicketDetailsLocalCheckOut.
     */
    private void doOfflineSearchingMethod(String searchedString) {

        // Lengths below 3 never dispatch, which covers the empty text from the setText("") calls
        // and the first one or two characters of a reference.
        if (searchedString.length() == 3) {
            // The flag is set before the call, so a further edit cannot dispatch the same
            // reference again until the lookup clears it.
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    // When neither radio button is checked, the scan falls back to check-in.
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 4) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 5) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 6) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 7) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 8) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 9) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 10) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 11) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 12) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 13) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 14) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 15) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 16) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 17) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 18) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 19) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 20) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 21) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 22) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 23) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 24) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 25) {
            // Length 25 is the longest handled. Longer text dispatches nothing and stays in the
            // field until it is cleared.
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsLocalCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsLocalCheckOut(searchedString);
                } else {
                    getTicketDetailsLocalCheckIn(searchedString);
                }
            }
        }
    }

    /**
     * Checks a ticket out against the local order list. A matching record at an allowed gate that
     * has arrived is written back with hasArrived "0". Other states get the matching error
     * message, and a failed lookup reports an invalid ticket.
     */
    private void getTicketDetailsLocalCheckOut(String resultStr) {

        // Text that is not a decimal int is reported as an invalid ticket and the lookup below
        // never runs.
        if (rejectInvalidReference(resultStr)) {
            return;
        }


        // The flag is cleared before the query starts, so the next qualifying edit can dispatch
        // again even before this result is shown.
        scannedState = false;

        // onSuccess receives the records stored under this reference. onFailure is treated as not
        // found.
        orderListQuery.readOrderItemByRefID(resultStr, new QueryResponse<List<OrderListItem>>() {
            @Override
            public void onSuccess(List<OrderListItem> itemlist) {
                // The buffer is refilled from this result only, so items from an earlier lookup
                // never mix in.
                orderListItemList.clear();
                orderListItemList.addAll(itemlist);
                // Clearing the field re-enters afterTextChanged with empty text, which dispatches
                // nothing.
                et_qrcode_scanned.setText("");


                // Each returned item is judged in turn. With several items, each one plays its
                // sound and the last one's values stay in the stored fields. An empty list shows
                // no message at all.
                for (int i = 0; i < orderListItemList.size(); i++) {
                    Log.v("ItemDetails", "= " + orderListItemList.toString());
                    final OrderListItem orderListItem;
                    String eventQR = orderListItemList.get(i).getEventQR();
                    String refID = orderListItemList.get(i).getRefID();
                    // The int gate is turned into decimal text so it can be compared with the
                    // string entries of localGatesList. Those entries include "0", so gate 0
                    // passes here.
                    String gateID = String.valueOf(orderListItemList.get(i).getGateID());
                    // A cancelled value of the literal text "null" means the ticket is not
                    // cancelled. Any other text, including an empty string, is reported as stolen.
                    String isCancelled = orderListItemList.get(i).getCancelled();
                    String hasArrived = orderListItemList.get(i).getHasArrived();
                    String arrivalTime = orderListItemList.get(i).getArrivalTime();
                    String hasAccess = orderListItemList.get(i).getHasAccess();
                    orderListItemList.get(i).getID();
                    //get checking with gates
                    if (localGatesList.contains(gateID)) {
                        //check if ticket is stolen
                        if (!isCancelled.equalsIgnoreCase("null")) {
                            // The stolen check runs before the arrival checks, so a cancelled
                            // ticket is never checked out.
                            ticketStolenMessageMethod();
                        } else if (hasArrived.equalsIgnoreCase("0")) {
                            // A ticket that has not arrived cannot be checked out.
                            userNotYetCheckedIn();
                        } else if (hasArrived.equalsIgnoreCase("1")) {
                            // Only hasArrived "1" checks out. Any value other than "0" or "1" on
                            // an uncancelled ticket falls through with no message.
                            String punter = orderListItemList.get(i).getName();
                            String order_refference = orderListItemList.get(i).getOrderReference();
                            String ticket_name = orderListItemList.get(i).getTicketName();
                            String order_date = orderListItemList.get(i).getOrderDate();
                            String scanner_message = orderListItemList.get(i).getScannerMessage();
                            String ticket_type = orderListItemList.get(i).getTicketType();
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            // Code 8 puts showAlertDialog in its ticket group, so the errorMessage
                            // set next is not shown there. The dialog shows the stored arrival
                            // time as its date.
                            responseCode = 8;
                            errorMessage = "Checkout Successfull";
                            punterTitle = punter;
                            ticketName = ticket_name;
                            orderRefference = order_refference;
                            // The local arrivalTime shadows the field, so the record's arrival
                            // time is written through DeviceScanActivity.this.
                            DeviceScanActivity.this.arrivalTime = arrivalTime;

                            tv_punter_name.setText(punter);
                            tv_ticket_name.setText(ticket_name);
                            tv_date.setText(order_date);
                            tv_order_ref.setText(order_refference);

                            // The screen image and sound are switched to the scanned-out pair
                            // before the record is saved.
                            tv_response_image.setBackgroundResource(R.drawable.scanned_out);
                            tv_response_image.setVisibility(View.VISIBLE);
                            mediaPlayer = newPlayer(R.raw.scanned_out_confirmation);
                            mediaPlayer.start();

                            // The text goes to tv_error_message inside the hidden error layout.
                            // The toast is what the user sees.
                            tv_error_message.setText("Checkout Successfull");
                            Toast.makeText(DeviceScanActivity.this, "Checkout Successfull", Toast.LENGTH_LONG).show();
                            // The rebuilt record keeps every value except hasArrived, which
                            // becomes "0", and it keeps the old arrival time. A later offline
                            // check-in of this ticket therefore takes the branch for an arrival
                            // time that is not empty.
                            orderListItem = new OrderListItem(eventQR, refID, Integer.valueOf(gateID), isCancelled, "0", arrivalTime, hasAccess, punter, ticket_name, order_date, order_refference, scanner_message, ticket_type);
                            // The save result is only logged. The success image, sound and toast
                            // have already been given, whether or not the write succeeds.
                            orderListQuery.updateOrderItemInList(orderListItem, new QueryResponse<Boolean>() {
                                @Override
                                public void onSuccess(Boolean item) {
                                    Log.v("itemUpdated", "= " + String.valueOf(orderListItem));
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.v("notUpdated", "= " + message);
                                }
                            });
                        }

                    } else {
                        // Any item whose gate is not in the list is reported as a wrong gate,
                        // without looking at its cancelled or arrival state.
                        wrongGateMessageMethod();
                    }
                }

            }

            @Override
            public void onFailure(String message) {
                // A failed lookup empties the field and reports the ticket as invalid.
                et_qrcode_scanned.setText("");
                invalidTicketMethod();
            }
        });
    }

    /**
     * Checks a ticket in against the local order list. A matching record at a configured gate that
     * has not arrived gets the current time and hasArrived "1", and it plays the sound and image
     * for its ticket type. Cancelled, already-arrived and wrong-gate records get their messages
     * instead.
     */
    private void getTicketDetailsLocalCheckIn(String resultStr) {

        // Text that is not a decimal int is reported as an invalid ticket, so the lookup only runs
        // for numeric references that fit in an int.
        if (rejectInvalidReference(resultStr)) {
            return;
        }


        // As in check-out, the flag is cleared before the query, so another edit of 3 to 25
        // characters can dispatch while this lookup is running.
        scannedState = false;
        orderListQuery.readOrderItemByRefID(resultStr, new QueryResponse<List<OrderListItem>>() {
            @Override
            public void onSuccess(List<OrderListItem> itemlist) {
                orderListItemList.clear();
                orderListItemList.addAll(itemlist);
                // Clearing the field re-enters the watcher with empty text, which is ignored.
                et_qrcode_scanned.setText("");

                // Each item is handled in turn. For every item at a matching gate, the "gate id
                // found" toast appears before its result.
                for (int i = 0; i < orderListItemList.size(); i++) {
                    Log.v("ItemDetails", "= " + orderListItemList.toString());
                    final OrderListItem orderListItem;
                    String eventQR = orderListItemList.get(i).getEventQR();
                    String refID = orderListItemList.get(i).getRefID();
                    // The gate must equal a whole configured entry, for example "7" in "3,7"
                    // but not "1" in "3,17". Unlike check-out, gate 0 is not let through.
                    String gateID = String.valueOf(orderListItemList.get(i).getGateID());
                    String isCancelled = orderListItemList.get(i).getCancelled();
                    String hasArrived = orderListItemList.get(i).getHasArrived();
                    String arrivalTime = orderListItemList.get(i).getArrivalTime();
                    String hasAccess = orderListItemList.get(i).getHasAccess();
                    orderListItemList.get(i).getID();

                    //get checking with gates
                    if (Arrays.asList(gatesArrayList).contains(gateID)) {
                        // This toast is queued before any result toast from the message methods,
                        // so it is shown first.
                        Toast.makeText(DeviceScanActivity.this, "gate id found ", Toast.LENGTH_LONG).show();
                        //check if ticket is stolen
                        if (!isCancelled.equalsIgnoreCase("null")) {
                            // A cancelled value other than the literal "null" wins over every
                            // arrival state.
                            ticketStolenMessageMethod();
                        } else if (isCancelled.equalsIgnoreCase("null") && hasArrived.equalsIgnoreCase("0") && arrivalTime.isEmpty()) {
                            // The first check-in case covers a ticket that has never arrived: it
                            // is not cancelled, hasArrived is "0" and the arrival time is empty.
                            Date c = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + c);
                            // The pattern gives day-month-year, a space and a slash, then the hour
                            // and minute on a 24-hour clock, separated by dashes. It uses the
                            // device's default locale and time zone.
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy /HH-mm");
                            // formattedDate is both saved in the record and copied into the
                            // arrivalTime field, so showAlertDialog shows the check-in time as the
                            // date.
                            formattedDate = df.format(c);


                            String punter = orderListItemList.get(i).getName();
                            String order_refference = orderListItemList.get(i).getOrderReference();
                            String ticket_name = orderListItemList.get(i).getTicketName();
                            String order_date = orderListItemList.get(i).getOrderDate();
                            String scanner_message = orderListItemList.get(i).getScannerMessage();
                            String ticket_type = orderListItemList.get(i).getTicketType();
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            // Code 8 selects the dialog's ticket group. On screen, tv_date shows
                            // the order date, while the dialog shows the check-in time.
                            responseCode = 8;
                            punterTitle = punter;
                            ticketName = ticket_name;
                            orderRefference = order_refference;
                            DeviceScanActivity.this.arrivalTime = formattedDate;

                            // The ticket type, compared ignoring case, picks a matched sound and
                            // image. Any other type, including an empty one, gets the valid-ticket
                            // pair.
                            if (ticket_type.equalsIgnoreCase("club")) {
                                mediaPlayer = newPlayer(R.raw.club);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.club);
                            } else if (ticket_type.equalsIgnoreCase("voucher")) {
                                mediaPlayer = newPlayer(R.raw.voucher);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.voucher);
                            } else if (ticket_type.equalsIgnoreCase("concession")) {
                                mediaPlayer = newPlayer(R.raw.concession_go);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.concession_go);
                            } else {
                                mediaPlayer = newPlayer(R.raw.valid_ticket);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.valid_ticket);
                            }

                            tv_punter_name.setText(punter);
                            tv_ticket_name.setText(ticket_name);
                            tv_date.setText(order_date);
                            tv_order_ref.setText(order_refference);

                            // Saving hasArrived "1" with the new time means a second offline
                            // check-in of this ticket reaches alreadyCheckINMessageMethod.
                            orderListItem = new OrderListItem(eventQR, refID, Integer.valueOf(gateID), isCancelled, "1", formattedDate, hasAccess, punter, ticket_name, order_date, order_refference, scanner_message, ticket_type);
                            // The save result is only logged. The success sound and image have
                            // already been given.
                            orderListQuery.updateOrderItemInList(orderListItem, new QueryResponse<Boolean>() {
                                @Override
                                public void onSuccess(Boolean item) {
                                    Log.v("itemUpdated", "= " + String.valueOf(orderListItem));
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.v("notUpdated", "= " + message);
                                }
                            });
                        } else if (isCancelled.equalsIgnoreCase("null") && hasArrived.equalsIgnoreCase("0")) {
                            // This second case is reached when hasArrived is "0" but an arrival
                            // time is stored, as after an offline check-out, which keeps the old
                            // time. It runs the same steps as the first case and overwrites that
                            // time.
                            Date c = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + c);
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy /HH-mm");
                            formattedDate = df.format(c);


                            String punter = orderListItemList.get(i).getName();
                            String order_refference = orderListItemList.get(i).getOrderReference();
                            String ticket_name = orderListItemList.get(i).getTicketName();
                            String order_date = orderListItemList.get(i).getOrderDate();
                            String scanner_message = orderListItemList.get(i).getScannerMessage();
                            String ticket_type = orderListItemList.get(i).getTicketType();
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            responseCode = 8;
                            punterTitle = punter;
                            ticketName = ticket_name;
                            orderRefference = order_refference;
                            DeviceScanActivity.this.arrivalTime = formattedDate;

                            if (ticket_type.equalsIgnoreCase("club")) {
                                mediaPlayer = newPlayer(R.raw.club);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.club);
                            } else if (ticket_type.equalsIgnoreCase("voucher")) {
                                mediaPlayer = newPlayer(R.raw.voucher);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.voucher);
                            } else if (ticket_type.equalsIgnoreCase("concession")) {
                                mediaPlayer = newPlayer(R.raw.concession_go);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.concession_go);
                            } else {
                                mediaPlayer = newPlayer(R.raw.valid_ticket);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.valid_ticket);
                            }

                            tv_punter_name.setText(punter);
                            tv_ticket_name.setText(ticket_name);
                            tv_date.setText(order_date);
                            tv_order_ref.setText(order_refference);

                            // The saved record replaces the old arrival time with the new
                            // formattedDate.
                            orderListItem = new OrderListItem(eventQR, refID, Integer.valueOf(gateID), isCancelled, "1", formattedDate, hasAccess, punter, ticket_name, order_date, order_refference, scanner_message, ticket_type);
                            orderListQuery.updateOrderItemInList(orderListItem, new QueryResponse<Boolean>() {
                                @Override
                                public void onSuccess(Boolean item) {
                                    Log.v("itemUpdated", "= " + String.valueOf(orderListItem));
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.v("notUpdated", "= " + message);
                                }
                            });
                        } else if (hasArrived.equalsIgnoreCase("1")) {
                            // A record that has already arrived is refused. An uncancelled record
                            // whose hasArrived is neither "0" nor "1" gets no message.
                            alreadyCheckINMessageMethod();
                        }


                    } else {
                        // The gate must match a configured entry exactly. Otherwise, the ticket
                        // state is not looked at.
                        wrongGateMessageMethod();
                    }


                }
            }

            @Override
            public void onFailure(String message) {
                // A failed lookup empties the field and reports an invalid ticket.
                et_qrcode_scanned.setText("");
                invalidTicketMethod();
                Log.v("Not item found", "= " + message);
            }
        });
    }

    /**
     * Reports text that is not a decimal int, for example "12AB" or "99999999999", as an invalid
     * ticket and frees the field for the next scan. The parsed value is discarded.
     */
    private boolean rejectInvalidReference(String resultStr) {
        try {
            // Signed values such as "-42" or "+42" parse, so they pass this check and go on to the
            // lookup.
            Integer.valueOf(resultStr);
            return false;
        } catch (NumberFormatException e) {
            // Clearing the flag here lets the next scan dispatch, because the lookup that would
            // normally clear it never runs.
            scannedState = false;
            et_qrcode_scanned.setText("");
            invalidTicketMethod();
            return true;
        }
    }

    /**
     * Releases the previous result's player, so players don't pile up, and creates the next one.
     */
    private MediaPlayer newPlayer(int soundId) {
        // The caller must store the returned player in mediaPlayer right away. Until it does, the
        // field still points at the instance released here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // MediaPlayer.create returns a player that is already prepared for the resource. Every
        // caller starts it.
        return MediaPlayer.create(DeviceScanActivity.this, soundId);
    }

    /**
     * Reports a reference that failed the number check or was not found. Code 12 falls in
     * showAlertDialog's error group, so errorMessage is what the dialog shows.
     */
    private void invalidTicketMethod() {
        checkin_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        ticket_layout.setVisibility(View.GONE);

        responseCode = 12;
        errorMessage = "Invalid Ticket / Ticket Not Found";

        tv_error_message.setText("Invalid Ticket / Ticket Not Found");
        Toast.makeText(DeviceScanActivity.this, "Invalid Ticket / Ticket Not Found", Toast.LENGTH_LONG).show();

        // Uses the lost-ticket sound with the reported_lost image.
        mediaPlayer = newPlayer(R.raw.lost_ticket);
        mediaPlayer.start();
        tv_response_image.setVisibility(View.VISIBLE);
        tv_response_image.setBackgroundResource(R.drawable.reported_lost);

    }

    /**
     * Used only by offline check-out when the record has not arrived. The code is 12, the same as
     * invalid and stolen, so the dialog shows it as an error.
     */
    private void userNotYetCheckedIn() {
        checkin_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        ticket_layout.setVisibility(View.GONE);

        responseCode = 12;
        errorMessage = "User Not Yet Checked IN";

        tv_error_message.setText("User Not Yet Checked IN");
        Toast.makeText(DeviceScanActivity.this, "User Not Yet Checked IN", Toast.LENGTH_LONG).show();

        // Uses the multiple-attempts sound and image, the same pair the online check-out uses for
        // code 6.
        mediaPlayer = newPlayer(R.raw.multiple_ticket_atempts);
        mediaPlayer.start();
        tv_response_image.setBackgroundResource(R.drawable.multple_ticket_attempts);
        tv_response_image.setVisibility(View.VISIBLE);

    }

    /**
     * Used by offline check-in for a record with hasArrived "1". Code 12 puts this text in the
     * dialog's error group.
     */
    private void alreadyCheckINMessageMethod() {
        checkin_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        ticket_layout.setVisibility(View.GONE);

        responseCode = 12;
        errorMessage = "User Already CheckIN";

        tv_error_message.setText("User Already CheckIN");
        Toast.makeText(DeviceScanActivity.this, "User Already CheckIN", Toast.LENGTH_LONG).show();
        // Shows the used-ticket image with the invalid-ticket sound.
        tv_response_image.setVisibility(View.VISIBLE);
        tv_response_image.setBackgroundResource(R.drawable.used_ticket);

        mediaPlayer = newPlayer(R.raw.ticket_invalid);
        mediaPlayer.start();

    }

    /**
     * Used by both offline paths when the cancelled value is anything other than the literal
     * "null". Code 12 puts this text in the dialog's error group.
     */
    private void ticketStolenMessageMethod() {
        checkin_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        ticket_layout.setVisibility(View.GONE);

        responseCode = 12;
        errorMessage = "Reported Stolen, Customer Request";

        tv_error_message.setText("Reported Stolen, Customer Request");
        Toast.makeText(DeviceScanActivity.this, "Reported Stolen, Customer Request", Toast.LENGTH_LONG).show();
        tv_response_image.setVisibility(View.VISIBLE);
        tv_response_image.setBackgroundResource(R.drawable.reported_lost);

        mediaPlayer = newPlayer(R.raw.ticket_reported_lost);
        mediaPlayer.start();

    }

    /**
     * Used by both offline paths when the gate check fails. Code 4 belongs to the dialog's error
     * group, as does the online code 4.
     */
    private void wrongGateMessageMethod() {
        checkin_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        ticket_layout.setVisibility(View.GONE);

        // 4 is the same code the server returns, so the dialog treats the offline and online
        // wrong-gate results alike.
        responseCode = 4;
        errorMessage = "Wrong Gate";

        tv_error_message.setText("Wrong Gate");
        Toast.makeText(DeviceScanActivity.this, "Wrong Gate", Toast.LENGTH_LONG).show();

        mediaPlayer = newPlayer(R.raw.ticket_invalid);
        mediaPlayer.start();
        tv_response_image.setVisibility(View.VISIBLE);
        tv_response_image.setBackgroundResource(R.drawable.reported_lost);

    }

    /**
     * Dispatches online in the same way the offline dispatcher does, to the Volley requests. Here
     * scannedState stays true until that request's response or error listener clears it.
     */
    private void doOnlineSearchingMethod(String searchedString) {
        if (searchedString.length() == 3) {
            // The flag is set before the request is queued, so edits made while the request is in
            // flight dispatch nothing.
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 4) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 5) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 6) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 7) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 8) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 9) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 10) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 11) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 12) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 13) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 14) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 15) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 16) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 17) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 18) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 19) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 20) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 21) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 22) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 23) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 24) {
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        } else if (searchedString.length() == 25) {
            // Length 25 is the longest handled. Longer text is not sent.
            if (!scannedState) {
                scannedState = true;
                if (rb_checkin.isChecked()) {
                    getTicketDetailsCheckIn(searchedString);
                } else if (rb_checkout.isChecked()) {
                    getTicketDetailsCheckOut(searchedString);
                } else {
                    getTicketDetailsCheckIn(searchedString);
                }
            }
        }
    }


    /**
     * Rebuilds the last recorded result in a modal dialog from responseCode and the stored texts.
     * It reads nothing from the on-screen views.
     */
    private void showAlertDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // A fresh view is inflated for each call, with no parent, so the dialog never reuses views
        // from an earlier one.
        View convertView = inflater.inflate(R.layout.response_layout, null);
        LinearLayout ll_error_layout = (LinearLayout) convertView.findViewById(R.id.error_layout);
        LinearLayout ll_checkin_layout = (LinearLayout) convertView.findViewById(R.id.checkin_layout);
        LinearLayout ll_ticket_layout = (LinearLayout) convertView.findViewById(R.id.ticket_layout);
        // Every section starts hidden. A code outside all three groups, such as 0 after scan
        // again, leaves the dialog with only its title and button.
        ll_error_layout.setVisibility(View.GONE);
        ll_checkin_layout.setVisibility(View.GONE);
        ll_ticket_layout.setVisibility(View.GONE);
        TextView tv_error_message = (TextView) convertView.findViewById(R.id.tv_error_message);
        TextView tv_checkin_message = (TextView) convertView.findViewById(R.id.tv_checkin_message);
        TextView tv_checkin = (TextView) convertView.findViewById(R.id.tv_checkin_time);
        TextView tv_punter_name = (TextView) convertView.findViewById(R.id.tv_punter_name);
        TextView tv_ticket_name = (TextView) convertView.findViewById(R.id.tv_ticket_name);
        TextView tv_order_ref = (TextView) convertView.findViewById(R.id.tv_order_ref);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);

        // Code 6 belongs to this error group; the check-out path stores its text in errorMessage.
        if (responseCode == 9 || responseCode == 4 || responseCode == 6 || responseCode == 1 || responseCode == 12) {
            ll_error_layout.setVisibility(View.VISIBLE);
            ll_checkin_layout.setVisibility(View.GONE);
            ll_ticket_layout.setVisibility(View.GONE);
            tv_error_message.setText(errorMessage);
        } else if (responseCode == 3) {
            ll_checkin_layout.setVisibility(View.VISIBLE);
            ll_ticket_layout.setVisibility(View.GONE);
            ll_error_layout.setVisibility(View.GONE);
            tv_checkin_message.setText(checkinMessage);
            tv_checkin.setText(arrivalTime);
        } else if (responseCode == 8 || responseCode == 7) {
            ll_ticket_layout.setVisibility(View.VISIBLE);
            ll_error_layout.setVisibility(View.GONE);
            ll_checkin_layout.setVisibility(View.GONE);
            //set values Details

            tv_punter_name.setText(punterTitle);
            tv_ticket_name.setText(ticketName);
            tv_order_ref.setText(orderRefference);
            // arrivalTime is shown as the date, not the order date, which is the opposite of what
            // tv_date shows on screen for offline check-in.
            tv_date.setText(arrivalTime);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Info");
        alertDialog.setView(convertView);
        // The dialog can't be dismissed by back or an outside tap, only by Done.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }


    /**
     * Posts a check-in for ref_id and turns the reply's error_code into a result. Codes 1 and 4
     * are errors, 3 is already used, 8 and 7 are accepted, 12 is lost, and any other code only
     * gets a toast.
     */
    private void getTicketDetailsCheckIn(final String ref_id) {

        // The network is checked again at send time. In the else branch scannedState stays true,
        // and only btn_scanagain clears it.
        if (AppUtils.isNetworkAvailable(DeviceScanActivity.this)) {
            // One request queue serves every scan.
            if (queue == null) {
                // The queue is created on first use and shared with check-out, so both requests go
                // through the same dispatchers.
                queue = Volley.newRequestQueue(DeviceScanActivity.this);
            }
            //get All item details
            progressDialog.setTitle("Please Wait........");
            // Not cancellable, so the dialog stays until a listener dismisses it.
            progressDialog.show();
            progressDialog.setCancelable(false);
            Log.v("Login", "URL" + AppUtils.customeURL + AppUtils.CHECKIN_TICKET_SERVICE);
            // Volley runs the request off the main thread and delivers both listeners on the main
            // thread, so the views can be updated directly.
            StringRequest postRequest = new StringRequest(Request.
                    Method.POST, AppUtils.customeURL + AppUtils.CHECKIN_TICKET_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The dialog is dismissed first, so a parse failure below still removes
                        // it.
                        progressDialog.dismiss();
                        // Clearing the field re-enters afterTextChanged with empty text, which
                        // dispatches nothing.
                        et_qrcode_scanned.setText("");

                        // A body that is not a JSON object throws JSONException, and the catch
                        // clears scannedState.
                        JSONObject responseObject = new JSONObject(response);
                        // This local shadows the field, which is why the field is written through
                        // DeviceScanActivity.this below. If the body lacks error_code, the catch
                        // clears scannedState.
                        int responseCode = responseObject.getInt("error_code");
                        // The flag is cleared only once error_code has parsed. Every later branch,
                        // including the unknown-code one, leaves scanning enabled.
                        scannedState = false;
                        // Codes 1 and 4 both give the ticket-invalid sound with the reported_lost
                        // image. The dialog shows their error text.
                        if (responseCode == 1 || responseCode == 4) {
                            checkin_layout.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            errorMessage = responseObject.getString("error");

                            tv_error_message.setText(responseObject.getString("error"));
                            Toast.makeText(DeviceScanActivity.this, responseObject.getString("error"), Toast.LENGTH_LONG).show();
                            mediaPlayer = newPlayer(R.raw.ticket_invalid);
                            mediaPlayer.start();
                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.reported_lost);
                        } else if (responseCode == 3) {
                            error_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            checkinMessage = responseObject.getString("error");
                            JSONObject arrival_time = responseObject.getJSONObject("arrival_time");
                            tv_checkin.setText(arrival_time.getString("date"));
                            tv_checkin_message.setText(responseObject.getString("error"));
                            Toast.makeText(DeviceScanActivity.this, responseObject.getString("error"), Toast.LENGTH_LONG).show();
                            arrivalTime = arrival_time.getString("date");
                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.used_ticket);
                            mediaPlayer = newPlayer(R.raw.ticket_invalid);
                            mediaPlayer.start();

                        } else if (responseCode == 8 || responseCode == 7) {
                            // Codes 8 and 7 record the punter, ticket name and order reference
                            // before the ticket type is read. If a later key is missing, those
                            // values stay stored.
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            punterTitle = responseObject.getString("punter");
                            ticketName = responseObject.getString("ticket_name");
                            orderRefference = responseObject.getString("order_reference");

                            // The ticket type picks the sound and image in the same way as offline
                            // check-in, ignoring case, with the valid-ticket pair for any other
                            // type.
                            String ticket_type = responseObject.getString("ticket_type");
                            if (ticket_type.equalsIgnoreCase("club")) {
                                mediaPlayer = newPlayer(R.raw.club);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.club);
                            } else if (ticket_type.equalsIgnoreCase("voucher")) {
                                mediaPlayer = newPlayer(R.raw.voucher);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.voucher);
                            } else if (ticket_type.equalsIgnoreCase("concession")) {
                                mediaPlayer = newPlayer(R.raw.concession_go);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.concession_go);
                            } else {
                                mediaPlayer = newPlayer(R.raw.valid_ticket);
                                mediaPlayer.start();
                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.valid_ticket);
                            }
                            tv_punter_name.setText(responseObject.getString("punter"));
                            tv_ticket_name.setText(responseObject.getString("ticket_name"));
                            // The arrival date is read twice, once for tv_date and once for
                            // arrivalTime, so the screen and the dialog show the same value.
                            JSONObject arrival_time = responseObject.getJSONObject("arrival_time");
                            tv_date.setText(arrival_time.getString("date"));
                            tv_order_ref.setText(responseObject.getString("order_reference"));
                            arrivalTime = arrival_time.getString("date");


                        } else if (responseCode == 12) {
                            // Code 12 gives the lost-ticket sound with the reported_lost image.
                            // The dialog shows the error text.
                            checkin_layout.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            errorMessage = responseObject.getString("error");

                            tv_error_message.setText(responseObject.getString("error"));
                            Toast.makeText(DeviceScanActivity.this, responseObject.getString("error"), Toast.LENGTH_LONG).show();
                            mediaPlayer = newPlayer(R.raw.lost_ticket);
                            mediaPlayer.start();
                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.reported_lost);
                        } else {
                            // For any other code, responseCode and the stored texts are left
                            // unchanged, so btn_more still shows the previous result.
                            Toast.makeText(DeviceScanActivity.this, "Something is there", Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // A JSONException is also thrown by a missing key partway through a
                        // branch. Stored values and views set before that key stay changed.
                        e.printStackTrace();
                        scannedState = false;
                        Toast.makeText(DeviceScanActivity.this, "Scan failed, try again", Toast.LENGTH_LONG).show();
                    }

                    // Prints the raw body whether or not it parsed.
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs on a network failure, on a timeout after the retry, or on a status that
                    // is not a success. The field is cleared and scanning is re-enabled, while the
                    // stored result stays as it was.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    et_qrcode_scanned.setText("");
                    scannedState = false;
                    Toast.makeText(DeviceScanActivity.this, "Scan failed, try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes these pairs into the POST body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("steward_id", stewardID);
                    params.put("api_token", api_token);
                    params.put("ref_id", ref_id);
                    params.put("event_id", event_id);
                    // Only check-in sends the gate list. The check-out request carries none.
                    params.put("gate_id[]", localGatesArray);

                    return params;
                }
            };
            // The timeout is 10000 ms with one retry and a backoff multiplier of 1.0. Volley adds
            // the timeout times the multiplier on retry, so the second attempt waits 20000 ms.
            // That is about 30 seconds in all before the error listener runs.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            // The request goes on the shared queue, which onDestroy stops.
            queue.add(postRequest);
        } else {
            // scannedState is not cleared here.
            Toast.makeText(DeviceScanActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts a check-out for ref_id and turns the reply's error_code into a result. Codes 9 and 4
     * confirm, 6 is multiple attempts, 8 shows the ticket details, and other codes only get a
     * toast.
     */
    private void getTicketDetailsCheckOut(final String ref_id) {

        if (AppUtils.isNetworkAvailable(DeviceScanActivity.this)) {
            // The queue is created only when missing, so check-out reuses the one made by an
            // earlier check-in.
            if (queue == null) {
                queue = Volley.newRequestQueue(DeviceScanActivity.this);
            }
            //get All item details
            progressDialog.setTitle("Please Wait........");
            // Shown before queuing and dismissed in both listeners, as in check-in.
            progressDialog.show();
            progressDialog.setCancelable(false);
            Log.v("Login", "URL" + AppUtils.customeURL + AppUtils.CHECKOUT_TICKET_SERVICE);
            StringRequest postRequest = new StringRequest(Request.
                    Method.POST, AppUtils.customeURL + AppUtils.CHECKOUT_TICKET_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        progressDialog.dismiss();
                        et_qrcode_scanned.setText("");

                        JSONObject responseObject = new JSONObject(response);
                        // The local code shadows the field, which is written through
                        // DeviceScanActivity.this in each handled branch.
                        int responseCode = responseObject.getInt("error_code");
                        // The flag is cleared once error_code has parsed. A failed parse clears it
                        // in the catch.
                        scannedState = false;
                        // Codes 9 and 4 share the scanned-out image and confirmation sound. Their
                        // text goes to errorMessage, which the dialog shows in its error group.
                        if (responseCode == 9 || responseCode == 4) {
                            checkin_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            errorMessage = responseObject.getString("error");
                            tv_response_image.setBackgroundResource(R.drawable.scanned_out);
                            tv_response_image.setVisibility(View.VISIBLE);

                            mediaPlayer = newPlayer(R.raw.scanned_out_confirmation);
                            mediaPlayer.start();

                            tv_error_message.setText(responseObject.getString("error"));
                            Toast.makeText(DeviceScanActivity.this, responseObject.getString("error"), Toast.LENGTH_LONG).show();

                        } else if (responseCode == 6) {
                            // Code 6 uses the multiple-attempts pair and puts its text in the
                            // hidden check-in message view.
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            errorMessage = responseObject.getString("error");
                            mediaPlayer = newPlayer(R.raw.multiple_ticket_atempts);
                            mediaPlayer.start();
                            tv_response_image.setBackgroundResource(R.drawable.multple_ticket_attempts);
                            tv_response_image.setVisibility(View.VISIBLE);
                            // These two views are hidden here, and nothing in the class makes them
                            // visible again for the rest of the screen's life.
                            tv_checkin.setVisibility(View.GONE);
                            tv_time_label.setVisibility(View.GONE);
                            tv_checkin_message.setText(responseObject.getString("error"));
                            Toast.makeText(DeviceScanActivity.this, responseObject.getString("error"), Toast.LENGTH_LONG).show();

                        } else if (responseCode == 8) {
                            // Code 8 stores the ticket details for the dialog's ticket group and
                            // shows the arrival date.
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            DeviceScanActivity.this.responseCode = responseCode;
                            punterTitle = responseObject.getString("punter");
                            ticketName = responseObject.getString("ticket_name");
                            orderRefference = responseObject.getString("order_reference");

                            tv_response_image.setVisibility(View.VISIBLE);
                            // Code 8 pairs the ticket details with the reported_lost image and
                            // sound.
                            tv_response_image.setBackgroundResource(R.drawable.reported_lost);
                            mediaPlayer = newPlayer(R.raw.ticket_reported_lost);
                            mediaPlayer.start();

                            tv_punter_name.setText(responseObject.getString("punter"));
                            tv_ticket_name.setText(responseObject.getString("ticket_name"));
                            JSONObject arrival_time = responseObject.getJSONObject("arrival_time");
                            tv_date.setText(arrival_time.getString("date"));
                            tv_order_ref.setText(responseObject.getString("order_reference"));
                            arrivalTime = arrival_time.getString("date");

                        } else {
                            // Other codes leave responseCode and the stored texts unchanged.
                            Toast.makeText(DeviceScanActivity.this, "Something is there", Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // As in check-in, a missing key stops the branch partway, and its earlier
                        // changes stay.
                        e.printStackTrace();
                        scannedState = false;
                        Toast.makeText(DeviceScanActivity.this, "Scan failed, try again", Toast.LENGTH_LONG).show();
                    }

                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path clears the field and re-enables scanning without touching the
                    // stored result.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    et_qrcode_scanned.setText("");
                    scannedState = false;
                    Toast.makeText(DeviceScanActivity.this, "Scan failed, try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form fields match check-in's except that gate_id[] is not sent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("steward_id", stewardID);
                    params.put("api_token", api_token);
                    params.put("ref_id", ref_id);
                    params.put("event_id", event_id);

                    return params;
                }
            };
            // Check-out uses the same 10000 ms timeout with one retry as check-in.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            queue.add(postRequest);
        } else {
            // As in check-in, scannedState stays set in this branch.
            Toast.makeText(DeviceScanActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the player held in the field at this point is stopped and released. The request queue
     * is stopped with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stopping the queue halts its dispatchers. It is never recreated, because the screen
            // is being destroyed.
            queue.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Holds the last offline check-in time, as produced by the pattern in
     * getTicketDetailsLocalCheckIn. Each offline check-in overwrites it before the record is
     * saved.
     */
    String formattedDate;
    /**
     * Holds the checked radio button's id, read in onCreate and on scan again.
     */
    int selectedID;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen. Other items go to the
        // default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
