/*
 * Puts a ScanFragment in the activity's container and, when the camera permission is missing, asks
 * for it with code CAMERA_REQUEST; the fragment goes in either way.
 */
package one.mstudio.qrbar.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import one.mstudio.qrbar.R;
import one.mstudio.qrbar.fragment.ScanFragment;

/**
 * The phone scanner screen: it shows ScanFragment, and asks for the camera where it isn't
 * granted yet.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that marks this permission request in the result the system sends back.
     */
    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request only opens the system dialog and returns at once, so the fragment below
            // is added before the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }

        // On recreation, such as a rotation, the fragment manager restores the earlier
        // ScanFragment; replacing it again would throw that one away with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ScanFragment())
                    .commit();
        }
    }
}
