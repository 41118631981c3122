/*
 * Camera picture callback that saves the captured JPEG bytes as a new row in the MediaStore images
 * collection. It builds the row from a timestamped name and title plus an orientation chosen from
 * the device orientation given at construction. It then inserts the row, decodes the bytes, and
 * recompresses them into the row's output stream. A toast reports the outcome, and OnPhotoSaved is
 * notified only when every step has succeeded.
 */
package com.brisatra.camera;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    int currentOrientation;
    private OnPhotoSaved onPhotoSaved;

    public PhotoHandler(Context context, int currentOrientation, OnPhotoSaved onPhotoSaved) {
        this.context = context;
        this.currentOrientation = currentOrientation;
        this.onPhotoSaved = onPhotoSaved;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        try {
            // The pattern gives fourteen digits down to the second, so two shots in the same
            // second get the same name and title.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sdf.format(new Date());
            String photoFile = "Picture_" + date + ".jpg";
            String photoTitle = "IMG_" + date;

            ContentValues image = new ContentValues();

            image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, photoFile);
            image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            image.put(MediaStore.Images.ImageColumns.TITLE, photoTitle);
            image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "CameraApp");
            // Each date value divides the current time in milliseconds by 1000, giving whole
            // seconds.
            image.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            // Maps the device orientation to degrees; an orientation that matches no case leaves
            // the ORIENTATION column unset.
            switch (currentOrientation) {
                case CameraActivity.ORIENTATION_PORTRAIT_NORMAL: {
                    image.put(MediaStore.MediaColumns.ORIENTATION, 90);
                    break;
                }
                case CameraActivity.ORIENTATION_PORTRAIT_INVERTED: {
                    image.put(MediaStore.MediaColumns.ORIENTATION, 270);
                    break;
                }
                case CameraActivity.ORIENTATION_LANDSCAPE_NORMAL: {
                    image.put(MediaStore.MediaColumns.ORIENTATION, 0);
                    break;
                }
                case CameraActivity.ORIENTATION_LANDSCAPE_INVERTED: {
                    image.put(MediaStore.MediaColumns.ORIENTATION, 180);
                    break;
                }
            }

            // insert returns the Uri of the new row, and the image data is written into that row
            // through it next.
            Uri uriImageFile = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

            try {
                // The bytes are decoded and re-encoded as JPEG at quality 100 rather than copied;
                // rotation is recorded only through the column above.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                OutputStream os = context.getContentResolver().openOutputStream(uriImageFile);

                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                // The stream is closed before the result is checked, so a failed compress does not
                // leave it open.
                os.close();

                if (!success) {
                    Toast.makeText(context, "Couldn't save file", Toast.LENGTH_LONG).show();
                    // Returning here skips the photoSaved callback.
                    return;
                } else {
                    Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any decode, stream or compress exception is logged and ends the method with no
                // toast and no callback.
                e.printStackTrace();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reached only after the success toast, since every failure path above returns early.
        if (onPhotoSaved != null) {
            onPhotoSaved.photoSaved();
        }
    }

    public interface OnPhotoSaved {
        void photoSaved();
    }
}
