/*
 * Holds the camera app's fixed setting tables and preference-key names, and reads and writes
 * settings as ints in one private SharedPreferences file. Parallel arrays and lists pair stored
 * values with display labels and icons by position. Each OPTIONS_ map pairs an option key with its
 * label in insertion order. The list builders wrap these maps in SettingItem rows for the simple,
 * manual and extended settings screens. getSecretSettingList also refills two shared resolution
 * maps from the camera's supported sizes before wrapping them, so those maps reflect whichever
 * camera parameters were passed last.
 */
package com.brisatra.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.brisatra.camera.R;
import com.brisatra.camera.model.SettingItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PreferencesValues {

	/**
	 * Appended to each onboarding key below, so PREF_OVERLAYS_DONE is "PREF_OVERLAYS_DONE9";
	 * changing this suffix means flags saved under the old keys are no longer read, and reads
	 * under the new keys fall back to their defaults.
	 */
	public static final String PREF_VER = "9";

	public static final String PREF_OVERLAYS_DONE = "PREF_OVERLAYS_DONE" + PREF_VER;
	public static final String PREF_PRESETS_DONE = "PREF_PRESETS_DONE" + PREF_VER;
	public static final String PREF_ONBOARDING_DONE = "PREF_ONBOARDING_DONE" + PREF_VER;
	public static final String PREF_MANUAL_DONE = "PREF_MANUAL_DONE" + PREF_VER;
	public static final String PREF_TIMELAPSE_DONE = "PREF_TIMELAPSE_DONE" + PREF_VER;

	public static final String MODE_SETTING = "MODE_SETTING";

	/**
	 * Stored values for MODE_SETTING: 0 selects simple mode and 1 selects manual mode.
	 */
	public static final int MODE_SIMPLE = 0;
	public static final int MODE_MANUAL = 1;

	/**
	 * Non-final single-entry ISO tables; position i of VALUES_ISO pairs with position i of
	 * VALUES_ISO_DISPLAY, so both must keep the same length.
	 */
	public static String[] VALUES_ISO = new String[] { "auto" };
	public static String[] VALUES_ISO_DISPLAY = new String[] { "AUTO" };

    /**
     * Seven camera white-balance mode strings; VALUES_WB_DISPLAY and the two icon lists below also
     * have seven entries in the same order.
     */
    public static List<String> VALUES_WB = new ArrayList<>();
    static {
        VALUES_WB.add("auto");
        VALUES_WB.add("tungsten");
        VALUES_WB.add("incandescent");
        VALUES_WB.add("fluorescent");
        VALUES_WB.add("daylight");
        VALUES_WB.add("cloudy");
        VALUES_WB.add("cloudy-daylight");
    }
	public static String[] VALUES_WB_DISPLAY = new String[] { "AUTO", "TUNGSTEN",
		"INCANDESCENT", "FLUORESCENT", "DAYLIGHT", "CLOUDY", "CLOUDY-DAYLIGHT" };

    /**
     * Seven icons in VALUES_WB order; positions 1 and 2 share the incandescent icon, and positions
     * 5 and 6 share the cloudy icon. The _RED list repeats this layout with red variants.
     */
    public static List<Integer> ICONS_WB_DRAWABLES = new ArrayList<>();
	static {
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_auto_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_incandescent_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_incandescent_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_fluorescent_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_daylight_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_cloudy_normal);
        ICONS_WB_DRAWABLES.add(R.drawable.ico_wb_cloudy_normal);
	}
    public static List<Integer> ICONS_WB_DRAWABLES_RED = new ArrayList<>();
	static {
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_auto_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_incandescent_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_incandescent_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_fluorescent_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_daylight_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_cloudy_normal_red);
        ICONS_WB_DRAWABLES_RED.add(R.drawable.ico_wb_cloudy_normal_red);
	}

	/**
	 * Single-entry exposure table paired with the single AUTO label in VALUES_EV_DISPLAY.
	 */
	public static int[] VALUES_EV = new int[1];
	public static String[] VALUES_EV_DISPLAY = new String[] { "AUTO" };

	/**
	 * Seventeen shutter labels, with Auto at position 0.
	 */
	public static String[] VALUES_SHUTTER_DISPLAY = new String[] { "Auto", "15 \"", "8 \"", "4 \"", "2 \"", "1 \"",
			"1/2 \"", "1/4 \"", "1/10 \"", "1/100 \"", "1/200 \"", "1/300 \"", "1/400 \"", "1/500 \"", "1/600 \"", "1/700 \"", "1/800 \""};

	/**
	 * Display titles for setting rows. isNightMode reads its stored value under the title "Night
	 * Mode" itself, so renaming this title moves where that setting is read from.
	 */
	public static final String ITEM_SETTING_NIGHTMODE = "Night Mode";
	public static final String ITEM_SETTING_HELP = "Tutorial";
	public static final String ITEM_SETTING_ABOUT = "BrisaTra";
	public static final String ITEM_SETTING_SETUP = "Setup";
	public static final String ITEM_SETTING_TIMER = "Timer";
	public static final String ITEM_SETTING_VIDEO_SIZE = "Video Size";
	public static final String ITEM_SETTING_VIDEO_FRAME = "Frame Rate";
	public static final String ITEM_SETTING_IMAGE_FORMAT = "Image Format";
	public static final String ITEM_SETTING_PREVIEW_RESOLUTION = "Preview Resolution";
	public static final String ITEM_SETTING_PICTURE_RESOLUTION = "Picture Resolution";
	public static final String ITEM_SETTING_METERING = "Metering";
	public static final String ITEM_SETTING_ISO_LIMIT = "Auto ISO Limit";
	public static final String ITEM_SETTING_FOCUS_PEAKING = "Focus Peaking";
	public static final String ITEM_SETTING_LONG_EXPOSURE_NR = "Long Exposure NR";
	public static final String ITEM_SETTING_HIGH_ISO_NR = "High ISO NR";
	public static final String ITEM_SETTING_GRID_LINES = "Gridlines";
	public static final String ITEM_SETTING_HORIZON = "Horizon Level";


    public static final String ITEM_WHEEL_ISO = "ITEM_WHEEL_ISO";
    public static final String ITEM_WHEEL_SHUTTER = "ITEM_WHEEL_SHUTTER";
    public static final String ITEM_WHEEL_WB = "ITEM_WHEEL_WB";
    public static final String ITEM_WHEEL_EV = "ITEM_WHEEL_EV";

	public static final String ITEM_TIMELAPSE_DURATION = "ITEM_TIMELAPSE_DURATION";
	public static final String ITEM_TIMELAPSE_INTERVAL = "ITEM_TIMELAPSE_INTERVAL";
    public  static String[] VALUES_TIMELAPSE_TYPES = new String[] { "STILL", "VIDEO", "BOTH" };
	/**
	 * Parallel to VALUES_TIMELAPSE_INTERVAL_SEC, with 15 entries each: position 12 is "1 min" and
	 * 60 seconds, and position 14 is "5 min" and 300 seconds.
	 */
	public static String[] VALUES_TIMELAPSE_INTERVAL = new String[] { "2s", "3s", "4s", "5s", "6s", "7s", "8s", "9s",
"10s", "15s", "20s", "30s", "1 min", "2 min", "5 min" };
	public static int[] VALUES_TIMELAPSE_INTERVAL_SEC = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 60, 120,
