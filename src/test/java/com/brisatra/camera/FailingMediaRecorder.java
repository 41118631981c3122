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
        // Throwing from prepare() lets tests check the failure toast and that the shutter stays
        // usable.
        throw new IllegalStateException("no encoder");
    }

    /** A device whose recorder prepares but fails to start. */
    @Implements(MediaRecorder.class)
    public static class AtStart extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Throwing from start() comes after a successful prepare, so the recorder must be
            // dropped and not reused.
            throw new IllegalStateException("camera busy");
        }
    }
}
