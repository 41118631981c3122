/*
 * Lists external images and videos, newest first, in a three-column grid and opens a full-screen
 * pager at the tapped item. Two cursors run the same query, one for the grid adapter and one for
 * the pager adapter. This lets a grid position select the matching pager page as long as both see
 * the same rows. The pager overlay is shown by making its container visible and attaching the
 * adapter, and hidden by detaching it again. Volume keys set a shared shutter flag and close the
 * screen, stopping also finishes it, and onDestroy closes both cursors.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.brisatra.camera.adapter.GalleryAdapter;
import com.brisatra.camera.adapter.SectionsPagerAdapter;

public class GalleryActivity extends Activity {

    public static String SELECTED_IMAGE="selected_image";

    ProgressDialog pd;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private GalleryAdapter mAdapter;
    private ContentResolver cr;


    Cursor cursor;
    Cursor cursorFullImage;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    View fullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        fullImage=findViewById(R.id.rl_full_image);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(this,3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        cr = getContentResolver();
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.WIDTH};
        // Keeps only rows whose media type is image or video; other files on the external volume
        // are excluded.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // The grid cursor stays open for the activity's lifetime and is closed in onDestroy.
        cursor = cr.query(MediaStore.Files.getContentUri("external"), projection, selection,
                null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");


        mAdapter = new GalleryAdapter(this, cursor,cr);
        mRecyclerView.setAdapter(mAdapter);


        // The adapter position is used directly as a pager index, which holds because
        // cursorFullImage uses the same query and ordering.
        mAdapter.setOnItemClickListener(new GalleryAdapter.MyClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                launchFullImage(position);
            }
        });

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after cr and fullImage are assigned, since the method uses both.
        initializeImageView();
    }

    private void initializeImageView() {

        // Initialize cursor over all external images and videos, newest first
        String[]projection = new String[]{MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.WIDTH};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // A second, independent cursor with identical rows feeds the pager, so the two adapters
        // never share cursor position.
        cursorFullImage = cr.query(MediaStore.Files.getContentUri("external"), projection, selection,
                null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // Create a new adapter and pass it to ViewPager
        mSectionsPagerAdapter = new SectionsPagerAdapter(getApplicationContext(),getFragmentManager(), cursorFullImage);
        // The pager adapter is built above but attached only in launchFullImage.
        mViewPager = (ViewPager) findViewById(R.id.pager);


        findViewById(R.id.tv_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullImage.setVisibility(View.INVISIBLE);
                // Detaching the adapter removes the pages, so the next launch re-attaches it and
                // can jump to a new position.
                mViewPager.setAdapter(null);
            }
        });
    }

    private void launchFullImage(int position) {

        // Nothing happens if the cursor is null or the position is past the row count; with 10
        // rows, position 10 is ignored.
        if(cursorFullImage!=null && position<cursorFullImage.getCount()){

            fullImage.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The current item is set after the adapter is attached, because before that there are
            // no pages to select.
            mViewPager.setCurrentItem(position);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Only the key-down acts, but the key-up is also consumed through ret = true, so
                // the volume keys never reach the system.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Sets the static flag on CameraActivity before closing the gallery.
                    CameraActivity.SHUTTER_BUTTON_PRESSED = true;
                    finish();
                }
                ret = true;
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }
    @Override
    public void onStop(){
        super.onStop();
        // Finishing on stop means that leaving the screen ends it, and coming back builds it again
        // from scratch.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        // Only cursorFullImage is null-checked before closing.
        if (cursorFullImage != null) {
            cursorFullImage.close();
        }
    }

}