300 };
	/**
	 * Seven durations parallel to VALUES_TIMELAPSE_DURATION_SEC; for example, position 6 is "1
	 * hour" and 3600 seconds.
	 */
	public static String[] VALUES_TIMELAPSE_DURATION = new String[] { "1 min", "2 min", "5 min", "10 min",
"20 min", "30 min", "1 hour" };
	public static int[] VALUES_TIMELAPSE_DURATION_SEC = new int[] { 60, 120, 300, 600, 1200, 1800, 3600 };

	public static final String CAMERA_MODE = "CAMERA_MODE";
	public static final int CAMERA_MODE_PHOTO = 0;
	public static final int CAMERA_MODE_VIDEO = 1;
	public static final int CAMERA_MODE_TIMELAPSE = 2;


	/**
	 * Each OPTIONS_ map is a LinkedHashMap, so its options come back in the order they were put.
	 * Keys are typed Object because some maps use Integer keys and others use String keys, and
	 * each value is the label shown.
	 */
	public final static LinkedHashMap<Object, String> OPTIONS_SETUP;
	static {
		OPTIONS_SETUP = new LinkedHashMap<Object, String>();
		OPTIONS_SETUP.put(0, "SETUP");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_TIMER;
	static {
		OPTIONS_TIMER = new LinkedHashMap<Object, String>();
		// Keys 0, 3, 5 and 10, with 0 shown as OFF.
		OPTIONS_TIMER.put(0, "OFF");
		OPTIONS_TIMER.put(3, "3");
		OPTIONS_TIMER.put(5, "5");
		OPTIONS_TIMER.put(10, "10");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_NIGHTMODE;
	static {
		OPTIONS_NIGHTMODE = new LinkedHashMap<Object, String>();
		OPTIONS_NIGHTMODE.put(0, "OFF");
		OPTIONS_NIGHTMODE.put(1, "ON");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_HORIZON;
	static {
		OPTIONS_HORIZON = new LinkedHashMap<Object, String>();
		OPTIONS_HORIZON.put(0, "OFF");
		OPTIONS_HORIZON.put(1, "ON");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_GRIDLINES;
	static {
		OPTIONS_GRIDLINES = new LinkedHashMap<Object, String>();
		OPTIONS_GRIDLINES.put(0, "OFF");
		OPTIONS_GRIDLINES.put(1, "ON");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_HIGH_ISO_NR;
	static {
		// Holds only an OFF entry, as do the long-exposure and focus-peaking maps, so these rows
		// offer a single choice.
		OPTIONS_HIGH_ISO_NR = new LinkedHashMap<Object, String>();
		OPTIONS_HIGH_ISO_NR.put(0, "OFF");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_LONG_EXPOSURE_NR;
	static {
		OPTIONS_LONG_EXPOSURE_NR = new LinkedHashMap<Object, String>();
		OPTIONS_LONG_EXPOSURE_NR.put(0, "OFF");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_FOCUS_PEAKING;
	static {
		OPTIONS_FOCUS_PEAKING = new LinkedHashMap<Object, String>();
		OPTIONS_FOCUS_PEAKING.put(0, "OFF");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_ISO_LIMIT;
	static {
		OPTIONS_ISO_LIMIT = new LinkedHashMap<Object, String>();
		// Keys are the ISO ceilings themselves, 1600 through 12800, not positions.
		OPTIONS_ISO_LIMIT.put(1600, "1600");
		OPTIONS_ISO_LIMIT.put(3200, "3200");
		OPTIONS_ISO_LIMIT.put(6400, "6400");
		OPTIONS_ISO_LIMIT.put(12800, "12800");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_METERING;
	static {
		OPTIONS_METERING = new LinkedHashMap<Object, String>();
		// Uses String keys, unlike the Integer-keyed on/off maps above.
		OPTIONS_METERING.put("center", "CENTER");
		OPTIONS_METERING.put("matrix", "MATRIX");
		OPTIONS_METERING.put("spot", "SPOT");
	}

	public final static LinkedHashMap<Object, String> OPTIONS_IMAGE_FORMATS;
	static {
		OPTIONS_IMAGE_FORMATS = new LinkedHashMap<Object, String>();
		OPTIONS_IMAGE_FORMATS.put("jpeg", "JPEG");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_VIDEO_SIZE;
	static {
		OPTIONS_VIDEO_SIZE = new LinkedHashMap<Object, String>();
		OPTIONS_VIDEO_SIZE.put("720p", "720P");
		OPTIONS_VIDEO_SIZE.put("1080p", "1080P");
		OPTIONS_VIDEO_SIZE.put("2.5k", "2.5K");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_VIDEO_FRAME_RATE;
	static {
		OPTIONS_VIDEO_FRAME_RATE = new LinkedHashMap<Object, String>();
		OPTIONS_VIDEO_FRAME_RATE.put("30", "30");
	}

	public final static LinkedHashMap<Object, String> OPTIONS_HELP;
	static {
		OPTIONS_HELP = new LinkedHashMap<Object, String>();
		OPTIONS_HELP.put("HELP", "HELP");
	}
	public final static LinkedHashMap<Object, String> OPTIONS_ABOUT;
	static {
		OPTIONS_ABOUT = new LinkedHashMap<Object, String>();
		OPTIONS_ABOUT.put("ABOUT", "ABOUT");
	}

	/**
	 * Left empty here; getSecretSettingList fills this map and OPTIONS_PICTURE_RESOLUTION from the
	 * camera's supported sizes.
	 */
	public final static LinkedHashMap<Object, String> OPTIONS_PREVIEW_RESOLUTION;
	static {
		OPTIONS_PREVIEW_RESOLUTION = new LinkedHashMap<Object, String>();
	}
	public final static LinkedHashMap<Object, String> OPTIONS_PICTURE_RESOLUTION;
	static {
		OPTIONS_PICTURE_RESOLUTION = new LinkedHashMap<Object, String>();
	}


	/**
	 * Builds nine new SettingItem rows on each call, in screen order from timer through about;
	 * every row is built on one of the shared static option maps.
	 */
	public static ArrayList<SettingItem> getSimpleSettingList(Context context) {

		ArrayList<SettingItem> settings = new ArrayList<SettingItem>();


		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_TIMER, PreferencesValues.OPTIONS_TIMER));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_NIGHTMODE, PreferencesValues.OPTIONS_NIGHTMODE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_HORIZON, PreferencesValues.OPTIONS_HORIZON));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_IMAGE_FORMAT, PreferencesValues.OPTIONS_IMAGE_FORMATS));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_VIDEO_FRAME, PreferencesValues.OPTIONS_VIDEO_FRAME_RATE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_VIDEO_SIZE, PreferencesValues.OPTIONS_VIDEO_SIZE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_GRID_LINES, PreferencesValues.OPTIONS_GRIDLINES));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_HELP, PreferencesValues.OPTIONS_HELP));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_ABOUT, PreferencesValues.OPTIONS_ABOUT));
		return settings;
	}

	/**
	 * Holds the same first seven rows as the simple list, then high-ISO NR, long-exposure NR,
	 * focus peaking, ISO limit and metering, then help and about, for fourteen rows.
	 */
	public static ArrayList<SettingItem> getManualSettingList(Context context) {

		ArrayList<SettingItem> settings = new ArrayList<SettingItem>();

		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_TIMER, PreferencesValues.OPTIONS_TIMER));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_NIGHTMODE, PreferencesValues.OPTIONS_NIGHTMODE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_HORIZON, PreferencesValues.OPTIONS_HORIZON));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_IMAGE_FORMAT, PreferencesValues.OPTIONS_IMAGE_FORMATS));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_VIDEO_FRAME, PreferencesValues.OPTIONS_VIDEO_FRAME_RATE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_VIDEO_SIZE, PreferencesValues.OPTIONS_VIDEO_SIZE));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_GRID_LINES, PreferencesValues.OPTIONS_GRIDLINES));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_HIGH_ISO_NR, PreferencesValues.OPTIONS_HIGH_ISO_NR));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_LONG_EXPOSURE_NR, PreferencesValues.OPTIONS_LONG_EXPOSURE_NR));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_FOCUS_PEAKING, PreferencesValues.OPTIONS_FOCUS_PEAKING));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_ISO_LIMIT, PreferencesValues.OPTIONS_ISO_LIMIT));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_METERING, PreferencesValues.OPTIONS_METERING));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_HELP, PreferencesValues.OPTIONS_HELP));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_ABOUT, PreferencesValues.OPTIONS_ABOUT));

		return settings;
	}

	/**
	 * Extends the manual list with two resolution rows, giving sixteen. params must be non-null,
	 * because its size lists are read directly.
	 */
	public static ArrayList<SettingItem> getSecretSettingList(Context context, Camera.Parameters params) {

		ArrayList<SettingItem> settings = getManualSettingList(context);
		List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
		// The map is static and shared, so clearing it first keeps sizes from an earlier call from
		// mixing with the current ones. Keys are the positions 0 to n-1 in the supported-size
		// list. Each label is MathUtils.ratio's text, then " | ", then width x height, as in "...
		// | 1920 x 1080".
		PreferencesValues.OPTIONS_PREVIEW_RESOLUTION.clear();
		for (int i = 0; i < sizeList.size(); i++) {
			PreferencesValues.OPTIONS_PREVIEW_RESOLUTION.put(i, MathUtils.ratio(sizeList.get(i).width, sizeList.get(i).height) + " | "+ sizeList.get(i).width + " x " + sizeList.get(i).height);
		}
		// Repeats the same rebuild for picture sizes, reusing sizeList.
		sizeList = params.getSupportedPictureSizes();
		PreferencesValues.OPTIONS_PICTURE_RESOLUTION.clear();
		for (int i = 0; i < sizeList.size(); i++) {
			PreferencesValues.OPTIONS_PICTURE_RESOLUTION.put(i, MathUtils.ratio(sizeList.get(i).width, sizeList.get(i).height) + " | "+ sizeList.get(i).width + " x " + sizeList.get(i).height);
		}
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_PREVIEW_RESOLUTION, OPTIONS_PREVIEW_RESOLUTION));
		settings.add(new SettingItem(context, PreferencesValues.ITEM_SETTING_PICTURE_RESOLUTION, OPTIONS_PICTURE_RESOLUTION));

		return settings;
	}

	/**
	 * Writes one int under preferenceKey in the private file named by Constants.PREF_KEY; commit
	 * blocks until the value is saved to disk.
	 */
	public static void setPreferenceValue(Context context, String preferenceKey, int valuePosition) {

		SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_KEY, Context.MODE_PRIVATE);
		prefs.edit().putInt(preferenceKey, valuePosition).commit();
	}

	/**
	 * Reads from the same file; defaultValue comes back when nothing has been stored under the
	 * key, for example before its first setPreferenceValue.
	 */
	public static int getPreferenceValue(Context context, String preferenceKey, int defaultValue) {

		SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_KEY, Context.MODE_PRIVATE);
		return prefs.getInt(preferenceKey, defaultValue);
	}

	public static boolean isNightMode(Context context) {
		// Only a stored 1 counts as on; a missing value defaults to 0, so night mode starts off.
		return PreferencesValues.getPreferenceValue(context, PreferencesValues.ITEM_SETTING_NIGHTMODE, 0) == 1;
	}
}
