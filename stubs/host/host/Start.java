/*
 * The start: Android's launcher and the host under Robolectric. It launches the manifest's launcher
 * activity, follows it to the camera screen, does the host's part, prints the camera screen's status
 * and writes a screenshot of it to target/camera-screen.png. Run: mvn -q test -Dtest=Start
 */
package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.brisatra.camera.CameraActivity;
import com.brisatra.camera.R;
import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCamera.class, qualifiers = "w800dp-h480dp-land")
public class Start {

    @Test
    public void start() throws Exception {
        Host.device();
        CameraActivity camera = Host.launch().get();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        if (intent != null) {
            System.out.println("The camera screen opened " + intent.getComponent().getShortClassName());
        }
        Host.skyFrame(camera);
        shadowOf(camera.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        System.out.println("Free space: " + ((TextView) camera.findViewById(R.id.tv_sd_card)).getText());
        System.out.println("Battery: " + ((TextView) camera.findViewById(R.id.tv_battery)).getText());
        System.out.println("Mode: " + (PreferencesValues.getPreferenceValue(camera, PreferencesValues.MODE_SETTING, 0) == 0
                ? "SIMPLE, " + ((TextView) camera.findViewById(R.id.tv_presets)).getText() : "MANUAL"));

        View screen = camera.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/camera-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/camera-screen.png");
    }
}
