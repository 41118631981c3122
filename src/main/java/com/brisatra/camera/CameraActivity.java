/*
 * Runs the main camera screen. It opens the rear camera onto a SurfaceView preview, lays exposure,
 * white-balance, ISO and shutter wheels plus presets over it, and captures stills, videos or timed
 * sequences when the mode button or a volume key is pressed. A press goes through
 * initiateCaptureSequence, which counts down CURRENT_TIMER seconds and then dispatches on
 * actionToDo to captureImage, recordVideo or initiateTimelapse. Still and timelapse frames go to
 * takeScreenShot, where the camera bitmap and the renderer's GL bitmap are combined and
 * SaveImageTask writes the PNG. The shared captureInProgress flag blocks a second capture until
 * the active path clears it. Several CountDownTimers drive auto-hiding of controls, the recording
 * clock, timelapse shots and a three-minute inactivity timeout that hands over to
 * CameraSuspendedActivity.
 */
package com.brisatra.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.AbstractWheelView;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.crittercism.app.Crittercism;
import com.google.android.tinymosstardroid.activities.DynamicStarMapActivity;
import com.brisatra.camera.adapter.OnBoardingAdapter;
import com.brisatra.camera.adapter.TimeLapseListAdapter;
import com.brisatra.camera.custom_view.GridLines;
import com.brisatra.camera.utils.Constants;
import com.brisatra.camera.utils.PreferencesValues;
import com.brisatra.camera.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends DynamicStarMapActivity implements View.OnClickListener, View.OnTouchListener {
	public static final String DEBUG_TAG = "BrisaTra";
	public static final String EXPORT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Self-timer delay in whole seconds, set by setupTimer from the timer setting; 0 makes the
	 * countdown finish at once. It is static, so every instance shares it.
	 */
	public static int CURRENT_TIMER = 0;
	/**
	 * When this is true on resume, onResume fires one shutter press 800 ms later and clears the
	 * flag.
	 */
	public static boolean SHUTTER_BUTTON_PRESSED = false;

	/**
	 * Device orientations reported by the orientation listener
	 */
	public static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	public static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	public static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

	/**
	 * Values for actionToDo, telling the countdown's onFinish which capture to run.
	 */
	public static final int ACTION_IMAGE = 1;
	public static final int ACTION_VIDEO = 2;
	public static final int ACTION_TIMELAPSE = 3;

	/**
	 * Read by the orientation listener on every sensor reading; setupHorizonLevel sets it from the
	 * horizon setting.
	 */
	private static boolean HORIZON_LEVEL = false;
	private static boolean GRID_LINES = false;

	/**
	 * Action the running countdown will perform, one of the ACTION_ constants; -1 means none and
	 * is restored once the countdown finishes.
	 */
	private int actionToDo = -1;

	/**
	 * 'mOrientation' holds the current device orientation
	 */
	private int mOrientation = -1;

	/**
	 * Display rotation in degrees last applied to the preview; -1 forces
	 * setSurfaceViewCameraOrientation to apply it again, which setupCameraParameters relies on
	 * after opening a new camera.
	 */
	private int mSurfaceRotation = -1;

	/**
	 * 'mCamera' is used to get the camera instance
	 */
	private Camera mCamera;

	/**
	 * Night-mode state the views were last styled for; setupNightMode compares against it so views
	 * are restyled only when the mode changes.
	 */
	private boolean currentNightMode;

	private BatteryReceiver batteryReceiver;

	/**
	 * Orientation Event Listener
	 */
	private OrientationEventListener mOrientationEventListener;

	/*
	 * Views starts here
	 */
	private ImageView ivHorizonLevelFixed, ivHorizonLevelAnimated, ivBigGallery, ivBigOverlay, ivBigSearch, ivArrowSmallEV, ivEV,
			ivArrowSmallISO, ivISO, ivArrowSmallWB, ivWB, ivShutter, ivArrowSmallShutter, ivCameraMode, ivCameraModePhoto, ivCameraModeVideo,
			ivCameraModeTimelapse, ivBattery, ivSD, ivTimer;
	private TextView tvCountdown, tvEV, tvISO, tvShutter, tvMenu, tvSDCard, tvBattery, tvTLDurationList, tvTLIntervalList, tvTLModeList,
			tvBack, tvBackPresets, tvTLCancel, tvTLSet, tvTLInterrupt, tvTLShootsHeading, tvTLShootsNumber, tvTLRemainingTime, tvTLShotsDone,
			tvPresets;
	private View llTimelapseSettings;
	private View rlTimelapseProgress;
	private ListView lvTimelapseInterval;
	private ListView lvTimelapseDuration;
	private GridLines gridlines;
	private View rlOverlayControls, rlOverlayPresets;
	private View lvEV, lvWB, lvISO, lvShutter;
	private View lvEVText, lvWBText, lvISOText, lvShutterText;
	private View lvMenu;
	private View lvWheelEV, lvWheelWB, lvWheelISO, lvWheelShutter;
	private View lvPresets;
	private View lvCameraMode, lvCameraModeSelector;
	private AbstractWheelView wheelEV, wheelWB, wheelISO, wheelShutter, wheelTimelapseType;
	private TimeLapseListAdapter intervalAdapter;
	private TimeLapseListAdapter durationAdapter;
	ImageView ivBanner;
	View rlBanner;

	/**
	 * Indexes into the PreferencesValues value arrays, loaded from preferences and updated
	 * whenever a wheel moves; applyCameraParameters reads them in manual mode.
	 */
	int wheelEVPosition, wheelISOPosition, wheelWBPosition, wheelShutterPosition;
	/**
	 * Set once setupWheelInitialValues has built the value arrays from an open camera; until then
	 * applyCameraParameters does nothing.
	 */
	private boolean wheelsValuesPopulated = false;

	private ImageView ivPresetsAuto, ivPresetsLowLight, ivPresetsMilkyway, ivPresetsMoon, ivPresetsNebulae, ivPresetsPlanets;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	SurfaceHolder.Callback sCallback;
	private int cameraId = 0;
	/**
	 * Ten minutes in milliseconds (600000), the length the recording clock counts through before
	 * it stops a recording.
	 */
	final long VIDEO_MAX_LENGTH = 10 * 60 * 1000;

	MediaRecorder mediaRecorder;
	PhotoHandler photoHandler;
	ProgressDialog pd;
	/**
	 * ISO parameter keys differ between devices: values_keyword names the list of supported values
	 * and iso_keyword the key that sets one. Both get defaults in onCreate and may be replaced in
	 * setupWheelInitialValues.
	 */
	String flat, values_keyword, iso_keyword;
	private TextView tvRecordingStatus;

	CountDownTimer cameraTimelapse;
	/**
	 * Frames requested in the current timelapse, reset to 0 when one starts and shown in the
	 * progress panel.
	 */
	int timelapseShots;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Crittercism is used for crash reporting and analytics.
		 */
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

		// The mode preference is reset to photo on every creation and then read back, so the
		// screen always starts in photo mode whatever was saved before.
		PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_PHOTO);

		currentCameraMode = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_PHOTO);

		// captureImage shows this dialog while a still is processed, and
		// SaveImageTask.onPreExecute dismisses it; it is not cancelable, so Back cannot close it.
		pd = new ProgressDialog(this);
		pd.setTitle("Capturing image");
		pd.setMessage("processing...");
		pd.setCancelable(false);

		// Defaults used until setupWheelInitialValues inspects the opened camera's parameters.
		values_keyword = "iso-values";
		iso_keyword = "iso";

		/**
		 * Initializing GridLines
		 */
		gridlines = (GridLines) findViewById(R.id.gridlines);

		/**
		 * Initializing components
		 */

		ivSD = (ImageView) findViewById(R.id.iv_sd);
		ivBattery = (ImageView) findViewById(R.id.iv_battery);
		ivArrowSmallShutter = (ImageView) findViewById(R.id.iv_arrow_small_shutter);
		ivShutter = (ImageView) findViewById(R.id.iv_shutter);
		ivBigSearch = (ImageView) findViewById(R.id.iv_big_search);
		ivBigOverlay = (ImageView) findViewById(R.id.iv_big_overlay);
		ivCameraMode = (ImageView) findViewById(R.id.iv_camera_mode);
		ivCameraModePhoto = (ImageView) findViewById(R.id.iv_camera_mode_photo);
		ivCameraModeVideo = (ImageView) findViewById(R.id.iv_camera_mode_video);
		ivCameraModeTimelapse = (ImageView) findViewById(R.id.iv_camera_mode_timelapse);
		ivBigGallery = (ImageView) findViewById(R.id.iv_big_gallery);
		ivArrowSmallWB = (ImageView) findViewById(R.id.iv_arrow_small_wb);
		ivWB = (ImageView) findViewById(R.id.iv_wb);
		ivArrowSmallISO = (ImageView) findViewById(R.id.iv_arrow_small_iso);
		ivISO = (ImageView) findViewById(R.id.iv_iso);
		ivArrowSmallEV = (ImageView) findViewById(R.id.iv_arrow_small_ev);
		ivEV = (ImageView) findViewById(R.id.iv_ev);
		ivTimer = (ImageView) findViewById(R.id.iv_timer);
		ivHorizonLevelAnimated = (ImageView) findViewById(R.id.iv_horizon_level_animated);
		ivHorizonLevelFixed = (ImageView) findViewById(R.id.iv_horizon_level_fixed);
		ivWBValue = (ImageView) findViewById(R.id.iv_wb_value);

		ivPresetsAuto = (ImageView) findViewById(R.id.iv_presets_auto);
		ivPresetsLowLight = (ImageView) findViewById(R.id.iv_presets_lowlight);
		ivPresetsMilkyway = (ImageView) findViewById(R.id.iv_presets_milkyway);
		ivPresetsMoon = (ImageView) findViewById(R.id.iv_presets_moon);
		ivPresetsNebulae = (ImageView) findViewById(R.id.iv_presets_nebulae);
		ivPresetsPlanets = (ImageView) findViewById(R.id.iv_presets_planets);

		tvCountdown = (TextView) findViewById(R.id.tv_countdown);
		tvISO = (TextView) findViewById(R.id.tv_iso);
		tvEV = (TextView) findViewById(R.id.tv_ev);
		tvShutter = (TextView) findViewById(R.id.tv_shutter);
		tvMenu = (TextView) findViewById(R.id.tv_menu);
		tvSDCard = (TextView) findViewById(R.id.tv_sd_card);
		tvBattery = (TextView) findViewById(R.id.tv_battery);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBackPresets = (TextView) findViewById(R.id.tv_back_presets);
		tvRecordingStatus = (TextView) findViewById(R.id.tv_recording_status);
		tvTLCancel = (TextView) findViewById(R.id.tv_timelapse_cancel);
		tvTLDurationList = (TextView) findViewById(R.id.tv_timelapse_duration);
		tvTLIntervalList = (TextView) findViewById(R.id.tv_timelapse_frequency);
		tvTLModeList = (TextView) findViewById(R.id.tv_timelapse_type);
		tvTLSet = (TextView) findViewById(R.id.tv_timelapse_set);
		tvTLShootsHeading = (TextView) findViewById(R.id.tv_timelapse_total_heading);
		tvTLShootsNumber = (TextView) findViewById(R.id.tv_timelapse_total_number);
		tvTLInterrupt = (TextView) findViewById(R.id.tv_timelapse_interrupt);
		tvTLRemainingTime = (TextView) findViewById(R.id.tv_timelapse_remaining_time);
		tvTLShotsDone = (TextView) findViewById(R.id.tv_timelapse_shots_done);
		tvPresets = (TextView) findViewById(R.id.tv_presets);

		tvCountdown.setShadowLayer(1, 0, 0, Color.BLACK);
		tvISO.setShadowLayer(1, 0, 0, Color.BLACK);
		tvEV.setShadowLayer(1, 0, 0, Color.BLACK);
		tvPresets.setShadowLayer(1, 0, 0, Color.BLACK);
		tvShutter.setShadowLayer(1, 0, 0, Color.BLACK);
		tvMenu.setShadowLayer(1, 0, 0, Color.BLACK);
		tvSDCard.setShadowLayer(1, 0, 0, Color.BLACK);
		tvBattery.setShadowLayer(1, 0, 0, Color.BLACK);
		tvRecordingStatus.setShadowLayer(1, 0, 0, Color.BLACK);

		// Set up Overlay Controls
		rlOverlayControls = findViewById(R.id.rl_overlay_controls);
		rlOverlayPresets = findViewById(R.id.rl_overlay_presets);
		lvEV = findViewById(R.id.lv_ev);
		lvWB = findViewById(R.id.lv_wb);
		lvISO = findViewById(R.id.lv_iso);
		lvShutter = findViewById(R.id.lv_shutter);

		lvEVText = findViewById(R.id.lv_ev_text);
		lvWBText = findViewById(R.id.lv_wb_text);
		lvISOText = findViewById(R.id.lv_iso_text);
		lvShutterText = findViewById(R.id.lv_shutter_text);

		lvPresets = findViewById(R.id.lv_presets);
		lvCameraMode = findViewById(R.id.lv_camera_mode);
		lvCameraModeSelector = findViewById(R.id.lv_camera_mode_selector);
		lvMenu = findViewById(R.id.lv_menu);

		llTimelapseSettings = findViewById(R.id.ll_timelapse_settings);
		rlTimelapseProgress = findViewById(R.id.rl_timelapse_progress);

		// The four setting labels take both touch and click; onTouch opens the matching wheel and
		// passes it the gesture.
		lvEVText.setOnTouchListener(this);
		lvWBText.setOnTouchListener(this);
		lvISOText.setOnTouchListener(this);
		lvShutterText.setOnTouchListener(this);

		lvEVText.setOnClickListener(this);
		lvWBText.setOnClickListener(this);
		lvISOText.setOnClickListener(this);
		lvShutterText.setOnClickListener(this);
		lvMenu.setOnClickListener(this);
		tvTLCancel.setOnClickListener(this);
		tvTLSet.setOnClickListener(this);

		rlOverlayControls.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvBackPresets.setOnClickListener(this);

		ivBigOverlay.setOnClickListener(this);
		ivBigSearch.setOnClickListener(this);
		ivBigGallery.setOnClickListener(this);

		ivCameraMode.setOnClickListener(this);
		ivCameraModePhoto.setOnClickListener(this);
		ivCameraModeVideo.setOnClickListener(this);
		ivCameraModeTimelapse.setOnClickListener(this);
		tvTLInterrupt.setOnClickListener(this);

		ivCameraMode.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press toggles the mode selector: when closed it hides other panels and
				// opens; when open, hideAllControls closes it. Returning true consumes the long
				// press, so the normal click, which would start a capture, does not fire.
				if (!lvCameraMode.isSelected()) {
					hideAllControls();
					lvCameraMode.setSelected(true);
					lvCameraModeSelector.setVisibility(View.VISIBLE);
				} else {
					hideAllControls();
				}
				return true;
			}
		});

		ivPresetsAuto.setOnClickListener(this);
		ivPresetsAuto.setSelected(true);
		ivPresetsLowLight.setOnClickListener(this);
		ivPresetsMilkyway.setOnClickListener(this);
		ivPresetsMoon.setOnClickListener(this);
		ivPresetsNebulae.setOnClickListener(this);
		ivPresetsPlanets.setOnClickListener(this);

		lvPresets.setOnClickListener(this);

		lvWheelEV = findViewById(R.id.lv_ev_wheel);
		lvWheelWB = findViewById(R.id.lv_wb_wheel);
		lvWheelISO = findViewById(R.id.lv_iso_wheel);
		lvWheelShutter = findViewById(R.id.lv_shutter_wheel);

		wheelEV = (AbstractWheelView) findViewById(R.id.wheel_ev);
		wheelWB = (AbstractWheelView) findViewById(R.id.wheel_wb);
		wheelISO = (AbstractWheelView) findViewById(R.id.wheel_iso);
		wheelShutter = (AbstractWheelView) findViewById(R.id.wheel_shutter);
		wheelTimelapseType = (AbstractWheelView) findViewById(R.id.wheel_timelapse_type);
		lvTimelapseInterval = (ListView) findViewById(R.id.lv_timelapse_frequency);
		lvTimelapseDuration = (ListView) findViewById(R.id.lv_timelapse_duration);

		/*
		 * For Camera
		 */
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();

		// The surface lifecycle drives the camera. Creation opens and configures it and starts the
		// preview, a size or format change restarts the preview through refreshCamera, and
		// destruction stops the preview and releases the camera.
		sCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				refreshCamera();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// setupCameraParameters must run first because it opens mCamera; if opening fails,
				// the preview calls below throw and the error is only printed.
				setupCameraParameters();
				setSurfaceViewCameraOrientation();

				try {
					mCamera.setPreviewDisplay(surfaceHolder);
					mCamera.startPreview();
				} catch (Exception e) {
					System.err.println(e);
				}

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				// The null check covers onStop having already released the camera before the
				// surface goes away.
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}

			}
		};

		surfaceHolder.addCallback(sCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Without a camera feature or a rear camera only a toast is shown; cameraId then keeps 0
		// or becomes -1.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(CameraActivity.this, "No camera on this device", Toast.LENGTH_LONG).show();
		} else {
			cameraId = findRearCamera();
			if (cameraId < 0) {
				Toast.makeText(CameraActivity.this, "No rear facing camera found.", Toast.LENGTH_LONG).show();
			}
		}

		// Starting from the opposite of the stored night mode makes the first setupNightMode call
		// see a change and style every view.
		currentNightMode = !PreferencesValues.isNightMode(CameraActivity.this);
		// Builds the wheels from whatever the PreferencesValues arrays hold now; they are rebuilt
		// from the camera's real values once setupCameraParameters runs.
		setupWheels();
		setupTimelapseLists();

		// Overlay
		ivBanner = (ImageView) findViewById(R.id.iv_fullscreen_banner);
		rlBanner = findViewById(R.id.rl_fullscreen_banner);

		rlBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping the banner fades it out over 400 ms and then makes it invisible, so it
				// no longer covers or catches touches for the controls beneath.
				ValueAnimator fadeAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
				fadeAnim.setDuration(400);
				fadeAnim.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						v.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				fadeAnim.start();
			}
		});

	}

	/**
	 * Opens the camera and applies the preview and picture parameters
	 */
	protected void setupCameraParameters() {
		try {
			// mSurfaceRotation is reset on each open so setSurfaceViewCameraOrientation applies
			// the rotation to this new camera instance even if the display has not turned.
			mCamera = Camera.open(cameraId);
			mSurfaceRotation = -1;

			// The value arrays depend on this camera's supported ranges, so they are built from
			// the first camera opened and the wheels are rebuilt around them.
			if (!wheelsValuesPopulated) {
				setupWheelInitialValues();
				setupWheels();
			}

			// Saved EV, white balance and ISO are pushed first; parms is fetched afterwards, so it
			// already carries them when the sizes are set.
			applyCameraParameters();

			Camera.Parameters parms = mCamera.getParameters();

			List<Size> sizeList = parms.getSupportedPreviewSizes();
			// The preview resolution setting stores a position in this device's supported preview
			// size list, 0 by default.
			Size bestSize = sizeList.get(PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.ITEM_SETTING_PREVIEW_RESOLUTION, 0));
			parms.setPreviewSize(bestSize.width, bestSize.height);

			bestSize = null;

			sizeList = mCamera.getParameters().getSupportedPictureSizes();

			DisplayMetrics dimension = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dimension);

			// First picture size that fits the screen width
			for (int i = 0; i < sizeList.size(); i++) {
				bestSize = (sizeList.get(i));
				if (bestSize.width <= dimension.widthPixels) {
					break;
				}
			}

			parms.setPictureSize(bestSize.width, bestSize.height);

			// If the device rejects flash off or continuous picture focus, setParameters throws
			// and the catch returns before the shutter sound step.
			parms.setFlashMode(Parameters.FLASH_MODE_OFF);
			parms.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

			mCamera.setParameters(parms);

		} catch (Exception e) {
			// Any failure is printed and the method returns, leaving in mCamera whatever camera
			// was opened so far.
			e.printStackTrace();
			return;
		}

		try {
			// A separate try means a device that refuses the shutter sound setting still keeps the
			// parameters already applied.
			mCamera.enableShutterSound(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Set when a capture starts and cleared by the path that finishes it: SaveImageTask for
	 * photos, recordVideo for video, and the timelapse timer's onFinish or the interrupt button
	 * for timelapses. While it is set, shutter presses are ignored.
	 */
	private boolean captureInProgress = false;

	public void initiateCaptureSequence() {

		// The guard keeps repeated presses, such as the repeated key-downs of a held volume key,
		// from starting a second countdown.
		if (!captureInProgress) {
			captureInProgress = true;
			tvCountdown.setVisibility(View.VISIBLE);
			tvCountdown.setText("" + CURRENT_TIMER);

			// Counts down CURRENT_TIMER seconds with 200 ms ticks so the number updates promptly.
			// Each tick shows the remaining seconds rounded up: 2400 ms left gives 2400 / 1000 + 1
			// = 3.
			CountDownTimer cdt = new CountDownTimer(CURRENT_TIMER * 1000, 200) {

				@Override
				public void onTick(long millisUntilFinished) {
					tvCountdown.setText("" + (millisUntilFinished / 1000 + 1));
				}

				@Override
				public void onFinish() {
					tvCountdown.setVisibility(View.GONE);

					// The camera may have been released during the countdown; the flag is cleared
					// so later presses work again.
					if (mCamera == null) {
						captureInProgress = false;
						return;
					}

					switch (actionToDo) {
					case ACTION_IMAGE:
						captureImage();
						break;
					case ACTION_VIDEO:
						recordVideo();
						break;
					case ACTION_TIMELAPSE:
						initiateTimelapse();
						break;
					default:
						break;
					}
					// Clearing the action after dispatch means a later countdown without a new
					// action does nothing.
					actionToDo = -1;
				}
			};
			cdt.start();
		}
	}

	private void captureImage() {
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		// The picture callback passes the processed bitmap to takeScreenShot, which saves only
		// once the renderer delivers its own frame. The preview is restarted here because
		// takePicture stops it.
		mCamera.takePicture(null, null, new PhotoHandlerSimple(this, mOrientation, new PhotoHandlerSimple.OnDataProcess() {

			@Override
			public void beforeProcess() {
			}

			@Override
			public void afterProcess() {
			}

			@Override
			public void onBitmapGenerated(Bitmap cameraBitmap) {
				takeScreenShot(cameraBitmap, PreferencesValues.CAMERA_MODE_PHOTO);
				mCamera.startPreview();
			}
		}, true));
	}

	/**
	 * Returns the id of the first back-facing camera, or -1 when there is none.
	 */
	private int findRearCamera() {
		int id = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				id = i;
				break;
			}
		}
		return id;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The pivot is set to the image centre once layout has given it a size, so the horizon
		// rotation turns it about its middle; before layout, width and height are 0.
		ivHorizonLevelAnimated.setPivotX(ivHorizonLevelAnimated.getWidth() / 2);
		ivHorizonLevelAnimated.setPivotY(ivHorizonLevelAnimated.getHeight() / 2);

	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// unregisterReceiver throws if the receiver is not registered; that case is ignored.
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}

		// Stops the inactivity timeout while the screen is in the background; onResume starts it
		// again.
		cameraSuspendTimer.cancel();

		mOrientationEventListener.disable();

	}

	@Override
	public void onStop() {
		super.onStop();

		// recordVideo toggles, so calling it while recording stops and saves the video before the
		// camera is released below.
		if (recordingVideo) {
			recordVideo();
			cameraSuspendTimer.cancel();
		}

		// Releasing here frees the camera; surfaceCreated opens it again when the surface is
		// created anew.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Without this, a running timelapse timer would keep firing after the activity is
		// destroyed.
		if (cameraTimelapse != null) {
			cameraTimelapse.cancel();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// The first launch shows onboarding once; the flag is stored before the screen starts, so
		// it never repeats.
		if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.PREF_ONBOARDING_DONE, 0) == 0) {
			PreferencesValues.setPreferenceValue(CameraActivity.this, PreferencesValues.PREF_ONBOARDING_DONE, 1);
			Bundle b = new Bundle();
			b.putInt("type", OnBoardingAdapter.TYPE_ONBOARDING);
			b.putInt("banner", R.drawable.first_time_overlay_slide);
			Intent i = new Intent(CameraActivity.this, OnBoardingActivity.class);
			i.putExtras(b);
			startActivity(i);
		}

		updateSDStatus();

		// The listener is created on the first resume and reused; onPause disables it, and it is
		// enabled below only when the device can sense orientation.
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(CameraActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {

					if (HORIZON_LEVEL) {

						// Alpha fades the moving horizon line as the device nears upright portrait
						// in either direction: it is 1 away from those angles and falls linearly
						// to 0 at 0 and 180 degrees. For example, 170 gives (180 - 170) / 45 =
						// 0.22, 340 gives 20 / 45 = 0.44, and 30 gives 0.67.
						float alpha = 1f;

						if ((orientation > 145 && orientation < 225)) {
							if (orientation <= 180) {
								alpha = (float) ((180 - orientation) / 45.0);
							} else {
								alpha = (float) ((orientation - 180) / 45.0);
							}
						}
						if (orientation >= 315) {
							alpha = (float) ((360 - orientation) / 45.0);
						}
						if (orientation < 45) {
							alpha = (float) (orientation / 45.0);
						}

						// A rotation of -(orientation - 270) keeps the line level: at 270 it is 0
						// degrees, and at 260 it is 10. Zero durations apply both values at once
						// on every reading.
						ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(ivHorizonLevelAnimated, View.ROTATION, -1
								* (orientation - 270)).setDuration(0);
						ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(ivHorizonLevelAnimated, View.ALPHA, alpha).setDuration(0);
						AnimatorSet animationSet = new AnimatorSet();
						animationSet.playTogether(rotationAnimation, alphaAnimation);
						animationSet.setDuration(0);
						animationSet.start();

					}

					// The angle is sorted into buckets: [315,360) and [0,45) are portrait normal,
					// [225,315) landscape normal, [135,225) portrait inverted, and the rest
					// landscape inverted. An unknown reading of -1 falls into portrait normal.
					int lastOrientation = mOrientation;

					// map the sensor angle to one of the four device orientations
					if (!(orientation < 315 && orientation >= 45)) {
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
							mOrientation = ORIENTATION_PORTRAIT_NORMAL;
						}
					} else if ((orientation < 315 && orientation >= 225)) {
						if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
							mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
						}
					} else if ((orientation < 225 && orientation >= 135)) {
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
							mOrientation = ORIENTATION_PORTRAIT_INVERTED;
						}
					} else {
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
						}
					}

					// Only a change of bucket triggers the preview orientation check, which in
					// turn acts only when the display rotation itself differs.
					if (lastOrientation != mOrientation) {
						setSurfaceViewCameraOrientation();
					}
				}
			};
		}
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}

		// Settings are read again on each resume, so changes made in SettingsActivity take effect.
		loadPreferences();
		// Registers the battery receiver again, since onPause unregisters it.
		updateBattery();

		cameraSuspendTimer.start();

		// Call the shutterButtonPressed activity, in case the screen is
		// launched on a shutter button press
		if (SHUTTER_BUTTON_PRESSED) {

			// The queued press runs 800 ms after resume and then clears the flag, so it fires only
			// once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					shutterButtonPressed();
					SHUTTER_BUTTON_PRESSED = false;
				}
			}, 800);
		}

	}

	public void refreshCamera() {

		// There is nothing to restart until the surface exists.
		if (surfaceHolder.getSurface() == null) {
			return;
		}

		// If stopPreview throws, for instance with no camera open, the user is sent to
		// SplashActivity and this screen closes.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			startActivity(new Intent(CameraActivity.this, SplashActivity.class));
			finish();
		}

		// Errors while restarting the preview are ignored.
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		boolean isHandled = false;

		// Volume keys act as the shutter. Only key-down triggers a press, but both down and up are
		// consumed, so the volume never changes. Other keys get the default handling.
		switch (e.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				shutterButtonPressed();
			}

			isHandled = true;
			break;
		default:
			isHandled = super.dispatchKeyEvent(e);
		}

		return isHandled;
	}

	private void shutterButtonPressed() {

		// Presses are ignored while captureInProgress is set. In video mode, a press while
		// recording stops it at once with no countdown; this works because recordVideo clears
		// captureInProgress as soon as recording starts.
		if (!captureInProgress) {
			switch (PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_PHOTO)) {
			case PreferencesValues.CAMERA_MODE_PHOTO:
			// Any unknown mode value falls back to taking a photo.
			default:
				actionToDo = ACTION_IMAGE;
				initiateCaptureSequence();
				break;
			case PreferencesValues.CAMERA_MODE_VIDEO:
				if (recordingVideo) {
					recordVideo();
				} else {
					actionToDo = ACTION_VIDEO;
					initiateCaptureSequence();
				}
				break;
			case PreferencesValues.CAMERA_MODE_TIMELAPSE:
				actionToDo = ACTION_TIMELAPSE;
				initiateCaptureSequence();
				break;
			}
		}
	}

	public void setSurfaceViewCameraOrientation() {
		if (mCamera == null) {
			return;
		}
		// Computes the preview rotation from the sensor's mounting angle and the current display
		// rotation. A back camera mounted at 90 with the display at 90 gives (90 - 90 + 360) % 360
		// = 0. A front camera is mirrored: mounted at 270 with the display at 0 gives 270, then
		// (360 - 270) % 360 = 90.
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int rotation = winManager.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// The preview is stopped and restarted only when the display rotation has changed.
		if (mSurfaceRotation != degrees) {
			mSurfaceRotation = degrees;
			int result;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror

			} else { // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}
			mCamera.stopPreview();
			mCamera.setDisplayOrientation(result);
			mCamera.startPreview();
		}
	}

	private void displayWheels() {

		// Simple mode hides EV, WB and ISO and shows presets, leaving the shutter panel as it is.
		// Manual mode shows all four wheels and hides presets.
		if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_SIMPLE) == PreferencesValues.MODE_SIMPLE) {
			lvEV.setVisibility(View.INVISIBLE);
			lvWB.setVisibility(View.INVISIBLE);
			lvISO.setVisibility(View.INVISIBLE);
			lvPresets.setVisibility(View.VISIBLE);

		} else {
			lvEV.setVisibility(View.VISIBLE);
			lvWB.setVisibility(View.VISIBLE);
			lvISO.setVisibility(View.VISIBLE);
			lvShutter.setVisibility(View.VISIBLE);

			lvPresets.setVisibility(View.INVISIBLE);

		}

	}

	private void setupWheelInitialValues() {

		// Needs an open camera; without one nothing is built and wheelsValuesPopulated stays
		// false.
		if (mCamera != null) {

			// For EV Values
			int minEV = mCamera.getParameters().getMinExposureCompensation();
			int maxEV = mCamera.getParameters().getMaxExposureCompensation();
			float stepEV = mCamera.getParameters().getExposureCompensationStep();

			int differenceEV = (maxEV - (minEV - 1));
			PreferencesValues.VALUES_EV = new int[differenceEV];
			PreferencesValues.VALUES_EV_DISPLAY = new String[differenceEV];

			for (int i = 0; i < differenceEV; i++) {
				PreferencesValues.VALUES_EV[i] = (maxEV - i);
				PreferencesValues.VALUES_EV_DISPLAY[i] = String.format("%.2f", PreferencesValues.VALUES_EV[i] * stepEV);
				if (PreferencesValues.VALUES_EV[i] > 0) {
					PreferencesValues.VALUES_EV_DISPLAY[i] = "+" + PreferencesValues.VALUES_EV_DISPLAY[i];
				}
			}

			// For ISO / SPEED / MODE values
			flat = mCamera.getParameters().flatten();
			if (flat.contains("iso-values")) {
				values_keyword = "iso-values";
				iso_keyword = "iso";
			} else if (flat.contains("iso-mode-values")) {
				values_keyword = "iso-mode-values";
				iso_keyword = "iso";
			} else if (flat.contains("iso-speed-values")) {
				values_keyword = "iso-speed-values";
				iso_keyword = "iso-speed";
			} else if (flat.contains("nv-picture-iso-values")) {
				values_keyword = "nv-picture-iso-values";
				iso_keyword = "nv-picture-iso";
			}

			String supportedIsoValuesStr = mCamera.getParameters().get(values_keyword);

			// When the device lists no ISO values, a fixed list is used so the wheel is never
			// empty.
			if (supportedIsoValuesStr == null || supportedIsoValuesStr.trim().length() == 0) {
				supportedIsoValuesStr = "auto, 100, 200, 400, 800, 1600";
			}

			// The "ISO_HJR," entry is stripped before splitting, and whitespace around each entry
			// is trimmed below.
			supportedIsoValuesStr = supportedIsoValuesStr.replace("ISO_HJR,", "");

			PreferencesValues.VALUES_ISO = supportedIsoValuesStr.split(",");
			PreferencesValues.VALUES_ISO_DISPLAY = new String[PreferencesValues.VALUES_ISO.length];

			for (int i = 0; i < PreferencesValues.VALUES_ISO.length; i++) {

				PreferencesValues.VALUES_ISO[i] = PreferencesValues.VALUES_ISO[i].trim();
				// Display text keeps what comes before any hyphen, upper-cased with "ISO" removed:
				// "ISO800" becomes "800" and "auto" becomes "AUTO".
				PreferencesValues.VALUES_ISO_DISPLAY[i] = PreferencesValues.VALUES_ISO[i].split("-")[0].toUpperCase().replace("ISO", "");

			}

			// For WB values

			List<String> supportedWBValues = mCamera.getParameters().getSupportedWhiteBalance();
			// Drops white-balance modes the camera does not support from VALUES_WB and both icon
			// lists at the same index, so the three stay aligned. i-- revisits the index the next
			// entry shifted into. These lists are static, so the removals last as long as the
			// process.
			for (int i = 0; i < PreferencesValues.VALUES_WB.size(); i++) {
				if (!supportedWBValues.contains(PreferencesValues.VALUES_WB.get(i))) {
					PreferencesValues.VALUES_WB.remove(i);
					PreferencesValues.ICONS_WB_DRAWABLES.remove(i);
					PreferencesValues.ICONS_WB_DRAWABLES_RED.remove(i);
					i--;
				}
			}

			PreferencesValues.VALUES_WB_DISPLAY = new String[PreferencesValues.VALUES_WB.size()];

			// Display text is the part before the first hyphen, upper-cased: "cloudy-daylight"
			// shows "CLOUDY".
			for (int i = 0; i < PreferencesValues.VALUES_WB.size(); i++) {
				PreferencesValues.VALUES_WB_DISPLAY[i] = PreferencesValues.VALUES_WB.get(i).split("-")[0].toUpperCase();
			}

			// EV defaults to the middle of the array, which is 0 for a symmetric range: 25 entries
			// give index 12, value 0. The other wheels default to their first entry.
			wheelEVPosition = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_EV,
					PreferencesValues.VALUES_EV.length / 2);
			wheelWBPosition = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_WB, 0);
			wheelShutterPosition = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_SHUTTER, 0);
			wheelISOPosition = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_ISO, 0);

			wheelsValuesPopulated = true;
		}

	}

	private void applyCameraParameters() {
		// Runs only once the value arrays exist, because the manual branch indexes them with the
		// saved positions.
		if (mCamera != null && wheelsValuesPopulated) {
			Camera.Parameters camParams = mCamera.getParameters();

			// Simple mode forces exposure 0, auto white balance and auto ISO; manual mode applies
			// the values at the saved wheel positions.
			if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_SIMPLE) == PreferencesValues.MODE_SIMPLE) {
				// Auto Mode
				camParams.setExposureCompensation(0);

				camParams.setWhiteBalance("auto");

				camParams.set(iso_keyword, "auto");

			} else {
				camParams.setExposureCompensation(PreferencesValues.VALUES_EV[wheelEVPosition]);
				camParams.setWhiteBalance(PreferencesValues.VALUES_WB.get(wheelWBPosition));
				camParams.set(iso_keyword, PreferencesValues.VALUES_ISO[wheelISOPosition]);
			}

			// A rejected parameter set is printed, and the camera keeps its previous parameters.
			try {
				mCamera.setParameters(camParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds adapters for the EV, WB, ISO, shutter and timelapse-type wheels from the current
	 * PreferencesValues arrays, selects the saved positions and attaches change listeners. It runs
	 * from onCreate, after the camera's values are first built, and on every night-mode change.
	 */
	public void setupWheels() {

		// EV
		ArrayWheelAdapter<String> evAdapter = new ArrayWheelAdapter<String>(this, PreferencesValues.VALUES_EV_DISPLAY);
		evAdapter.setItemResource(R.layout.wheel_text_centered);
		evAdapter.setItemTextResource(R.id.text);
		wheelEV.setViewAdapter(evAdapter);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			wheelEV.setSelectionDivider(getResources().getDrawable(R.drawable.divider_red_gradient_horizontal));
		}

		// Each EV change updates the label, applies the compensation to the live camera and saves
		// the position. If the camera rejects it or is gone, the activity restarts itself.
		wheelEV.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

				tvEV.setText(PreferencesValues.VALUES_EV_DISPLAY[newValue]);

				try {

					Camera.Parameters camParams = mCamera.getParameters();
					camParams.setExposureCompensation(PreferencesValues.VALUES_EV[newValue]);
					mCamera.setParameters(camParams);

					PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_EV, newValue);
					wheelEVPosition = newValue;

				} catch (Exception e) {
					startActivity(new Intent(CameraActivity.this, CameraActivity.class));
					finish();
				}
				resetControlsHideTimer();

			}
		});

		wheelEV.setCurrentItem(wheelEVPosition);
		// The label is also set directly, so it matches the saved position at start-up.
		tvEV.setText(PreferencesValues.VALUES_EV_DISPLAY[wheelEVPosition]);

		// WB
		ArrayWheelAdapter<String> wbAdapter = new ArrayWheelAdapter<String>(this, PreferencesValues.VALUES_WB_DISPLAY);
		wbAdapter.setItemResource(R.layout.wheel_text_centered);
		wbAdapter.setItemTextResource(R.id.text);
		wheelWB.setViewAdapter(wbAdapter);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			wheelWB.setSelectionDivider(getResources().getDrawable(R.drawable.divider_red_gradient_horizontal));
		}

		wheelWB.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

				// White balance shows an icon rather than text; the red or normal icon list is
				// chosen by night mode and indexed in step with VALUES_WB.
				if (PreferencesValues.isNightMode(CameraActivity.this)) {
					ivWBValue.setImageResource(PreferencesValues.ICONS_WB_DRAWABLES_RED.get(newValue));
				} else {
					ivWBValue.setImageResource(PreferencesValues.ICONS_WB_DRAWABLES.get(newValue));
				}

				try {

					Camera.Parameters camParams = mCamera.getParameters();
					camParams.setWhiteBalance(PreferencesValues.VALUES_WB.get(newValue));
					mCamera.setParameters(camParams);

					PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_WB, newValue);
					wheelWBPosition = newValue;

				} catch (Exception e) {
					Toast.makeText(CameraActivity.this, "Couldn't set White Balance to " + PreferencesValues.VALUES_WB_DISPLAY[newValue],
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CameraActivity.this, CameraActivity.class));
					finish();
				}
				resetControlsHideTimer();
			}
		});
		wheelWB.setCurrentItem(wheelWBPosition);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			ivWBValue.setImageResource(PreferencesValues.ICONS_WB_DRAWABLES_RED.get(wheelWBPosition));
		} else {
			ivWBValue.setImageResource(PreferencesValues.ICONS_WB_DRAWABLES.get(wheelWBPosition));
		}

		// ISO
		ArrayWheelAdapter<String> isoAdapter = new ArrayWheelAdapter<String>(this, PreferencesValues.VALUES_ISO_DISPLAY);
		isoAdapter.setItemResource(R.layout.wheel_text_centered);
		isoAdapter.setItemTextResource(R.id.text);
		wheelISO.setViewAdapter(isoAdapter);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			wheelISO.setSelectionDivider(getResources().getDrawable(R.drawable.divider_red_gradient_horizontal));
		}

		wheelISO.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				tvISO.setText(PreferencesValues.VALUES_ISO_DISPLAY[newValue]);

				try {

					Camera.Parameters camParams = mCamera.getParameters();

					// ISO goes through the device-specific key found in setupWheelInitialValues,
					// since Camera.Parameters has no standard ISO setter.
					camParams.set(iso_keyword, PreferencesValues.VALUES_ISO[newValue]);
					mCamera.setParameters(camParams);

					PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_ISO, newValue);
					wheelISOPosition = newValue;

				} catch (Exception e) {
					Toast.makeText(CameraActivity.this, "Couldn't set ISO to " + PreferencesValues.VALUES_ISO_DISPLAY[newValue],
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CameraActivity.this, CameraActivity.class));
					finish();
				}
				resetControlsHideTimer();
			}
		});

		wheelISO.setCurrentItem(wheelISOPosition);
		tvISO.setText(PreferencesValues.VALUES_ISO_DISPLAY[wheelISOPosition]);

		// Shutter Speed
		ArrayWheelAdapter<String> shutterAdapter = new ArrayWheelAdapter<String>(this, PreferencesValues.VALUES_SHUTTER_DISPLAY);
		shutterAdapter.setItemResource(R.layout.wheel_text_centered);
		shutterAdapter.setItemTextResource(R.id.text);
		wheelShutter.setViewAdapter(shutterAdapter);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			wheelShutter.setSelectionDivider(getResources().getDrawable(R.drawable.divider_red_gradient_horizontal));
		}

		wheelShutter.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

				// A shutter change only updates the label and the saved position; no camera
				// parameter is set from it here.
				tvShutter.setText(PreferencesValues.VALUES_SHUTTER_DISPLAY[newValue]);

				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_WHEEL_SHUTTER, newValue);
				wheelShutterPosition = newValue;
				resetControlsHideTimer();
			}
		});

		wheelShutter.setCurrentItem(wheelShutterPosition);
		tvShutter.setText(PreferencesValues.VALUES_SHUTTER_DISPLAY[wheelShutterPosition]);

		// TimeLapse
		ArrayWheelAdapter<String> timelapseAdapter = new ArrayWheelAdapter<String>(this, PreferencesValues.VALUES_TIMELAPSE_TYPES);
		timelapseAdapter.setItemResource(R.layout.wheel_text_centered_big);
		timelapseAdapter.setItemTextResource(R.id.text);
		wheelTimelapseType.setViewAdapter(timelapseAdapter);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {
			wheelTimelapseType.setSelectionDivider(getResources().getDrawable(R.drawable.divider_red_gradient_horizontal));
		}

	}

	// Overlay
	private ImageView ivWBValue;

	/**
	 * Deselects every setting panel, hides the wheels and the mode selector, and cancels the
	 * auto-hide timer so it does not fire on controls already hidden.
	 */
	private void hideAllControls() {
		lvEV.setSelected(false);
		lvWheelEV.setSelected(false);
		lvWheelEV.setVisibility(View.INVISIBLE);

		lvWB.setSelected(false);
		lvWheelWB.setSelected(false);
		lvWheelWB.setVisibility(View.INVISIBLE);

		lvISO.setSelected(false);
		lvWheelISO.setSelected(false);
		lvWheelISO.setVisibility(View.INVISIBLE);

		lvShutter.setSelected(false);
		lvWheelShutter.setSelected(false);
		lvWheelShutter.setVisibility(View.INVISIBLE);

		lvCameraMode.setSelected(false);
		lvCameraModeSelector.setVisibility(View.INVISIBLE);

		controlHideTimer.cancel();
	}

	@Override
	public void onClick(View view) {

		// While recording, every control except the mode button is blocked; the mode button still
		// works so the recording can be stopped.
		if (recordingVideo && view.getId() != R.id.iv_camera_mode) {
			Toast.makeText(getApplicationContext(), "Recording in progress!", Toast.LENGTH_SHORT).show();
		} else {
			switch (view.getId()) {

			// Back and a tap on the overlay background both close the overlay.
			case R.id.tv_back:
			case R.id.rl_overlay_controls:
				hideAllControls();
				rlOverlayControls.setVisibility(View.INVISIBLE);
				break;
			case R.id.iv_big_search:
				hideAllControls();
				onSearchRequested();

				break;
			case R.id.iv_big_overlay:

				hideAllControls();

				// The overlay onboarding runs once; on that first time the overlay panel appears
				// 800 ms after the onboarding screen starts, and otherwise at once.
				if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.PREF_OVERLAYS_DONE, 0) == 0) {
					PreferencesValues.setPreferenceValue(CameraActivity.this, PreferencesValues.PREF_OVERLAYS_DONE, 1);
					Bundle b = new Bundle();
					b.putInt("type", OnBoardingAdapter.TYPE_OVERLAYS);
					Intent i1 = new Intent(CameraActivity.this, OnBoardingActivity.class);
					i1.putExtras(b);
					startActivity(i1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							rlOverlayControls.setVisibility(View.VISIBLE);
						}
					}, 800);
				} else {
					rlOverlayControls.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.iv_camera_mode:

				// With the selector closed, a tap is a shutter press; with it open, the tap only
				// closes it.
				if (!lvCameraMode.isSelected()) {
					shutterButtonPressed();
				} else {
					hideAllControls();
				}
				break;
			case R.id.iv_camera_mode_photo:
				// The mode choice is saved before setupCameraMode, which reads it back from
				// preferences to pick the icon.
				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_PHOTO);
				hideAllControls();
				currentCameraMode = PreferencesValues.CAMERA_MODE_PHOTO;
				setupCameraMode();
				break;
			case R.id.iv_camera_mode_video:
				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_VIDEO);
				hideAllControls();
				currentCameraMode = PreferencesValues.CAMERA_MODE_VIDEO;
				setupCameraMode();
				break;
			case R.id.iv_camera_mode_timelapse:

				hideAllControls();

				// Timelapse mode is not saved here; the settings panel opens, and the mode is
				// stored only when Set is pressed.
				if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.PREF_TIMELAPSE_DONE, 0) == 0) {
					PreferencesValues.setPreferenceValue(CameraActivity.this, PreferencesValues.PREF_TIMELAPSE_DONE, 1);
					Bundle b = new Bundle();
					b.putInt("type", OnBoardingAdapter.TYPE_TIMELAPSE);
					Intent i1 = new Intent(CameraActivity.this, OnBoardingActivity.class);
					i1.putExtras(b);
					startActivity(i1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showTimeLapseOptions();
						}
					}, 800);
				} else {
					showTimeLapseOptions();
				}
				break;
			case R.id.iv_big_gallery:
				hideAllControls();
				// Opens the external images collection in a viewer app; if no app can open it, a
				// toast reports it.
				Intent galleryIntent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				try {
					startActivity(galleryIntent);
				} catch (Exception e) {
					Toast.makeText(CameraActivity.this, "There is some problem in opening image gallery", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.lv_menu:
				hideAllControls();
				Intent i = new Intent(CameraActivity.this, SettingsActivity.class);
				startActivity(i);
				break;

			case R.id.lv_presets:

				if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.PREF_PRESETS_DONE, 0) == 0) {
					PreferencesValues.setPreferenceValue(CameraActivity.this, PreferencesValues.PREF_PRESETS_DONE, 1);
					Bundle b = new Bundle();
					b.putInt("type", OnBoardingAdapter.TYPE_PRESETS);
					Intent i1 = new Intent(CameraActivity.this, OnBoardingActivity.class);
					i1.putExtras(b);
					startActivity(i1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							rlOverlayPresets.setVisibility(View.VISIBLE);
						}
					}, 800);
				} else {
					rlOverlayPresets.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.tv_back_presets:
				view.setSelected(true);
				rlOverlayPresets.setVisibility(View.INVISIBLE);
				break;
			// Presets change only the selection and the label text here; resetPresets clears the
			// others so a single preset stays selected.
			case R.id.iv_presets_auto:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Auto");
				break;
			case R.id.iv_presets_lowlight:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Low-Light");
				break;
			case R.id.iv_presets_milkyway:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Milky Way");
				break;
			case R.id.iv_presets_moon:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Moon");
				break;
			case R.id.iv_presets_nebulae:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Nebulae");
				break;
			case R.id.iv_presets_planets:
				resetPresets();
				view.setSelected(true);
				tvPresets.setText("Preset: Planets");
				break;
			case R.id.tv_timelapse_set:

				// Set saves the mode and the two list selections, which until now were held only
				// by the adapters.
				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_TIMELAPSE);
				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_TIMELAPSE_DURATION, durationAdapter.getSelectedPosition());
				PreferencesValues.setPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_TIMELAPSE_INTERVAL, intervalAdapter.getSelectedPosition());
				currentCameraMode = PreferencesValues.CAMERA_MODE_TIMELAPSE;
				setupCameraMode();
				llTimelapseSettings.setVisibility(View.INVISIBLE);
				hideAllControls();
				break;

			case R.id.tv_timelapse_cancel:
				hideAllControls();
				llTimelapseSettings.setVisibility(View.INVISIBLE);
				break;

			case R.id.tv_timelapse_interrupt:
				// Interrupt stops the timelapse timer, hides its panels and clears the flag so new
				// captures can start.
				cameraTimelapse.cancel();
				rlTimelapseProgress.setVisibility(View.INVISIBLE);
				findViewById(R.id.rl_timelapse_cover).setVisibility(View.INVISIBLE);
				captureInProgress = false;
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// The method returns false, so the views still receive their click; while recording, the
		// wheels stay closed.
		if (recordingVideo) {
			Toast.makeText(getApplicationContext(), "Recording in progress!", Toast.LENGTH_SHORT).show();
		} else {
			switch (view.getId()) {

			case R.id.lv_shutter_text:
				// Touching the label of the panel already open keeps it open and only restarts the
				// hide timer; a different label closes the others first. The event is forwarded so
				// that dragging on the label turns the wheel.
				if (!lvShutter.isSelected()) {
					hideAllControls();
				}
				resetControlsHideTimer();
				lvShutter.setSelected(true);
				lvWheelShutter.setSelected(true);
				lvWheelShutter.setVisibility(View.VISIBLE);
				wheelShutter.onTouchEvent(motionEvent);

				break;
			case R.id.lv_wb_text:
				if (!lvWB.isSelected()) {
					hideAllControls();
				}
				resetControlsHideTimer();
				lvWB.setSelected(true);
				lvWheelWB.setSelected(true);
				lvWheelWB.setVisibility(View.VISIBLE);
				wheelWB.onTouchEvent(motionEvent);
				break;
			case R.id.lv_iso_text:
				if (!lvISO.isSelected()) {
					hideAllControls();
				}
				resetControlsHideTimer();
				lvISO.setSelected(true);
				lvWheelISO.setSelected(true);
				lvWheelISO.setVisibility(View.VISIBLE);
				wheelISO.onTouchEvent(motionEvent);
				break;
			case R.id.lv_ev_text:
				if (!lvEV.isSelected()) {
					hideAllControls();
				}
				resetControlsHideTimer();
				lvEV.setSelected(true);
				lvWheelEV.setSelected(true);
				lvWheelEV.setVisibility(View.VISIBLE);
				wheelEV.onTouchEvent(motionEvent);

				break;

			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Hides all controls 3 seconds after its last restart; the ticks do nothing.
	 */
	CountDownTimer controlHideTimer = new CountDownTimer(3000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			hideAllControls();
		}
	};

	private void resetControlsHideTimer() {
		// Restarting from scratch gives a full 3 seconds after each wheel move or touch.
		controlHideTimer.cancel();
		controlHideTimer.start();
	}

	private void loadPreferences() {

		// The first time manual mode is active, its onboarding is shown once.
		if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.MODE_SETTING, PreferencesValues.MODE_SIMPLE) != PreferencesValues.MODE_SIMPLE) {
			if (PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.PREF_MANUAL_DONE, 0) == 0) {
				PreferencesValues.setPreferenceValue(CameraActivity.this, PreferencesValues.PREF_MANUAL_DONE, 1);
				Bundle b = new Bundle();
				b.putInt("type", OnBoardingAdapter.TYPE_MANUAL);
				b.putInt("banner", R.drawable.slides_2_page_008_1);
				Intent i1 = new Intent(CameraActivity.this, OnBoardingActivity.class);
				i1.putExtras(b);
				startActivity(i1);
			}
		}

		// Order: panels, colours (which also rebuild the wheels on a change), mode icon,
		// self-timer, horizon line and grid.
		displayWheels();
		setupNightMode();
		setupCameraMode();
		setupTimer();
		setupHorizonLevel();
		setupGridLines();
	}

	private void setupHorizonLevel() {
		// A setting value of 1 means on; any other value turns the horizon line off.
		if (PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_SETTING_HORIZON, 0) == 1) {
			HORIZON_LEVEL = true;
			ivHorizonLevelAnimated.setVisibility(View.VISIBLE);
			ivHorizonLevelFixed.setVisibility(View.VISIBLE);
		} else {
			HORIZON_LEVEL = false;
			ivHorizonLevelAnimated.setVisibility(View.INVISIBLE);
			ivHorizonLevelFixed.setVisibility(View.INVISIBLE);
		}
	}

	private void setupGridLines() {
		if (PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_SETTING_GRID_LINES, 0) == 1) {
			GRID_LINES = true;
			gridlines.setVisibility(View.VISIBLE);
		} else {
			GRID_LINES = false;
			gridlines.setVisibility(View.INVISIBLE);
		}
	}

	private void setupNightMode() {
		// Restyles only when night mode differs from currentNightMode: red resources for night,
		// white otherwise, and the overlay's red and normal inner layouts are swapped.
		if (currentNightMode != PreferencesValues.isNightMode(CameraActivity.this)) {
			currentNightMode = PreferencesValues.isNightMode(CameraActivity.this);
			if (PreferencesValues.isNightMode(CameraActivity.this)) {
				tvEV.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvISO.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvShutter.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvCountdown.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvSDCard.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvMenu.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvBattery.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvBack.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvBackPresets.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLCancel.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLDurationList.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLIntervalList.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLModeList.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLSet.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLShootsHeading.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLShootsNumber.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLInterrupt.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLRemainingTime.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvTLShotsDone.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvRecordingStatus.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));
				tvPresets.setTextColor(getResources().getColorStateList(R.color.color_red_controls_text));

				ivSD.setImageResource(R.drawable.ico_sd_normal_red);
				ivBattery.setImageResource(R.drawable.ico_battery_normal_red);
				ivArrowSmallShutter.setImageResource(R.drawable.ico_arrow_small_red);
				ivShutter.setImageResource(R.drawable.ico_shutter_red);
				ivBigGallery.setImageResource(R.drawable.ico_big_mode_gallery_red);
				ivBigSearch.setImageResource(R.drawable.ico_big_search_red);
				ivBigOverlay.setImageResource(R.drawable.ico_big_overlay_red);
				ivArrowSmallWB.setImageResource(R.drawable.ico_arrow_small_red);
				ivWB.setImageResource(R.drawable.ico_wb_red);
				ivArrowSmallISO.setImageResource(R.drawable.ico_arrow_small_red);
				ivISO.setImageResource(R.drawable.ico_iso_red);
				ivArrowSmallEV.setImageResource(R.drawable.ico_arrow_small_red);
				ivEV.setImageResource(R.drawable.ico_ev_red);
				ivTimer.setImageResource(R.drawable.ico_timer_on_normal_red);
				ivHorizonLevelFixed.setImageResource(R.drawable.horizon_line_red);

				ivCameraModePhoto.setImageResource(R.drawable.ico_big_mode_photo_red);
				ivCameraModeVideo.setImageResource(R.drawable.ico_big_mode_video_red);
				ivCameraModeTimelapse.setImageResource(R.drawable.ico_big_mode_timelapse_red);

				ivPresetsAuto.setImageResource(R.drawable.bt_preset_auto_red);
				ivPresetsLowLight.setImageResource(R.drawable.bt_preset_lowlight_red);
				ivPresetsMilkyway.setImageResource(R.drawable.bt_preset_milkyway_red);
				ivPresetsMoon.setImageResource(R.drawable.bt_preset_moon_red);
				ivPresetsNebulae.setImageResource(R.drawable.bt_preset_nebulae_red);
				ivPresetsPlanets.setImageResource(R.drawable.bt_preset_planets_red);

				gridlines.setColor(getResources().getColor(R.color.grid_red));

				findViewById(R.id.rl_overlay_controls_internal_red).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_overlay_controls_internal).setVisibility(View.INVISIBLE);

			} else {
				tvEV.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvISO.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvShutter.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvCountdown.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvSDCard.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvMenu.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvBattery.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvBack.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvBackPresets.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLCancel.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLDurationList.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLIntervalList.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLModeList.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLSet.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLShootsHeading.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLShootsNumber.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLInterrupt.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLRemainingTime.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvTLShotsDone.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvRecordingStatus.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));
				tvPresets.setTextColor(getResources().getColorStateList(R.color.color_white_controls_text));

				ivSD.setImageResource(R.drawable.ico_sd_normal);
				ivBattery.setImageResource(R.drawable.ico_battery_normal);
				ivArrowSmallShutter.setImageResource(R.drawable.ico_arrow_small);
				ivShutter.setImageResource(R.drawable.ico_shutter);
				ivBigGallery.setImageResource(R.drawable.ico_big_mode_gallery);
				ivBigSearch.setImageResource(R.drawable.ico_big_search);
				ivBigOverlay.setImageResource(R.drawable.ico_big_overlay);
				ivArrowSmallWB.setImageResource(R.drawable.ico_arrow_small);
				ivWB.setImageResource(R.drawable.ico_wb);
				ivArrowSmallISO.setImageResource(R.drawable.ico_arrow_small);
				ivISO.setImageResource(R.drawable.ico_iso);
				ivArrowSmallEV.setImageResource(R.drawable.ico_arrow_small);
				ivEV.setImageResource(R.drawable.ico_ev);
				ivTimer.setImageResource(R.drawable.ico_timer_on_normal);
				ivHorizonLevelFixed.setImageResource(R.drawable.horizon_line_white);

				ivCameraModePhoto.setImageResource(R.drawable.ico_big_mode_photo);
				ivCameraModeVideo.setImageResource(R.drawable.ico_big_mode_video);
				ivCameraModeTimelapse.setImageResource(R.drawable.ico_big_mode_timelapse);

				ivPresetsAuto.setImageResource(R.drawable.bt_preset_auto);
				ivPresetsLowLight.setImageResource(R.drawable.bt_preset_lowlight);
				ivPresetsMilkyway.setImageResource(R.drawable.bt_preset_milkyway);
				ivPresetsMoon.setImageResource(R.drawable.bt_preset_moon);
				ivPresetsNebulae.setImageResource(R.drawable.bt_preset_nebulae);
				ivPresetsPlanets.setImageResource(R.drawable.bt_preset_planets);

				gridlines.setColor(getResources().getColor(R.color.grid_white));

				findViewById(R.id.rl_overlay_controls_internal_red).setVisibility(View.INVISIBLE);
				findViewById(R.id.rl_overlay_controls_internal).setVisibility(View.VISIBLE);
			}

			// The wheels are rebuilt so their dividers match the new mode.
			setupWheels();

			// The mode is also written to shared preferences under "lightmode" as "NIGHT" or
			// "DAY"; commit writes synchronously.
			nightMode = PreferencesValues.isNightMode(CameraActivity.this);
			sharedPreferences.edit().putString("lightmode", nightMode ? "NIGHT" : "DAY").commit();

		}
	}

	/**
	 * Copy of the saved camera mode, refreshed by setupCameraMode and the mode buttons.
	 */
	int currentCameraMode;

	private void setupCameraMode() {

		// Reads the saved mode; a value other than the three known modes leaves the icon
		// unchanged.
		currentCameraMode = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.CAMERA_MODE, PreferencesValues.CAMERA_MODE_PHOTO);

		if (PreferencesValues.isNightMode(CameraActivity.this)) {

			switch (currentCameraMode) {
			case PreferencesValues.CAMERA_MODE_PHOTO:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_photo_red);
				break;

			case PreferencesValues.CAMERA_MODE_VIDEO:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_video_red);
				break;

			case PreferencesValues.CAMERA_MODE_TIMELAPSE:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_timelapse_red);
				break;
			default:
				break;
			}

		} else {

			switch (currentCameraMode) {
			case PreferencesValues.CAMERA_MODE_PHOTO:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_photo);
				break;

			case PreferencesValues.CAMERA_MODE_VIDEO:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_video);
				break;

			case PreferencesValues.CAMERA_MODE_TIMELAPSE:
				ivCameraMode.setImageResource(R.drawable.ico_big_mode_timelapse);
				break;
			default:
				break;
			}

		}
	}

	protected void setupTimer() {

		// The timer setting stores a position that maps to a delay through the key order of
		// OPTIONS_TIMER; keys iterating as 0, 3, 10 would make position 1 a 3-second delay. A
		// delay of 0 or less hides the timer icon.
		int timerPosition = PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_SETTING_TIMER, 0);

		Integer[] keys = PreferencesValues.OPTIONS_TIMER.keySet().toArray(new Integer[0]);

		CURRENT_TIMER = keys[timerPosition];

		if (CURRENT_TIMER <= 0) {
			ivTimer.setVisibility(View.INVISIBLE);
		} else {
			ivTimer.setVisibility(View.VISIBLE);
		}

	}

	private void setupTimelapseLists() {
		// Both lists start from the saved positions. A tap only moves the adapter's selection and
		// recounts the shots; nothing is saved until Set.
		int selectedPosition = 0;

		selectedPosition = PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.ITEM_TIMELAPSE_INTERVAL, 0);

		intervalAdapter = new TimeLapseListAdapter(this, PreferencesValues.VALUES_TIMELAPSE_INTERVAL, selectedPosition);
		lvTimelapseInterval.setAdapter(intervalAdapter);
		lvTimelapseInterval.setSelection(selectedPosition);
		lvTimelapseInterval.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intervalAdapter.setSelectedPosition(position);
				intervalAdapter.notifyDataSetChanged();
				recalculateTotalShots();
			}
		});

		selectedPosition = PreferencesValues.getPreferenceValue(CameraActivity.this, PreferencesValues.ITEM_TIMELAPSE_DURATION, 0);

		durationAdapter = new TimeLapseListAdapter(this, PreferencesValues.VALUES_TIMELAPSE_DURATION, selectedPosition);
		lvTimelapseDuration.setAdapter(durationAdapter);
		lvTimelapseDuration.setSelection(selectedPosition);
		lvTimelapseDuration.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				durationAdapter.setSelectedPosition(position);
				durationAdapter.notifyDataSetChanged();
				recalculateTotalShots();
			}
		});

	}

	private void recalculateTotalShots() {
		// Total shots is duration divided by interval in whole seconds, rounded down: 3600 / 15 =
		// 240, and 100 / 30 = 3.
		int totalDuration = PreferencesValues.VALUES_TIMELAPSE_DURATION_SEC[durationAdapter.getSelectedPosition()];
		int interval = PreferencesValues.VALUES_TIMELAPSE_INTERVAL_SEC[intervalAdapter.getSelectedPosition()];
		int totalShots = totalDuration / interval;

		tvTLShootsNumber.setText(totalShots + "");
	}

	private void initiateTimelapse() {
		// Both lookups use the positions saved by Set, not the lists' current selection.
		long totalDuraiton = PreferencesValues.VALUES_TIMELAPSE_DURATION_SEC[PreferencesValues.getPreferenceValue(getApplicationContext(),
				PreferencesValues.ITEM_TIMELAPSE_DURATION, 0)];
		long interval = PreferencesValues.VALUES_TIMELAPSE_INTERVAL_SEC[PreferencesValues.getPreferenceValue(getApplicationContext(),
				PreferencesValues.ITEM_TIMELAPSE_INTERVAL, 0)];

		timelapseShots = 0;
		captureInProgress = true;

		// A CountDownTimer over the whole duration ticks once per interval, and each tick takes
		// one picture. The inactivity timeout is cancelled right after start, so a long run is not
		// suspended.
		cameraTimelapse = new CountDownTimer(totalDuraiton * 1000, 1000 * interval) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Ticks with no open camera are skipped without being counted.
				if (mCamera == null) {
					return;
				}

				timelapseShots++;

				mCamera.takePicture(null, null, new PhotoHandlerSimple(CameraActivity.this, mOrientation, new PhotoHandlerSimple.OnDataProcess() {

					@Override
					public void beforeProcess() {
						// The preview is restarted before processing, so the next shot finds it
						// running.
						mCamera.startPreview();
					}

					@Override
					public void afterProcess() {
					}

					@Override
					public void onBitmapGenerated(Bitmap cameraBitmap) {
						takeScreenShot(cameraBitmap, PreferencesValues.CAMERA_MODE_TIMELAPSE);
					}
				}, true));

				// Remaining time is shown as MM:SS; 125000 ms left gives 2 minutes 5 seconds,
				// shown as "02:05".
				long minsRemaining = (millisUntilFinished / 1000) / 60;
				long secsRemaining = (millisUntilFinished / 1000) % 60;

				tvTLRemainingTime.setText(new StringBuilder().append(minsRemaining < 10 ? "0" : "").append(minsRemaining).append(":")
						.append(secsRemaining < 10 ? "0" : "").append(secsRemaining).toString());
				tvTLShotsDone.setText(new StringBuilder().append(timelapseShots).toString());

				// The progress panel and cover appear on the first tick and stay until the run
				// finishes or is interrupted.
				if (rlTimelapseProgress.getVisibility() != View.VISIBLE) {
					rlTimelapseProgress.setVisibility(View.VISIBLE);
					findViewById(R.id.rl_timelapse_cover).setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFinish() {
				rlTimelapseProgress.setVisibility(View.INVISIBLE);
				findViewById(R.id.rl_timelapse_cover).setVisibility(View.INVISIBLE);
				// Restarts the inactivity timeout now that the run is over.
				cameraSuspendTimer.cancel();
				cameraSuspendTimer.start();
				updateSDStatus();

				captureInProgress = false;
			}
		};
		cameraTimelapse.start();
		cameraSuspendTimer.cancel();

	}

	// VIDEOS
	File recordedVideoFile;

	private boolean prepareMediaRecorder() {

		// The calls follow MediaRecorder's required order: unlock the camera and attach it, set
		// the sources, then the profile, preview surface and output file, and prepare last.
		mediaRecorder = new MediaRecorder();

		mCamera.unlock();
		mediaRecorder.setCamera(mCamera);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// The high-quality profile for this camera sets the format, codecs and frame size in one
		// call.
		mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

		// Videos go to DCIM/brisatra and are named Video_<current time in ms>.mp4.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/brisatra");
		dir.mkdirs();

		final String fileName = String.format("Video_%d.mp4", System.currentTimeMillis());

		recordedVideoFile = new File(dir, fileName);
		mediaRecorder.setOutputFile(recordedVideoFile.getAbsolutePath());

		// The recorder's own limit is 5 seconds past VIDEO_MAX_LENGTH, so the recording clock's
		// onFinish normally stops the recording through recordVideo first.
		mediaRecorder.setMaxDuration((int) VIDEO_MAX_LENGTH + 5000);

		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException | IOException e) {
			// On a prepare failure the recorder is released, which locks the camera again for this
			// activity.
			releaseMediaRecorder();
			return false;
		}

		return true;
	}

	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			// Locking hands the camera back to this activity for preview and stills; it happens
			// only when a recorder existed.
			mCamera.lock();
		}
	}

	/**
	 * True between a successful start and the stop in recordVideo; while it is true the setting
	 * controls are blocked and the shutter stops the recording.
	 */
	boolean recordingVideo = false;
	/**
	 * Runs the recording clock: elapsed time is VIDEO_MAX_LENGTH minus the time remaining, shown
	 * as 00:MM:SS. 534000 ms remaining gives 66000 ms elapsed, shown as "00:01:06". At ten
	 * minutes, onFinish stops the recording.
	 */
	CountDownTimer videoCapturingStatusTimer = new CountDownTimer(VIDEO_MAX_LENGTH, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			long minsRecorded = (VIDEO_MAX_LENGTH - millisUntilFinished) / 1000 / 60;
			long secsRecorded = (VIDEO_MAX_LENGTH - millisUntilFinished) / 1000 % 60;

			tvRecordingStatus.setText(new StringBuilder("00:").append(minsRecorded < 10 ? "0" : "").append(minsRecorded).append(":")
					.append(secsRecorded < 10 ? "0" : "").append(secsRecorded).toString());

		}

		@Override
		public void onFinish() {
			recordVideo();
		}
	};

	private void recordVideo() {

		// recordVideo toggles on recordingVideo: the first branch stops and saves, the second
		// prepares and starts.
		if (recordingVideo) {
			// stop recording and release camera
			mediaRecorder.stop(); // stop the recording
			releaseMediaRecorder(); // release the MediaRecorder object
			Toast.makeText(this, "Video captured!", Toast.LENGTH_LONG).show();

			// The scan broadcast makes the new file visible to gallery apps; the thumbnail created
			// below is not kept.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(recordedVideoFile);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);

			ThumbnailUtils.createVideoThumbnail(recordedVideoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);

			videoCapturingStatusTimer.cancel();
			findViewById(R.id.lv_recording_status).setVisibility(View.INVISIBLE);
			updateSDStatus();

			// Restarts the inactivity timeout that was cancelled while recording.
			cameraSuspendTimer.cancel();
			cameraSuspendTimer.start();

			recordingVideo = false;
		} else {

			if (!prepareMediaRecorder()) {
				Toast.makeText(this, "Failure!", Toast.LENGTH_LONG).show();
				// Clearing the flag lets the next press try again.
				captureInProgress = false;
			} else {
				Toast.makeText(this, "Started recording!", Toast.LENGTH_LONG).show();

				cameraSuspendTimer.cancel();

				videoCapturingStatusTimer.cancel();
				videoCapturingStatusTimer.start();
				findViewById(R.id.lv_recording_status).setVisibility(View.VISIBLE);
				recordingVideo = true;
				// The flag is cleared even though recording continues, so the next shutter press
				// reaches the stop branch.
				captureInProgress = false;
				// When called on the main thread, runOnUiThread runs start immediately. A start
				// failure undoes the preparation, hides the status and restarts the inactivity
				// timeout.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							mediaRecorder.start();
						} catch (Exception e) {
							releaseMediaRecorder();
							videoCapturingStatusTimer.cancel();
							findViewById(R.id.lv_recording_status).setVisibility(View.INVISIBLE);
							cameraSuspendTimer.start();
							recordingVideo = false;
							Toast.makeText(CameraActivity.this, "Failure!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
	}

	// SUSPEND CAMERA MODULE

	CountDownTimer cameraSuspendTimer = new CountDownTimer(3 * 60 * 1000, 5 * 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {

			// Fires after 3 minutes (180000 ms) without a restart. onUserInteraction restarts it
			// on every touch or key, and it is cancelled while recording, during timelapses and
			// while paused.
			startActivity(new Intent(CameraActivity.this, CameraSuspendedActivity.class));

			finish();

		}
	};

	private void updateSDStatus() {
		// Free space on the DCIM volume in MB. Above 1024 MB it is shown in GB with two decimals
		// (2560 gives "2.50GB"); otherwise it is shown as whole MB.
		final long megabytesAvailable = Utils.megabytesAvailable(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

		if (megabytesAvailable > 1024) {
			// show gigabytes
			tvSDCard.setText(String.format("%.2f", megabytesAvailable / 1024.0) + "GB");
		} else {
			// show megabytes
			tvSDCard.setText(megabytesAvailable + "MB");
		}
	}

	private void updateBattery() {

		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver();
		}

		// The battery broadcast is sticky, so registering returns the latest status at once and
		// the level can be shown without waiting; the receiver tracks later changes. A missing
		// level shows "-1%".
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = registerReceiver(batteryReceiver, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		tvBattery.setText(level + "%");
	}

	/**
	 * Updates the level text and picks the charging icon while charging or full, and the full icon
	 * otherwise, in red when night mode is on.
	 */
	public class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent batteryStatus) {

			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			tvBattery.setText(level + "%");

			// Are we charging / charged?
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			if (isCharging) {
				if (PreferencesValues.isNightMode(CameraActivity.this)) {
					ivBattery.setImageResource(R.drawable.ico_battery_charging_red);
				} else {
					ivBattery.setImageResource(R.drawable.ico_battery_charging);
				}
			} else {
				if (PreferencesValues.isNightMode(CameraActivity.this)) {
					ivBattery.setImageResource(R.drawable.ico_battery_full_red);
				} else {
					ivBattery.setImageResource(R.drawable.ico_battery_full);
				}
			}
		}
	}

	private void resetPresets() {
		ivPresetsAuto.setSelected(false);
		ivPresetsLowLight.setSelected(false);
		ivPresetsMilkyway.setSelected(false);
		ivPresetsMoon.setSelected(false);
		ivPresetsNebulae.setSelected(false);
		ivPresetsPlanets.setSelected(false);
	}

	@Override
	public void onUserInteraction() {
		cameraSuspendTimer.cancel();
		cameraSuspendTimer.start();
	}

	/**
	 * Stores a callback on the renderer, and saving happens only when the renderer delivers its
	 * frame; SaveImageTask is then started from the main thread with both bitmaps. Each call
	 * replaces the previous callback.
	 */
	private void takeScreenShot(final Bitmap cameraBitmap, final int captureMode) {
		getRenderer().openGLCaptureInterface = new OpenGLCaptureInterface() {

			@Override
			public void onScreenshotGenerated(final Bitmap openGLbm) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new SaveImageTask(openGLbm, cameraBitmap, captureMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

			}
		};
	}

	/**
	 * Places the camera bitmap, the GL bitmap and a watermark message in a hidden layout and
	 * captures it as one bitmap on the main thread, then writes it as a PNG in the background.
	 */
	private class SaveImageTask extends AsyncTask<Void, Void, Void> {
		Bitmap openGLbm, cameraBitmap;
		int mode;
		Bitmap screenshot;
		View parentView;

		public SaveImageTask(Bitmap openGLbm, Bitmap cameraBitmap, int mode) {
			this.openGLbm = openGLbm;
			this.cameraBitmap = cameraBitmap;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			parentView = findViewById(R.id.rl_screenshot_screen);

			((ImageView) findViewById(R.id.iv_screenshot_photo)).setImageBitmap(cameraBitmap);
			((ImageView) findViewById(R.id.iv_screenshot_opengl)).setImageBitmap(openGLbm);

			// round(size * random) - 1 ranges from -1 to size - 1, and -1 is clamped to 0. With
			// size 5, random 0.93 gives round(4.65) = 5, so index 4; random 0.05 gives round(0.25)
			// = 0, then -1, clamped to 0.
			int randomIndex = (int) Math.round(Constants.WATERMARK_MESSAGES.size() * Math.random());
			randomIndex--;

			if (randomIndex >= Constants.WATERMARK_MESSAGES.size() || randomIndex < 0) {
				randomIndex = 0;
			}

			((TextView) findViewById(R.id.tv_screenshot_message)).setText(Constants.WATERMARK_MESSAGES.get(randomIndex));

			// The layout is visible only long enough to render its drawing cache; createBitmap
			// copies the cache because disabling it lets the cache be dropped.
			parentView.setVisibility(View.VISIBLE);

			parentView.setDrawingCacheEnabled(true);
			parentView.buildDrawingCache();

			screenshot = Bitmap.createBitmap(parentView.getDrawingCache());

			parentView.setDrawingCacheEnabled(false);
			parentView.setVisibility(View.INVISIBLE);

			// Both source bitmaps are recycled once copied into the screenshot, so callers must
			// not use them afterwards.
			cameraBitmap.recycle();
			openGLbm.recycle();

			// A photo capture ends here; a timelapse keeps the flag until its run finishes.
			if (mode == PreferencesValues.CAMERA_MODE_PHOTO) {
				captureInProgress = false;
			}

			// The progress dialog shown by captureImage is dismissed once the image is composed,
			// before the file write.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateSDStatus();

			// The screenshot is recycled only after the background write has finished with it.
			screenshot.recycle();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The PNG format ignores the quality argument; errors from the write or the gallery
			// refresh are ignored.
			if (screenshot != null) {
				try {
					File outFile = Utils.generateEmptyFile();
					FileOutputStream fos = new FileOutputStream(outFile);
					try {
						screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}

					Utils.refreshGallery(CameraActivity.this, outFile);
				} catch (Exception e) {
				}

			} else {
				Log.i("2359", "screenshot savePicture image parsing error");
			}

			return null;
		}

	}

	/**
	 * Shows a drawable full screen with a 400 ms fade-in, using the theme-aware getDrawable from
	 * API 21 and the older call below that; the banner's click listener from onCreate fades it
	 * out.
	 */
	private void launchBanner(int resourceId) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ivBanner.setImageDrawable(getResources().getDrawable(resourceId, getApplicationContext().getTheme()));
		} else {
			ivBanner.setImageDrawable(getResources().getDrawable(resourceId));
		}

		rlBanner.setVisibility(View.VISIBLE);

		ValueAnimator fadeAnim = ObjectAnimator.ofFloat(rlBanner, View.ALPHA, 0f, 1f);
		fadeAnim.setDuration(400);
		fadeAnim.start();
	}

	/**
	 * Opens the timelapse panel with both lists reset to the saved choices, so edits left behind
	 * by Cancel are discarded, and recounts the shots.
	 */
	private void showTimeLapseOptions() {

		llTimelapseSettings.setVisibility(View.VISIBLE);

		durationAdapter.setSelectedPosition(PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_TIMELAPSE_DURATION, 0));
		intervalAdapter.setSelectedPosition(PreferencesValues.getPreferenceValue(getApplicationContext(), PreferencesValues.ITEM_TIMELAPSE_INTERVAL, 0));

		durationAdapter.notifyDataSetChanged();
		intervalAdapter.notifyDataSetChanged();

		recalculateTotalShots();
	}
}
