/*
 * Shows a suspended screen whose image, when tapped, reveals a reinitiating indicator and starts
 * CameraActivity.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CameraSuspendedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_suspended);

        findViewById(R.id.iv_suspended).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.iv_reinitiating).setVisibility(View.VISIBLE);
                startActivity(new Intent(CameraSuspendedActivity.this, CameraActivity.class));
                // The screen finishes so it does not stay behind the new camera screen.
                finish();
            }
        });
    }
}
