/*
 * Lists an event's gates with on/off switches and copies the event's QR and member-card records
 * into the local order store before scanning. On start, if there is a network and an event id, it
 * requests the gate list, empties the store, resets both paging cursors to "0" and starts the QR
 * download. Each QR page is stored and the next page is requested after its last id; once the
 * pages stop advancing, the member-card download pages the same way. The cursors, the API token
 * and the base URL choice live in the "TotalTickets" preferences. Switch changes fill fifteen
 * per-position slots, and the scan button joins them into a comma list for whichever scanner
 * screen the global scanning type picks.
 */
package one.mstudio.qrbar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is held in fields: fifteen gate slots written by the adapter and read by the scan button,
 * two cursor strings sent as reference_id, and one request queue and one progress dialog that all
 * three requests share.
 */
public class GatesListActivity extends AppCompatActivity {

    TextView tv_no_gates;
    Button btn_scan;
    Button btn_sync;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    GatesListAdapter gatesAdapter;

    private RequestQueue queue;
    private ProgressDialog progressDialog;

    /**
     * Each slot holds the gate_id of the row at the matching adapter position while its switch is
     * on, and "" otherwise. Only positions 0 to 14 have a slot, in order from gateOneValue to
     * gateFifteenValue.
     */
    String gateOneValue = "";
    String gateTwoValue = "";
    String gateThreeValue = "";
    String gateFourValue = "";
    String gateFiveValue = "";
    String gateSixValue = "";
    String gateSevenValue = "";
    String gateEightValue = "";
    String gateNineValue = "";
    String gateTenValue = "";
    String gateElevenValue = "";
    String gateTwelveValue = "";
    String gateThirteenValue = "";
    String gateFourteenValue = "";
    String gateFifteenValue = "";
    /**
     * Rebuilt from scratch on each getGatesArrayValue call; it holds the last comma list that
     * method produced.
     */
    String gatesArray = "";
    String eventID = "";
    /**
     * Sent with every request as api_token. It is read once in onCreate, so a token changed later
     * is not seen until the activity is created again.
     */
    String api_token = "";
    /**
     * Only the value "Yes", in any letter case, makes onCreate use customeURL as the base address
     * for requests.
     */
    String isCustomeURLThere = "";
    String customeURL = "";
    GatesListAdapter gatesListAdapter;
    /**
     * Static, so one list is shared by every instance and outlives the activity. Each map holds
     * "gate_id" and "gate_name", and adapter positions index the list directly. Each gates
     * response clears it before refilling it.
     */
    public static ArrayList<HashMap<String, String>> gatesListArrayList = new ArrayList<>();
    RecyclerView gates_recyclerview;

    private List<OrderListItem> orderListItemList = new ArrayList<>();
    private List<OrderInfoItem> orderInfoItemList = new ArrayList<>();
    /**
     * Id of the last record that the most recent page stored, from either download; it becomes the
     * next cursor for that download.
     */
    String ID;
    /**
     * Cursor for the QR download: the id of the last stored QR record, or "0" before any has been
     * stored.
     */
    String reference_code = "";
    /**
     * Cursor for the member-card download, kept apart from the QR cursor so that each chain pages
     * through its own ids.
     */
    String memeber_reference_code = "";
    String saved_event_id = "";
    int count = 0;

