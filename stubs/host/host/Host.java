/*
 * The host's part, done by Robolectric's means where Android and the device would do it: a rear
 * camera, the camera feature, a camcorder profile, an accelerometer, the media provider, the sticky battery broadcast,
 * the preview surface's creation and the sky renderer's surface and frames.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brisatra.camera.CameraActivity;
import com.brisatra.camera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    public static MediaStoreProvider device() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, 2, 30, 2, 10000000, 30, 1280, 720, 3, 128000, 48000, 2));
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Starts the manifest's launcher activity as Android's launcher does, follows it to the camera
     * screen and creates the camera preview's surface.
     */
    public static ActivityController<CameraActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (!intent.getComponent().getClassName().equals(CameraActivity.class.getName())) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().visible();
        previewCreated(camera.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return camera;
    }

    public static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The camera preview's surface is created, as the window manager does once the screen shows. */
    public static void previewCreated(Activity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The GL thread's part: the sky surface gets the screen's size and draws one frame. */
    public static void skyFrame(CameraActivity activity) {
        activity.getRenderer().onSurfaceChanged(null, activity.getWindow().getDecorView().getWidth(),
                activity.getWindow().getDecorView().getHeight());
        activity.getRenderer().onDrawFrame(null);
    }
}
