/*
 * Host stand-in for the device's rear camera, on top of Robolectric's camera: it reports the
 * white-balance and ISO values a device's camera does, and takePicture hands the JPEG callback a
 * real JPEG of the picture size (Robolectric's own hands an empty array).
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("whitebalance-values") == null) {
            parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            parameters.set("whitebalance", "auto");
            parameters.set("iso-values", "auto,ISO100,ISO200,ISO400,ISO800,ISO1600");
            parameters.set("iso", "auto");
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(10, 20, 60));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), realCamera);
        }
    }
}
