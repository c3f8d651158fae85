/*
 * Runs a barcode scanner inside a fragment and sends each scanned code to a ticket check-in or
 * check-out web service with Volley, then shows the reply as an image, a sound, a toast and a
 * detail dialog. onCreate loads the saved flash, autofocus and camera settings and builds one
 * scanner view. onCreateView reads the steward credentials, event id and gate list and wires the
 * buttons and the first result handler. onResume attaches the scanner to the frame and starts the
 * camera; onPause stops it. Each response handler stores its result in shared fields
 * (responseCode, errorMessage, arrivalTime and the ticket details), which showAlertDialog reads
 * later. Only one MediaPlayer is held at a time: each new scan releases the previous one.
 */
package one.mstudio.qrbar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.data.preference.AppPreference;
import one.mstudio.qrbar.utility.ActivityUtils;
import one.mstudio.qrbar.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one ZXingScannerView for the fragment's whole life, from onCreate on; view recreation
 * re-attaches that same instance instead of building a new one.
 */
public class ScanFragment extends Fragment {
    private ViewGroup contentFrame;
    private FloatingActionButton flash, focus, camera;

    private Activity mActivity;
    private Context mContext;

    /**
     * Indices into ZXingScannerView.ALL_FORMATS that the scanner decodes; stays null until
     * setupFormats fills it.
     */
    private ArrayList<Integer> mSelectedIndices;

    /**
     * Both flags come from AppPreference in initVar, are saved again by the toggles, and are
     * reapplied each time the camera starts.
     */
    private boolean isFlash;
    private boolean isAutoFocus;

    /**
     * Camera indices as numbered by android.hardware.Camera. loadCams fills the front and rear
     * ids, and camId is the one passed to startCamera.
     */
    private int rearCamId;
    private int frontCamId;
    private int camId;

    private ZXingScannerView zXingScannerView;
    RadioGroup rg_options;
    RadioButton rb_checkin, rb_checkout;
    LinearLayout error_layout, checkin_layout, ticket_layout, in_layout, out_layout;
    TextView tv_error_message,tv_checkin, tv_checkin_message, tv_punter_name, tv_ticket_name, tv_order_ref, tv_date, tv_time_label;
    ImageView tv_response_image;

    private RequestQueue queue;

    private ProgressDialog progressDialog;

    /**
     * Id of the checked radio button. Each scan reads it again, so the value set in onCreateView
     * only lasts until the first result.
     */
    int selectedID;

    /**
     * Gate ids taken from the comma-separated ActivityUtils.gatesArray; only the loop in
     * onCreateView reads them.
     */
    String[] gatesArrayList;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String firstName = "";
    String lastName = "";
    String stewardID = "";
    String api_token = "";
    String gateOneID = "";
    String gateTwoID = "";
    String gateThreeID = "";
    String gateFourID = "";
    String gateFiveID = "";
    String gateSixID = "";
    String gateSevenID = "";
    String gateEightID = "";
    String gateNineID = "";
    String gateTenID = "";
    /**
     * The gate string wrapped in brackets, sent as the single gate_id[] parameter of a check-in
     * request.
     */
    String localGatesArray = "";
    private String event_id;

    Button btn_more, btn_scanagain;

    /**
     * Text from the last recognised response. showAlertDialog reads these, and scan again clears
     * them to empty strings.
     */
    String errorMessage, checkinMessage, punterTitle, ticketName, orderRefference, arrivalTime;

    /**
     * error_code of the last response that matched a known branch. An unrecognised code leaves it
     * unchanged, and scan again sets it to 0.
     */
    int responseCode;

    /**
     * The player for the result sound. Each result handler stops and releases it before a response
     * creates the next one.
     */
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initVar has to come first, because the scanner view is built with the mActivity it sets.
        super.onCreate(savedInstanceState);
        initVar();

