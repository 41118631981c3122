/*
 * Drives the settings, tutorial and about screens through Robolectric as a user would, clicking
 * rows, buttons and arrows and checking the text, selection and intents that follow. Helpers from
 * CameraTestCase (launchAgain, leave, idle, nextStarted, drawableOf) supply the camera screen, run
 * the main looper and take the next started intent. The rows and row helpers read the list's
 * laid-out children by their item and value text views. Settings are reached from the camera
 * screen's menu view, and the first test returns to the camera to see its changes applied on
 * resume.
 */
package com.brisatra.camera;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brisatra.camera.adapter.OnBoardingAdapter;
import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends CameraTestCase {

    /**
     * Lists only the children currently laid out, each as "item=value"; rows scrolled out of view
     * are absent, which is why the tests call setSelection before looking for later rows.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText() + "="
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_value)).getText());
        }
        return rows;
    }

    /**
     * Matches the item label exactly and fails the test at once, naming the label, when no
     * laid-out row has it, so an unscrolled row gives "no row" rather than a null click.
     */
    private static View row(RecyclerView list, String item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(item)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + item);
    }

    /**
     * Clicks the menu view, checks that the started intent targets SettingsActivity and builds
     * that activity from the same intent, so any extras the camera put on it reach the settings
     * screen.
     */
    private SettingsActivity openSettings(CameraActivity camera) {
        camera.findViewById(R.id.lv_menu).performClick();
        Intent intent = nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
    }

    @Test
    public void settingsStepValuesThatTheCameraAppliesOnReturn() throws Exception {
        ActivityController<CameraActivity> camera = launchAgain();
        SettingsActivity settings = openSettings(camera.get());
        // The camera screen is sent away through leave while settings shows, so the restart below
        // is where it must pick up the changed preferences.
        leave(camera);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.my_recycler_view);
        idle(10);

        // Simple mode is selected by default and shows nine rows, with Timer first and OFF.
        assertTrue(settings.findViewById(R.id.button_simple).isSelected());
        assertEquals(9, list.getCount());
        assertEquals("Timer=OFF", rows(list).get(0));
        // Two clicks move Timer from OFF through one option to 5; Night Mode, Gridlines and
        // Horizon Level each get one click to turn on.
        row(list, "Timer").performClick();
        row(list, "Timer").performClick();
        row(list, "Night Mode").performClick();
        row(list, "Gridlines").performClick();
        row(list, "Horizon Level").performClick();
        idle(10);
        assertTrue(rows(list).contains("Timer=5"));
        assertTrue(rows(list).contains("Night Mode=ON"));

        // On restart and resume the camera shows the stored settings: the exposure text turns red
        // for night mode, the gridlines and fixed horizon level show, and the shutter counts down
        // from the timer's 5.
        camera.restart().resume();
        idle(10);
        assertEquals(app.getResources().getColor(R.color.color_red_controls_text),
                ((TextView) camera.get().findViewById(R.id.tv_ev)).getCurrentTextColor());
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.gridlines).getVisibility());
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.iv_horizon_level_fixed).getVisibility());
        camera.get().findViewById(R.id.iv_camera_mode).performClick();
        assertEquals("5", ((TextView) camera.get().findViewById(R.id.tv_countdown)).getText().toString());

        // A fresh settings screen built without an intent still reads Timer=5, so the choice is
        // kept in preferences rather than in the first screen's state.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        idle(10);
        assertTrue(rows((RecyclerView) again.findViewById(R.id.my_recycler_view)).contains("Timer=5"));
    }

    @Test
    public void manualModeShowsSecretListAndOpensTutorialAndAbout() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // Pressing manual stores MODE_MANUAL, selects only the manual button and switches the list
        // to sixteen rows.
        settings.findViewById(R.id.button_manual).performClick();
        idle(10);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.my_recycler_view);

        assertEquals(PreferencesValues.MODE_MANUAL, PreferencesValues.getPreferenceValue(app, PreferencesValues.MODE_SETTING, 0));
        assertTrue(settings.findViewById(R.id.button_manual).isSelected());
        assertFalse(settings.findViewById(R.id.button_simple).isSelected());
        assertEquals(16, list.getCount());
        // Scrolling to the last row brings the resolution rows into view; the laid-out rows are
        // passed as the assertion message so a failure shows what was on screen.
        list.setSelection(15);
        idle(10);
        assertTrue(rows(list).toString(), rows(list).contains("Picture Resolution=4:3 | 320 x 240"));
        // One click moves the stored preview index from 0 to 1, and the row then shows the second
        // size, 4:3 | 640 x 480.
        row(list, "Preview Resolution").performClick();
        idle(10);
        assertEquals(1, PreferencesValues.getPreferenceValue(app, PreferencesValues.ITEM_SETTING_PREVIEW_RESOLUTION, 0));
        assertTrue(rows(list).contains("Preview Resolution=4:3 | 640 x 480"));

        // The row with the app's name opens the about screen. Tutorial sits higher, so the list is
        // scrolled back to position 7 before the lookup, and that row opens the onboarding screen
        // with the help type.
        row(list, "BrisaTra").performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        list.setSelection(7);
        idle(10);
        row(list, "Tutorial").performClick();
        Intent tutorial = nextStarted();
        assertEquals(OnBoardingActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(OnBoardingAdapter.TYPE_HELP, tutorial.getIntExtra("type", 0));

        // Switching back to simple shrinks the same list to nine rows again.
        settings.findViewById(R.id.button_simple).performClick();
        assertEquals(9, list.getCount());
    }

    /**
     * Builds the onboarding screen as the app starts it: a type extra always, a banner drawable id
     * only when one is given, so null tests the path with no banner extra.
     */
    private OnBoardingActivity tutorial(int type, Integer banner) {
        Intent intent = new Intent(app, OnBoardingActivity.class).putExtra("type", type);
        if (banner != null) {
            intent.putExtra("banner", banner);
        }
        return Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().visible().get();
    }

    @Test
    public void tutorialShowsEachTypesSlidesThenFinishes() {
        // Pairs of tutorial type and expected slide count, from a single slide for manual,
        // overlays and presets up to 21 for help.
        int[][] slides = {{OnBoardingAdapter.TYPE_ONBOARDING, 5}, {OnBoardingAdapter.TYPE_TIMELAPSE, 4},
                {OnBoardingAdapter.TYPE_MANUAL, 1}, {OnBoardingAdapter.TYPE_OVERLAYS, 1},
                {OnBoardingAdapter.TYPE_PRESETS, 1}, {OnBoardingAdapter.TYPE_HELP, 21}};
        for (int[] type : slides) {
            OnBoardingActivity screen = tutorial(type[0], null);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager_on_boarding);
            assertEquals(type[1], pager.getAdapter().getCount());
            // Without a banner extra the full-screen banner stays invisible.
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_fullscreen_banner).getVisibility());
            // The right arrow moves one slide per click for count − 1 clicks, and on the last
            // slide the next click finishes the screen instead. For onboarding's 5 slides, clicks
            // 1 to 4 reach items 1 to 4 and the fifth click finishes.
            for (int i = 1; i < type[1]; i++) {
                screen.findViewById(R.id.iv_right_arrow).performClick();
                idle(10);
                assertEquals(i, pager.getCurrentItem());
            }
            assertFalse(screen.isFinishing());
            screen.findViewById(R.id.iv_right_arrow).performClick();
            assertTrue(screen.isFinishing());
        }
        // The first timelapse slide shows its own drawable, checked through the pager's first
        // child.
        ViewPager pager = (ViewPager) tutorial(OnBoardingAdapter.TYPE_TIMELAPSE, null).findViewById(R.id.pager_on_boarding);
        assertEquals(R.drawable.slides_2_page_017, drawableOf(pager.getChildAt(0).findViewById(R.id.iv_fullscreen_banner)));
    }

    @Test
    public void tutorialBannerShowsFirstAndSkipFinishes() {
        // With a banner extra the banner covers the slides first and shows that drawable; a click
        // hides it, and skip then finishes the screen.
        OnBoardingActivity screen = tutorial(OnBoardingAdapter.TYPE_ONBOARDING, R.drawable.first_time_overlay_slide);
        View banner = screen.findViewById(R.id.rl_fullscreen_banner);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(R.drawable.first_time_overlay_slide, drawableOf(banner.findViewById(R.id.iv_fullscreen_banner)));
        banner.performClick();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        screen.findViewById(R.id.tv_skip).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsFontsAndOpensLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
        TextView title = (TextView) about.findViewById(R.id.tv_about);
        TextView subscribe = (TextView) about.findViewById(R.id.tv_subscribe);

        // The title uses a typeface other than the default, and the first paragraph uses yet
        // another one.
        assertNotSame(Typeface.DEFAULT, title.getTypeface());
        assertNotSame(title.getTypeface(), ((TextView) about.findViewById(R.id.tv_para1)).getTypeface());
        Spanned text = (Spanned) subscribe.getText();
        // Exactly one clickable span is expected in the subscribe text; clicking it starts a view
        // intent for the linked page.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("maker.example", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(subscribe);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://maker.example/subscribe", open.getDataString());

        // The license view also opens its page through a view intent.
        about.findViewById(R.id.tv_license).performClick();
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", nextStarted().getDataString());
    }
}
