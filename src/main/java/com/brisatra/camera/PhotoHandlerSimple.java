/*
 * Camera picture callback that hands the JPEG bytes to a background AsyncTask. In skipGallery mode
 * the task decodes the bytes and delivers the Bitmap on the UI thread through OnDataProcess.
 * Otherwise it writes the bytes unchanged to a file from Utils, stamps an EXIF orientation tag
 * from the orientation given at construction, and asks Utils to refresh the gallery for that file.
 * beforeProcess and afterProcess bracket only the scheduling of the task, not the save itself.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.brisatra.camera.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHandlerSimple implements Camera.PictureCallback {

    private final Activity context;
    boolean skipGallery = false;
    int currentOrientation;
    private OnDataProcess onDataProcess;

    public PhotoHandlerSimple(Activity context, int currentOrientation, OnDataProcess onDataProcess, boolean skipGallery) {
        this.context = context;
        this.currentOrientation = currentOrientation;
        this.onDataProcess = onDataProcess;
        this.skipGallery = skipGallery;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        if (onDataProcess != null) {
            onDataProcess.beforeProcess();
        }

        // THREAD_POOL_EXECUTOR lets several saves run in parallel instead of queueing on
        // AsyncTask's default serial executor.
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        // afterProcess runs right after scheduling, usually before the task finishes, so it cannot
        // count on the file or Bitmap existing yet.
        if (onDataProcess != null) {
            onDataProcess.afterProcess();
        }
    }

    public interface OnDataProcess {
        void beforeProcess();

        void afterProcess();

        void onBitmapGenerated(Bitmap bm);
    }

    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(final byte[]... data) {
            if (skipGallery) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Default options decode the full-size image.
                final Bitmap bm = BitmapFactory.decodeByteArray(data[0], 0, data[0].length, opt);
                if (onDataProcess != null) {
                    // doInBackground runs on a worker thread, so the Bitmap is posted to the UI
                    // thread before onBitmapGenerated is called.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDataProcess.onBitmapGenerated(bm);
                        }
                    });
                }
            } else {

                // Defaults to normal, which is also used when the orientation matches no case
                // below.
                int rotation = ExifInterface.ORIENTATION_NORMAL;
                switch (currentOrientation) {
                    case CameraActivity.ORIENTATION_PORTRAIT_NORMAL: {
                        rotation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    }
                    case CameraActivity.ORIENTATION_PORTRAIT_INVERTED: {
                        rotation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    }
                    case CameraActivity.ORIENTATION_LANDSCAPE_NORMAL: {
                        rotation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                    }
                    case CameraActivity.ORIENTATION_LANDSCAPE_INVERTED: {
                        rotation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    }
                }

                try {
                    File outFile = Utils.generateEmptyFile();

                    // The raw JPEG bytes are written without re-encoding, so the captured quality
                    // is kept.
                    FileOutputStream writeSteam = new FileOutputStream(outFile);
                    try {
                        writeSteam.write(data[0]);
                        writeSteam.flush();
                    } finally {
                        writeSteam.close();
                    }

                    // ExifInterface opens the file by path after the stream is closed, then
                    // rewrites it with the new tag.
                    ExifInterface exif = new ExifInterface(outFile.getAbsolutePath());
                    // The EXIF constant is stored as its decimal string; ORIENTATION_ROTATE_90,
                    // for example, becomes "6".
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, rotation + "");
                    exif.saveAttributes();

                    // The gallery refresh comes after saveAttributes so the refreshed file already
                    // carries its orientation tag.
                    Utils.refreshGallery(context, outFile);
                } catch (FileNotFoundException e) {
                    // File errors are only printed; this branch calls no OnDataProcess method
                    // either way.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }
}