        zXingScannerView = new ZXingScannerView(mActivity);
        // Runs after the view exists, because setupFormats only applies the formats when
        // zXingScannerView is non-null.
        setupFormats();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scan, container, false);

        // The "TotalTickets" preferences hold the steward's identity and token. stewardID and
        // api_token go into the parameters of every request.
        sharedPreferences = getContext().getSharedPreferences("TotalTickets", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        firstName = sharedPreferences.getString("FirstName", "");
        lastName = sharedPreferences.getString("LastName", "");
        stewardID = sharedPreferences.getString("stewardID", "");
        api_token = sharedPreferences.getString("api_token", "");
        // Copied once per view creation, so a later change to ActivityUtils.event_id is not seen
        // until onCreateView runs again.
        event_id = ActivityUtils.event_id;


        error_layout = (LinearLayout) rootView.findViewById(R.id.error_layout);
        // All three result sections start hidden. A response or scan again decides what shows
        // next.
        error_layout.setVisibility(View.GONE);

        tv_error_message = (TextView) rootView.findViewById(R.id.tv_error_message);


        checkin_layout = (LinearLayout) rootView.findViewById(R.id.checkin_layout);
        checkin_layout.setVisibility(View.GONE);

        tv_checkin = (TextView) rootView.findViewById(R.id.tv_checkin_time);
        tv_checkin_message = (TextView) rootView.findViewById(R.id.tv_checkin_message);


        ticket_layout = (LinearLayout) rootView.findViewById(R.id.ticket_layout);
        ticket_layout.setVisibility(View.GONE);
        tv_punter_name = (TextView) rootView.findViewById(R.id.tv_punter_name);
        tv_ticket_name = (TextView) rootView.findViewById(R.id.tv_ticket_name);
        tv_order_ref = (TextView) rootView.findViewById(R.id.tv_order_ref);
        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_time_label = (TextView) rootView.findViewById(R.id.tv_time_label);

        in_layout = (LinearLayout) rootView.findViewById(R.id.in_layout);
        out_layout = (LinearLayout) rootView.findViewById(R.id.out_layout);

        tv_response_image = (ImageView) rootView.findViewById(R.id.tv_response_image);

        tv_response_image.setVisibility(View.GONE);


        // scanType "checkin" hides in_layout and "checkout" hides out_layout. Any other value
        // leaves both visible.
        if (ActivityUtils.scanType.equals("checkin")){
            in_layout.setVisibility(View.GONE);
        }else if (ActivityUtils.scanType.equals("checkout")){
            out_layout.setVisibility(View.GONE);
        }

        rg_options = (RadioGroup) rootView.findViewById(R.id.toggle);
        rb_checkin = (RadioButton) rootView.findViewById(R.id.rb_checkin);
        rb_checkout = (RadioButton) rootView.findViewById(R.id.rb_checkout);

        selectedID = rg_options.getCheckedRadioButtonId();

        localGatesArray = ActivityUtils.gatesArray;
        // Overwrites the previous line. For example, "3,5" becomes "[3,5]", which check-in sends
        // as one value.
        localGatesArray = "["+ActivityUtils.gatesArray+"]";
        // "3,5" gives {"3","5"}. An empty string gives one empty entry, so the loop below sets
        // gateOneID to "".
        gatesArrayList = ActivityUtils.gatesArray.split(",");

        // Copies at most the first ten entries, in order, into gateOneID through gateTenID.
        // Entries after the tenth are skipped.
        for (int gate = 0; gate < gatesArrayList.length; gate++){
            if (gate == 0){
                gateOneID = gatesArrayList[0];
            }else if (gate == 1){
                gateTwoID = gatesArrayList[1];
            }else if (gate == 2){
                gateThreeID = gatesArrayList[2];
            }else if (gate == 3){
                gateFourID = gatesArrayList[3];
            }else if (gate == 4){
                gateFiveID = gatesArrayList[4];
            }else if (gate == 5){
                gateSixID = gatesArrayList[5];
            }else if (gate == 6){
                gateSevenID = gatesArrayList[6];
            }else if (gate == 7){
                gateEightID = gatesArrayList[7];
            }else if (gate == 8){
                gateNineID = gatesArrayList[8];
            }else if (gate == 9){
                gateTenID = gatesArrayList[9];
            }
        }

        // initView has to run before initListener, which sets click listeners on the buttons that
        // initView looks up.
        initView(rootView);
        initListener();

        // A player exists from the start; the first result handler stops and releases it.
        mediaPlayer = MediaPlayer.create(getContext(),R.raw.scanned_out_confirmation);


        // Clears the on-screen result and the fields the dialog reads, then restarts the camera
        // for the next scan.
        btn_scanagain = (Button) rootView.findViewById(R.id.btn_scanagain);
        btn_scanagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_layout.setVisibility(View.GONE);
                ticket_layout.setVisibility(View.GONE);
                checkin_layout.setVisibility(View.GONE);
                tv_response_image.setVisibility(View.GONE);

                // 0 matches no branch in showAlertDialog, so the dialog opens empty until a new
                // response arrives.
                responseCode = 0;
                errorMessage = "";
                checkinMessage = "";
                arrivalTime = "";
                punterTitle = "";
                ticketName = "";
                orderRefference = "";


                // The chosen camera is reopened with the saved flash and autofocus, as in
                // activateScanner.
                zXingScannerView.startCamera(camId);
                zXingScannerView.setFlash(isFlash);
                zXingScannerView.setAutoFocus(isAutoFocus);
                // This replaces the handler set in initListener. Like that one, it releases the
                // previous sound before the response creates a new one; unlike it, it doesn't stop
                // the camera after a result.
                zXingScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
                    @Override
                    public void handleResult(Result result) {
                        // Read on every scan, so a toggle changed between scans takes effect at
                        // once.
                        selectedID = rg_options.getCheckedRadioButtonId();

                        if (mediaPlayer != null){
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        final String resultStr = result.getText();

                        // Check-in runs only when the rb_checkin button is checked and scanType
                        // is "checkin". Every other combination posts to the check-out service,
                        // including scanType "checkout" with either button checked.
                        if (selectedID == R.id.rb_checkin && ActivityUtils.scanType.equals("checkin")){
                            getTicketDetailsCheckIn(resultStr);
                        }else {
                            getTicketDetailsCheckOut(resultStr);
                        }
                    }
                });
            }
        });

        // Shows the details of the last stored result in a dialog.
        btn_more = (Button) rootView.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });

        return rootView;
    }

    /**
     * Inflates a new response_layout each time and fills only its own local views, so the
     * fragment's on-screen views are not affected.
     */
    private void showAlertDialog(){

        View view = getLayoutInflater().inflate(R.layout.response_layout,null);

        LinearLayout ll_error_layout, ll_checkin_layout, ll_ticket_layout;
        ll_error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        ll_checkin_layout = (LinearLayout) view.findViewById(R.id.checkin_layout);
        ll_ticket_layout = (LinearLayout) view.findViewById(R.id.ticket_layout);

        ll_error_layout.setVisibility(View.GONE);
        ll_checkin_layout.setVisibility(View.GONE);
        ll_ticket_layout.setVisibility(View.GONE);

        TextView tv_error_message, tv_checkin_message, tv_checkin, tv_punter_name, tv_ticket_name, tv_order_ref, tv_date;

        tv_error_message = (TextView) view.findViewById(R.id.tv_error_message);
        tv_checkin_message = (TextView) view.findViewById(R.id.tv_checkin_message);
        tv_checkin = (TextView) view.findViewById(R.id.tv_checkin_time);
        tv_punter_name = (TextView) view.findViewById(R.id.tv_punter_name);
        tv_ticket_name = (TextView) view.findViewById(R.id.tv_ticket_name);
        tv_order_ref = (TextView) view.findViewById(R.id.tv_order_ref);
        tv_date = (TextView) view.findViewById(R.id.tv_date);

        // Each group matches the fields its response branch fills: errorMessage for 9, 4, 6, 1 and
        // 12; checkinMessage and arrivalTime for 3; punter, ticket, reference and time for 8 and
        // 7. Any other value, including the 0 set by scan again, leaves all three sections hidden,
        // so the dialog shows only its title.
        if (responseCode == 9 || responseCode == 4 || responseCode == 6 || responseCode == 1 || responseCode ==12){
            ll_error_layout.setVisibility(View.VISIBLE);
            ll_checkin_layout.setVisibility(View.GONE);
            ll_ticket_layout.setVisibility(View.GONE);

            tv_error_message.setText(errorMessage);

        }else if (responseCode == 3){

            ll_checkin_layout.setVisibility(View.VISIBLE);
            ll_ticket_layout.setVisibility(View.GONE);
            ll_error_layout.setVisibility(View.GONE);

            tv_checkin_message.setText(checkinMessage);
            tv_checkin.setText(arrivalTime);

        }else if (responseCode == 8 || responseCode == 7){
            ll_ticket_layout.setVisibility(View.VISIBLE);
            ll_error_layout.setVisibility(View.GONE);
            ll_checkin_layout.setVisibility(View.GONE);

            tv_punter_name.setText(punterTitle);
            tv_ticket_name.setText(ticketName);
            tv_order_ref.setText(orderRefference);
            tv_date.setText(arrivalTime);
        }

        // Not cancelable, so it closes only through the Done button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Info");
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();

    }

    /**
     * Runs from onCreate, where getActivity is non-null. The application context is kept for
     * AppPreference and the toasts.
     */
    private void initVar() {
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();

        // With nothing saved, flash starts off and autofocus starts on.
        isFlash = AppPreference.getInstance(mContext).getBoolean("flash", false);
        isAutoFocus = AppPreference.getInstance(mContext).getBoolean("focus", true);

        camId = AppPreference.getInstance(mContext).getInteger("cam_id");
        // initial camId
        if (camId == -1) camId = rearCamId;
        // loadCams stores the rear id under "cam_id" after camId has been read, so the value read
        // above is whatever toggleCamera or an earlier loadCams last stored.
        loadCams();
    }

    /**
     * Looks up the frame that hosts the scanner and the three control buttons, then sets their
     * icons from the saved state.
     */
    private void initView(View v) {
        contentFrame = (ViewGroup)v.findViewById(R.id.content_frame);
        flash = (FloatingActionButton)v.findViewById(R.id.flash);
        focus = (FloatingActionButton)v.findViewById(R.id.focus);
        camera = (FloatingActionButton)v.findViewById(R.id.camera);

        initConfigs();
    }

    /**
     * The three buttons each call their toggle. The result handler set at the end is replaced the
     * first time scan again is pressed.
     */
    private void initListener() {
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera();
            }
        });

        // Stops the camera after every result, so only one code is handled until scan again or a
        // resume starts the camera again.
        zXingScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                selectedID = rg_options.getCheckedRadioButtonId();

                // Release the player made in onCreateView before the response assigns a new one.
                if (mediaPlayer != null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                final String resultStr = result.getText();

                // Check-in happens only when rb_checkin is checked and scanType is "checkin".
                // Every other case posts to check-out.
                if (selectedID == R.id.rb_checkin && ActivityUtils.scanType.equals("checkin")){
                    getTicketDetailsCheckIn(resultStr);
                }else {
                    getTicketDetailsCheckOut(resultStr);
                }

                zXingScannerView.stopCamera();
            }
        });
    }

    /**
     * Posts the scanned code with steward_id, api_token and event_id to the check-out service,
     * with no gate. When offline it only shows a toast. The progress dialog is dismissed in both
     * the success and the error listener.
     */
    private void getTicketDetailsCheckOut(final String resultStr) {
        if (AppUtils.isNetworkAvailable(getContext())) {
            // One request queue serves every scan.
            if (queue == null) {
                queue = Volley.newRequestQueue(getContext());
            }
            // Cancelable is set to false after show, so the user can't close the dialog while the
            // request is pending.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Please Wait........");
            progressDialog.show();
            progressDialog.setCancelable(false);

            Log.v("Login", "URL" + AppUtils.customeURL + AppUtils.CHECKOUT_TICKET_SERVICE);
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    AppUtils.customeURL + AppUtils.CHECKOUT_TICKET_SERVICE, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        // Dismissed before parsing, so a JSONException still leaves the dialog
                        // closed.
                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(response);

                        // This local shadows the field, which is set through ScanFragment.this
                        // only in a known branch.
                        int responseCode = jsonObject.getInt("error_code");

                            // Code 9: all three sections stay hidden. The image and the
                            // scanned-out sound carry the result, and the message goes to the
                            // hidden error text and a toast.
                            if (responseCode == 9){

                                checkin_layout.setVisibility(View.GONE);
                                ticket_layout.setVisibility(View.GONE);
                                error_layout.setVisibility(View.GONE);

                                ScanFragment.this.responseCode = responseCode;
                                errorMessage = jsonObject.getString("error");

                                tv_response_image.setBackgroundResource(R.drawable.scanned_out);
                                tv_response_image.setVisibility(View.VISIBLE);

                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.scanned_out_confirmation);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);


                                tv_error_message.setText(jsonObject.getString("error"));
                                Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }else if (responseCode == 6){

                                error_layout.setVisibility(View.GONE);
                                ticket_layout.setVisibility(View.GONE);
                                checkin_layout.setVisibility(View.GONE);

                                ScanFragment.this.responseCode = responseCode;
                                errorMessage = jsonObject.getString("error");

                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.multiple_ticket_atempts);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_response_image.setBackgroundResource(R.drawable.multple_ticket_attempts);
                                tv_response_image.setVisibility(View.VISIBLE);

                                tv_checkin.setVisibility(View.GONE);
                                tv_time_label.setVisibility(View.GONE);
                                tv_checkin_message.setText(jsonObject.getString("error"));
                                Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }else if (responseCode == 8){

                                error_layout.setVisibility(View.GONE);
                                ticket_layout.setVisibility(View.GONE);
                                checkin_layout.setVisibility(View.GONE);

                                ScanFragment.this.responseCode = responseCode;

                                punterTitle = jsonObject.getString("punter");
                                ticketName = jsonObject.getString("ticket_name");
                                orderRefference = jsonObject.getString("order_reference");

                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.reported_lost);

                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.ticket_reported_lost);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_punter_name.setText(jsonObject.getString("punter"));
                                tv_ticket_name.setText(jsonObject.getString("ticket_name"));
                                JSONObject arrival_time = jsonObject.getJSONObject("arrival_time");
                                tv_date.setText(arrival_time.getString("date"));
                                tv_order_ref.setText(jsonObject.getString("order_reference"));

                                // Stored last, so if the reply has no "arrival_time" object the
                                // fields above are already set while arrivalTime keeps its old
                                // value.
                                arrivalTime = arrival_time.getString("date");

                            }else {
                                Toast.makeText(getContext(), "Something is there", Toast.LENGTH_LONG).show();
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Scan failed, try again", Toast.LENGTH_LONG).show();
                    }

                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(getContext(), "Scan failed, try again", Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley calls this when it sends the request and form-encodes the map as the POST
                // body. resultStr is captured from the scan.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("steward_id", stewardID);
                    params.put("api_token", api_token);
                    params.put("ref_id", resultStr);
                    params.put("event_id", event_id);

                    return params;
                }
            };

            // Each attempt waits 10000 ms, and Volley's default retry count and backoff multiplier
            // apply.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Sends the request asynchronously. Volley delivers both listeners on the main thread,
            // so they can update the views directly.
            queue.add(strRequest);
        }else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as check-out, but it posts to the check-in service, also sends the gates, and
     * handles codes 1, 3, 4, 7, 8 and 12.
     */
    private void getTicketDetailsCheckIn(final String resultStr) {
        if (AppUtils.isNetworkAvailable(getContext())) {
            if (queue == null) {
                queue = Volley.newRequestQueue(getContext());
            }
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Please Wait........");
            progressDialog.show();
            progressDialog.setCancelable(false);

            Log.v("Login", "URL" + AppUtils.customeURL + AppUtils.CHECKIN_TICKET_SERVICE);
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    AppUtils.customeURL + AppUtils.CHECKIN_TICKET_SERVICE, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        progressDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(response);

                        int responseCode = jsonObject.getInt("error_code");

                        // 12, 1, 4, 3, 8, 7
                        if (responseCode == 4 || responseCode == 1){

                            // Codes 4 and 1 share the invalid sound and the reported-lost image,
                            // and store their message as errorMessage.
                            checkin_layout.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            ScanFragment.this.responseCode = responseCode;
                            errorMessage = jsonObject.getString("error");

                            tv_error_message.setText(jsonObject.getString("error"));
                            Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();

                            mediaPlayer = MediaPlayer.create(getContext(),R.raw.ticket_invalid);
                            mediaPlayer.start(); // no need to call prepare(); create() does that for you);
                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.reported_lost);

                        }else if (responseCode == 12){

                            // Code 12 differs from 4 and 1 only in its sound, the lost-ticket
                            // clip.
                            checkin_layout.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            ScanFragment.this.responseCode = responseCode;
                            errorMessage = jsonObject.getString("error");

                            tv_error_message.setText(jsonObject.getString("error"));
                            Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            mediaPlayer = MediaPlayer.create(getContext(),R.raw.lost_ticket);
                            mediaPlayer.start(); // no need to call prepare(); create() does that for you);
                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.reported_lost);
                        }
                        else if (responseCode == 3){

                            // Code 3: the message goes to checkinMessage, not errorMessage, and
                            // the arrival date to arrivalTime. Both fill the check-in section of
                            // the dialog.
                            error_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);

                            ScanFragment.this.responseCode = responseCode;

                            checkinMessage = jsonObject.getString("error");
                            JSONObject arrival_time = jsonObject.getJSONObject("arrival_time");
                            tv_checkin.setText(arrival_time.getString("date"));
                            tv_checkin_message.setText(jsonObject.getString("error"));
                            Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            arrivalTime = arrival_time.getString("date");

                            tv_response_image.setVisibility(View.VISIBLE);
                            tv_response_image.setBackgroundResource(R.drawable.used_ticket);
                            mediaPlayer = MediaPlayer.create(getContext(),R.raw.ticket_invalid);
                            mediaPlayer.start(); // no need to call prepare(); create() does that for you);



                        }else if (responseCode == 8 || responseCode == 7){

                            // Codes 7 and 8 store the ticket details, and the sound and image
                            // depend on ticket_type.
                            error_layout.setVisibility(View.GONE);
                            ticket_layout.setVisibility(View.GONE);
                            checkin_layout.setVisibility(View.GONE);

                            ScanFragment.this.responseCode = responseCode;

                            punterTitle = jsonObject.getString("punter");
                            ticketName = jsonObject.getString("ticket_name");
                            orderRefference = jsonObject.getString("order_reference");

                            String ticketType = jsonObject.getString("ticket_type");

                            // Case-insensitive, so "Club" or "CLUB" match too. Any type other than
                            // the three named gets the valid-ticket sound and image.
                            if (ticketType.equalsIgnoreCase("club")){
                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.club);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.club);
                            }else if (ticketType.equalsIgnoreCase("voucher")){
                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.voucher);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.voucher);
                            }else if (ticketType.equalsIgnoreCase("concession")){
                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.concession_go);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.concession_go);
                            }else {
                                mediaPlayer = MediaPlayer.create(getContext(),R.raw.valid_ticket);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you);

                                tv_response_image.setVisibility(View.VISIBLE);
                                tv_response_image.setBackgroundResource(R.drawable.valid_ticket);
                            }

                            tv_punter_name.setText(jsonObject.getString("punter"));
                            tv_ticket_name.setText(jsonObject.getString("ticket_name"));
                            JSONObject arrival_time = jsonObject.getJSONObject("arrival_time");
                            tv_date.setText(arrival_time.getString("date"));
                            tv_order_ref.setText(jsonObject.getString("order_reference"));

                            // Read after the sound has started, so a missing "arrival_time" still
                            // plays the sound but leaves arrivalTime unchanged.
                            arrivalTime = arrival_time.getString("date");
                        }else {
                            Toast.makeText(getContext(), "Something is there", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Scan failed, try again", Toast.LENGTH_LONG).show();
                    }

                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(getContext(), "Scan failed, try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("steward_id", stewardID);
                    params.put("api_token", api_token);
                    params.put("ref_id", resultStr);
                    params.put("event_id", event_id);
                    // A single entry holding the bracketed string, for example gate_id[] =
                    // "[3,5]", not one entry per gate.
                    params.put("gate_id[]",localGatesArray);

                    return params;
                }
            };

            strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(strRequest);
        }else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same scanner view survives view recreation, so it is detached from any old parent first;
     * Android throws if a view with a parent is added again.
     */
    private void activateScanner() {
        if (zXingScannerView != null) {
            if (zXingScannerView.getParent() != null) {
                ((ViewGroup)zXingScannerView.getParent()).removeView(zXingScannerView);
            }
            contentFrame.addView(zXingScannerView);

            // Stops the camera if the view reports activated, then opens camId and reapplies the
            // saved flash and autofocus.
            if (zXingScannerView.isActivated()) {
                zXingScannerView.stopCamera();
            }
            zXingScannerView.startCamera(camId);
            zXingScannerView.setFlash(isFlash);
            zXingScannerView.setAutoFocus(isAutoFocus);
        }
    }

    /**
     * An empty or null selection means every format. With n formats in ALL_FORMATS, the indices 0
     * to n-1 are added, so all n are decoded.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for (int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if (zXingScannerView != null) {
            zXingScannerView.setFormats(formats);
        }
    }

    /**
     * Restarts the camera on each resume, matching the stop in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        activateScanner();
    }

    /**
     * Releases the camera while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }

    /**
     * Can run before onCreate, while the scanner is still null. Showing the fragment restores the
     * saved flash, and hiding it turns the light off without changing isFlash.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (zXingScannerView != null) {
            if (menuVisible) {
                zXingScannerView.setFlash(isFlash);
            } else {
                // lets turn off flash while it is in background
                zXingScannerView.setFlash(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release the last sound so its player isn't kept after the view is gone. The result
        // handlers released the earlier ones.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A new view makes a new queue on its first scan.
        if (queue != null) {
            // Stops the queue's dispatcher threads; the next scan builds a new queue.
            queue.stop();
            queue = null;
        }

    }

    /**
     * The icon shows the action the next tap will do: with flash on it shows ic_flash_off. The new
     * state is saved before it is applied.
     */
    private void toggleFlash() {
        if (isFlash) {
            isFlash = false;
            flash.setImageResource(R.drawable.ic_flash_on);
        } else {
            isFlash = true;
            flash.setImageResource(R.drawable.ic_flash_off);
        }
        AppPreference.getInstance(mContext).setBoolean("flash", isFlash);
        zXingScannerView.setFlash(isFlash);
    }

    /**
     * Same pattern as toggleFlash, plus a toast that names the new state.
     */
    private void toggleFocus() {
        if (isAutoFocus){
            isAutoFocus = false;
            focus.setImageResource(R.drawable.ic_focus_on);
            AppUtils.showToast(mContext, getString(R.string.autofocus_off));
        }else {
            isAutoFocus = true;
            focus.setImageResource(R.drawable.ic_focus_off);
            AppUtils.showToast(mContext, getString(R.string.autofocus_on));
        }

        AppPreference.getInstance(mContext).setBoolean("focus", isAutoFocus);
        zXingScannerView.setAutoFocus(isAutoFocus);
    }

    /**
     * Switches between rear and front. Any other id, for example 2 on a phone with three cameras,
     * goes to rear. The choice is saved, then the camera restarts on the new id.
     */
    private void toggleCamera() {
        if (camId == rearCamId) {
            camId = frontCamId;
        } else {
            camId = rearCamId;
        }
        AppPreference.getInstance(mContext).setInteger("cam_id", camId);
        zXingScannerView.stopCamera();
        zXingScannerView.startCamera(camId);
    }

    /**
     * Chooses each icon from the saved state, with the same mapping the toggles use.
     */
    private void initConfigs() {
        if (isFlash) {
            flash.setImageResource(R.drawable.ic_flash_off);
        } else {
            flash.setImageResource(R.drawable.ic_flash_on);
        }

        if (isAutoFocus) {
            focus.setImageResource(R.drawable.ic_focus_off);
        } else {
            focus.setImageResource(R.drawable.ic_focus_on);
        }
    }

    /**
     * When several cameras face the same way, the last one wins: cameras 0 back, 1 front, 2 back
     * give rear 2 and front 1. A facing with no camera keeps its id at 0.
     */
    private void loadCams() {
        int cams = Camera.getNumberOfCameras();
        for (int i = 0; i < cams; i++) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamId = i;
            } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                rearCamId = i;
            }
        }
        // set rear cam as default
        AppPreference.getInstance(mContext).setInteger("cam_id", rearCamId);
    }
}
