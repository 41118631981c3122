/*
 * Shows a swipeable set of pages and picks the set from the launching intent's "type" extra, which
 * falls back to the onboarding pages. A full-screen banner image can be laid over the pages: it
 * appears only when a "banner" drawable id is passed, and a tap hides it. Skip closes the screen
 * at once. The right arrow moves forward one page, and on the last page it closes the screen
 * instead.
 */
package com.brisatra.camera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brisatra.camera.adapter.OnBoardingAdapter;

public class OnBoardingActivity extends Activity {

    private ViewPager pager;
    private OnBoardingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        Bundle extras = getIntent().getExtras();
        // getExtras gives null when the intent carries no extras, hence the null check; a missing
        // "type" key also falls back to the onboarding set.
        int type = extras != null ? extras.getInt("type", OnBoardingAdapter.TYPE_ONBOARDING) : OnBoardingAdapter.TYPE_ONBOARDING;

        adapter = new OnBoardingAdapter(getFragmentManager(), type);
        pager = (ViewPager) findViewById(R.id.pager_on_boarding);
        pager.setAdapter(adapter);

        final View rlBanner = findViewById(R.id.rl_fullscreen_banner);
        if (extras != null && extras.containsKey("banner")) {
            ((ImageView) findViewById(R.id.iv_fullscreen_banner)).setImageResource(extras.getInt("banner"));
            rlBanner.setVisibility(View.VISIBLE);
        }
        rlBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlBanner.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages, the arrow advances from items 0 and 1, and on item 2 it finishes
                // the activity.
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    finish();
                }
            }
        });
    }
}
