/*
 * Callback through which a rendered frame is handed back as a Bitmap.
 */
package com.brisatra.camera;

import android.graphics.Bitmap;

public interface OpenGLCaptureInterface {
    void onScreenshotGenerated(Bitmap bitmap);
}
