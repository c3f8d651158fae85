/*
 * Shows the signed-in steward's events in a list. onCreate picks the base URL from the shared
 * preferences, creates the event and gate query objects, and then calls init. init reads the
 * steward's name, id and token and, when the id and token are present, calls getEventsList. That
 * method posts them with Volley and parses the JSON reply into the static eventsListArrayList and
 * ActivityUtils.gatessListArrayList. Each event and gate is also passed to a query object's create
 * method. The logout label clears the saved email and password and returns to LoginActivity.
 */
package one.mstudio.qrbar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.adapter.EventLsitAdapter;
import one.mstudio.qrbar.greyList.database.EventItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.GateItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.QueryContract;
import one.mstudio.qrbar.greyList.database.QueryResponse;
import one.mstudio.qrbar.greyList.model.EventItem;
import one.mstudio.qrbar.greyList.model.GatesItem;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.ActivityUtils;
import one.mstudio.qrbar.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends AppCompatActivity{
    public static final int VALID_YEAR=2019;
    public static final int VALID_MONTH=03;
    public static final int VALID_DATE=30;
    RecyclerView rcv_event_list;
    EventLsitAdapter eventLsitAdapter;
    /**
     * These start as empty strings rather than null, so the isEmpty checks in init work even
     * before the preferences are read.
     */
    String firstName="",lastName="",stewardID="",api_token="";
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    /**
     * Public and static, so it outlives this activity and other classes can read it; every
     * successful response clears it before refilling it.
     */
    public static ArrayList<HashMap<String, String>> eventsListArrayList = new ArrayList<HashMap<String, String>>();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView tv_logout,tv_stewerds_name;
    String isCustomeURLThere="",customeURL="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_activity);

        final Date cal = new Date();
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(cal);
        String[] dayParts = dateString.split("-");
        String year = dayParts[0];
        String month = dayParts[1];
        String day = dayParts[2];
        int YEAR= Integer.valueOf(year);
        int MONTH= Integer.valueOf(month);
        int DAY= Integer.valueOf(day);
        // "TotalTickets" is the preference file that init also reads for the steward's details.
        sharedPreferences = getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        isCustomeURLThere = sharedPreferences.getString("isCustomURLThere","");
        customeURL = sharedPreferences.getString("customeURL","");
        // The comparison ignores case, so "yes" also selects the saved URL; any other value,
        // including the "" returned when the key is absent, falls back to AppUtils.url.
        if(isCustomeURLThere.equalsIgnoreCase("Yes")) {
            AppUtils.customeURL = customeURL;
        }else{
            AppUtils.customeURL = AppUtils.url;
        }

        // These are created before init because init can start the request whose response handler
        // writes through them.
        eventItemQuery = new EventItemQueryImplementation();
        gateItemQuery = new GateItemQueryImplementation();

        init();

    }

    private void init(){
        sharedPreferences = getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        tv_stewerds_name = (TextView) findViewById(R.id.tv_stewerds_name);

        firstName = sharedPreferences.getString("FirstName","");
        lastName = sharedPreferences.getString("LastName","");
        stewardID = sharedPreferences.getString("stewardID","");
        api_token = sharedPreferences.getString("api_token","");
        // If both names are missing, the label shows a single space.
        tv_stewerds_name.setText(firstName+" "+lastName);
        rcv_event_list = (RecyclerView) findViewById(R.id.rcv_event_list);
        // A grid with one column laid out vertically behaves as a plain vertical list.
        GridLayoutManager grid_manageer = new GridLayoutManager(getApplicationContext(), 1);
        grid_manageer.setOrientation(GridLayoutManager.VERTICAL);
        rcv_event_list.setLayoutManager(grid_manageer);

        // Both values are needed for the request parameters; if either is missing, no request is
        // sent and only a toast appears.
        if((!stewardID.isEmpty()) && (!api_token.isEmpty())) {
            getEventsList();
        }else{
            Toast.makeText(HomePageActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

        tv_logout = (TextView) findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email and password are blanked; the steward id, token and names stay in
                // the preferences.
                editor.putString("email", "");
                editor.putString("password", "");
                editor.commit();editor.apply();
                Intent i = new Intent(HomePageActivity.this, LoginActivity.class);
                startActivity(i);
                // The activity is finished so that Back from the login screen does not return
                // here.
                finish();
            }


        });
    }

    private void getEventsList() {

        // Without a network, only a short toast is shown and neither the queue nor the dialog is
        // created.
        if (AppUtils.isNetworkAvailable(HomePageActivity.this)) {

            // A new queue is made on each call and kept in the field so that onDestroy can stop
            // it.
            queue = Volley.newRequestQueue(HomePageActivity.this);
            progressDialog = new ProgressDialog(HomePageActivity.this);
            progressDialog.setTitle("Please Wait........");
            progressDialog.show();
            // The dialog cannot be cancelled, so it stays until one of the two listeners below
            // dismisses it.
            progressDialog.setCancelable(false);
            Log.v("Login", "URL" + AppUtils.customeURL + AppUtils.EVENT_LIST_SERVICE);
            // A StringRequest returns the raw body, which is parsed by hand below; Volley sends
            // the values from getParams as form parameters of this POST.
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,  AppUtils.customeURL +  AppUtils.EVENT_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is dismissed first so that it closes even when
                                // parsing throws.
                                progressDialog.dismiss();
                                // Both lists are emptied before the error code is read, so any
                                // reply that arrives, including codes 10 and others, leaves them
                                // empty unless events follow.
                                ActivityUtils.gatessListArrayList.clear();
                                eventsListArrayList.clear();
                                JSONObject jsonObj = new JSONObject(response);
                                // error_code 0 means success and 10 means no events; any other
                                // value shows a generic toast. A missing key throws JSONException,
                                // which shows the same toast.
                                int error_code = jsonObj.getInt("error_code");
                                if (error_code == 0) {
                                    JSONArray events = jsonObj.getJSONArray("events");

                                    // looping through all events
                                    for (int i = 0; i < events.length(); i++) {
                                        // Each event needs event_id, event_name, an event_date
                                        // object with date, timezone_type and timezone, and a
                                        // gates array. A missing key throws and ends the loop.
                                        // Events already added stay in the list, but no adapter is
                                        // set.
                                        JSONObject c = events.getJSONObject(i);
                                        HashMap<String, String> eventslistMap = new HashMap<String, String>();
                                        eventslistMap.put("event_id", c.getString("event_id"));
                                        eventslistMap.put("event_name", c.getString("event_name"));
                                        // The id is read once as a string for the event map and
                                        // once as an int for the gate maps.
                                        int event_id = c.getInt("event_id");
                                        JSONObject date_obj = c.getJSONObject("event_date");
                                        eventslistMap.put("date", date_obj.getString("date"));
                                        eventslistMap.put("timezone_type", date_obj.getString("timezone_type"));
                                        eventslistMap.put("timezone", date_obj.getString("timezone"));

                                        // Integer.valueOf requires event_id to be an integer
                                        // string.
                                        EventItem eventItem = new EventItem(Integer.valueOf(c.getString("event_id")), c.getString("event_name"));
                                        // Both callbacks are empty, so the result of the database
                                        // write affects neither the lists nor the screen.
                                        eventItemQuery.createEventItem(eventItem, new QueryResponse<Boolean>() {
                                            @Override
                                            public void onFailure(String errorMessage) {

                                            }

                                            @Override
                                            public void onSuccess(Boolean querySuccess) {

                                            }
                                        });

                                        JSONArray gates = c.getJSONArray("gates");
                                        // An event with an empty gates array is still listed; it
                                        // just adds no gate maps.
                                        if (gates.length() > 0) {
                                            for (int j = 0; j < gates.length(); j++) {
                                                JSONObject gateObject = gates.getJSONObject(j);
                                                HashMap<String, String> gateslistMap = new HashMap<String, String>();
                                                int gate_id = gateObject.getInt("gate_id");
                                                String gate_name = gateObject.getString("gate_name");
                                                // Every gate map carries its event id so that the
                                                // gates of all events can share one flat list. For
                                                // example, event 5 with gates 1 and 2 adds two maps,
                                                // both with event_id "5".
                                                gateslistMap.put("event_id", String.valueOf(event_id));
                                                gateslistMap.put("gate_id", String.valueOf(gateObject.getInt("gate_id")));
                                                gateslistMap.put("gate_name", gateObject.getString("gate_name"));

                                                // The gate record also stores the event name, taken
                                                // from the enclosing event object.
                                                GatesItem gatesItem = new GatesItem(Integer.valueOf(c.getString("event_id")), c.getString("event_name"), gate_id, gateObject.getString("gate_name"));
                                                gateItemQuery.createGateItem(gatesItem, new QueryResponse<Boolean>() {
                                                    @Override
                                                    public void onFailure(String errorMessage) {

                                                    }

                                                    @Override
                                                    public void onSuccess(Boolean querySuccess) {

                                                    }
                                                });

                                                ActivityUtils.gatessListArrayList.add(gateslistMap);
                                            }
                                        }
                                        // The event map is added only after all of its gates, so a
                                        // failure inside the gate loop leaves that event out while
                                        // some of its gates may remain.
                                        eventsListArrayList.add(eventslistMap);
                                    }
                                    // A new adapter is built after all events are parsed and is
                                    // given only the activity, not the list itself.
                                    eventLsitAdapter = new EventLsitAdapter(HomePageActivity.this);
                                    rcv_event_list.setAdapter(eventLsitAdapter);
                                    eventLsitAdapter.notifyDataSetChanged();

                                } else if(error_code == 10){
                                    Toast.makeText(HomePageActivity.this, " No Events List", Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(HomePageActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(HomePageActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                            // The whole response is printed after handling, whatever its error
                            // code.
                            System.out.println("response" + response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the dialog is closed and a toast tells the user;
                    // the lists keep their previous contents.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(HomePageActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("steward_id", stewardID);
                    params.put("api_token", api_token);

                    // only the parameter names are logged, the token stays out of the log
                    System.out.println("params" + params.keySet());

                    return params;
                }
            };
            // Each attempt waits 10000 ms, and Volley's default retry count and backoff multiplier
            // apply between attempts.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            queue.add(jsonObjReq);
        } else {
            Toast.makeText(HomePageActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    private void parseResponse(String response) {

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
     * Assigned in onCreate and used only by the response handler to store events; QueryContract
     * types define the create calls.
     */
    QueryContract.EventItemQuery eventItemQuery;

    QueryContract.GateItemQuery gateItemQuery;
}
