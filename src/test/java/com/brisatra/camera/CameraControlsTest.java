/*
 * Robolectric tests that drive the camera screen through its views, as a user would. They check
 * what reaches the camera parameters, the saved preferences, the started intents and the toasts.
 * Each test first stores preferences, such as the capture mode or which tutorials were seen, and
 * then launches the screen, so those stored values decide what appears. Helpers drag wheels, pick
 * list rows and switch to video. Main-looper time is advanced with idle so that delayed steps such
 * as hide timers, countdowns, recording clocks and timelapse shots get to run.
 */
package com.brisatra.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisatra.camera.adapter.OnBoardingAdapter;
import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraControlsTest extends CameraTestCase {

    /** A vertical drag over a control, one wheel item upwards. */
    private static void dragUp(View control, View wheel) {
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 100 and moves to 99 minus the wheel height, so it travels one
        // pixel more than a wheel height. With a 40-pixel wheel it goes from 100 to 59, which is
        // 41 pixels upward.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 99 - wheel.getHeight(), 0));
    }

    /** The first tap on a control opens the tutorial of its type, then its panel. */
    private void firstTapShowsTutorialThenPanel(CameraActivity camera, int control, int type, int panel) {
        camera.findViewById(control).performClick();
        // Reads the next intent the app started; the tutorial's kind travels in its "type" extra.
        assertEquals(type, nextStarted().getIntExtra("type", 0));
        // The panel is checked only after 800 ms of looper time, which gives any delayed showing
        // of it time to run.
        idle(800);
        assertEquals(View.VISIBLE, camera.findViewById(panel).getVisibility());
    }

    /** Video mode from the mode selector, then the shutter. */
    private static void shutterInVideoMode(CameraActivity camera) {
        // Order matters here. The long press opens the mode selector and picking video closes it.
        // Only a tap made with the selector closed fires the shutter: a tap while it is open
        // merely closes it, as longPressSelectsCameraMode checks.
        camera.findViewById(R.id.iv_camera_mode).performLongClick();
        camera.findViewById(R.id.iv_camera_mode_video).performClick();
        camera.findViewById(R.id.iv_camera_mode).performClick();
        // A short idle lets work that the shutter queued on the main looper run before the caller
        // looks at toasts.
        idle(10);
    }

    private static String text(CameraActivity camera, int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    @Test
    public void manualWheelsSetCameraAndAreRemembered() throws Exception {
        // Manual mode is stored, and only the first-run onboarding is marked seen, so the manual
        // tutorial is still due and starts at launch.
        PreferencesValues.setPreferenceValue(app, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_MANUAL);
        PreferencesValues.setPreferenceValue(app, "PREF_ONBOARDING_DONE9", 1);
        CameraActivity camera = Host.launch().get();

        // The manual tutorial is the first intent started, and its banner extra names the slide
        // drawable it opens with.
        Intent tutorial = nextStarted();
        assertEquals(OnBoardingAdapter.TYPE_MANUAL, tutorial.getIntExtra("type", 0));
        assertEquals(R.drawable.slides_2_page_008_1, tutorial.getIntExtra("banner", 0));
        // In manual mode the EV row is shown and the presets row is hidden, with EV starting at
        // 0.00.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lv_ev).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_presets).getVisibility());
        assertEquals("0.00", text(camera, R.id.tv_ev));

        // One drag on the EV label opens the EV wheel and moves it one item. The label then reads
        // -0.50, the camera receives exposure compensation index -1, and wheel position 7 is
        // saved. On this camera, -0.50 mapping to index -1 means one compensation step is 0.5.
        dragUp(camera.findViewById(R.id.lv_ev_text), camera.findViewById(R.id.wheel_ev));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lv_ev_wheel).getVisibility());
        assertEquals("-0.50", text(camera, R.id.tv_ev));
        assertEquals(-1, cameraOf(camera).getParameters().getExposureCompensation());
        assertEquals(7, PreferencesValues.getPreferenceValue(app, PreferencesValues.ITEM_WHEEL_EV, 0));

        dragUp(camera.findViewById(R.id.lv_wb_text), camera.findViewById(R.id.wheel_wb));
        // Dragging another control's label closes the EV wheel, so only one wheel stays open at a
        // time.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_ev_wheel).getVisibility());
        assertEquals("incandescent", cameraOf(camera).getParameters().getWhiteBalance());
        assertEquals(R.drawable.ico_wb_incandescent_normal, drawableOf(camera.findViewById(R.id.iv_wb_value)));

        dragUp(camera.findViewById(R.id.lv_iso_text), camera.findViewById(R.id.wheel_iso));
        // ISO reaches the camera through the raw "iso" parameter with an ISO prefix, while the
        // label shows only the number.
        assertEquals("ISO100", cameraOf(camera).getParameters().get("iso"));
        assertEquals("100", text(camera, R.id.tv_iso));

        dragUp(camera.findViewById(R.id.lv_shutter_text), camera.findViewById(R.id.wheel_shutter));
        assertEquals("15 \"", text(camera, R.id.tv_shutter));

        // After 3100 ms with no touch, the open shutter wheel hides itself, so its hide delay is
        // under 3.1 s.
        idle(3100);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_shutter_wheel).getVisibility());

        // A second launch reads the saved wheel positions back: EV, ISO and white balance return
        // without any drag.
        CameraActivity again = Host.launch().get();
        assertEquals("-0.50", text(again, R.id.tv_ev));
        assertEquals("100", text(again, R.id.tv_iso));
        assertEquals("incandescent", cameraOf(again).getParameters().getWhiteBalance());
    }

    @Test
    public void simpleModeShowsPresetsAndAppliesAutoValues() throws Exception {
        // Wheel positions are stored but no mode is, so the screen opens with presets shown. The
        // checks below show the stored EV and white balance are not applied in this mode: the
        // camera gets 0 and auto instead.
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_WHEEL_WB, 2);
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_WHEEL_EV, 0);
        PreferencesValues.setPreferenceValue(app, "PREF_ONBOARDING_DONE9", 1);
        CameraActivity camera = Host.launch().get();

        Camera.Parameters parameters = cameraOf(camera).getParameters();
        assertEquals(0, parameters.getExposureCompensation());
        assertEquals("auto", parameters.getWhiteBalance());
        assertEquals("auto", parameters.get("iso"));
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_ev).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lv_presets).getVisibility());

        firstTapShowsTutorialThenPanel(camera, R.id.lv_presets, OnBoardingAdapter.TYPE_PRESETS, R.id.rl_overlay_presets);
        // Picking a preset selects its icon, clears the auto icon's selection and names the preset
        // in the label.
        camera.findViewById(R.id.iv_presets_moon).performClick();
        assertTrue(camera.findViewById(R.id.iv_presets_moon).isSelected());
        assertFalse(camera.findViewById(R.id.iv_presets_auto).isSelected());
        assertEquals("Preset: Moon", text(camera, R.id.tv_presets));
        camera.findViewById(R.id.tv_back_presets).performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.rl_overlay_presets).getVisibility());

        // PREF_PRESETS_DONE9 was never set, yet the second tap starts no tutorial. The first
        // showing is remembered, so this tap opens the panel directly.
        camera.findViewById(R.id.lv_presets).performClick();
        assertNull("the presets tutorial shows once", nextStarted());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_overlay_presets).getVisibility());
    }

    @Test
    public void overlayControlsOpenAndHide() throws Exception {
        PreferencesValues.setPreferenceValue(app, "PREF_ONBOARDING_DONE9", 1);
        CameraActivity camera = Host.launch().get();
        View overlay = camera.findViewById(R.id.rl_overlay_controls);

        firstTapShowsTutorialThenPanel(camera, R.id.iv_big_overlay, OnBoardingAdapter.TYPE_OVERLAYS, R.id.rl_overlay_controls);
        // A tap on the overlay panel itself hides it. After a reopen, the back label hides it too.
        overlay.performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        camera.findViewById(R.id.iv_big_overlay).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        camera.findViewById(R.id.tv_back).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void longPressSelectsCameraMode() throws Exception {
        // launchAgain marks every tutorial seen, so each tap goes straight to its control.
        CameraActivity camera = launchAgain().get();
        View selector = camera.findViewById(R.id.lv_camera_mode_selector);

        camera.findViewById(R.id.iv_camera_mode).performLongClick();
        assertEquals(View.VISIBLE, selector.getVisibility());
        camera.findViewById(R.id.iv_camera_mode).performClick();
        assertEquals("a tap closes the selector, no shutter", View.INVISIBLE, selector.getVisibility());
        // The countdown staying GONE shows that the closing tap fired no capture.
        assertEquals(View.GONE, camera.findViewById(R.id.tv_countdown).getVisibility());

        camera.findViewById(R.id.iv_camera_mode).performLongClick();
        camera.findViewById(R.id.iv_camera_mode_video).performClick();
        assertEquals(View.INVISIBLE, selector.getVisibility());
        // The chosen mode is saved at once, and the big mode button switches to that mode's icon.
        assertEquals(PreferencesValues.CAMERA_MODE_VIDEO, PreferencesValues.getPreferenceValue(app, PreferencesValues.CAMERA_MODE, 0));
        assertEquals(R.drawable.ico_big_mode_video, drawableOf(camera.findViewById(R.id.iv_camera_mode)));

        camera.findViewById(R.id.iv_camera_mode).performLongClick();
        camera.findViewById(R.id.iv_camera_mode_photo).performClick();
        assertEquals(R.drawable.ico_big_mode_photo, drawableOf(camera.findViewById(R.id.iv_camera_mode)));
    }

    @Test
    public void settingsNightModeTimerHorizonAndGridlinesApply() throws Exception {
        // Timer, night mode, horizon and grid lines are all switched on before launch. Each check
        // below confirms one of them was applied at start.
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_TIMER, 2);
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_NIGHTMODE, 1);
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_HORIZON, 1);
        PreferencesValues.setPreferenceValue(app, PreferencesValues.ITEM_SETTING_GRID_LINES, 1);
        CameraActivity camera = launchAgain().get();

        // Night mode recolours the control text red and swaps in the red shutter icon. It also
        // shows the red overlay layer and writes NIGHT under lightmode in the default shared
        // preferences.
        int red = app.getResources().getColor(R.color.color_red_controls_text);
        assertEquals(red, ((TextView) camera.findViewById(R.id.tv_ev)).getCurrentTextColor());
        assertEquals(R.drawable.ico_shutter_red, drawableOf(camera.findViewById(R.id.iv_shutter)));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_overlay_controls_internal_red).getVisibility());
        assertEquals("NIGHT", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("lightmode", ""));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_timer).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.gridlines).getVisibility());
        View level = camera.findViewById(R.id.iv_horizon_level_animated);
        assertEquals(View.VISIBLE, level.getVisibility());

        // The device turned to 300 degrees: gravity along x = -sin, y = cos of that angle
        SensorManager sensorManager = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // Worked example: x = -9.8·sin 300° ≈ 8.49 and y = 9.8·cos 300° = 4.9. The level is then
        // expected at -30° within 1°, which is 300° expressed as 300 − 360.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{(float) (-9.8 * Math.sin(Math.toRadians(300))), (float) (9.8 * Math.cos(Math.toRadians(300))), 0})
                .build();
        // The event goes to every registered listener, and the 10 ms idle lets any update they
        // posted reach the view.
        sensors.sendSensorEventToListeners(event);
        idle(10);
        assertEquals(-30f, level.getRotation(), 1f);

        // With timer item 2 stored, the shutter starts a countdown whose label first reads 5
        // instead of capturing at once.
        camera.findViewById(R.id.iv_camera_mode).performClick();
        assertEquals("5", text(camera, R.id.tv_countdown));
    }

    @Test
    public void videoRecordsUntilShutterAgain() throws Exception {
        CameraActivity camera = launchAgain().get();
        shutterInVideoMode(camera);
        assertEquals("Started recording!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lv_recording_status).getVisibility());
        // The recorder is read from the screen's private field so its Robolectric shadow can
        // report where output goes.
        android.media.MediaRecorder recorder = (android.media.MediaRecorder) field(camera, "mediaRecorder");
        String output = shadowOf(recorder).getOutputPath();
        // The file is named Video_ plus digits, with an .mp4 extension, under DCIM/brisatra.
        assertTrue(output.matches(".*/DCIM/brisatra/Video_\\d+\\.mp4"));
        // After 2000 ms of looper time the status clock reads 00:00:02, so the clock follows
        // looper time.
        idle(2000);
        assertEquals("00:00:02", text(camera, R.id.tv_recording_status));

        // While recording, the overlay button only toasts a refusal and the panel stays hidden.
        camera.findViewById(R.id.iv_big_overlay).performClick();
        assertEquals("Recording in progress!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.rl_overlay_controls).getVisibility());

        // A second shutter tap stops recording and hides the status. It then broadcasts a
        // media-scan intent whose data path is exactly the file the recorder wrote.
        camera.findViewById(R.id.iv_camera_mode).performClick();
        assertEquals("Video captured!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_recording_status).getVisibility());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().equals(output)));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {host.ShadowDeviceCamera.class, FailingMediaRecorder.class})
    public void recorderThatFailsToPrepareSaysFailure() throws Exception {
        CameraActivity camera = launchAgain().get();
        shutterInVideoMode(camera);
        // When prepare throws, the screen toasts Failure! and never shows the recording status.
        assertEquals("Failure!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_recording_status).getVisibility());

        int shown = ShadowToast.shownToastCount();
        // The next shutter tap raises exactly one more toast, so the failed attempt left the
        // shutter usable.
        camera.findViewById(R.id.iv_camera_mode).performClick();
        idle(10);
        assertEquals("the shutter tries again", shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {host.ShadowDeviceCamera.class, FailingMediaRecorder.AtStart.class})
    public void recorderThatFailsToStartSaysFailureAndRecordsNothing() throws Exception {
        CameraActivity camera = launchAgain().get();
        shutterInVideoMode(camera);
        assertEquals("Failure!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lv_recording_status).getVisibility());
        // After a start failure the recorder field is cleared. The next tap therefore builds a new
        // recorder, which fails again with the same toast.
        assertNull(field(camera, "mediaRecorder"));

        camera.findViewById(R.id.iv_camera_mode).performClick();
        idle(10);
        assertEquals("the shutter tries a new recording", "Failure!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenEndsTheRecording() throws Exception {
        ActivityController<CameraActivity> controller = launchAgain();
        CameraActivity camera = controller.get();
        shutterInVideoMode(camera);

        // Pausing and stopping the screen ends the recording as a normal capture and clears the
        // recorder. After the screen returns, the shutter starts a fresh recording.
        leave(controller);
        assertEquals("Video captured!", ShadowToast.getTextOfLatestToast());
        assertNull(field(camera, "mediaRecorder"));
        comeBack(controller);
        camera.findViewById(R.id.iv_camera_mode).performClick();
        idle(10);
        assertEquals("Started recording!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timelapseTakesShotsEachInterval() throws Exception {
        PreferencesValues.setPreferenceValue(app, "PREF_ONBOARDING_DONE9", 1);
        CameraActivity camera = Host.launch().get();
        View options = camera.findViewById(R.id.ll_timelapse_settings);

        firstTapShowsTutorialThenPanel(camera, R.id.iv_camera_mode_timelapse, OnBoardingAdapter.TYPE_TIMELAPSE, R.id.ll_timelapse_settings);
        camera.findViewById(R.id.tv_timelapse_cancel).performClick();
        assertEquals(View.INVISIBLE, options.getVisibility());

        camera.findViewById(R.id.iv_camera_mode_timelapse).performClick();
        // Frequency item 3 with duration item 0 gives 12 shots. The checks below show one shot
        // every 5 s, so the run spans 60 s.
        pick(camera, R.id.lv_timelapse_frequency, 3);
        pick(camera, R.id.lv_timelapse_duration, 0);
        assertEquals("12", text(camera, R.id.tv_timelapse_total_number));
        camera.findViewById(R.id.tv_timelapse_set).performClick();
        assertEquals(View.INVISIBLE, options.getVisibility());
        // The chosen list positions are saved, and the mode button shows the timelapse icon.
        assertEquals(3, PreferencesValues.getPreferenceValue(app, PreferencesValues.ITEM_TIMELAPSE_INTERVAL, -1));
        assertEquals(0, PreferencesValues.getPreferenceValue(app, PreferencesValues.ITEM_TIMELAPSE_DURATION, -1));
        assertEquals(R.drawable.ico_big_mode_timelapse, drawableOf(camera.findViewById(R.id.iv_camera_mode)));

        camera.findViewById(R.id.iv_camera_mode).performClick();
        idle(10);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_timelapse_progress).getVisibility());
        // The first shot comes right after the shutter tap, so the count reads 1 before any
        // interval has passed.
        assertEquals("1", text(camera, R.id.tv_timelapse_shots_done));
        idle(5000);
        assertEquals("2", text(camera, R.id.tv_timelapse_shots_done));
        // One interval in, the second shot is done and 60 − 5 = 55 s remain, shown as 00:55.
        assertEquals("00:55", text(camera, R.id.tv_timelapse_remaining_time));

        // Interrupting hides the progress view. No further shot follows in the next full interval.
        camera.findViewById(R.id.tv_timelapse_interrupt).performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.rl_timelapse_progress).getVisibility());
        idle(5000);
        assertEquals("2", text(camera, R.id.tv_timelapse_shots_done));
    }

    @Test
    public void timelapseSkipsShotsWhileTheScreenIsLeftAndEndsWithIt() throws Exception {
        ActivityController<CameraActivity> controller = launchAgain();
        CameraActivity camera = controller.get();
        // The same 12-shot setup as above. Since launchAgain marks the tutorials seen, nothing
        // comes between the taps.
        camera.findViewById(R.id.iv_camera_mode_timelapse).performClick();
        pick(camera, R.id.lv_timelapse_frequency, 3);
        pick(camera, R.id.lv_timelapse_duration, 0);
        camera.findViewById(R.id.tv_timelapse_set).performClick();
        camera.findViewById(R.id.iv_camera_mode).performClick();
        idle(10);
        assertEquals("1", text(camera, R.id.tv_timelapse_shots_done));

        // No shot is taken during the 10 s away. The count is still 1 on return and becomes 2 only
        // one interval later.
        leave(controller);
        idle(10000);
        comeBack(controller);
        idle(5000);
        assertEquals("shots resume with the camera", "2", text(camera, R.id.tv_timelapse_shots_done));

        // After destroy, five minutes of looper time start no activity, so neither the timelapse
        // nor the idle suspension outlives the screen.
        leave(controller);
        controller.destroy();
        idle(5 * 60 * 1000);
        assertNull("nothing runs on after the screen is gone", nextStarted());
    }

    @Test
    public void idleCameraSuspendsAndTapReturns() throws Exception {
        CameraActivity camera = launchAgain().get();

        // Idle runs to one second short of three minutes, then a touch restarts the idle count.
        idle(3 * 60 * 1000 - 1000);
        camera.onUserInteraction();
        // 60 s after the touch the screen is still open. Three minutes after the touch, at the
        // next check, it is finishing, so the limit counts from the last interaction.
        idle(60 * 1000);
        assertFalse(camera.isFinishing());
        idle(2 * 60 * 1000);
        assertTrue(camera.isFinishing());
        // Suspension finishes the camera and starts the suspended screen.
        Intent suspended = nextStarted();
        assertEquals(CameraSuspendedActivity.class.getName(), suspended.getComponent().getClassName());

        // A tap on the suspended screen shows the reinitiating image, starts the camera screen
        // again and finishes itself.
        CameraSuspendedActivity screen = org.robolectric.Robolectric.buildActivity(CameraSuspendedActivity.class, suspended).setup().get();
        screen.findViewById(R.id.iv_suspended).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_reinitiating).getVisibility());
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void pick(CameraActivity camera, int listId, int position) {
        android.widget.ListView list = (android.widget.ListView) camera.findViewById(listId);
        // The item click goes through the list's click path, just as a touch would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A freshly built row for the same position must show the tick, so the selection is held
        // in the adapter, not only in the clicked view.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tick).getVisibility());
    }
}
