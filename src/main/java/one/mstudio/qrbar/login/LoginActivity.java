/*
 * Logs a steward in: posts email and password to a login endpoint with Volley and, on success,
 * saves the returned details and token to shared preferences, then opens the landing page.
 * onCreate first chooses the base URL into AppUtils.customeURL from saved settings, then init
 * wires the settings link and the login button. The button checks both fields are non-blank before
 * loginMethod runs. loginMethod needs a network, shows a non-cancellable progress dialog and
 * queues one POST whose listeners dismiss the dialog and act on the JSON error_code.
 */
package one.mstudio.qrbar.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.activity.LandingPageActivity;
import one.mstudio.qrbar.activity.SettingsActivity;
import one.mstudio.qrbar.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public static final String LOGIN_URL = "";
    /**
     * Created on the first attempt made with a network available.
     */
    private RequestQueue queue;
    /**
     * A new dialog is made for each attempt; the response listeners dismiss whichever one this
     * field holds.
     */
    private ProgressDialog progressDialog;

    Button btn_login;
    EditText et_emailid, et_password;
    LinearLayout settings_layout;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String firstName = "", lastName = "";
    int stewardID = 0;
    String isCustomeURLThere = "", customeURL = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // The same file supplies the URL settings read below and receives the login results
        // written in the response handler.
        sharedPreferences = getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        isCustomeURLThere = sharedPreferences.getString("isCustomURLThere", "");
        customeURL = sharedPreferences.getString("customeURL", "");

        // Only "Yes" in any letter case selects the saved custom URL; any other value, including
        // the missing-setting default, uses AppUtils.url. The choice is made only here, so a
        // change made in SettingsActivity applies once this activity is created again.
        if (isCustomeURLThere.equalsIgnoreCase("Yes")) {

            AppUtils.customeURL = customeURL;

        } else {

            AppUtils.customeURL = AppUtils.url;

        }

        init();
    }

    private void init() {

        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);

        settings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });


        et_emailid = (EditText) findViewById(R.id.et_emailid);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed, so whitespace-only input counts as empty; email is
                // checked first, so at most one toast appears per tap.
                if (!TextUtils.isEmpty(et_emailid.getText().toString().trim())) {

                    if (!TextUtils.isEmpty(et_password.getText().toString().trim())) {


                        loginMethod();

                    } else {

                        Toast.makeText(LoginActivity.this, "Please enter your password", Toast.LENGTH_LONG).show();
                    }

                } else {


                    Toast.makeText(LoginActivity.this, "Please enter Email id", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    private void loginMethod() {


        // Without a network nothing is queued and no dialog is shown; only the toast at the end
        // appears.
        if (AppUtils.isNetworkAvailable(this)) {


            // one RequestQueue serves every login attempt
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait........");
            progressDialog.show();
            // Once shown, the user cannot dismiss the dialog, so it closes only when one of the
            // listeners calls dismiss.
            progressDialog.setCancelable(false);
            Log.v("Login", "URL" + AppUtils.customeURL+AppUtils.LOGIN_SERVICE);


            // The endpoint is the chosen base URL followed by AppUtils.LOGIN_SERVICE, concatenated
            // with no separator added.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppUtils.customeURL+AppUtils.LOGIN_SERVICE, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // response of success post request
                    try {
                        // Dismissed before parsing so the dialog still closes when the body is not
                        // valid JSON.
                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(response);

                        // getInt throws JSONException when error_code is missing or not a number;
                        // the catch below then shows "Login failed".
                        int statusCode = jsonObject.getInt("error_code");

                        // 0 means success and 5 means bad credentials; any other code shows a
                        // generic message.
                        if (statusCode == 0) {

                            JSONObject userDetails = jsonObject.getJSONObject("steward_info");

                            firstName = userDetails.getString("first_name");
                            lastName = userDetails.getString("last_name");
                            stewardID = userDetails.getInt("steward_id");
                            editor.putString("email", et_emailid.getText().toString().trim());
                            // The password is not kept; a copy saved by an earlier version is removed.
                            editor.remove("password");
                            editor.putString("FirstName", firstName);
                            editor.putString("LastName", lastName);
                            // Saved as a string, so readers must use getString rather than getInt
                            // for this key.
                            editor.putString("stewardID", String.valueOf(stewardID));
                            // The token is read from the top level of the reply, not from
                            // steward_info.
                            editor.putString("api_token", jsonObject.getString("api_token"));
                            editor.commit();
                            editor.apply();

                            Intent intent = new Intent(LoginActivity.this, LandingPageActivity.class);
                            // finish removes the login screen, so Back from the landing page does
                            // not return here.
                            startActivity(intent);
                            finish();
                            Toast.makeText(LoginActivity.this, "Login Successfull", Toast.LENGTH_LONG).show();

                        } else if (statusCode == 5) {

                            Toast.makeText(LoginActivity.this, "Authenication failed, check again", Toast.LENGTH_LONG).show();

                        } else {

                            Toast.makeText(LoginActivity.this, "something went wrong", Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "Login failed, try again", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Login failed, try again", Toast.LENGTH_LONG).show();
                }
            }) {

                // Volley calls this when building the POST body and form-encodes the map, so the
                // fields are read at send time, not at the button tap.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    params.put("email", et_emailid.getText().toString().trim());
                    params.put("password", et_password.getText().toString().trim());

                    return params;
                }


            };

            // The first attempt waits 10000 ms; the default single retry grows the timeout by the
            // default backoff of 1, to 10000 + 10000 × 1 = 20000 ms. A timed-out login can
            // therefore be sent a second time.
            strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request to the queue
            queue.add(strReq);

        } else {

            Toast.makeText(LoginActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();


        }

    }

}
