package com.brisatra.camera;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import host.Host;
import host.MediaStoreProvider;
import host.ShadowDeviceCamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device and the app's start, shared by the tests of the camera screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class)
public abstract class CameraTestCase {
    protected Application app;
    protected MediaStoreProvider mediaStore;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = Host.device();
    }

    /** Starts the app from the launcher with the tutorials already seen, as on any start after the first. */
    protected ActivityController<CameraActivity> launchAgain() throws Exception {
        // Each tutorial has its own done key. Leaving one out makes that tutorial open on first
        // tap and shifts what nextStarted() returns.
        for (String done : new String[]{"PREF_ONBOARDING_DONE9", "PREF_MANUAL_DONE9", "PREF_OVERLAYS_DONE9",
                "PREF_PRESETS_DONE9", "PREF_TIMELAPSE_DONE9"}) {
            PreferencesValues.setPreferenceValue(app, done, 1);
        }
        return Host.launch();
    }

    /** The user leaves the camera screen: it is paused and stopped. */
    protected static void leave(ActivityController<CameraActivity> camera) {
        camera.pause().stop();
    }

    /** The user comes back to the camera screen, whose preview surface is made anew. */
    protected static void comeBack(ActivityController<CameraActivity> camera) {
        camera.restart().resume();
        // The preview surface is reported as created again, as a device does after the screen
        // returns.
        Host.previewCreated(camera.get());
    }

    protected static void idle(long millis) {
        // Advances the looper clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, so background work gets real time to finish.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited in vain", condition.call());
    }

    protected static File brisatraDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "brisatra");
    }

    protected static int drawableOf(View imageView) {
        Drawable drawable = ((ImageView) imageView).getDrawable();
        // 0 stands for an empty ImageView.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** A private field of the camera screen, such as its camera or recorder. */
    protected static Object field(CameraActivity activity, String name) throws Exception {
        Field field = CameraActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    protected static Camera cameraOf(CameraActivity activity) throws Exception {
        // Relies on the private field keeping the name mCamera.
        return (Camera) field(activity, "mCamera");
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
