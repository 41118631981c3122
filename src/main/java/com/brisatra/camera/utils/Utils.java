/*
 * Storage and gallery helpers for captured files: reporting free space, building file paths under
 * the public DCIM "brisatra" folder, and asking the system media scanner to index a saved file.
 */
package com.brisatra.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

@SuppressWarnings("deprecation")
public class Utils {

    /**
     * Get available megabytes in the public DCIM directory; the given file is not used.
     */
    public static long megabytesAvailable(File f) {
        // 1048576 is 1024 × 1024, and integer division drops the remainder, so 1,572,864 usable
        // bytes report as 1.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getUsableSpace() / 1048576L;
    }

    public static void refreshGallery(Context context, File file) {
        // Broadcasts a request for the media scanner to add this file, so gallery apps can list
        // it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static File generateEmptyFile() {
        File sdFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File sd = new File(sdFile.getAbsolutePath() + "/brisatra");
        if (sd != null && !sd.isDirectory()) {
            sd.mkdirs();
        }
        // The name comes from the millisecond clock, so two calls in the same millisecond get the
        // same name. Only the folder is created here, not the file.
        String fileName = String.format("Picture_%d.png", System.currentTimeMillis());
        return new File(sd, fileName);
    }
}
