/*
 * Shows the splash layout, starts the camera screen and finishes at once, so Back from the camera
 * doesn't return here.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startActivity(new Intent(SplashActivity.this, CameraActivity.class));
        finish();
    }
}
