/*
 * Shows one full-screen onboarding image. newInstance stores a drawable resource id in the
 * fragment's arguments, and onCreateView inflates the page layout and loads that drawable into its
 * banner ImageView.
 */
package com.brisatra.camera.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisatra.camera.R;

public class OnBoardingPageFragment extends Fragment {
    private static final String IMG_RESOURCE = "IMG_RESOURCE";
    String uri;

    /**
     * The resource id travels in the argument Bundle, so the system restores it with the arguments
     * when it recreates the fragment.
     */
    public static OnBoardingPageFragment newInstance(int imageResource) {

        OnBoardingPageFragment f = new OnBoardingPageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(IMG_RESOURCE, imageResource);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();


        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);

        ImageView ivBanner = view.findViewById(R.id.iv_fullscreen_banner);

        // Lollipop and later use the getDrawable overload that takes a theme, here the application
        // context's theme. Older versions use the unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivBanner.setImageDrawable(getResources()
                    .getDrawable(args.getInt(IMG_RESOURCE), getActivity().getApplicationContext().getTheme()));
        } else {
            ivBanner.setImageDrawable(getResources()
                    .getDrawable(args.getInt(IMG_RESOURCE)));
        }

        return view;
    }


}
