/*
 * Shows one photo from the device's shared image store, fitted and centred in its view. The
 * factory keeps only the numeric image id, in the fragment's arguments. When the view is created,
 * that id is appended to the external images content URI, and Glide loads the result into the
 * layout's image view.
 */
package com.brisatra.camera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brisatra.camera.R;

public class ImageFragment extends Fragment {
    private static final String IMAGE_ID = "IMAGE_ID";

    public static ImageFragment newInstance(Context context, long imageId) {
        ImageFragment fragment = new ImageFragment();

        Bundle args = new Bundle();
        args.putLong(IMAGE_ID, imageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);

        // The id comes from the arguments, not a field. A page rebuilt by the system from its
        // arguments alone therefore still loads the same image.
        Uri imageURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Long.toString(getArguments().getLong(IMAGE_ID)));
        Glide.with(getActivity()).load(imageURI).
                fitCenter().
                into((ImageView) rootView.findViewById(R.id.iv_image));

        return rootView;
    }
}
