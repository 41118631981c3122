/*
 * Robolectric tests of the gallery that the camera screen opens. Files are written into the DCIM
 * folder with chosen modification times, and the gallery is launched through the same intent the
 * camera sends. The tests then check the grid, the full-size pager, the video player and the
 * volume key. Image loads run in the background, so those checks poll with waitFor instead of
 * idling a fixed time.
 */
package com.brisatra.camera;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.brisatra.camera.fragment.ImageFragment;
import com.brisatra.camera.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends CameraTestCase {

    private static File saved(String name, long modified) throws Exception {
        brisatraDir().mkdirs();
        File file = new File(brisatraDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Names ending in .png get a real 8×8 PNG so image decoding succeeds; any other name just
        // gets 64 zero bytes.
        if (name.endsWith(".png")) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write(new byte[64]);
        }
        out.close();
        // The modification time is set after writing, since the write would otherwise replace it.
        // The galleryShowsSavedPhotosAndVideoNewestFirst test shows this time sets the grid order.
        file.setLastModified(modified);
        return file;
    }

    private GalleryActivity openGallery(CameraActivity camera) {
        camera.findViewById(R.id.iv_big_gallery).performClick();
        Intent intent = nextStarted();
        // Android resolves the type of the content uri through the media provider, then the activity
        ResolveInfo answer = app.getPackageManager().resolveActivity(
                new Intent(intent.getAction()).setDataAndType(intent.getData(), intent.resolveType(app)), 0);
        // The resolved activity must be the gallery. It is then built from the camera's own
        // intent, made explicit, so it reads the same data URI.
        assertEquals(GalleryActivity.class.getName(), answer.activityInfo.name);
        return Robolectric.buildActivity(GalleryActivity.class, intent.setClassName(app, answer.activityInfo.name))
                .setup().visible().get();
    }

    @Test
    public void galleryShowsSavedPhotosAndVideoNewestFirst() throws Exception {
        // Times of 1, 2 and 3 million ms give the newest-first order Picture_3, Video_2,
        // Picture_1. Child 0 is therefore a photo without a play icon, and child 1 is the video
        // with one.
        saved("Picture_1.png", 1000000L);
        saved("Video_2.mp4", 2000000L);
        saved("Picture_3.png", 3000000L);
        final GalleryActivity gallery = openGallery(launchAgain().get());
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.my_recycler_view);
        idle(100);

        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.iv_play_button_small).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_play_button_small).getVisibility());
        View thumbnail = grid.getChildAt(0).findViewById(R.id.iv_thumbnail);
        // Thumbnails come out square, with height equal to width.
        assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

        grid.getChildAt(0).performClick();
        idle(100);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.rl_full_image).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which is how
        // the page fragment is found here.
        final ImageFragment image = (ImageFragment) gallery.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Glide decodes off the main thread, so the check polls until the drawable arrives.
        waitFor(() -> ((ImageView) image.getView().findViewById(R.id.iv_image)).getDrawable() != null);

        gallery.findViewById(R.id.tv_back_image).performClick();
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.rl_full_image).getVisibility());
        grid.getChildAt(1).performClick();
        idle(100);
        // Tapping the second grid cell opens the pager at position 1, where the video page starts
        // playing Video_2.mp4.
        assertEquals(1, pager.getCurrentItem());
        VideoFragment video = (VideoFragment) gallery.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        VideoView player = (VideoView) video.getView().findViewById(R.id.video_view);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player).getVideoPath().endsWith("Video_2.mp4"));
        // A tap on the video's overlay pauses playback and brings back the play button.
        video.getView().findViewById(R.id.overlay).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.iv_play_button).getVisibility());

        gallery.findViewById(R.id.tv_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void imagePageMadeAnewByTheSystemLoadsItsImage() throws Exception {
        saved("Picture_1.png", 1000000L);
        GalleryActivity gallery = openGallery(launchAgain().get());
        idle(100);
        ((RecyclerView) gallery.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        idle(100);

        // The page is rebuilt as the system would after recreation, from its saved arguments
        // alone, and must still load its image.
        final Fragment image = Fragment.instantiate(gallery, ImageFragment.class.getName(),
                gallery.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getArguments());
        gallery.getFragmentManager().beginTransaction().add(R.id.rl_full_image, image).commitNow();
        waitFor(() -> ((ImageView) image.getView().findViewById(R.id.iv_image)).getDrawable() != null);
    }

    @Test
    public void volumeKeyInGalleryReturnsAndFiresShutter() throws Exception {
        CameraActivity camera = launchAgain().get();
        GalleryActivity gallery = openGallery(camera);
        // No files were saved, so the grid is empty.
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.my_recycler_view)).getCount());

        // Volume up closes the gallery. The camera launched next fires its shutter within 800 ms,
        // leaving the renderer's capture interface set.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(gallery.isFinishing());
        CameraActivity back = launchAgain().get();
        idle(800);
        assertNotNull("the shutter fired", back.getRenderer().openGLCaptureInterface);
    }
}
