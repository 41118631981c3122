/*
 * Feeds a RecyclerView grid of media thumbnails from a MediaStore cursor. The constructor resolves
 * column indexes once, and getItemCount follows the cursor's row count. For each position,
 * onBindViewHolder moves the cursor to that row, builds a content URI from the row's ID and media
 * type, and has Glide load it into the holder's square image. Each holder forwards taps to
 * whatever listener setOnItemClickListener last stored, passing the row's adapter position. The
 * caller's cursor is read by position, so it must stay open and unchanged while the grid shows it.
 */
package com.brisatra.camera.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brisatra.camera.R;
import com.brisatra.camera.custom_view.SquareImageView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemHolder> {
    private static String LOG_TAG = "SettingsAdapter";
    /**
     * Read at click time, so it may be set or replaced after holders exist; while it is null, taps
     * do nothing.
     */
    private MyClickListener myClickListener;
    private Cursor cursor;
    private ContentResolver cr;
    /**
     * Resolved once in the constructor; getColumnIndex gives -1 for a missing column, so the
     * cursor must have been queried with _ID, DATA and MEDIA_TYPE.
     */
    int thumbIdIndex, dataIndex, mediaTypeIndex;

    private Context context;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }


    public GalleryAdapter(Context context, Cursor cursor, ContentResolver cr) {

        this.cursor = cursor;
        this.cr = cr;
        this.context = context;

        // Get column indexes
        thumbIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
        dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        mediaTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
    }

    @Override
    public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false);

        GalleryItemHolder galleryItemHolder = new GalleryItemHolder(view);
        return galleryItemHolder;
    }

    @Override
    public void onBindViewHolder(GalleryItemHolder holder, int position) {
        // Move cursor to current position
        cursor.moveToPosition(position);
        // Get current media ID
        long thumbnailId = cursor.getLong(thumbIdIndex);

        Uri imageURI = null;
        // Video rows get the video collection URI with the row ID appended, plus a visible play
        // badge; every other media type goes through the image URI. Both branches set the badge
        // because holders are recycled, and a video holder reused for an image would otherwise
        // keep its badge.
        int mediaType = cursor.getInt(mediaTypeIndex);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.playButton.setVisibility(View.VISIBLE);
            imageURI = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(thumbnailId));
        } else {
            // INVISIBLE keeps the badge's layout space, so cells keep the same layout with or
            // without it.
            holder.playButton.setVisibility(View.INVISIBLE);
            imageURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(thumbnailId));
        }

        // Glide shows the placeholder first, then a copy at 20% of the target size, then the full
        // image center-cropped; crossFade(0) makes each swap instant.
        Glide.with(context).load(imageURI).
                centerCrop().
                thumbnail(0.2f).
                crossFade(0).
                placeholder(R.drawable.loading_camera).
                into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Non-static so onClick can reach the adapter's current listener.
     */
    public class GalleryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SquareImageView thumbnail;
        ImageView playButton;

        public GalleryItemHolder(View itemView) {
            super(itemView);
            thumbnail = (SquareImageView) itemView.findViewById(R.id.iv_thumbnail);
            playButton = (ImageView)itemView.findViewById(R.id.iv_play_button_small);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                // Passes the holder's position at click time, which matches the cursor row used to
                // bind it.
                myClickListener.onItemClick(getPosition(), v);
            }
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
