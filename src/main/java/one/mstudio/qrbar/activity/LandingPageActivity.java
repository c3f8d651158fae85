/*
 * Lets the user pick a scanning mode. Each of the two buttons writes a mode string into the static
 * ActivityUtils.scanningType and then opens HomePageActivity. The choice is not put in the intent,
 * so it reaches later screens only through that static field.
 */
package one.mstudio.qrbar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.utility.ActivityUtils;

public class LandingPageActivity  extends AppCompatActivity {
    Button btn_device_scanner,btn_phone_scanner;

    /**
     * Android creates activities through a public no-argument constructor, which this one
     * provides.
     */
    public LandingPageActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landingpage_activity);
        btn_device_scanner = (Button) findViewById(R.id.btn_device_scanner);
        btn_device_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set before startActivity, so it is already in place when the next
                // screen starts.
                ActivityUtils.scanningType = "DeviceScan";
                Intent i = new Intent(LandingPageActivity.this, HomePageActivity.class);
                // This screen is not finished, so Back returns here and the user can choose the
                // other mode.
                startActivity(i);
            }
        });

       btn_phone_scanner = (Button) findViewById(R.id.btn_phone_scanner);
        btn_phone_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the device button, with "PhoneScan" as the mode string.
                ActivityUtils.scanningType = "PhoneScan";
                Intent i = new Intent(LandingPageActivity.this, HomePageActivity.class);
                startActivity(i);
            }
        });

    }
}
