/*
 * Checks three rules of the app's helpers under Robolectric. MathUtils.ratio reduces a width and
 * height to their smallest whole ratio. A SettingItem steps through its options, wraps to the
 * first and stores the index in preferences. PreferencesValues.getSecretSettingList rebuilds the
 * preview resolution options from the camera parameters it is given rather than adding to the
 * earlier ones.
 */
package com.brisatra.camera;

import android.hardware.Camera;

import com.brisatra.camera.model.SettingItem;
import com.brisatra.camera.utils.MathUtils;
import com.brisatra.camera.utils.PreferencesValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ratioReducesSizes() {
        assertEquals("16:9", MathUtils.ratio(1920, 1080));
        assertEquals("4:3", MathUtils.ratio(640, 480));
        // 800 and 480 share the divisor 160, giving 5:3, so sizes are reduced exactly rather than
        // matched to a familiar ratio.
        assertEquals("5:3", MathUtils.ratio(800, 480));
    }

    @Test
    public void settingWrapsAfterItsLastValueAndDropsAStalePosition() {
        SettingItem timer = new SettingItem(RuntimeEnvironment.getApplication(), PreferencesValues.ITEM_SETTING_TIMER,
                PreferencesValues.OPTIONS_TIMER);
        // Starting from OFF, three steps reach "10". The fourth step wraps back to OFF and stores
        // index 0, which is read with -1 as the default so that a missing value would fail.
        for (int i = 0; i < 3; i++) {
            timer.moveToNextValue();
        }
        assertEquals("10", timer.getDisplayValue());
        timer.moveToNextValue();
        assertEquals("OFF", timer.getDisplayValue());
        assertEquals(0, PreferencesValues.getPreferenceValue(RuntimeEnvironment.getApplication(), PreferencesValues.ITEM_SETTING_TIMER, -1));

        // Index 7 lies beyond the night mode options, so a new item built on it falls back to OFF
        // instead of failing.
        PreferencesValues.setPreferenceValue(RuntimeEnvironment.getApplication(), PreferencesValues.ITEM_SETTING_NIGHTMODE, 7);
        assertEquals("OFF", new SettingItem(RuntimeEnvironment.getApplication(), PreferencesValues.ITEM_SETTING_NIGHTMODE,
                PreferencesValues.OPTIONS_NIGHTMODE).getDisplayValue());
    }

    @Test
    public void secretListHoldsOnlyTheSizesOfTheCameraAtHand() {
        Camera.Parameters parameters = Camera.open().getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        PreferencesValues.getSecretSettingList(RuntimeEnvironment.getApplication(), parameters);

        // The second call, with only 320 x 240, must replace the list; had the first camera's
        // sizes stayed, the string would also hold 1280 x 720 and 640 x 480.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(320, 240);
        PreferencesValues.getSecretSettingList(RuntimeEnvironment.getApplication(), parameters);
        assertEquals("[4:3 | 320 x 240]", PreferencesValues.OPTIONS_PREVIEW_RESOLUTION.values().toString());
    }
}
