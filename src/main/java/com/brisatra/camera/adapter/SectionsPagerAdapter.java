/*
 * Backs a full-screen pager over the same kind of MediaStore cursor the gallery grid uses, so page
 * i shows cursor row i. getItem moves the cursor to the requested row. Image rows become an
 * ImageFragment; every other media type becomes a VideoFragment, given the ID and file path.
 * getCount follows the cursor's row count.
 */
package com.brisatra.camera.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v13.app.FragmentPagerAdapter;

import com.brisatra.camera.fragment.ImageFragment;
import com.brisatra.camera.fragment.VideoFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Resolved once in the constructor; the cursor must include _ID, DATA and MEDIA_TYPE.
     */
    int imageIdIndex, dataMainIndex, mediaTypeIndex;
    Cursor cursor;
    Context context;

    public SectionsPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
        // Get column indexes
        imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
        dataMainIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        mediaTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        cursor.moveToPosition(position);
        long id = cursor.getLong(imageIdIndex);

        // Only MEDIA_TYPE_IMAGE takes the image branch; a video or any other type reaches
        // VideoFragment, which also needs the DATA path read from the same row.
        int mediaType = cursor.getInt(mediaTypeIndex);

        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return ImageFragment.newInstance(context, id);
        } else {
            return VideoFragment.newInstance(id, cursor.getString(dataMainIndex));
        }
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same title for every page, whatever the media type.
        return "Image";
    }
}
