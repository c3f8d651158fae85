/*
 * Hides the settings screen behind a PIN dialog, then lets an operator pick the server base URL,
 * clear the local database and upload stored orders. The URL choice is kept in the "TotalTickets"
 * preferences and copied into AppUtils.customeURL, which the upload later uses as the base of its
 * POST address. Sync back reads all local orders, slices them into batches of 50 and posts each
 * batch with Volley through one shared request queue. Pressing back returns to LoginActivity.
 */
package one.mstudio.qrbar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.greyList.database.EventItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.GateItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.OrderListItemQueryImplementation;
import one.mstudio.qrbar.greyList.database.QueryContract;
import one.mstudio.qrbar.greyList.database.QueryResponse;
import one.mstudio.qrbar.greyList.model.OrderListItem;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    Button btn_save, btn_clear_localdb,btn_syncback;
    LinearLayout settings_layout;
    EditText et_custome_url;
    TextView tv_current_url, tv_saved_url;
    Switch url_switch;
    boolean customeUrlStatus = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String isCustomeURLThere = "", customeURL = "";
    String reference_code = "";
    /**
     * Batch window used by sync back: the click handler resets it to 0 and 50, and each upload
     * pass moves it forward by 50.
     */
    int init = 0, range = 100;

    QueryContract.OrderListQuery orderListQuery;
    QueryContract.EventItemQuery eventItemQuery;
    QueryContract.GateItemQuery gateItemQuery;

    /**
     * Reused by every upload pass; each pass clears it and refills it from the database, so the
     * window indices always refer to the latest read.
     */
    private List<OrderListItem> orderListItemList = new ArrayList<>();
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The dialog opens before the layout is hidden, and the settings layout only becomes
        // visible again once the correct PIN is entered.
        showLoginDialog();
        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
        settings_layout.setVisibility(View.GONE);
        sharedPreferences = getSharedPreferences("TotalTickets", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        tv_current_url = (TextView) findViewById(R.id.tv_current_url);
        isCustomeURLThere = sharedPreferences.getString("isCustomURLThere", "");
        reference_code = sharedPreferences.getString("reference_code", "");
        customeURL = sharedPreferences.getString("customeURL", "");
        orderListQuery = new OrderListItemQueryImplementation();
        eventItemQuery = new EventItemQueryImplementation();
        gateItemQuery = new GateItemQueryImplementation();
        et_custome_url = (EditText) findViewById(R.id.et_custome_url);
        et_custome_url.setVisibility(View.GONE);
        tv_saved_url = (TextView) findViewById(R.id.tv_saved_url);
        tv_saved_url.setVisibility(View.GONE);
        url_switch = (Switch) findViewById(R.id.url_switch);
        // The listener is registered before the saved state is applied below, so setChecked(true)
        // fires it and customeUrlStatus and the URL field follow the stored choice.
        // setChecked(false) on an unchecked switch fires nothing, which leaves the default false.
        url_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    customeUrlStatus = true;
                    et_custome_url.setVisibility(View.VISIBLE);
                } else {
                    customeUrlStatus = false;
                    et_custome_url.setVisibility(View.GONE);
                }
            }
        });

        // A saved "Yes" makes the stored custom URL the active base; any other value, including
        // the empty default, falls back to AppUtils.url.
        if (isCustomeURLThere.equalsIgnoreCase("Yes")) {
            AppUtils.customeURL = customeURL;
            tv_current_url.setText("Current URL is \n" + AppUtils.customeURL);
            url_switch.setChecked(true);
        } else {
            AppUtils.customeURL = AppUtils.url;
            tv_current_url.setText("Current URL is \n" + AppUtils.customeURL);
            url_switch.setChecked(false);
        }
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // customeUrlStatus mirrors the switch. When it is on, the field text is stored as
                // the custom URL even if it is empty. AppUtils.customeURL is not changed here; the
                // new value takes effect the next time onCreate reads the preferences.
                if (customeUrlStatus) {
                    editor.putString("isCustomURLThere", "Yes");
                    editor.putString("customeURL", et_custome_url.getText().toString());
                    editor.commit();
                    editor.apply();
                    tv_saved_url.setText("Saved URL is \n " + et_custome_url.getText().toString());
                    tv_saved_url.setVisibility(View.VISIBLE);
                    Toast.makeText(SettingsActivity.this, "URL Saved Successfully", Toast.LENGTH_LONG).show();
                    et_custome_url.setText("");
                    et_custome_url.setVisibility(View.GONE);
                } else {
                    editor.putString("isCustomURLThere", "No");
                    editor.putString("customeURL", "");
                    editor.commit();
                    editor.apply();
                    Toast.makeText(SettingsActivity.this, "Nothing to Save and set to Base URL", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_clear_localdb = (Button) findViewById(R.id.btn_clear_localdb);
        btn_clear_localdb.setVisibility(View.GONE);
        btn_clear_localdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets both stored reference codes to "0" before the order, event and gate
                // tables are deleted.
                editor.putString("reference_code", "0");
                editor.putString("memeber_reference_code", "0");
                editor.commit();
                editor.apply();
                orderListQuery.deleteAllOrderItems(new QueryResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        btn_clear_localdb.setVisibility(View.GONE);
                        Toast.makeText(SettingsActivity.this, "Local DB Cleared", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
                eventItemQuery.deleteAllEvents(new QueryResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {

                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
                gateItemQuery.deleteAllGates(new QueryResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {

                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });

                btn_clear_localdb.setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this, "Local DB Cleared", Toast.LENGTH_LONG).show();

            }
        });


        btn_syncback = (Button)findViewById(R.id.btn_syncback);
        btn_syncback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts at index 0 with a window of 50 items, whatever the window was left at by
                // an earlier sync.
                init = 0;
                range = 50;
                uploadLocalDBToSever(init,range);
            }
        });
    }

    /**
     * Reads every local order, sends the items whose index is at least localInit and below both
     * localRange and the list size, and then calls itself for the next 50. With 120 orders, the
     * passes send indices 0–49, 50–99 and 100–119. After the third pass localRange is 150, which
     * is not below 120, so the recursion stops. With no orders, a single POST is still made with
     * an empty "order_items" array.
     */
    private void uploadLocalDBToSever(final int localInit, final int localRange) {

        orderListQuery.readAllOrderItemList(new QueryResponse<List<OrderListItem>>() {
            @Override
            public void onSuccess(List<OrderListItem> data) {
                orderListItemList.clear();
                orderListItemList.addAll(data);

                // Build the JSON batch of local orders between localInit and localRange
                JSONObject orderListJson = new JSONObject();
                JSONArray orderListJsonArray = new JSONArray();
                // Both bounds are needed: localRange ends the batch, and the size check stops the
                // last, shorter batch from indexing past the list.
                for(int i=localInit; i<localRange && i<orderListItemList.size(); i++){

                    JSONObject orderListJsonObject = new JSONObject();
                    try {
                        orderListJsonObject.put("ref_id",orderListItemList.get(i).getRefID());
                        orderListJsonObject.put("gate_id",orderListItemList.get(i).getGateID());
                        orderListJsonObject.put("cancelled",orderListItemList.get(i).getCancelled());
                        orderListJsonObject.put("hasArrived",orderListItemList.get(i).getHasArrived());
                        orderListJsonObject.put("arrivalTie",orderListItemList.get(i).getArrivalTime());
                        orderListJsonObject.put("hasAccess",orderListItemList.get(i).getHasAccess());
                        orderListJsonObject.put("name",orderListItemList.get(i).getName());
                        orderListJsonObject.put("ticket_name",orderListItemList.get(i).getTicketName());
                        orderListJsonObject.put("order_date",orderListItemList.get(i).getOrderDate());
                        orderListJsonObject.put("order_reference",orderListItemList.get(i).getOrderReference());
                        orderListJsonObject.put("scanner_message",orderListItemList.get(i).getScannerMessage());
                        orderListJsonObject.put("ticket_type",orderListItemList.get(i).getTicketType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    orderListJsonArray.put(orderListJsonObject);

                }
                try {
                    orderListJson.put("order_items", orderListJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postOrderListToServer(orderListJson);

                // The shared fields are moved forward before the next pass so they always hold the
                // window of the pass about to run.
                init = localRange;
                range = localRange+50;

                // Each batch is queued before the next pass starts, and nothing here waits for the
                // server's answer.
                if (localRange < orderListItemList.size()) {
                    uploadLocalDBToSever(init,range);
                }

            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(SettingsActivity.this,errorMessage,Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Posts one batch of local orders, as the JSON text of its "order_items" form field, to the
     * sync back service, and shows the server's answer. All batches share one request queue.
     */
    private void postOrderListToServer(final JSONObject orderListJson) {
        // The queue is created lazily on first use and kept in a field, so later batches and later
        // syncs reuse it.
        if (queue == null) {
            queue = Volley.newRequestQueue(SettingsActivity.this);
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.customeURL + AppUtils.SYNC_BACK_SERVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The answer must be a JSON object. An error_code of 0 reports the
                            // server's count; any other code shows its "error" text. Unparseable
                            // text is only printed, with no toast.
                            if (jsonObject.getInt("error_code") == 0) {
                                Toast.makeText(SettingsActivity.this, "Uploaded " + jsonObject.getInt("count") + " orders", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingsActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SettingsActivity.this, "Sync back failed", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                params.put("order_items", orderListJson.toString());
                return params;
            }
        };
        // Each batch waits up to 10000 ms with 0 retries (a backoff multiplier of 1.0 applies only
        // to retries), so a timeout goes straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(postRequest);
    }

    private void showLoginDialog() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.settings_dialog);
        // Touching outside the dialog does not dismiss it, so the screen stays covered until the
        // PIN is accepted.
        dialog.setCanceledOnTouchOutside(false);

        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin);

        Button btn_login = (Button) dialog.findViewById(R.id.btn_login_settings);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first. Empty input gets its own prompt, and otherwise the
                // text is compared case-insensitively with a fixed PIN.
                if (!TextUtils.isEmpty(et_pin.getText().toString().trim())) {
                    if(et_pin.getText().toString().trim().equalsIgnoreCase("1066")) {
                        dialog.dismiss();
                        settings_layout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(SettingsActivity.this,"Invalid Pin",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this,"Enter your pin",Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();

        // Integer arithmetic sizes the dialog to six sevenths of the screen width; on a
        // 1080-pixel-wide screen that is 6480 / 7 = 925 pixels. It is applied after show(), once
        // the dialog window is in use.
        int dialogWindowWidth = width * 6 / 7;

        dialog.getWindow().setLayout(dialogWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SettingsActivity.this,LoginActivity.class));
        finish();
    }
}
