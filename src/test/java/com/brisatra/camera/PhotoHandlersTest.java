/*
 * Tests of the two picture callbacks, fed a 64×48 JPEG made in memory instead of camera output.
 * PhotoHandler is checked through the media-store row it inserts, its saved callback and its
 * toast. PhotoHandlerSimple is checked through its processing callbacks and the JPEG it writes
 * into the DCIM folder. That file appears in the background, so the test waits for it.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PhotoHandlersTest extends CameraTestCase {

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void photoHandlerSavesIntoMediaStoreWithOrientation() throws Exception {
        // A one-element array lets the lambda record the callback, since captured locals must be
        // effectively final.
        final boolean[] saved = new boolean[1];
        new PhotoHandler(app, CameraActivity.ORIENTATION_PORTRAIT_INVERTED, () -> saved[0] = true).onPictureTaken(jpeg(), null);

        assertTrue(saved[0]);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // In a fresh media store the first insert gets id 1. An inverted-portrait shot is stored
        // with orientation 270, the bitmap's width of 64, and a file name of Picture_ plus 14
        // digits.
        Cursor row = app.getContentResolver().query(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.WIDTH}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(270, row.getInt(1));
        assertEquals(64, row.getInt(2));
        assertTrue(new File(row.getString(0)).getName().matches("Picture_\\d{14}\\.jpg"));
    }

    @Test
    public void photoHandlerWithUndecodableDataSavesNothingAndReportsNoSave() {
        final boolean[] saved = new boolean[1];
        // Zero bytes cannot be decoded, so the callback never runs and no toast appears.
        new PhotoHandler(app, 1, () -> saved[0] = true).onPictureTaken(new byte[0], null);

        assertFalse(saved[0]);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoHandlerSimpleWritesJpegWithExifOrientation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] steps = new int[1];
        new PhotoHandlerSimple(activity, CameraActivity.ORIENTATION_PORTRAIT_NORMAL, new PhotoHandlerSimple.OnDataProcess() {
            public void beforeProcess() {
                steps[0]++;
            }

            public void afterProcess() {
                steps[0]++;
            }

            public void onBitmapGenerated(Bitmap bm) {
                throw new AssertionError("kept for the gallery, not handed back");
            }
        }, false).onPictureTaken(jpeg(), null);

        // beforeProcess and afterProcess each run once, and onBitmapGenerated throws if it is ever
        // called.
        assertEquals(2, steps[0]);
        // Waits until exactly one file exists and its EXIF orientation is written, because both
        // happen in the background.
        waitFor(() -> brisatraDir().list() != null && brisatraDir().list().length == 1
                && new ExifInterface(brisatraDir().listFiles()[0].getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) != 0);
        File file = brisatraDir().listFiles()[0];
        // A normal portrait shot is tagged ROTATE_90 in EXIF, and the file still decodes as an
        // image.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }
}
