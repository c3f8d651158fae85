/*
 * Declares an activity whose onCreate only calls the superclass, so it sets no layout and shows
 * nothing of its own.
 */
package one.mstudio.qrbar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ActivityForSample extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
