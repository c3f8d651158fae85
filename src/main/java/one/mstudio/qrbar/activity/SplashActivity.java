/*
 * Shows the splash layout for 2000 ms, then routes the user based on the "TotalTickets"
 * preferences read in onCreate. A stored email and API token together lead to LandingPageActivity;
 * otherwise ActivityUtils opens LoginActivity. The splash finishes in both cases.
 */
package one.mstudio.qrbar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.login.LoginActivity;
import one.mstudio.qrbar.utility.ActivityUtils;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String emailID = "", apiToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.splashBody);
        sharedPreferences = getSharedPreferences("TotalTickets", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        emailID = sharedPreferences.getString("email", "");
        apiToken = sharedPreferences.getString("api_token", "");
        rl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both values must be non-empty, so a token without an email, or an email without
                // a token, still goes to login.
                if (!emailID.isEmpty() && !apiToken.isEmpty()) {
                    Intent intentMain = new Intent(SplashActivity.this, LandingPageActivity.class);
                    startActivity(intentMain);
                    finish();
                } else {
                    ActivityUtils.getInstance().invokeActivity(SplashActivity.this, LoginActivity.class, true);
                    finish();
                }
            }
        }, 2000);
    }
}
