package com.brisatra.camera;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/** A device whose recorder fails to prepare. */
@Implements(MediaRecorder.class)
public class FailingMediaRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void prepare() {
        throw new IllegalStateException("no encoder");
    }
}
