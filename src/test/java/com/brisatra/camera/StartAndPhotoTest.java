/*
 * Covers the camera screen from first launch through photo capture, with Host playing the device.
 * Host.launch follows the launcher activities to the camera and creates its preview surface,
 * Host.battery sends the sticky battery broadcast, and Host.skyFrame runs one sky renderer frame,
 * which delivers a pending capture. A capture is armed by the shutter view or the volume key and
 * is seen through the renderer's openGLCaptureInterface field. It counts as done once the app's
 * folder holds one file and a media scan broadcast names that file.
 */
package com.brisatra.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brisatra.camera.adapter.OnBoardingAdapter;
import com.brisatra.camera.utils.Constants;
import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndPhotoTest extends CameraTestCase {

    @Test
    public void firstStartShowsTutorialOnceAndStatus() throws Exception {
        // The first launch starts the onboarding tutorial with the first-time banner, and shows
        // free storage as a number with MB or GB and the 80 percent battery level that Host.device
        // broadcasts.
        CameraActivity camera = Host.launch().get();

        Intent tutorial = nextStarted();
        assertEquals(OnBoardingActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(OnBoardingAdapter.TYPE_ONBOARDING, tutorial.getIntExtra("type", 0));
        assertEquals(R.drawable.first_time_overlay_slide, tutorial.getIntExtra("banner", 0));
        assertTrue(((TextView) camera.findViewById(R.id.tv_sd_card)).getText().toString().matches("\\d+(\\.\\d\\d)?(MB|GB)"));
        assertEquals("80%", ((TextView) camera.findViewById(R.id.tv_battery)).getText().toString());

        // A second launch starts nothing, so the tutorial shows only on the first launch.
        Host.launch();
        assertNull(nextStarted());
    }

    @Test
    public void batteryBroadcastShowsLevelAndCharging() throws Exception {
        CameraActivity camera = launchAgain().get();

        // The charging status picks the charging icon; a discharging broadcast at 54 switches it
        // back to the full icon.
        Host.battery(55, BatteryManager.BATTERY_STATUS_CHARGING);
        idle(10);
        assertEquals("55%", ((TextView) camera.findViewById(R.id.tv_battery)).getText().toString());
        assertEquals(R.drawable.ico_battery_charging, drawableOf(camera.findViewById(R.id.iv_battery)));

        Host.battery(54, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(10);
        assertEquals(R.drawable.ico_battery_full, drawableOf(camera.findViewById(R.id.iv_battery)));
    }

    @Test
    public void shutterTapSavesPhotoWithSkyAndWatermark() throws Exception {
        final CameraActivity camera = launchAgain().get();

        // The first press arms a capture by setting openGLCaptureInterface. The second press comes
        // before any frame is drawn and must start no second capture, which the final null check
        // confirms once the single frame has used up the first.
        camera.findViewById(R.id.iv_camera_mode).performClick();
        waitFor(() -> camera.getRenderer().openGLCaptureInterface != null);
        camera.findViewById(R.id.iv_camera_mode).performClick();
        // The frame hands a bitmap to the capture. The saved PNG has the screenshot view's width,
        // a pixel a third of the way down is clearly bluer than red, and the message is one of the
        // known watermark texts.
        Host.skyFrame(camera);
        File saved = savedPhoto();
        assertTrue(saved.getName().matches("Picture_\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        View screen = camera.findViewById(R.id.rl_screenshot_screen);
        assertEquals(screen.getWidth(), png.getWidth());
        int photoPixel = png.getPixel(png.getWidth() / 2, png.getHeight() / 3);
        assertTrue("the camera photo shows", Color.blue(photoPixel) - Color.red(photoPixel) > 30);
        assertTrue(Constants.WATERMARK_MESSAGES.contains(
                ((TextView) camera.findViewById(R.id.tv_screenshot_message)).getText().toString()));
        // Afterwards the screenshot layout is hidden and captureInProgress, read by reflection, is
        // false again.
        assertEquals(View.INVISIBLE, screen.getVisibility());
        assertFalse((Boolean) field(camera, "captureInProgress"));
        assertNull("the second press started nothing", camera.getRenderer().openGLCaptureInterface);
    }

    @Test
    public void volumeKeyWithTimerCountsDownThenCaptures() throws Exception {
        // Timer index 1 gives a three-second countdown, as the shown "3" confirms.
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_TIMER, 1);
        final CameraActivity camera = launchAgain().get();
        TextView countdown = (TextView) camera.findViewById(R.id.tv_countdown);

        // The volume-down key is consumed and starts the countdown instead of capturing at once.
        assertTrue(camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        // At 2.5 s nothing is armed yet; by 3.1 s the countdown is gone and a capture gets armed,
        // so the delay is about three seconds.
        idle(2500);
        assertNull(camera.getRenderer().openGLCaptureInterface);
        idle(600);
        assertEquals(View.GONE, countdown.getVisibility());
        waitFor(() -> camera.getRenderer().openGLCaptureInterface != null);
        Host.skyFrame(camera);
        savedPhoto();
    }

    @Test
    public void leavingDuringTheCountdownDropsTheShotAndTheNewCameraIsTurned() throws Exception {
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_TIMER, 1);
        ActivityController<CameraActivity> controller = launchAgain();
        CameraActivity camera = controller.get();
        // Host.device gives the rear camera orientation 90, so the preview is turned by 90.
        assertEquals(90, shadowOf(cameraOf(camera)).getDisplayOrientation());

        // A countdown starts and the screen is left before it ends. After 3.1 s and a return, the
        // reopened camera must be turned 90 again, and the shutter must count down anew because
        // the dropped shot left nothing in progress.
        camera.findViewById(R.id.iv_camera_mode).performClick();
        leave(controller);
        idle(3100);
        comeBack(controller);
        assertEquals("the camera opened on return is turned too", 90, shadowOf(cameraOf(camera)).getDisplayOrientation());
        camera.findViewById(R.id.iv_camera_mode).performClick();
        assertEquals("the shutter counts down again", View.VISIBLE, camera.findViewById(R.id.tv_countdown).getVisibility());
    }

    @Test
    public void searchButtonKeepsTheScreen() throws Exception {
        CameraActivity camera = launchAgain().get();
        // The big search view keeps the camera screen running.
        camera.findViewById(R.id.iv_big_search).performClick();
        assertFalse(camera.isFinishing());
    }

    /** The one photo saved, once it is written and the media scan is asked for. */
    private File savedPhoto() throws Exception {
        // Waits until the folder holds exactly one file and a media scanner intent names it, so a
        // second file or an unscanned one keeps the wait going until waitFor ends.
        waitFor(() -> brisatraDir().list() != null && brisatraDir().list().length == 1
                && scanned(brisatraDir().listFiles()[0]));
        return brisatraDir().listFiles()[0];
    }

    private boolean scanned(File file) {
        // Looks through every broadcast the application sent for a scan-file action whose data is
        // this file's URI.
        for (Intent intent : org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && android.net.Uri.fromFile(file).equals(intent.getData())) {
                return true;
            }
        }
        return false;
    }
}