    /**
     * orderListQuery stores the QR and member-card records in one store, each record with an id
     * made of the event id plus its ref_id.
     */
    QueryContract.OrderListQuery orderListQuery;
    QueryContract.OrderInfoQuery orderInfoQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gates_list_activity);
        // This private preferences file keeps the base URL choice, the token and both cursors
        // across launches.
        sharedPreferences = getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        isCustomeURLThere = sharedPreferences.getString("isCustomURLThere", "");
        customeURL = sharedPreferences.getString("customeURL", "");

        // AppUtils.customeURL is static and prefixes every request URL in this class, so it must
        // be set before any request below is built.
        if(isCustomeURLThere.equalsIgnoreCase("Yes")) {
            AppUtils.customeURL = customeURL;
        }else {
            AppUtils.customeURL = AppUtils.url;
        }

        api_token = sharedPreferences.getString("api_token", "");
        saved_event_id = sharedPreferences.getString("saved_event_id", "");
        reference_code = sharedPreferences.getString("reference_code", "");
        memeber_reference_code = sharedPreferences.getString("memeber_reference_code", "");

        // A stored "null" or an empty cursor becomes "0", the value that asks for records from the
        // start.
        if(reference_code.equalsIgnoreCase("null") || reference_code.isEmpty()) {
            reference_code = "0";
        }

        if(memeber_reference_code.equalsIgnoreCase("null") || memeber_reference_code.isEmpty()) {
            memeber_reference_code = "0";
        }

        orderListQuery = new OrderListItemQueryImplementation();
        orderInfoQuery = new OrderInfoItemQueryImplementation();

        gates_recyclerview = findViewById(R.id.gates_recyclerview);
        // A grid with a single column, so the gates show as one vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gates_recyclerview.setLayoutManager(mLayoutManager);

        tv_no_gates = findViewById(R.id.tv_no_gates);
        // Stays hidden until the gates response decides between showing the list and showing the
        // empty message.
        tv_no_gates.setVisibility(View.GONE);

        // getGatesList, which runs first below, replaces this dialog, and the downloads then show
        // that replacement.
        progressDialog = new ProgressDialog(GatesListActivity.this);
        // An empty ActivityUtils.event_id skips all loading, and the screen only shows a toast.
        eventID = ActivityUtils.event_id;

        if (AppUtils.isNetworkAvailable(GatesListActivity.this)) {
            if (!eventID.isEmpty()) {
                // The gates request and the QR request go into the same queue and may finish in
                // either order; the gate list does not depend on the download.
                getGatesList();

                // Empties the order store so that the download below refills it; the result of the
                // call is ignored.
                orderListQuery.deleteAllOrderItems(new QueryResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {

                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

                // Both cursors go back to "0" in memory and in preferences, so the first page of
                // each download starts from the beginning.
                reference_code = "0";
                editor.putString("reference_code", "0");
                editor.commit();
                editor.apply();

                memeber_reference_code = "0";
                editor.putString("memeber_reference_code", "0");
                editor.commit();
                editor.apply();

                // Starts the QR paging chain. The member-card chain is started from that chain's
                // last response.
                downLoadQRCodesToLocal(eventID);

            } else {
                Toast.makeText(GatesListActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(GatesListActivity.this, "No Network", Toast.LENGTH_LONG).show();
        }


        btn_sync = findViewById(R.id.btn_sync);
        btn_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a network the store is kept as it is, since nothing could refill it.
                if (!AppUtils.isNetworkAvailable(GatesListActivity.this)) {
                    Toast.makeText(GatesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sync empties the store and resets both cursor fields, so both kinds are
                // downloaded again. The stored cursors are overwritten by the pages that come back.
                orderListQuery.deleteAllOrderItems(new QueryResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {

                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

                reference_code = "0";
                memeber_reference_code = "0";

                // Uses the eventID read in onCreate, not a fresh read of ActivityUtils.event_id.
                downLoadQRCodesToLocal(eventID);
            }
        });

        btn_scan = findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comma list of the gate ids whose switches are on, for example "4,9".
                String gatesValue = getGatesArrayValue();

                // With no gate selected, the toast shows every time. The scanner opens only when
                // ActivityUtils.gatessListArrayList is empty; otherwise the user stays on this
                // screen.
                if (gatesValue.isEmpty()) {

                    Toast.makeText(GatesListActivity.this, "No Gates Selected", Toast.LENGTH_LONG).show();
                    if (ActivityUtils.gatessListArrayList.size() == 0) {
                        Intent intent = new Intent(GatesListActivity.this, DeviceScanActivity.class);
                        startActivity(intent);
                    }
                } else if(ActivityUtils.scanningType.equalsIgnoreCase("DeviceScan")) {
                    Intent intent = new Intent(GatesListActivity.this, DeviceScanActivity.class);
                    ActivityUtils.gatesArray = gatesValue;
                    startActivity(intent);
                }else if(ActivityUtils.scanningType.equalsIgnoreCase("PhoneScan")) {
                    Intent intent = new Intent(GatesListActivity.this, MainActivity.class);
                    ActivityUtils.gatesArray = gatesValue;
                    startActivity(intent);
                }

            }
        });
    }

    /** Stops the request queue, and with it its threads, when the screen goes away. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Requests one page of QR records after reference_code and stores it, then calls itself until
     * a page's last id equals the cursor that was sent. At that point it saves the event as
     * saved_event_id and starts the member-card download. A network failure, reported by the error
     * listener, ends the chain without member cards, while a nonzero error code or an unreadable
     * page still goes on to them.
     */
    private void downLoadQRCodesToLocal(String eventID) {

        if (AppUtils.isNetworkAvailable(GatesListActivity.this)) {
            // Created on first use and reused by all three requests; onDestroy stops it.
            if (queue == null) {
                queue = Volley.newRequestQueue(GatesListActivity.this);
            }
            // The dialog is shown again for every page of the chain. setCancelable(false) stops a
            // back press from closing it.
            progressDialog.setTitle("Please Wait........\n Checking for latest Data");
            progressDialog.show();
            progressDialog.setCancelable(false);

            Log.v("Gates ", "URL " + AppUtils.customeURL + AppUtils.DOWNLOAD_QRCODES_SERVICE);

            // Volley sends the map from getParams as a form body of this POST. The base address is
            // the static AppUtils.customeURL chosen in onCreate.
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.customeURL +
                    AppUtils.DOWNLOAD_QRCODES_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int error_code = jsonObject.getInt("error_code");
                                // Only error_code 0 is read as a page of records. Any other code
                                // shows the server's "error" text instead.
                                if (error_code == 0) {
                                    count = 0;
                                    JSONArray array = jsonObject.getJSONArray("qr_data");
                                    // An empty qr_data array makes this index -1, which throws
                                    // JSONException. The catch below reports it and moves on to
                                    // the member cards, as a server error does.
                                    JSONObject obj = array.getJSONObject(array.length() - 1);
                                    // Read with getString, while the stored cursor comes from
                                    // getInt below. For a numeric id such as 250, both give "250",
                                    // so the stop test compares text that has the same form.
                                    String lastObjectID = obj.getString("id");

                                    // This is the stop test: the chain goes on only while the
                                    // page's last id differs from the cursor sent. Example: cursor
                                    // "0" and a page ending with id "250" stores the page, moves
                                    // the cursor to "250" and asks again; a page whose last id is
                                    // "250" then ends the chain.
                                    if (!reference_code.equalsIgnoreCase(lastObjectID)) {


                                        // Reset for each record, so a record with an empty gates
                                        // array gets "0", not the gate id of the record before it.
                                        // Only the last entry of each gates array is kept. An
                                        // empty gate_id becomes "0" so that Integer.valueOf below
                                        // gets a number.
                                        String gate_id;

                                        // Every record on the page is made into an OrderListItem
                                        // and passed to createOrderItem, whose result is ignored.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            String ref_id = object.getString("ref_id");
                                            gate_id = "0";

                                            JSONArray gates = object.getJSONArray("gates");
                                            for (int j = 0; j < gates.length(); j++) {
                                                JSONObject gate = gates.getJSONObject(j);
                                                gate_id = gate.getString("gate_id");

                                                if (gate_id.isEmpty()) {
                                                    gate_id = "0";
                                                }
                                            }
                                            // cancelled is stored as the server's text, while the
                                            // flags below are read as integers.
                                            String cancelled = object.getString("cancelled");

                                            // has_arrived and has_access are read as integers and
                                            // kept as their decimal text, so 1 becomes "1".
                                            String has_arrived = String.valueOf(object.getInt("has_arrived"));
                                            String arrival_time = object.getString("arrival_time");

                                            // An empty arrival_time is stored as the text "null",
                                            // and an empty scanner_message is treated the same way
                                            // below.
                                            if (arrival_time.isEmpty()) {
                                                arrival_time = "null";
                                            }

                                            String has_access = String.valueOf(object.getInt("has_access"));

                                            // After the loop, the field ID holds the last record's
                                            // id, which equals the page's lastObjectID and becomes
                                            // the next cursor.
                                            ID = String.valueOf(object.getInt("id"));
                                            Log.v("IDDDDD", "= " + ID);

                                            // order_info is looked up again for each field. If the
                                            // object or any of its keys is missing, a
                                            // JSONException ends the page in the catch below.
                                            String order_name = object.getJSONObject("order_info").getString("name");
                                            String order_ticket_name = object.getJSONObject("order_info").getString("ticket_name");
                                            String order_date = object.getJSONObject("order_info").getString("order_date");
                                            String order_reference = object.getJSONObject("order_info").getString("order_reference");
                                            String scanner_message = object.getJSONObject("order_info").getString("scanner_message");
                                            if (scanner_message.isEmpty()) {
                                                scanner_message = "null";
                                            }

                                            String ticket_type = object.getJSONObject("order_info").getString("ticket_type");
                                            // The local id is the event id with ref_id appended:
                                            // event "12" and ref "A7" give "12A7".
                                            String orderID = eventID + ref_id;

                                            // gate_id is parsed as an int here, and the "0"
                                            // default gives gate 0 to a record that has no gate.
                                            OrderListItem orderDetailsItem = new OrderListItem(orderID, ref_id, Integer.valueOf(gate_id), cancelled,
                                                    has_arrived, arrival_time,
                                                    has_access, order_name, order_ticket_name, order_date,
                                                    order_reference, scanner_message, ticket_type);
                                            Log.v("ItemDetails", "= " + orderDetailsItem);

                                            orderListQuery.createOrderItem(orderDetailsItem, new QueryResponse<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean value) {

                                                }

                                                @Override
                                                public void onFailure(String message) {

                                                }
                                            });
                                        }

                                        // The cursor is written to preferences and then read back
                                        // into reference_code, which getParams sends on the next
                                        // request.
                                        editor.putString("reference_code", ID);
                                        editor.commit();
                                        editor.apply();

                                        reference_code = sharedPreferences.getString("reference_code", "");
                                        // Fetch the next batch after the last stored id
                                        downLoadQRCodesToLocal(eventID);

                                    } else {
                                        // Reached when the page's last id repeats the cursor, so
                                        // the page brought no record past the one already stored
                                        // last.
                                        Toast.makeText(GatesListActivity.this, "QR Codes data is upto date", Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                        // saved_event_id is written only when the QR chain ends,
                                        // either up to date here or on a nonzero error code below.
                                        editor.putString("saved_event_id", ActivityUtils.event_id);
                                        editor.commit();
                                        editor.apply();

                                        // Member cards are fetched only once the QR pages report
                                        // up to date, or after a server error or an unreadable
                                        // page below, so the two downloads never page at the same
                                        // time.
                                        getMembersCardsMethod(eventID);

                                    }

                                    /*******Local Data Fetching for Generated QR Code*****/
                                    getLocalDataForQr();

                                } else {
                                    // A nonzero error_code ends the QR chain but still starts the
                                    // member-card download.
                                    progressDialog.dismiss();

                                    String message = jsonObject.getString("error");
                                    Toast.makeText(GatesListActivity.this, message, Toast.LENGTH_LONG).show();

                                    editor.putString("saved_event_id", ActivityUtils.event_id);
                                    editor.commit();
                                    editor.apply();

                                    getMembersCardsMethod(eventID);
                                }


                            } catch (JSONException e) {
                                // A missing or mistyped key also lands here. Any records earlier
                                // in the page were already passed to the store, and the cursor
                                // stays where it was. The member cards still load.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(GatesListActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                getMembersCardsMethod(eventID);
                            }

                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Volley calls this on a timeout after its retry or on a failed
                            // response. The chain stops here, and no member cards are requested.
                            progressDialog.dismiss();
                            Toast.makeText(GatesListActivity.this, "Download failed, try again", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads this when it builds the request body, so for a chained call it
                    // sends reference_code as just updated from the previous page.
                    Map<String, String> params = new HashMap<>();

                    params.put("event_id", eventID);
                    params.put("api_token", api_token);

                    params.put("reference_id", reference_code);

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // A 10 s timeout and one retry. With a multiplier of 1.0, Volley doubles the timeout
            // to 20 s for the retry.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            queue.add(postRequest);
        } else {
            Toast.makeText(GatesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pages member-card records the same way as the QR download, but against the member-card
     * service and memeber_reference_code, writing into the same order store. It ends the whole
     * chain: the up-to-date case, error codes and failures only dismiss the dialog and toast, and
     * it starts no further download.
     */
    private void getMembersCardsMethod(String eventID) {
        if (AppUtils.isNetworkAvailable(GatesListActivity.this)) {
            if (queue == null) {
                queue = Volley.newRequestQueue(GatesListActivity.this);
            }
            progressDialog.setTitle("Please Wait........\n Checking for latest Data");
            progressDialog.show();
            progressDialog.setCancelable(false);

            Log.v("Gates ","URL "+AppUtils.customeURL+AppUtils.DOWNLOAD_MEMBERCARD_QRCODES_SERVICE);

            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.customeURL+
                    AppUtils.DOWNLOAD_MEMBERCARD_QRCODES_SERVICE,
                    new Response.Listener<String>()
                    {
                        @Override

                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int error_code = jsonObject.getInt("error_code");

                                Log.v("QRCodesData"," = "+jsonObject.toString());

                                if (error_code == 0) {
                                    count = 0;
                                    JSONArray array = jsonObject.getJSONArray("qr_data");
                                    // An empty qr_data array throws JSONException here as well,
                                    // and the catch below reports it.
                                    JSONObject obj = array.getJSONObject(array.length()-1);
                                    String lastObjectID = obj.getString("id");

                                    // The loop below overwrites the ID field that the QR chain
                                    // also uses. The QR chain has already ended before this one
                                    // starts, so each chain saves its own last id.
                                    if (!memeber_reference_code.equalsIgnoreCase(lastObjectID)) {


                                        // Only the last gate_id of each record is kept, and an
                                        // empty gates array gives "0", as in the QR download.
                                        String gate_id;

                                        for(int i = 0;i<array.length();i++){
                                            JSONObject object = array.getJSONObject(i);
                                            String ref_id = object.getString("ref_id");
                                            gate_id = "0";

                                            JSONArray gates = object.getJSONArray("gates");
                                            for(int j = 0;j<gates.length();j++) {
                                                JSONObject gate = gates.getJSONObject(j);
                                                gate_id = gate.getString("gate_id");

                                                if(gate_id.isEmpty()) {
                                                    gate_id = "0";
                                                }
                                            }
                                            String cancelled = object.getString("cancelled");

                                            String has_arrived = String.valueOf(object.getInt("has_arrived"));
                                            String arrival_time = object.getString("arrival_time");

                                            if(arrival_time.isEmpty()) {
                                                arrival_time = "null";
                                            }

                                            String has_access = String.valueOf(object.getInt("has_access"));

                                            ID =String.valueOf(object.getInt("id"));
                                            Log.v("IDDDDD","= "+ID);

                                            String order_name = object.getJSONObject("order_info").getString("name");
                                            String order_ticket_name = object.getJSONObject("order_info").getString("ticket_name");
                                            String order_date = object.getJSONObject("order_info").getString("order_date");
                                            String order_reference = object.getJSONObject("order_info").getString("order_reference");
                                            String scanner_message = object.getJSONObject("order_info").getString("scanner_message");

                                            if(scanner_message.isEmpty()) {
                                                scanner_message = "null";
                                            }

                                            String ticket_type = object.getJSONObject("order_info").getString("ticket_type");
                                            String orderID = eventID+ref_id;

                                            OrderListItem orderDetailsItem = new OrderListItem(orderID,ref_id,Integer.valueOf(gate_id),cancelled,
                                                    has_arrived,arrival_time,
                                                    has_access,order_name,order_ticket_name, order_date,
                                                    order_reference,scanner_message,ticket_type);
                                            Log.v("MemberItemDetails","= "+orderDetailsItem);

                                            orderListQuery.createOrderItem(orderDetailsItem, new QueryResponse<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean value) {

                                                }

                                                @Override
                                                public void onFailure(String message) {

                                                }
                                            });
                                        }

                                        // Saved under the member key, read back, and sent as
                                        // reference_id by the next call.
                                        editor.putString("memeber_reference_code", ID);
                                        editor.commit();
                                        editor.apply();

                                        memeber_reference_code = sharedPreferences.getString("memeber_reference_code", "");
                                        // Fetch the next batch after the last stored id
                                        getMembersCardsMethod( eventID);
                                        // Runs right after the next page is queued, so it closes
                                        // the dialog that the call just showed; later member pages
                                        // load without it.
                                        progressDialog.dismiss();
                                    } else {
                                        Toast.makeText(GatesListActivity.this, "QR Codes data is upto date", Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }

                                    /*******Local Data Fetching for Generated QR Code*****/
                                    getLocalDataForQr();

                                } else {
                                    // A nonzero error_code ends the member chain with the server's
                                    // message, and nothing else is started.
                                    progressDialog.dismiss();

                                    String message = jsonObject.getString("error");
                                    Toast.makeText(GatesListActivity.this, message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // As in the QR download, earlier records on the page may already
                                // be stored, and the member cursor keeps its old value.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(GatesListActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            }

                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Ends the member chain. The QR records stored earlier stay in the
                            // store.
                            progressDialog.dismiss();
                            Toast.makeText(GatesListActivity.this, "Download failed, try again", Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();

                    params.put("event_id", eventID);
                    params.put("api_token", api_token);

                    // "0" here asks from the start. onCreate and the sync button set "0".
                    params.put("reference_id", memeber_reference_code);

                    System.out.println("params"+params.keySet());
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            queue.add(postRequest);
        } else {
            Toast.makeText(GatesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every stored record into orderListItemList, replacing its previous contents, and logs
     * each one. It is called after every QR or member page whose error_code is 0, whichever branch
     * that page took.
     */
    private void getLocalDataForQr() {

        orderListQuery.readAllOrderItemList(new QueryResponse<List<OrderListItem>>() {
            @Override
            public void onSuccess(List<OrderListItem> value) {

                // Cleared before adding, so repeated reads do not pile up copies of the same
                // records.
                orderListItemList.clear();
                orderListItemList.addAll(value);
                for(int i=0;i<orderListItemList.size();i++){
                    Log.v("orderListItemsDB","= "+orderListItemList.get(i).toString());
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed read leaves orderListItemList as it was and shows the store's message.
                Toast.makeText(GatesListActivity.this, message, Toast.LENGTH_SHORT).show();

                Log.v("orderListItemsDB","= null");
            }
        });



    }


    /**
     * Fetches the event's gates and fills the static gatesListArrayList with gate_id and
     * gate_name. It shows the list, or the no-gates text when the list is empty or the server
     * returns an error code. Error code 10 gets its own message, and any other nonzero code gets a
     * generic one.
     */
    private void getGatesList() {
        if (AppUtils.isNetworkAvailable(GatesListActivity.this)) {
            if (queue == null) {
                queue = Volley.newRequestQueue(GatesListActivity.this);
            }
            // Replaces the dialog made in onCreate. The QR download started right after shows this
            // same dialog, so the gates response dismisses it even while QR pages are loading,
            // until the next page shows it again.
            progressDialog = new ProgressDialog(GatesListActivity.this);
            progressDialog.setTitle("Please Wait........");
            progressDialog.show();
            progressDialog.setCancelable(false);

            Log.v("Gates ","URL "+AppUtils.customeURL+AppUtils.GATES_LIST_SERVICE);

            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.customeURL + AppUtils.GATES_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                // Cleared before parsing, so an error code or unreadable JSON
                                // leaves the list empty.
                                gatesListArrayList.clear();
                                JSONObject json = new JSONObject(response);
                                int error_code = json.getInt("error_code");
                                if (error_code == 0) {
                                    tv_no_gates.setVisibility(View.GONE);
                                    gates_recyclerview.setVisibility(View.VISIBLE);

                                    JSONArray gateArray = json.getJSONArray("gates");

                                    if (gateArray.length() > 0) {
                                        for (int i = 0; i < gateArray.length(); i++) {
                                            JSONObject gateObject = gateArray.getJSONObject(i);

                                            HashMap<String, String> gatesListHashMap = new HashMap<>();
                                            // gate_id is read as an int and stored as text, so 3
                                            // becomes "3". The bind step compares this text with
                                            // the slot values.
                                            gatesListHashMap.put("gate_id", String.valueOf(gateObject.getInt("gate_id")));
                                            gatesListHashMap.put("gate_name", gateObject.getString("gate_name"));

                                            gatesListArrayList.add(gatesListHashMap);
                                        }

                                        // A new adapter is made for each successful response. It
                                        // reads the static list directly rather than holding its
                                        // own copy.
                                        gatesListAdapter = new GatesListAdapter(GatesListActivity.this);
                                        gates_recyclerview.setAdapter(gatesListAdapter);
                                        gatesListAdapter.notifyDataSetChanged();

                                    } else {
                                        gates_recyclerview.setVisibility(View.GONE);
                                        tv_no_gates.setVisibility(View.VISIBLE);
                                    }

                                } else if (error_code == 10) {
                                    gates_recyclerview.setVisibility(View.GONE);
                                    tv_no_gates.setVisibility(View.VISIBLE);

                                    String message = " No Gates List";
                                    Toast.makeText(GatesListActivity.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    gates_recyclerview.setVisibility(View.GONE);
                                    tv_no_gates.setVisibility(View.VISIBLE);

                                    String message = "Something went wrong";
                                    Toast.makeText(GatesListActivity.this, message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // Unreadable JSON leaves the views as they were and only shows a
                                // toast.
                                e.printStackTrace();
                                Toast.makeText(GatesListActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            }

                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // The list and the views are untouched here; only the dialog closes.
                            progressDialog.dismiss();
                            Toast.makeText(GatesListActivity.this, "Download failed, try again", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("event_id", eventID);
                    params.put("api_token", api_token);

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            queue.add(postRequest);
        } else {
            Toast.makeText(GatesListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the non-empty slots in slot order, with commas only between values. Example: slot one
     * "4", slot two "" and slot three "9" give "4,9", and all empty slots give "". The result is
     * also left in gatesArray.
     */
    private String getGatesArrayValue() {
        gatesArray = "";


        if (!gateOneValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateOneValue;
            } else {
                gatesArray = gatesArray + "," + gateOneValue;
            }
        }
        if (!gateTwoValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateTwoValue;
            } else {
                gatesArray = gatesArray + "," + gateTwoValue;
            }
        }
        if (!gateThreeValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateThreeValue;
            } else {
                gatesArray = gatesArray + "," + gateThreeValue;
            }
        }
        if (!gateFourValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateFourValue;
            } else {
                gatesArray = gatesArray + "," + gateFourValue;
            }
        }
        if (!gateFiveValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateFiveValue;
            } else {
                gatesArray = gatesArray + "," + gateFiveValue;
            }
        }
        if (!gateSixValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateSixValue;
            } else {
                gatesArray = gatesArray + "," + gateSixValue;
            }
        }
        if (!gateSevenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateSevenValue;
            } else {
                gatesArray = gatesArray + "," + gateSevenValue;
            }
        }
        if (!gateEightValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateEightValue;
            } else {
                gatesArray = gatesArray + "," + gateEightValue;
            }
        }
        if (!gateNineValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateNineValue;
            } else {
                gatesArray = gatesArray + "," + gateNineValue;
            }
        }
        if (!gateTenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateTenValue;
            } else {
                gatesArray = gatesArray + "," + gateTenValue;
            }
        }
        if (!gateElevenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateElevenValue;
            } else {
                gatesArray = gatesArray + "," + gateElevenValue;
            }
        }
        if (!gateTwelveValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateTwelveValue;
            } else {
                gatesArray = gatesArray + "," + gateTwelveValue;
            }
        }
        if (!gateThirteenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateThirteenValue;
            } else {
                gatesArray = gatesArray + "," + gateThirteenValue;
            }
        }
        if (!gateFourteenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateFourteenValue;
            } else {
                gatesArray = gatesArray + "," + gateFourteenValue;
            }
        }
        if (!gateFifteenValue.isEmpty()) {
            if (gatesArray.isEmpty()) {
                gatesArray = gateFifteenValue;
            } else {
                gatesArray = gatesArray + "," + gateFifteenValue;
            }
        }

        return gatesArray;
    }

    /**
     * Binds one row for each entry of the static gatesListArrayList and writes each switch change
     * into the activity's slot for that row position. The activity's slot fields are the only
     * record of the selection.
     */
    public class GatesListAdapter extends RecyclerView.Adapter<GatesListAdapter.GatesListViewHolder> {

        Context context;

        public GatesListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public GatesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gate_row_item, parent, false);
            return new GatesListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final GatesListViewHolder holder, final int position) {

            holder.tv_gate_name.setText(gatesListArrayList.get(position).get("gate_name"));
            holder.gate_item.setVisibility(View.VISIBLE);


            // A reused row first shows whether this row's gate is in the selected slots, with no
            // listener, so the listener of the row's earlier position does not fire.
            holder.gate_switch.setOnCheckedChangeListener(null);
            // The switch is on when this row's gate_id is one of the ids in the joined slot list.
            // Example: the slots give "4,9" and the row's id is "9", so the switch is on. With no
            // selection, the split gives [""], and no id matches, because gate ids come from
            // integers.
            holder.gate_switch.setChecked(Arrays.asList(getGatesArrayValue().split(",")).contains(gatesListArrayList.get(position).get("gate_id")));

            // position is captured at bind time and picks the slot. Rows at position 15 or later
            // have no slot, so switching one on sets only ActivityUtils.gatesID, and a rebind
            // shows it off.
            holder.gate_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Holds the gate of the switch turned on most recently; turning a switch
                        // off does not change it.
                        ActivityUtils.gatesID = gatesListArrayList.get(position).get("gate_id");
                        if (position == 0) {
                            gateOneValue = gatesListArrayList.get(0).get("gate_id");
                        } else if (position == 1) {
                            gateTwoValue = gatesListArrayList.get(1).get("gate_id");
                        } else if (position == 2) {
                            gateThreeValue = gatesListArrayList.get(2).get("gate_id");
                        } else if (position == 3) {
                            gateFourValue = gatesListArrayList.get(3).get("gate_id");
                        } else if (position == 4) {
                            gateFiveValue = gatesListArrayList.get(4).get("gate_id");
                        } else if (position == 5) {
                            gateSixValue = gatesListArrayList.get(5).get("gate_id");
                        } else if (position == 6) {
                            gateSevenValue = gatesListArrayList.get(6).get("gate_id");
                        } else if (position == 7) {
                            gateEightValue = gatesListArrayList.get(7).get("gate_id");
                        } else if (position == 8) {
                            gateNineValue = gatesListArrayList.get(8).get("gate_id");
                        } else if (position == 9) {
                            gateTenValue = gatesListArrayList.get(9).get("gate_id");
                        } else if (position == 10) {
                            gateElevenValue = gatesListArrayList.get(10).get("gate_id");
                        } else if (position == 11) {
                            gateTwelveValue = gatesListArrayList.get(11).get("gate_id");
                        } else if (position == 12) {
                            gateThirteenValue = gatesListArrayList.get(12).get("gate_id");
                        } else if (position == 13) {
                            gateFourteenValue = gatesListArrayList.get(13).get("gate_id");
                        } else if (position == 14) {
                            gateFifteenValue = gatesListArrayList.get(14).get("gate_id");
                        }
                    } else {
                        // Clearing the slot drops that gate from the next getGatesArrayValue
                        // result and from the checked state on rebind.
                        if (position == 0) {
                            gateOneValue = "";
                        } else if (position == 1) {
                            gateTwoValue = "";
                        } else if (position == 2) {
                            gateThreeValue = "";
                        } else if (position == 3) {
                            gateFourValue = "";
                        } else if (position == 4) {
                            gateFiveValue = "";
                        } else if (position == 5) {
                            gateSixValue = "";
                        } else if (position == 6) {
                            gateSevenValue = "";
                        } else if (position == 7) {
                            gateEightValue = "";
                        } else if (position == 8) {
                            gateNineValue = "";
                        } else if (position == 9) {
                            gateTenValue = "";
                        } else if (position == 10) {
                            gateElevenValue = "";
                        } else if (position == 11) {
                            gateTwelveValue = "";
                        } else if (position == 12) {
                            gateThirteenValue = "";
                        } else if (position == 13) {
                            gateFourteenValue = "";
                        } else if (position == 14) {
                            gateFifteenValue = "";
                        }
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // The count follows the static list, which getGatesList clears and refills.
            return gatesListArrayList.size();
        }

        /**
         * Looks up the row's views once for each inflated row, so later binds reuse them.
         */
        public class GatesListViewHolder extends RecyclerView.ViewHolder {
            TextView tv_warning_message;
            TextView tv_gate_name;
            Switch gate_switch;
            ConstraintLayout gate_item;

            public GatesListViewHolder(@NonNull View itemView) {
                super(itemView);

                tv_warning_message = itemView.findViewById(R.id.tv_warning_message);
                tv_gate_name = itemView.findViewById(R.id.tv_gate_name);
                gate_switch = itemView.findViewById(R.id.switch_gate);
                gate_item = itemView.findViewById(R.id.gate_item);
            }
        }
    }
}
