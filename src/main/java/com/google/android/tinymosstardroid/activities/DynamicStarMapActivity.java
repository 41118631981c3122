/*
 * Abstract base activity that gives subclasses the default shared preferences, a night-mode flag
 * and a sky renderer wired into a GL surface. The flag is true only when the "lightmode"
 * preference holds "NIGHT", and a missing value counts as day. The surface is paused and resumed
 * together with the activity, and getRenderer hands the renderer to subclasses.
 */
package com.google.android.tinymosstardroid.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brisatra.camera.R;
import com.google.android.tinymosstardroid.renderer.SkyRenderer;

/**
 * The sky map screen: the sky renderer's surface laid over the camera preview.
 */
public abstract class DynamicStarMapActivity extends Activity {
    protected boolean nightMode;
    protected SharedPreferences sharedPreferences;

    private GLSurfaceView skyView;
    private SkyRenderer renderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = "NIGHT".equals(sharedPreferences.getString("lightmode", "DAY"));

        setContentView(R.layout.activity_camera);

        skyView = (GLSurfaceView) findViewById(R.id.skyrenderer_view);
        // The config uses 8 bits each for RGBA and a 16-bit depth buffer. The alpha channel, the
        // translucent holder format and the media-overlay order let views underneath show through
        // wherever the renderer leaves pixels transparent.
        skyView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skyView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skyView.setZOrderMediaOverlay(true);
        renderer = new SkyRenderer();
        skyView.setRenderer(renderer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GLSurfaceView needs the activity's pause and resume forwarded, so its render thread
        // stops while paused and resumes afterwards.
        skyView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        skyView.onPause();
    }

    public SkyRenderer getRenderer() {
        return renderer;
    }
}
