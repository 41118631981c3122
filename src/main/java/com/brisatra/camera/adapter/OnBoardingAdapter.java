/*
 * Supplies a ViewPager with one OnBoardingPageFragment per drawable slide, choosing the slide
 * sequence from the type passed to the constructor. The constructor calls populateList, which
 * clears and refills the static onBoardingScreensList. getCount and getItem both read that list,
 * so every instance shares it, and building a new adapter changes the pages an existing one
 * reports. Each getItem call creates a new fragment from the resource ID stored at that position.
 */
package com.brisatra.camera.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.brisatra.camera.R;
import com.brisatra.camera.fragment.OnBoardingPageFragment;

import java.util.ArrayList;

public class OnBoardingAdapter extends FragmentStatePagerAdapter {

    /**
     * Type codes compared in populateList. TYPE_HELP and any unlisted value match no branch there,
     * so they fall through to the full 21-slide deck.
     */
    public static int TYPE_ONBOARDING = 1;
    public static int TYPE_TIMELAPSE = 2;
    public static int TYPE_HELP = 3;
    public static int TYPE_MANUAL = 4;
    public static int TYPE_OVERLAYS = 5;
    public static int TYPE_PRESETS = 6;

    /**
     * Drawable resource IDs in page order: entry i is the slide for page i.
     */
    public static ArrayList<Integer> onBoardingScreensList = new ArrayList<Integer>();

    int type = TYPE_ONBOARDING;

    public OnBoardingAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
        populateList();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount; the value read is whatever the shared list holds at
        // call time.
        return OnBoardingPageFragment.newInstance(onBoardingScreensList.get(position));
    }

    @Override
    public int getCount() {
        return onBoardingScreensList.size();
    }

    /**
     * Clearing first makes a repeat call replace the pages rather than append to them.
     */
    public void populateList() {
        onBoardingScreensList.clear();

        // Type 1 yields 5 slides and type 2 yields 4. Types 4, 5 and 6 yield one slide each, and
        // the fallback yields 21.
        if (type == TYPE_ONBOARDING) {
            onBoardingScreensList.add(R.drawable.slides_2_page_001);
            onBoardingScreensList.add(R.drawable.slides_2_page_002);
            onBoardingScreensList.add(R.drawable.slides_2_page_003);
            onBoardingScreensList.add(R.drawable.slides_2_page_004);
            onBoardingScreensList.add(R.drawable.slides_2_page_005);
        } else if (type == TYPE_TIMELAPSE) {
            onBoardingScreensList.add(R.drawable.slides_2_page_017);
            onBoardingScreensList.add(R.drawable.slides_2_page_019);
            onBoardingScreensList.add(R.drawable.slides_2_page_020);
            onBoardingScreensList.add(R.drawable.slides_2_page_021);
        } else if (type == TYPE_MANUAL) {
            onBoardingScreensList.add(R.drawable.slides_2_page_007);
        } else if (type == TYPE_OVERLAYS) {
            onBoardingScreensList.add(R.drawable.slides_2_page_015);
        } else if (type == TYPE_PRESETS) {
            onBoardingScreensList.add(R.drawable.slides_2_page_016);
        } else {
            // Fallback deck covering every slide, out of numeric order: 017 to 021 come before
            // 009, and 004 and 005 close the sequence.
            onBoardingScreensList.add(R.drawable.slides_2_page_001);
            onBoardingScreensList.add(R.drawable.slides_2_page_002);
            onBoardingScreensList.add(R.drawable.slides_2_page_003);
            onBoardingScreensList.add(R.drawable.slides_2_page_006);
            onBoardingScreensList.add(R.drawable.slides_2_page_007);
            onBoardingScreensList.add(R.drawable.slides_2_page_008);
            onBoardingScreensList.add(R.drawable.slides_2_page_015);
            onBoardingScreensList.add(R.drawable.slides_2_page_016);
            onBoardingScreensList.add(R.drawable.slides_2_page_017);
            onBoardingScreensList.add(R.drawable.slides_2_page_018);
            onBoardingScreensList.add(R.drawable.slides_2_page_019);
            onBoardingScreensList.add(R.drawable.slides_2_page_020);
            onBoardingScreensList.add(R.drawable.slides_2_page_021);
            onBoardingScreensList.add(R.drawable.slides_2_page_009);
            onBoardingScreensList.add(R.drawable.slides_2_page_010);
            onBoardingScreensList.add(R.drawable.slides_2_page_011);
            onBoardingScreensList.add(R.drawable.slides_2_page_012);
            onBoardingScreensList.add(R.drawable.slides_2_page_013);
            onBoardingScreensList.add(R.drawable.slides_2_page_014);
            onBoardingScreensList.add(R.drawable.slides_2_page_004);
            onBoardingScreensList.add(R.drawable.slides_2_page_005);
        }
    }
}
