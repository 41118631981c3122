/*
 * Stand-in for the star-map engine's sky renderer, which is not rebuilt here.
 * It draws no sky: each frame is blank. On the first frame after openGLCaptureInterface is set,
 * it hands that frame, as a Bitmap of the surface's size, to onScreenshotGenerated, once.
 */
package com.google.android.tinymosstardroid.renderer;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.brisatra.camera.OpenGLCaptureInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkyRenderer implements GLSurfaceView.Renderer {
    public volatile OpenGLCaptureInterface openGLCaptureInterface;

    private int width = 1;
    private int height = 1;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        OpenGLCaptureInterface capture = openGLCaptureInterface;
        if (capture != null) {
            openGLCaptureInterface = null;
            capture.onScreenshotGenerated(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }
}
