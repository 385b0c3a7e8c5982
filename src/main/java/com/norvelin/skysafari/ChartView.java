/*
 * Hosts the sky chart on an OpenGL ES 3 surface and turns touch gestures into chart changes:
 * one-finger drags pan the chart with momentum on release, two-finger pinches zoom, and taps
 * select objects, open the HR diagram or popups, or rotate a field-of-view indicator. Animated
 * flights to a selected object or to the telescope are set up by a start method, then advanced by
 * a Handler task that reposts itself about every 33 ms until the pan duration is reached. Most
 * reads and writes of the static SkyChart state happen while holding the static skyDataLock.
 * Momentum, long-press and delayed selection also run as Handler tasks, each gated by its own
 * running flag. setNeedsDisplay is the common redraw path: it requests a render when drawing is
 * allowed and, at most every 5 seconds, frees hidden sky data regions.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.norvelin.skysafari.scparse.FOVIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as a blur update source by keeping its own list of blur views and telling each of them to
 * refresh on the UI thread.
 */
public class ChartView extends GLSurfaceView implements Constants, BlurredBackgroundView.BlurUpdateSource
{
	/**
	 * Created in the constructor. Its readyToDraw flag, toggled by renderPause and renderResume,
	 * decides whether setNeedsDisplay requests a render. It also produces the bitmap used by
	 * buildBitmapCache.
	 */
	ChartViewRenderer renderer;
	/**
	 * registerBlurView keeps duplicates out of this list, so each view is refreshed at most once
	 * per notifyBlurViewsOfUpdate.
	 */
	private final List<BlurredBackgroundView> registeredBlurViews = new ArrayList<BlurredBackgroundView>();

	/**
	 * Null when the host is an Activity other than SkySafariActivity. Only the paths that test for
	 * null handle that case.
	 */
	SkySafariActivity skySafari;

	/**
	 * Its applyFOVs is called after the rotating FOV indicator changes, so the displayed
	 * indicators follow the new angle.
	 */
	Settings settings;

	/**
	 * Screen scaledDensity. Touch thresholds are multiplied by it so that they cover a similar
	 * physical size on every display.
	 */
	private float scaleFactor;
	/**
	 * Pinch-zoom limits in degrees. They are converted to radians before clamping. The maximum
	 * applies only in the stereographic and stereomonic projections.
	 */
	private double kZoomMinimum;
	private double kZoomMaximum;

	/**
	 * Reusable out-parameters for reading the measurement target's screen position on touch down.
	 */
	private MutableDouble mutableDoubleX = new MutableDouble();
    private MutableDouble mutableDoubleY = new MutableDouble();

	/**
	 * Gesture state: NONE on touch down, DRAG once the finger has moved past the threshold, ZOOM
	 * when a second pointer lands, FINISH after the up event.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int FINISH = 3;
    private int mode = NONE;

	//for emulating a double click
	private long lastDownTime;
	/**
	 * First-pointer position at release. selectObject hit-tests this point, including when it runs
	 * later from the select timer.
	 */
	private float eventUpX, eventUpY;
	/**
	 * Set on touch down when that touch was used for something else, such as stopping momentum or
	 * a pan, compass mode, or measurement. It suppresses selection on the matching up event.
	 */
	private boolean noSelect;

	/**
	 * Two touch downs less than 250 ms apart count as a double tap. The same delay defers
	 * single-tap selection in measurement builds.
	 */
	static final long DOUBLE_CLICK_DELAY = 250;
	static final long LONG_PRESS_DELAY = 500;

	/**
	 * Set on ACTION_DOWN from the gap to the previous down, and cleared after the double-tap
	 * branch runs on release.
	 */
	private boolean doubleClick = false;

	/**
	 * Event time of the previous touch event in ms. It is the denominator when the drag velocity
	 * for momentum is computed.
	 */
	private long lastEventTimeStamp;
	/**
	 * When true, releasing a drag does not start the momentum animation.
	 */
	private boolean noMomentum;


	/**
	 * Chart-center angular velocity in radians per second, measured from the last drag step.
	 * showMomentum applies it and then decays it.
	 */
	private double deltaLatPerSec, deltaLonPerSec;


	/**
	 * Chooses what a long press does: show the on-screen selection menu, or center the selection.
	 */
	private boolean longPressWasOnSelectedObject;


	/**
	 * While true, touches do not pop fragments, show the HUD, or stop and restart activity timers.
	 * setNeedsDisplay also renders even when the readiness flags are off.
	 */
	private boolean doingLiveAdjust;


	/**
	 * When true, onTouchEvent returns right after the superclass has seen the event.
	 */
	private boolean ignoreTouch;

	/**
	 * When true, setNeedsDisplay skips its periodic freeing of hidden sky data regions.
	 */
	boolean dontFreeRegions;

	private int chartPerspective;
	/**
	 * AR-mode camera azimuth offset in radians. A horizontal drag sets it relative to its value at
	 * touch down.
	 */
	double cameraChartAzmOffset;
	private double origWidthAngle;
	private static final boolean NEW_ZOOM = false;

	/**
	 * Static, so the 5-second flush interval in setNeedsDisplay is shared by every ChartView
	 * instance.
	 */
	private static double lastFlushTimeInSeconds = 0;

	public ChartView(Activity activity)
	{
		super(activity);

		// Start at full drawing quality. A touch down that is not in the HR diagram switches to
		// fast drawing until the gesture ends.
		SkyChart.setDrawFast(false);

		if (activity instanceof SkySafariActivity)
			skySafari = (SkySafariActivity) activity;
		else
			skySafari = null;  // the activity could be something other than SkySafariActivity

		//get the scale factor from the density (pixels per inch)
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// With scaledDensity 2.0, the drag threshold below becomes 40 squared pixels.
		scaleFactor = metrics.scaledDensity;
		System.out.println("screenScaleFactor = " + scaleFactor);

		// Lite and portal builds stop zooming at 6 arcseconds. Other builds allow 1 arcsecond.
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
			kZoomMinimum = 6/3600.;   // 6 arcsec
		else
			kZoomMinimum = 1/3600.;   // 1 arcsec
		kZoomMaximum = 185.0;

		// Create an OpenGL ES 3.0 context.
		setEGLContextClientVersion(3);

		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(renderer = new ChartViewRenderer(skySafari,this));


		// Render the view only when there is a change in the drawing data
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Keeps the EGL context across pause where the device allows it, so GL resources need not
		// be rebuilt after every pause.
		setPreserveEGLContextOnPause(true);


		panTimer = new Handler();
		// While panTimerRunning is set, each tick advances either the telescope pan or the
		// selected-object pan, chosen by panningToScope, and then reposts itself 33 ms later
		// (about 30 frames per second).
		panTimerTask  = new Runnable()
		{
			@Override
			public void run()
			{
				if (panTimerRunning)
				{
					if (panningToScope)
						panToTelescope();
					else
						panToSelectedObject();

					panTimer.postDelayed(this, 33);
				}
			}
		};

		momentumTimer = new Handler();
		// Reposts with a 1 ms delay. showMomentum measures the real elapsed time, so the motion
		// does not depend on how often the tick actually runs.
		momentumTimerTask = new Runnable()
		{
			@Override
			public void run()
			{
				if (momentumTimerRunning)
				{
					showMomentum();
					momentumTimer.postDelayed(this, 1);
				}
			}
		};

		selectTimer = new Handler();
		// One-shot task. It clears its flag before selecting so that a later tap can arm it again.
		selectTimerTask = new Runnable()
		{
			@Override
			public void run()
			{
				if (selectTimerRunning)
				{
					selectTimerRunning = false;
					selectObject();
				}
			}
		};

		longPressTimer = new Handler();
		// Fires LONG_PRESS_DELAY ms after a touch down unless it was cancelled. A press on the
		// selected object opens its menu. Otherwise it centers the selection, with a 30 ms
		// vibration, when the CenterSelectionOnLongPress preference is on (default true).
		longPressTimerTask = new Runnable()
		{
			@Override
			public void run()
			{
				if (longPressTimerRunning)
				{
					stopLongPressTimer();
					longPressTimerRunning = false;

					if (skySafari.currentInstance != null)
					{
						if (longPressWasOnSelectedObject)
						{
							// show the on-screen selection menu
							skySafari.currentInstance.selection.showOnScreenSelectionMenu();
						}
						else
						{
							// Read from the primary activity's default preferences, not from this
							// view's context.
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
							if (prefs != null)
							{
								boolean doCenterSelection = prefs.getBoolean("CenterSelectionOnLongPress", true);
								if (doCenterSelection)
								{
									//Center selection
									skySafari.currentInstance.centerSelectedObject();
									vibrateForFOVRotation(30);
								}
							}
						}
					}
				}
			}
		};

		this.setFocusable(true);

		// Seeds the flush clock, so the first region flush can happen only 5 seconds after
		// construction.
		lastFlushTimeInSeconds = Utility.currentTimeInSeconds();
	}

	/**
	 * Velocity is multiplied by exp(-8·t) on each momentum step. After 0.1 s the factor is e^-0.8
	 * ≈ 0.45, after 0.5 s about 0.018.
	 */
	static final float FRICTION_CONSTANT = 8;

	private Handler panTimer;
	private Runnable panTimerTask;

	/**
	 * Longest pan in seconds. Longer trips are shortened to this and the field widens during the
	 * flight instead.
	 */
	static final float MAX_PAN_LENGTH = 3.0f;
	static final int MAX_PAN_STEPS = 90;

	private Handler momentumTimer;
	private Runnable momentumTimerTask;
	/**
	 * Wall-clock time in ms of the previous momentum step, used to size the next step.
	 */
	private long lastMomentumTime;

	private Handler selectTimer;
	private Runnable selectTimerTask;

	// Many methods of ChartView are protected by this mutex
	public static Lock skyDataLock = new ReentrantLock();

	/**
	 * Package-visible so other classes can see whether a pan animation is active.
	 */
	boolean panTimerRunning;
	private boolean momentumTimerRunning, selectTimerRunning;

	private boolean longPressTimerRunning;
	private Handler longPressTimer;
	private Runnable longPressTimerTask;

	/**
	 * Pool of selection sounds. lastNote indexes it and is shared across instances, so consecutive
	 * selections in any view never repeat a note.
	 */
	private static int[] selectSoundIDs = new int[] {R.raw.object_select_mod_1, R.raw.object_select_mod_2, R.raw.object_select_mod_3, R.raw.object_select_mod_4, R.raw.object_select_mod_5, R.raw.object_select_mod_6};
	private static int lastNote;
	private static Random rand = new Random();

	/**
	 * Decides which pan function the pan timer advances. It is set only when starting a telescope
	 * pan and cleared when that pan stops.
	 */
	private boolean panningToScope;
	/**
	 * Pan parameters in radians: start center, field and their deltas. panStart is the start time
	 * in seconds. panLengthSeconds is the duration, or 0 for an immediate jump.
	 */
	private double panLengthSeconds, panDeltaLat, panDeltaLon, panStartFOV, panStartLat, panStartLon, panStart, panDeltaFOV;
	/**
	 * Start and delta of the orbit-mode home offset (longitude, latitude, distance). They are
	 * eased during the pan and applied in full when the pan stops.
	 */
	private double panStartHomeLon, panDeltaHomeLon, panStartHomeLat, panDeltaHomeLat, panStartHomeDst, panDeltaHomeDst;
	/**
	 * Home object installed briefly while each pan frame sets the chart center, so the center is
	 * read relative to it.
	 */
	SkyObjectID panHomeObjectID;


	/**
	 * Flags for an HR diagram gesture. A touch near a corner sets both adjoining edge flags, so
	 * the corner resizes in two directions.
	 */
	private boolean tapInHRDiagram;
	private boolean dragHRLeftEdge, dragHRRightEdge, dragHRTopEdge, dragHRBottomEdge;
	/**
	 * A touch within 75 px of an HR diagram edge grabs that edge. Resizing never shrinks a side
	 * below 300 px.
	 */
	static final int RESIZE_AREA_WIDTH= 75;
	static final int MIN_HR_SIZE = 300;

	/**
	 * Set on touch down when the touch falls inside the sky graph. Drags and pinches are then sent
	 * to the graph instead of the chart.
	 */
	private boolean touchInGraph;

	/**
	 * AR camera offset and opacity at touch down. AR drags are applied relative to these, not step
	 * by step.
	 */
	private double lastCameraChartAzmOffset;
	private float lastCameraOpacity;

	/**
	 * Previous pointer positions, zeroed on release. A zero x or y counts as no previous sample,
	 * so the first move after a touch only records positions.
	 */
	private float oldTouchPoint1X, oldTouchPoint1Y, oldTouchPoint2X, oldTouchPoint2Y, initialTouchPointX, initialTouchPointY;

	/**
	 * Runs the first tick at once on the calling thread, so the pan's first frame is drawn without
	 * waiting 33 ms.
	 */
	private void startPanTimer()
	{
		if (!panTimerRunning)
		{
			panTimerRunning = true;
			panTimerTask.run();
		}
	}


	public void stopPanTimer()
	{
		if (panTimerRunning)
		{
			panTimer.removeCallbacks(panTimerTask);
			panTimerRunning = false;
		}
	}

	/**
	 * Moves the center by velocity × elapsed time, wrapping longitude to [0, 2π) and clipping
	 * latitude to ±π/2. At 0.5 rad/s and a 16 ms step the longitude moves 0.008 rad.
	 */
	private void showMomentum()
	{
		long currentTime = System.currentTimeMillis();
		double elapsedTimeInSecs = (currentTime - lastMomentumTime) / 1000.0;

		double lon = SkyChart.getCenterLongitude();
		double lat = SkyChart.getCenterLatitude();
		lastMomentumTime = currentTime;

		double offsetLon,offsetLat;

		offsetLon = deltaLonPerSec * elapsedTimeInSecs;
		offsetLat = deltaLatPerSec * elapsedTimeInSecs;

		lon = AstroLib.Mod2Pi(lon + offsetLon);
		lat = Utility.CLIP(lat + offsetLat, -3.141592653589 / 2., 3.141592653589 / 2.);

		// The chart center is changed and the change announced under the shared lock, so the
		// renderer and touch handler never see a half-updated center.
		skyDataLock.lock();
		try
		{

			SkyChart.setChartCenter(lon, lat);
			setNeedsDisplay();
			if (skySafari!=null)
			{
				skySafari.centerCoordsChanged();
			}
		}
		finally
		{
			skyDataLock.unlock();
		}

		// The decay is applied after the move, so each step uses the velocity from the start of
		// its interval.
		double decayExponent = -FRICTION_CONSTANT * elapsedTimeInSecs;
		double decayFactor = Math.exp(decayExponent);
		deltaLonPerSec = (deltaLonPerSec*decayFactor);
		deltaLatPerSec = (deltaLatPerSec*decayFactor);

		//stop the timer once the motion is below 1% of the field of view per second
		if	(Math.abs(deltaLatPerSec) < SkyChart.getFieldAngle()*0.01 && Math.abs(deltaLonPerSec) < SkyChart.getFieldAngle()*0.01)
		{
			stopMomentumTimer();
			// Live adjustment keeps its own timer and drawing-speed state, so these are restored
			// only outside it.
			if (!doingLiveAdjust && skySafari!=null)
            {
				skySafari.restartTimers();
                SkyChart.setDrawFast(false);
            }
		}
	}


	/**
	 * A single delayed post. Calling again while armed does not restart the countdown.
	 */
	private void startLongPressTimer()
	{
		if (!longPressTimerRunning)
		{
			longPressTimerRunning = true;
			longPressTimer.postDelayed(longPressTimerTask, LONG_PRESS_DELAY);
		}
	}

	public void stopLongPressTimer()
	{
		if (longPressTimerRunning)
		{
			longPressTimer.removeCallbacks(longPressTimerTask);
			longPressTimerRunning = false;
		}
	}


	/**
	 * The step clock is reset even if the timer is already running, so the next step does not
	 * count time from before this release.
	 */
	private void startMomentumTimer()
	{
		 // no momentum in StarSense mode
		if(!SkySafariActivityStarSense.isStarSenseModeActive())
		{
			lastMomentumTime = System.currentTimeMillis();

			//if timer is already running just return
			if (momentumTimerRunning)
			{
				return;
			}

			momentumTimerRunning = true;
			momentumTimerTask.run();
		}
	}


	/**
	 * Clears the flag before removing the callback, so a tick already running does not repost.
	 */
	private void stopMomentumTimer()
	{
		if (momentumTimerRunning)
		{
			momentumTimerRunning = false;
			momentumTimer.removeCallbacks(momentumTimerTask);
		}
	}


	/**
	 * Ends a selected-object pan. If requested, it snaps onto the selection and locks onto it.
	 * When there is a home object, the full home offset is applied and hidden regions are freed.
	 * If that pan moved the home offset around planet 3 to within twice its magnified radius, the
	 * home is cleared and transitionOrbitMode(false) is called. All pan fields are then zeroed, so
	 * a later stop with no pan applies no offset.
	 */
	public void stopPanToSelectedObject(boolean drawFinalViewOfSelection)
	{
		stopPanTimer();
		if (drawFinalViewOfSelection)
		{
			skyDataLock.lock();
			try
			{
				SkyChart.centerObject(SkyChart.getSelectedObjectID());
				SkyChart.setSelectedObjectLocked(true);
			}
			finally
			{
				skyDataLock.unlock();
			}
		}
		SkyObject home = SkyChart.getHomeObject();
		Planet homePlanet = Planet.getPlanet(home);
		boolean justEnteredOrbitMode = false;

		if (home != null)
		{
			SkyChart.setHomeOffset(panStartHomeLon + panDeltaHomeLon, panStartHomeLat + panDeltaHomeLat, panStartHomeDst + panDeltaHomeDst);
			SkyChart.setNeedsComputation(true);

			skyDataLock.lock();
			try
			{
				SkyChart.freeHiddenSkyDataFileRegions(2);
			}
			finally
			{
				skyDataLock.unlock();
			}

			// If we are zooming into earth, we should exit orbit mode
			if (((panDeltaHomeLon != 0) || (panDeltaHomeLat != 0) || (panDeltaHomeDst != 0))
					&& (homePlanet != null && (homePlanet.getNumber(homePlanet.cSkyObjectPtr) == 3)))
			{
				// Ephemeris is recomputed first, so the distance compared below is current.
				SkyChart.computePlanetEphemeris(home.cSkyObjectPtr);
				double dist = homePlanet.getDistance(home.cSkyObjectPtr);
				double rad = 2 * SkyChart.getMagnifiedRadiusAU(home.cSkyObjectPtr);

				if (dist < rad)
				{
					SkyChart.setHomeObjectID(null);
					justEnteredOrbitMode = true;
				}
			}

			if (skySafari != null)
			{
				if (justEnteredOrbitMode)
				{
					skySafari.transitionOrbitMode(false);
				}
			}

			// Zeroing here stops a later call from applying this pan's home offset a second time.
			panDeltaHomeLon = 0;
			panStartHomeLon = 0;
			panDeltaHomeLat = 0;
			panStartHomeLat = 0;
			panDeltaHomeDst = 0;
			panStartHomeDst = 0;
		}

		panDeltaLat = 0;
		panDeltaLon = 0;
		panStartLat = 0;
		panStartLon = 0;
		panLengthSeconds = 0;
		panStart = 0;

		// Restores activity timers stopped when the pan began, and announces the final center.
		if (skySafari!=null)
		{
			skySafari.restartTimers();
			skySafari.centerCoordsChanged();
		}
		setNeedsDisplay();
	}


	/**
	 * Ends a telescope pan by centering and locking onto the telescope. It restarts the scope
	 * timer only when a telescope connection is open.
	 */
	public void stopPanToTelescope()
	{
		stopPanTimer();
		panningToScope = false;
		SkyChart.centerTelescope();
		SkyChart.setTelescopeLocked(true);

		panDeltaLat = 0;
		panDeltaLon = 0;
		panStartLat = 0;
		panStartLon = 0;
		panLengthSeconds = 0;
		panStart = 0;

		if (skySafari!=null)
		{
			skySafari.restartTimers();
			skySafari.centerCoordsChanged();
			if (Telescope.isTelescopeOpen())
				SkySafariActivity.scopeControl.startScopeTimer();
		}
	}


	/**
	 * Eases center and field over panLengthSeconds. (sin(πt/T − π/2) + 1)/2 rises smoothly from 0
	 * to 1, while the field follows sin(πt/T): it peaks at start + delta at mid-pan and returns to
	 * its start. With T = 3 s and t = 1.5 s, the center is halfway and the field is fully widened.
	 */
	private void panToSelectedObject()
	{
		double elapsedTime = Utility.currentTimeInSeconds() - panStart;
		// Clamping time to the duration makes the last frame land exactly on the target before the
		// pan stops.
		elapsedTime = Math.min(elapsedTime, panLengthSeconds);

		skyDataLock.lock();
		try
		{
			double lon = panStartLon + (panDeltaLon * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
			double lat = panStartLat + (panDeltaLat * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
			double fov = panStartFOV + panDeltaFOV * Math.sin(3.141592653589 * elapsedTime / panLengthSeconds);


			// Temporarily swaps in the pan's home so setChartCenter interprets the coordinates
			// relative to it, then restores the real home before any other call.
			SkyObjectID currentHomeObject = SkyChart.getHomeObjectID();
			SkyChart.setHomeObjectID(panHomeObjectID);

			SkyChart.setChartCenter(AstroLib.Mod2Pi(lon), lat);

			SkyChart.setHomeObjectID(currentHomeObject);

			SkyChart.setFieldAngle(fov);


			if (SkyChart.inOrbitMode())
			{
				if ((panDeltaHomeLon != 0) || (panDeltaHomeLat != 0) || (panDeltaHomeDst != 0))
				{
					// Home easing uses the cube root of cos(π + πt/T). This is slow near both ends
					// and fast through the middle. At t = T/4 the cosine is −0.707, its cube root
					// is −0.891, giving only 5.4% of the move.
					double temp = (Math.cos(3.141592653589 + (3.141592653589 * elapsedTime) / panLengthSeconds));
					temp = Math.cbrt(temp);
					temp = (temp + 1) / 2;

					double homeLon = panStartHomeLon + (panDeltaHomeLon * temp);
					double homeLat = panStartHomeLat + (panDeltaHomeLat * temp);
					double homeDst = panStartHomeDst + (panDeltaHomeDst * temp);

					// With no distance change, the home longitude and latitude use the same sine
					// easing as the center instead.
					if (panDeltaHomeDst == 0)
					{
						homeLon = panStartHomeLon + (panDeltaHomeLon * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
						homeLat = panStartHomeLat + (panDeltaHomeLat * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
						homeDst = panStartHomeDst + panDeltaHomeDst * Math.sin(3.141592653589 * elapsedTime / panLengthSeconds);
					}

					SkyChart.setHomeOffset(homeLon, homeLat, homeDst);
					SkyChart.setNeedsComputation(true);
				}
			}
		}
		finally
		{
			skyDataLock.unlock();
		}
		setNeedsDisplay();
		if (skySafari!=null)
		{
			skySafari.fovChanged();
			skySafari.centerCoordsChanged();
		}

		// The final tick applies the exact end state through stopPanToSelectedObject.
		if (elapsedTime >= panLengthSeconds)
			stopPanToSelectedObject(true);
	}


	/**
	 * Uses the same easing as the selected-object pan, but toward the telescope position. The stop
	 * call runs while the lock is held, which works because the lock is reentrant.
	 */
	private void panToTelescope()
	{
		double lon, lat, fov;
		double elapsedTime = Utility.currentTimeInSeconds() - panStart;
		elapsedTime = Math.min(elapsedTime, panLengthSeconds);

		skyDataLock.lock();
		try
		{
			lon = panStartLon + (panDeltaLon * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
			lat = panStartLat + (panDeltaLat * (Math.sin((3.141592653589 * elapsedTime) / panLengthSeconds - 3.141592653589 / 2) + 1)) / 2;
			fov = panStartFOV + panDeltaFOV * Math.sin(3.141592653589 * elapsedTime / panLengthSeconds);
			if (panGoalFOV > 0)
			{
				// A positive panGoalFOV switches to a quarter sine, which rises monotonically and
				// ends at panStartFOV + panDeltaFOV instead of returning to the start. panGoalFOV
				// is cleared at the start of each telescope pan, so it applies only to the pan that set it.
				fov = panStartFOV + panDeltaFOV * Math.sin( (3.141592653589/2. * elapsedTime)/ panLengthSeconds);
			}

			// The longitude is wrapped because start + delta can fall outside [0, 2π).
			SkyChart.setChartCenter(AstroLib.Mod2Pi(lon), lat);
			SkyChart.setFieldAngle(fov);

			if (skySafari!=null)
			{
				skySafari.centerCoordsChanged();
			}

			setNeedsDisplay();

			if (elapsedTime >= panLengthSeconds)
				stopPanToTelescope();
		}
		finally
		{
			skyDataLock.unlock();
		}

	}


    static final float DEFAULT_HOME_DISTANCE = 1.5f;
    static final float DEFAULT_STAR_MAG = 4.8f;


	/**
	 * Sets up a pan to the selected object, using skyObjectID as the target. It fills the start
	 * and delta fields for center, field and, in orbit mode, home offset. A null target in orbit
	 * mode flies back to the earth. A target equal to the home rotates to a feature on it. Any
	 * other target becomes the new home. If the selected object's coordinates cannot be found,
	 * nothing is set up and no pan starts.
	 */
	public void startPanToSelectedObject(SkyObjectID skyObjectID, boolean startTimer)
	{
		int coord = SkyChart.getCoordinates();

		MutableDouble myLon = new MutableDouble();
		MutableDouble myLat = new MutableDouble();
		double lon, lat;

		Planet earth = null;
		Planet targetPlanet;
		Planet homePlanet;
		Planet featurePlanet;
		SkyObject target = SkyDatabase.getSkyObject(skyObjectID);
		SkyObject home = SkyChart.getHomeObject();

		// Stops a pan already in progress without snapping to it, so the new pan starts from
		// wherever the chart currently is.
		if (panTimerRunning)
			stopPanToSelectedObject(false);

		// Leaving the earth's surface for a target enters orbit mode.
		boolean exitSurface = SkyChart.homeIsEarthsSurface() && target != null;
		// Leaving the earth's surface for a target switches to orbit mode before the start center
		// is read.
		if (skySafari!=null && exitSurface)
			skySafari.transitionOrbitMode(true);

		// When the target differs from the home, coordinate system 5 in orbit mode, or horizon
		// coordinates otherwise, is switched to ecliptic for the flight.
		if (SkyChart.inOrbitMode())
		{
			if ((SkyChart.getCoordinates() == 5)&&(target!=null)&&(home!=null)&&(!target.equals(home)))
			{
				SkyChart.setCoordinates(kEcliptic);
			}
		}
		else
		{
			if ((SkyChart.getCoordinates() == kHorizon)&&(target!=null)&&(home!=null)&&(!target.equals(home)))
			{
				SkyChart.setCoordinates(kEcliptic);
			}
		}

		// the pan starts at the current chart center
		panStartLon = SkyChart.getCenterLongitude();
		panStartLat = SkyChart.getCenterLatitude();

		// Unlocking first stops the follow-selection behavior from pulling the chart away from the
		// animation.
		SkyChart.setSelectedObjectLocked(false);
		SkyObjectID homeObjectID = SkyChart.getHomeObjectID();
		// Clears the pan home, so pan frames use a null home unless the branch below sets one.
		SkyObjectID.setNullSkyObjectID(panHomeObjectID);

		SkyObject selected = SkyChart.getSelectedObject();

		if (selected!=null)
		{
			boolean found = SkyChart.getObjectCoordinates(selected.cSkyObjectPtr, coord, myLon, myLat);

			lon = myLon.value;
			lat = myLat.value;

			if (found)
			{
				// Planet number 3 is the body the code treats as the earth, matching the earth ID
				// built below.
				earth = SkyDatabase.getPlanet(3,SkyChart.getCSkyChartPtr() );

				targetPlanet = (target==null) ? null : SkyObject.GetPlanetPtr(target.cSkyObjectPtr);

				homePlanet = (home==null) ? null : SkyObject.GetPlanetPtr(home.cSkyObjectPtr);

				PlanetFeature planetFeature = SkyObject.GetPlanetFeaturePtr(selected.cSkyObjectPtr);
				featurePlanet = (planetFeature!=null) ? SkyDatabase.getFeaturePlanet(planetFeature.cSkyObjectPtr) : null;
				MutableDouble featureLon = new MutableDouble();
				featureLon.value = lon;
				MutableDouble featureLat = new MutableDouble();
				featureLat.value = lat;

				// By default the home offset stays where it is, with zero deltas. The branches
				// below replace these when the home moves.
				panStartHomeLon = SkyChart.getHomeOffsetLongitude();
				panStartHomeLat = SkyChart.getHomeOffsetLatitude();
				panStartHomeDst = SkyChart.getHomeOffsetDistance();
				panDeltaHomeLon = 0;
				panDeltaHomeLat = 0;
				panDeltaHomeDst = 0;

				// For planet features, get the feature's longitude and latitude on its planet.
				if (planetFeature!=null)
					planetFeature.getFeatureLonLat(planetFeature.cSkyObjectPtr, featurePlanet.cSkyObjectPtr, featureLon, featureLat);

				// In orbit mode with no target, the selection and home become the earth, and the
				// distance delta brings the view to the earth's magnified radius.
				if (SkyObjectID.isNullSkyObjectID(skyObjectID) && SkyChart.inOrbitMode())
				{
					// no target in orbit mode: return home to the earth
					SkyObjectID earthID = new SkyObjectID(1, 0, 3, 3, getContext().getString(R.string.generic_earth), SkyObject.TYPE_PLANET);
					SkyChart.setSelectedObject(earthID);
					SkyChart.getObjectCoordinates(earth.cSkyObjectPtr, coord, myLon, myLat);
					lon = myLon.value;
					lat = myLat.value;

					SkyChart.newHomeObjectID(earthID);
					panStartHomeLon = SkyChart.getHomeOffsetLongitude();
					panStartHomeLat = SkyChart.getHomeOffsetLatitude();
					panStartHomeDst = SkyChart.getHomeOffsetDistance();
					panDeltaHomeDst = SkyChart.getMagnifiedRadiusAU(earth.cSkyObjectPtr) - panStartHomeDst;

					if (skySafari!=null)
					{
						skySafari.updateOrbitModePositionInfo();
					}
				}
				else if (!SkyObjectID.isNullSkyObjectID(skyObjectID))
				{
					if (SkyObjectID.skyObjectIDsEqual(skyObjectID , homeObjectID))
					{   // target is the current home
						planetFeature = SkyObject.GetPlanetFeaturePtr(selected.cSkyObjectPtr);
						featurePlanet = (planetFeature!=null) ? SkyDatabase.getFeaturePlanet(planetFeature.cSkyObjectPtr) : null;

						if ((planetFeature!=null) && (targetPlanet!=null) && (featurePlanet.cSkyObjectPtr == targetPlanet.cSkyObjectPtr))
						{
							// rotate the home offset to the feature on the home planet
							panStartHomeLon = SkyChart.getHomeOffsetLongitude();
							panStartHomeLat = SkyChart.getHomeOffsetLatitude();
							panStartHomeDst = SkyChart.getHomeOffsetDistance();
							// ModPi takes the signed longitude difference wrapped into a half-turn
							// range, so the home turns the short way round. The center aims at the
							// direction opposite the feature (longitude + π, latitude negated).
							panDeltaHomeLon = AstroLib.ModPi(featureLon.value - panStartHomeLon);
							panDeltaHomeLat = featureLat.value - panStartHomeLat;
							panDeltaHomeDst = 0;
							lat = -featureLat.value;
							lon = AstroLib.Mod2Pi(featureLon.value + 3.141592653589 );
						}
						else if ((home!=null) && (home.cSkyObjectPtr!=selected.cSkyObjectPtr))
						{
							// The home is unlocked and remembered as the pan home, so frames keep
							// centering relative to it.
							SkyChart.setHomeObjectLocked(false);
							panHomeObjectID = SkyChart.getHomeObjectID();
						}
					}
					else
					{ // Center new object and make it the new home
						SkyChart.getObjectCoordinates(target.cSkyObjectPtr,coord, myLon, myLat);
						lon = myLon.value;
						lat = myLat.value;


						SkyChart.newHomeObjectID(skyObjectID);
						panStartHomeLon = SkyChart.getHomeOffsetLongitude();
						panStartHomeLat = SkyChart.getHomeOffsetLatitude();
						panStartHomeDst = SkyChart.getHomeOffsetDistance();
						// Planet number 0 is treated as the sun. The home moves to latitude π/2 at
						// distance 100, and the center looks straight down at latitude −π/2.
						if (target.getType(target.cSkyObjectPtr) == SkyObject.TYPE_PLANET && targetPlanet.getNumber(targetPlanet.cSkyObjectPtr)==0 ) //the target is the sun
						{
							SkyObjectID sunID = new SkyObjectID();
							SkyObjectID.setSunSkyObjectID(sunID);
							panDeltaHomeLat = 3.141592653589/2. -  panStartHomeLat;
							panDeltaHomeDst = 100.0 -  panStartHomeDst;
							if (home==null)
							{
								SkyChart.setSelectedObject(sunID);
								SkyChart.setSelectedObjectLocked(true);
							}
							lat = - 3.141592653589/2.;
						}
						else
						{
							if (planetFeature!=null)
							{
								panDeltaHomeLon = AstroLib.ModPi(featureLon.value - panStartHomeLon);
								panDeltaHomeLat = featureLat.value - panStartHomeLat;
								lat = -featureLat.value;
								lon = AstroLib.Mod2Pi(featureLon.value + 3.141592653589 );
							}
							// 25 is the distance basis when the target is not a planet. The final
							// distance is four times this radius.
							double planetRadius = 25.;
							if (targetPlanet!=null)
								planetRadius = SkyChart.getMagnifiedRadiusAU(targetPlanet.cSkyObjectPtr);
							// An infinite, NaN or zero radius falls back to a fixed 0.001 distance
							// instead of a multiple of the radius.
							if (Double.isInfinite(planetRadius) || Double.isNaN(planetRadius) || planetRadius==0)
								panDeltaHomeDst = (0.001) - panStartHomeDst;
							else
								panDeltaHomeDst = 4 * planetRadius  - panStartHomeDst;

							// Starting from the earth's surface, the start center becomes the
							// offset from the earth, and twice the earth's magnified radius is
							// moved from the start distance into the delta.
							if (home==null) // if starting from earth surface we have to compute relative coords
							{
								MutableDouble panHomeLon = new MutableDouble();
								MutableDouble panHomeLat = new MutableDouble();

								SkyChart.getOffsetFromHomePlanet(earth.cSkyObjectPtr, panHomeLon, panHomeLat);

								panStartLat = panHomeLat.value;
								panStartLon = panHomeLon.value;
								panStartHomeDst -= 2*SkyChart.getMagnifiedRadiusAU(earth.cSkyObjectPtr);
								panDeltaHomeDst += 2*SkyChart.getMagnifiedRadiusAU(earth.cSkyObjectPtr);
							}
						}

						if (skySafari!=null)
						{
							skySafari.updateOrbitModePositionInfo();
						}
					}



				}

				// The duration is the angular distance in fields of view, at least 1 s. For 0.5
				// rad at a 0.25 rad field it is 2 s. For 2 rad at 0.1 rad it would be 20 s, so it
				// is capped at 3 s and the field widens by 1.9 rad at mid-pan.
				double panDeltaRotation = AstroLib.Separation(lon, lat, panStartLon, panStartLat);

				panLengthSeconds = Math.max(panDeltaRotation / (panStartFOV = SkyChart.getFieldAngle()), 1.0);

				if(panLengthSeconds > MAX_PAN_LENGTH)
				{
					panLengthSeconds = MAX_PAN_LENGTH;  // in seconds
					panDeltaFOV = panDeltaRotation - panStartFOV;
				}
				else
					panDeltaFOV = 0;

				// A change of home always takes 6 s, or 3 s when the target is a moon of the home,
				// a moon sharing the home's primary, or the home's primary planet. The field
				// widens to 90 degrees at mid-pan.
				if (!SkyObjectID.skyObjectIDsEqual(skyObjectID, homeObjectID))
				{
					panLengthSeconds = 6;
					if ((homePlanet!=null) && (targetPlanet!=null))
					{
						if (targetPlanet.getType(targetPlanet.cSkyObjectPtr) == SkyObject.TYPE_MOON)
						{
							if (targetPlanet.getPrimaryPlanet(targetPlanet.cSkyObjectPtr) == homePlanet.getNumber(homePlanet.cSkyObjectPtr))
								panLengthSeconds = MAX_PAN_LENGTH;  // moon of the home planet
							else if (targetPlanet.getPrimaryPlanet(targetPlanet.cSkyObjectPtr) == homePlanet.getPrimaryPlanet(homePlanet.cSkyObjectPtr))
								panLengthSeconds = MAX_PAN_LENGTH;  // moon with the same primary as the home
						}

						if (targetPlanet.getType(targetPlanet.cSkyObjectPtr) == SkyObject.TYPE_PLANET && targetPlanet.getNumber(targetPlanet.cSkyObjectPtr) == homePlanet.getPrimaryPlanet(homePlanet.cSkyObjectPtr))
							panLengthSeconds = MAX_PAN_LENGTH;  // primary planet of the home
					}

					// widen the field of view to 90 degrees
					panDeltaFOV = 1.5707963267945 - panStartFOV;

				}

				// no longitude change when within 1 arcsec of a pole
				if (Math.abs(panDeltaLat = lat -  panStartLat) < 4.848136811094136e-06 && Math.abs(lat) > 1.5707914786576889)
					panDeltaLon = 0;
				else
					panDeltaLon = AstroLib.ModPi(lon - panStartLon);


				// The compass and activity timers are stopped for the animation. The stop methods
				// restart the timers.
				if (skySafari!=null)
				{
					skySafari.turnCompassOff();
					skySafari.stopTimers(false);
				}
				// Without animation the duration becomes zero and the end state is applied at
				// once, so the chart jumps to the target.
				if (startTimer)
				{
					panStart = Utility.currentTimeInSeconds();

					startPanTimer();

				}
				else // no animation
				{
					panLengthSeconds = 0;
					stopPanToSelectedObject(true);
				}


			}
		}

	}


	public void startPanToTelescope()
	{
		// Passing the current field gives a positive goal with zero delta, so the field stays the
		// same during the pan.
		startPanToTelescopeWithGoalFOV(SkyChart.getFieldAngle());
	}


	/**
	 * Goal field for the current telescope pan. A positive value switches panToTelescope to
	 * quarter-sine field easing.
	 */
	private double panGoalFOV;
    /**
     * Sets up a pan from the current center to the telescope's RA and Dec, converted from
     * fundamental into the chart's coordinates. The goal field applies only when the pan is not
     * capped at MAX_PAN_LENGTH. A capped pan widens and returns the field just like a
     * selected-object pan.
     */
    public void startPanToTelescopeWithGoalFOV(double goalFOV)
	{
		if (panTimerRunning)
			stopPanToSelectedObject(false);

		MutableDouble myLon = new MutableDouble();
		MutableDouble myLat = new MutableDouble();
		SkyChart.getChartCenter(myLon, myLat);
		double currentLon = myLon.value;
		double currentLat = myLat.value;

		panStartLon = currentLon;
		panStartLat = currentLat;

		SkyChart.setSelectedObjectLocked(false);
		SkyObjectID.setNullSkyObjectID(panHomeObjectID);

		double ra = Telescope.getTelescopeRA();
		double dec = Telescope.getTelescopeDec();

		SkyChart.convertCoordinates(kFundamental, SkyChart.getCoordinates(),ra,dec,myLon, myLat);
		double lon = myLon.value;
		double lat = myLat.value;

		panStartFOV = SkyChart.getFieldAngle();
		panGoalFOV = 0;
		// A move under 2 pixels is done in 0.1 s. Otherwise the duration is separation over field,
		// at least 1 s.
		double pixelDist = SkyChart.radiansToPixels(AstroLib.Separation(lon, lat, panStartLon, panStartLat));
		if (pixelDist < 2)
			panLengthSeconds = 0.1;
		else
			panLengthSeconds = Math.max(AstroLib.Separation(lon, lat, panStartLon, panStartLat) / panStartFOV, 1.0);

		if(panLengthSeconds > MAX_PAN_LENGTH)
		{
			panLengthSeconds = MAX_PAN_LENGTH;  // in seconds
			panDeltaFOV = AstroLib.Separation(lon, lat, panStartLon, panStartLat) - panStartFOV;
		}
		else
		{
			if (goalFOV > 0.0)
			{
				panGoalFOV = goalFOV;
				panDeltaFOV = panGoalFOV - panStartFOV;
			}
			else
				panDeltaFOV = 0;
		}

		if (skySafari!=null)
		{
			skySafari.turnCompassOff();
			skySafari.stopTimers(false);
		}

		// no longitude change when within 1 arcsec of a pole
		if (Math.abs(panDeltaLat = lat - panStartLat) < 4.848136811094136e-06 && Math.abs(lat) > 1.5707914786576889)
			panDeltaLon = 0;
		else
			panDeltaLon = AstroLib.ModPi(lon - panStartLon);

		// The start time is recorded last, so the setup work above is not counted as pan time.
		panStart = Utility.currentTimeInSeconds();

		panningToScope = true;
		this.startPanTimer();
	}

	/**
	 * Callback interface for texture generation.
	 */
	public interface TextureBuiltListener {
		/**
		 * @param textureId The OpenGL texture ID of the new image.
		 * @param isHighRes True if a high-resolution image was built.
		 */
		void onTextureBuilt(int textureId, boolean isHighRes);
	}

	/**
	 * Callback interface for non-blocking bitmap generation.
	 * Called on the UI thread once the bitmap has been built and saved to the gallery.
	 */
	public interface BitmapBuiltListener {
		/**
		 * @param imagePath The gallery path returned by MediaStore, or null if saving failed.
		 * @param success True if this attempt built a bitmap.
		 */
		void onBitmapBuilt(String imagePath, boolean success);
	}
	/**
	 * Asks the renderer to capture a frame and forces a render. A background thread polls every 20
	 * ms until the renderer returns the bitmap, saves it to the MediaStore image gallery titled
	 * with the current date, and posts the listener call to the UI thread. The polling loop exits
	 * only once a bitmap is returned.
	 */
	public void buildBitmapCache(BitmapBuiltListener listener)
	{
		renderer.buildBitmapCache();
		requestRender();
		new Thread(){
			public void run(){

				Bitmap[] bmp = new Bitmap[1];
				while(bmp[0] == null){
					try{
						Thread.sleep(20);
					}catch(Exception e){}
					bmp[0] = renderer.getBitmapCache();
				}
				// insertImage returns null when saving fails. That null is passed to the listener
				// as the path.
				String pathofBmp = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
						bmp[0], "Sky Photo - " + new Date().toString() , null);

				ChartView.this.post(new Runnable() {
					@Override
					public void run()
					{
						listener.onBitmapBuilt(pathofBmp, bmp[0]!=null);
					}
				});
			}

		}.start();
	}

	/**
	 * Rotates the active FOV indicator by the change in the touch angle around the view center.
	 * The first call after a reset only records the starting angle and tick index. Later calls
	 * apply the difference, buzz on each 10-degree tick, and give a stronger buzz once when the
	 * angle comes within 1 degree of zero.
	 */
	private void handleFOVIndicatorRotation(float x, float y)
	{
		float viewCenterX = getWidth() / 2.0f;
		float viewCenterY = getHeight() / 2.0f;

		float touchAngle = (float) Math.atan2(y - viewCenterY, x - viewCenterX);

		if (!fovRotationHasLastAngle)
		{
			// Set the starting point for angle tracking
			fovRotationLastAngle = touchAngle;
			fovRotationHasLastAngle = true;
			// Tick index is the angle rounded to tens of degrees. For example, 47° gives 5, so
			// crossing 45° or 55° counts as a tick.
			fovRotationLastTickIndex = Math.round(skySafari.currentlyRotatingFOVIndicator.getRotationAngle() / 10f);
			fovRotationDidZeroSnap = false;
			return;
		}

		float deltaAngle = touchAngle - fovRotationLastAngle;

		// Normalize the angle delta to handle the -PI/PI boundary
		if (deltaAngle > Math.PI) {
			// A jump from 179° to −179° gives a delta of −358°, which is corrected to +2°.
			deltaAngle -= 2 * Math.PI;
		} else if (deltaAngle < -Math.PI) {
			deltaAngle += 2 * Math.PI;
		}

		fovRotationLastAngle = touchAngle;

		// Negate the angle delta to rotate clockwise
		float questProjectedDeltaAngle = -AstroLib.RAD_TO_DEG(deltaAngle);

		FOVIndicator indicator = skySafari.currentlyRotatingFOVIndicator;
		if(indicator != null) {
			// The indicator angle is in degrees and is normalized below into [0, 360).
			float newRotation = indicator.getRotationAngle() - questProjectedDeltaAngle;
			// Keep the angle normalized within [0, 360).
			while (newRotation >= 360f) {
				newRotation -= 360f;
			}
			while (newRotation < 0f) {
				newRotation += 360f;
			}
			indicator.setRotationAngle(newRotation);
		}

		int currentTickIndex = Math.round(indicator.getRotationAngle() / 10f);
		if (currentTickIndex != fovRotationLastTickIndex)
		{
			vibrateForFOVRotation(20);
			fovRotationLastTickIndex = currentTickIndex;
		}

		float normalizedAngle = indicator.getRotationAngle();
		// Maps [0, 360) to (−180, 180], so 359° counts as −1° and triggers the zero buzz.
		if (normalizedAngle > 180f)
		{
			normalizedAngle -= 360f;
		}

		// Hysteresis: the zero buzz fires once inside ±1° and rearms only after the angle moves
		// more than 2° away.
		if (Math.abs(normalizedAngle) <= 1.0f && !fovRotationDidZeroSnap)
		{
			vibrateForFOVRotation(50);
			fovRotationDidZeroSnap = true;
		}
		else if (Math.abs(normalizedAngle) > 2.0f)
		{
			fovRotationDidZeroSnap = false;
		}

		// Reapplies the FOV settings and redraws, so the chart shows the new indicator angle.
		settings.applyFOVs();
		setNeedsDisplay();
	}

	private void vibrateForFOVRotation(int milliseconds)
	{
		// An amplitude of −1 is VibrationEffect.DEFAULT_AMPLITUDE. Devices without a vibrator are
		// skipped.
		VibratorManager vibratorManager = (VibratorManager) getContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
		Vibrator vibrator = vibratorManager.getDefaultVibrator();
		if (vibrator != null && vibrator.hasVibrator())
			vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, -1));
	}

	public void onDestroy()
	{
	}


	public void setLongPressWasOnSelectedObject(boolean wasSelected)
	{
		longPressWasOnSelectedObject = wasSelected;
	}


	/**
	 * Overrides the View method so that any cancellation also clears the pressed-on-selection
	 * flag.
	 */
	@Override
	public void cancelLongPress()
	{
		stopLongPressTimer();
		longPressWasOnSelectedObject = false;
	}


	public boolean isDoingLiveAdjust()
	{
		return doingLiveAdjust;
	}

	public void setDoingLiveAdjust(boolean active)
	{
		doingLiveAdjust = active;
	}

	public void setIgnoreTouch(boolean ignore)
	{
		ignoreTouch = ignore;
	}

	/**
	 * Measurement applies only in Plus and Pro builds with a SkySafariActivity host.
	 */
	private boolean hasMeasurementMode()
	{
		return (skySafari != null && (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO));
	}

	/**
	 * Points the measurement line at the touch-down position.
	 */
	private void measureTo()
	{
		SkyChart.setMeasurementTarget(initialTouchPointX, initialTouchPointY);
		setNeedsDisplay();
	}
	/**
	 * When activating, filters the database to satellites, collects up to 2000 from file 1, and
	 * clears the filters before highlighting them in green. When deactivating, the count stays 0,
	 * so the highlight list is emptied and circles and labels are turned off.
	 */
	private void highlightSatellites(boolean activate)
	{
		final int maxSatellites = 2000;
		SkyObjectID resultArray[] =  new SkyObjectID[maxSatellites];
		int nSatellites = 0;

		if (activate)
		{
			int satelliteTypeMask = SkyObject.TYPE_SATELLITE;
			SkyDatabase.setTypeFilter(satelliteTypeMask, satelliteTypeMask);
			nSatellites = SkyDatabase.findSkyObjectsInFile(1, resultArray, maxSatellites);
			SkyDatabase.clearAllFilters();
		}

		SkyChart.setHilitedObjectColor(0.0f, 1.0f, 0.0f);
		SkyChart.setHilitedObjects(resultArray, nSatellites);
		SkyChart.setDrawHilitedObjectCircles(activate);
		SkyChart.setDrawHilitedObjectLabels(activate);


	}



	/**
	 * FOV rotation tracking. Releasing a drag resets the baseline, so the next rotation drag
	 * starts without a jump.
	 */
	private float fovRotationLastAngle;
	private boolean fovRotationHasLastAngle;
	private boolean fovRotationDidZeroSnap;
	private int fovRotationLastTickIndex;

	/**
	 * Always consumes the event. Before gesture handling it pops open fragments (outside live
	 * adjust) and closes the time-flow units view, each of which ends handling for that event. All
	 * gesture work then runs under skyDataLock, including the early returns, because the finally
	 * block releases the lock.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);

		if (ignoreTouch)
			return true;

		requestFocus();

		int backStackEntryCount = skySafari.getFragmentManager().getBackStackEntryCount();
		if (!doingLiveAdjust && (backStackEntryCount > 0))
		{
			CommonFragment.popToFragmentNamed(null);
			noSelect = true;
			return true;
		}

		if (skySafari.timeFlow != null && skySafari.timeFlow.isTimeFlowUnitsViewVisible())
		{
			skySafari.timeFlow.toggleTimeFlowUnitsView();
			noSelect = true;
			return true;
		}

		skySafari.hideMainMenuWithAnimation();
		boolean starSense = SkySafariActivityStarSense.isStarSenseModeActive();

		skyDataLock.lock();
		try
		{
			final int action = ev.getAction();


			LonLat startLonLat = new LonLat();
			LonLat endLonLat = new LonLat();


			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					// In view settings mode no long press is armed.
					if (!SkySafariActivity.currentInstance.viewSettingsMode)
						startLongPressTimer();

					// A touch while tilt-to-slew is on only stops tilt-to-slew.
					if ((skySafari.scopeControlViewController!=null) && (skySafari.scopeControlViewController.isTiltToSlewOn()))
					{
						skySafari.stopTiltToSlew();
						noSelect = true;
						return true;
					}

					tapInHRDiagram = dragHRBottomEdge = dragHRTopEdge = dragHRRightEdge = dragHRLeftEdge = false;

					// Compares event down times. Downs at 1000 ms and 1200 ms give a double tap;
					// 1000 ms and 1300 ms do not.
					doubleClick = ev.getDownTime() - lastDownTime < DOUBLE_CLICK_DELAY;
					lastDownTime = ev.getDownTime();

					noSelect = (skySafari!=null) && (skySafari.compassOn);

					if (momentumTimerRunning)
					{
						stopMomentumTimer();
						noSelect = true;
					}

					// Tapping during a pan jumps to the pan's end and does not select.
					if (panTimerRunning)
					{
						stopPanToSelectedObject(true);
						noSelect = true;
					}

					skySafari.selection.hideOnScreenSelectionMenu();

					if (!doingLiveAdjust && (skySafari!=null))
					{
						if (!skySafari.isARMode)
							skySafari.turnCompassOff();
						skySafari.stopTimers(false);
					}

					initialTouchPointX = ev.getX(0);
					initialTouchPointY = ev.getY(0);
					mode = NONE;


					// Recorded once per touch, so a gesture that starts in the graph stays with
					// the graph.
					touchInGraph = SkyChart.inGraphRect(initialTouchPointX, initialTouchPointY);


					// remember the AR camera state at touch down
					if (skySafari!=null && skySafari.isARMode && skySafari.skySafariActivityARMode != null)
					{
						lastCameraOpacity = skySafari.skySafariActivityARMode.getOpacity();
						lastCameraChartAzmOffset = cameraChartAzmOffset;
					}
					// no long press in orbit mode
					if (SkyChart.inOrbitMode())
						cancelLongPress();
					else
						setLongPressWasOnSelectedObject(SkyChart.pointInSelectedObject(initialTouchPointX, initialTouchPointY));


					// The tap resets the measurement target only when the target is on screen (not
					// HUGE_VAL) and more than 36 scaled pixels away. Otherwise the target moves to
					// the tap. Either way the tap does not select.
					if (hasMeasurementMode() && SkyChart.measureFromSelectedObject())
					{
						SkyChart.getMeasurementTarget(mutableDoubleX, mutableDoubleY);
						float xObj = (float) mutableDoubleX.value;
						float yObj = (float) mutableDoubleY.value;
						float dx = xObj - initialTouchPointX;
						float dy = yObj - initialTouchPointY;
						double dist = Math.sqrt(dx * dx + dy * dy) / scaleFactor;

						//Do not reset the target if it was set before and if the tap is within 36 scaled pixels of it on the
						//screen. This way, the target is not changed when a measured object is selected.
						boolean objectDeselected = (xObj != AstroLib.HUGE_VAL()) && (yObj != AstroLib.HUGE_VAL()) && dist > 36;
						if (objectDeselected)
						{
							SkyChart.measureFromSelectedObject(false);
							setNeedsDisplay();
							noSelect = true;
						}
						else
						{
							measureTo();
							noSelect = true;
						}
					}


					// An HR diagram touch grabs the edges within RESIZE_AREA_WIDTH of it and
					// returns before fast drawing is turned on.
					if (SkyChart.getHRDiagramVisible() && SkyChart.isPointInHRDiagram(initialTouchPointX, initialTouchPointY))
					{
						MutableFloat mleft = new MutableFloat(), mtop = new MutableFloat(), mwidth = new MutableFloat(), mheight = new MutableFloat();
						SkyChart.getHRDiagramRect(true, mleft, mtop, mwidth, mheight);
						float top = mtop.value;
						float left = mleft.value;
						float width = mwidth.value;
						float height = mheight.value;

						tapInHRDiagram = true;
						if (initialTouchPointX < left + RESIZE_AREA_WIDTH)
							dragHRLeftEdge = true;
						if (initialTouchPointX > left + width - RESIZE_AREA_WIDTH)
							dragHRRightEdge = true;
						if (initialTouchPointY < top + RESIZE_AREA_WIDTH)
							dragHRTopEdge = true;
						if (initialTouchPointY > top + height - RESIZE_AREA_WIDTH)
							dragHRBottomEdge = true;
						return true;
					}
					else
					{
						SkyChart.setDrawFast(true);
					}


					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
					// While the FOV indicator is rotating, a second finger is ignored instead of
					// starting a pinch.
					if (skySafari.currentlyRotatingFOVIndicator != null)
						return true;
					mode = ZOOM;
					cancelLongPress();
					break;
				case MotionEvent.ACTION_MOVE:
					final float pointer1X = ev.getX(0);
					final float pointer1Y = ev.getY(0);
					final float dx = pointer1X - initialTouchPointX;
					final float dy = pointer1Y - initialTouchPointY;

					// Squared distance from touch down. With scale 2, dragging starts past 40
					// (about 6 px) and long press is cancelled past 1250 (about 35 px).
					float distance = dx*dx + dy*dy;

					if (mode == NONE && distance > 20*scaleFactor)
						mode = DRAG;

					if (distance > 625*scaleFactor)
						cancelLongPress();

					if (mode==DRAG)
					{
						boolean isRotatingFOVIndicator = skySafari.currentlyRotatingFOVIndicator != null;

						if (!isRotatingFOVIndicator)
						{
							// Dragging unlocks the selection, except in orbit mode when the
							// selection is the home.
							if (!SkyChart.inOrbitMode() || !SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(), SkyChart.getHomeObjectID()))
								SkyChart.setSelectedObjectLocked(false);  //stop motion to selected object if drag
							SkyChart.setTelescopeLocked(false);	 // stop following telescope
							if (skySafari!=null && skySafari.scopeControlViewController!=null)
								skySafari.scopeControlViewController.setLocked(false);    // stop following telescope
						}

						// in AR mode, dragging adjusts the camera azimuth offset and opacity
						if (skySafari!=null && skySafari.isARMode && skySafari.skySafariActivityARMode != null)
						{
							// A drag across the full width shifts the azimuth offset by one chart
							// width angle. Dragging up raises the opacity, clipped to [0, 1].
							float dx2 = -(pointer1X - initialTouchPointX) / getWidth();
							float dy2 = -(pointer1Y - initialTouchPointY) / getHeight();
							cameraChartAzmOffset = lastCameraChartAzmOffset + dx2 * SkyChart.getWidthAngle();
							float newOpacity = (float)Math.max(0.0, Math.min(1.0, lastCameraOpacity + dy2));
							skySafari.skySafariActivityARMode.setOpacity(newOpacity);
							setNeedsDisplay();

						}
						else if (isRotatingFOVIndicator)
						{
							handleFOVIndicatorRotation(pointer1X, pointer1Y);
						}
						else if (SkyChart.measureFromSelectedObject())
						{
							// While measuring, the drag moves the measurement target instead of
							// the chart.
							SkyChart.setMeasurementTarget(pointer1X, pointer1Y);
							setNeedsDisplay();
						}

						else if (oldTouchPoint1X != 0 && oldTouchPoint1Y != 0)
						{
							if (tapInHRDiagram)
							{
								float dragX = pointer1X - oldTouchPoint1X;
								float dragY = pointer1Y - oldTouchPoint1Y;

								if (!(dragX == 0 && dragY == 0))
								{
									{
										MutableFloat mleft = new MutableFloat(), mtop = new MutableFloat(), mwidth = new MutableFloat(), mheight = new MutableFloat();
										SkyChart.getHRDiagramRect(true, mleft, mtop, mwidth, mheight);
										float top = mtop.value;
										float left = mleft.value;
										float width = mwidth.value;
										float height = mheight.value;

										// Resizing is clipped at MIN_HR_SIZE. For example, width
										// 320 with dragX 40 becomes dragX 20, leaving width 300.
										if (dragHRLeftEdge)
										{
											if (width - dragX < MIN_HR_SIZE)
												dragX = width - MIN_HR_SIZE; //clip for min width
											left += dragX;
											width -= dragX;
										}
										else if (dragHRRightEdge)
										{
											if (width + dragX < MIN_HR_SIZE)
												dragX = MIN_HR_SIZE - width; //clip for min width;
											width += dragX;
										}

										if (dragHRTopEdge)
										{
											if (height - dragY < MIN_HR_SIZE)
												dragY = height - MIN_HR_SIZE; //clip for min height
											top += dragY;
											height -= dragY;
										}
										else if (dragHRBottomEdge)
										{
											if (height + dragY < MIN_HR_SIZE)
												dragY = MIN_HR_SIZE - height; //clip for min height;
											height += dragY;
										}


										if (!(dragHRLeftEdge || dragHRRightEdge || dragHRTopEdge || dragHRBottomEdge))
										{
											left += dragX;
											top += dragY; //drag the diagram if no gesture started on the edge
										}

										// The rectangle is stored as fractions of the view size.
										SkyChart.setHRDiagramRect(false, left / (float) getWidth(), top / (float) getHeight(), width / (float) getWidth(), height / (float) getHeight());
										setNeedsDisplay();
									}

								}
							}
							else if (touchInGraph)
							{
								// Dragging the graph changes the displayed time, so real-time mode
								// and time flow are stopped.
								SkyChart.dragSkyGraph(oldTouchPoint1X - pointer1X, oldTouchPoint1Y - pointer1Y);
								SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
								if (currentInstance.settings.isRealTime())
									currentInstance.settings.setRealTime(false);

								if (currentInstance.timeFlow != null && currentInstance.timeFlow.isFlowing())
								{
									currentInstance.timeFlow.stopTimeFlowTimer();
								}
								setNeedsDisplay();
							}
							else
							{
								// In StarSense mode the chart cannot be panned by dragging.
								if (starSense == false && SkyChart.chartHVToLonLat(oldTouchPoint1X, oldTouchPoint1Y, startLonLat))
								{
									if (SkyChart.chartHVToLonLat(ev.getX(), ev.getY(), endLonLat))
									{
										double lonDiff, latDiff;
										final double kMaxRotAngle = 3.141592653589;
										MutableDouble myLon = new MutableDouble();
										MutableDouble myLat = new MutableDouble();

										if (SkyChart.inOrbitMode() && SkyChart.getHomeObjectLocked())
										{
											SkyObject homeObject = SkyChart.getHomeObject();
											XYZ selectedObjectCenter = new XYZ();
											XYZ topViewNewCenter = new XYZ();


											// In locked orbit mode, a drag across the full width
											// or height turns the view by π, with sign flips for
											// horizon coordinates and mirrored charts.
											lonDiff = ((oldTouchPoint1X - pointer1X) * kMaxRotAngle) / getWidth();
											latDiff = ((oldTouchPoint1Y - pointer1Y) * kMaxRotAngle) / getHeight();

											if (SkyChart.getCoordinates() == kHorizon)  //Azm swipe direction
												lonDiff = -lonDiff;
											if (SkyChart.getHorizontalFlip())
												lonDiff = -lonDiff;
											if (SkyChart.getVerticalFlip())
												latDiff = -latDiff;



											SkyChart.chartHVToFundamentalXYZ(oldTouchPoint1X * scaleFactor, oldTouchPoint1Y * scaleFactor, selectedObjectCenter);
											SkyChart.chartHVToFundamentalXYZ(pointer1X * scaleFactor, pointer1Y * scaleFactor, topViewNewCenter);


											Planet myPlanet = SkyObject.GetPlanetPtr(SkyChart.getHomeObject().cSkyObjectPtr);
											if (myPlanet != null &&
													SkyChart.computePlanetPointFromDirection(selectedObjectCenter, homeObject.cSkyObjectPtr, selectedObjectCenter) &&
													SkyChart.computePlanetPointFromDirection(topViewNewCenter, homeObject.cSkyObjectPtr, topViewNewCenter))
											{
												int coord = SkyChart.getCoordinates();

												SkyChart.convertCoordinatesXYZ(0, coord, selectedObjectCenter, selectedObjectCenter);
												SkyChart.convertCoordinatesXYZ(0, coord, topViewNewCenter, topViewNewCenter);

												double phi1 = 0, theta1 = 0, phi2 = 0, theta2 = 0;

												AstroLib.AAXYZToSpherical(selectedObjectCenter.x, selectedObjectCenter.y, selectedObjectCenter.z, myLon, myLat, null);
												phi1 = myLon.value;
												theta1 = myLat.value;

												AstroLib.AAXYZToSpherical(topViewNewCenter.x, topViewNewCenter.y, topViewNewCenter.z, myLon, myLat, null);
												phi2 = myLon.value;
												theta2 = myLat.value;


												// If the finger's surface points on the home planet
												// differ by less, those smaller angles are used, so
												// the surface follows the finger.
												if (Math.abs(phi1 - phi2) < Math.abs(lonDiff))
												{
													lonDiff = phi1 - phi2;
												}
												if (Math.abs(theta2 - theta1) < Math.abs(latDiff))
												{
													latDiff = theta2 - theta1;
												}
											}
										}

										else
										{
											// Outside locked orbit mode, the sky point under the
											// previous finger position is moved to the current
											// one.
											lonDiff = startLonLat.lon - endLonLat.lon;
											latDiff = startLonLat.lat - endLonLat.lat;
										}

										{
											double lon = SkyChart.getCenterLongitude();
											double lat = SkyChart.getCenterLatitude();


											SkyChart.setChartCenter(AstroLib.Mod2Pi(lon + lonDiff), Utility.CLIP(lat + latDiff, -3.141592653589 / 2., 3.141592653589 / 2.));
											oldTouchPoint1X = ev.getX();
											oldTouchPoint1Y = ev.getY();

											if (skySafari!=null)
											{
												skySafari.centerCoordsChanged();
											}
											setNeedsDisplay();


											// lonDiff is wrapped into [−π, π] before computing
											// velocity. Start 6.2 and end 0.05 give 6.15, which
											// becomes −0.133, so crossing 0 is not read as a huge
											// velocity.
											if (lonDiff > kMaxRotAngle)
												lonDiff -= 2. * kMaxRotAngle;
											else if (lonDiff < -kMaxRotAngle)
												lonDiff += 2. * kMaxRotAngle;


											// lonDiff 0.01 rad over 16 ms gives 0.625 rad/s. The 1
											// ms floor avoids dividing by zero for events with
											// equal times.
											double deltaTime = (ev.getEventTime() - lastEventTimeStamp) / 1000.0;
											if (deltaTime < .001)  // avoid dividing by a zero time step
												deltaTime = .001;

											deltaLonPerSec = lonDiff / deltaTime;
											deltaLatPerSec = latDiff / deltaTime;
										}
									}
								}
							}
						}
						oldTouchPoint1X = pointer1X;
						oldTouchPoint1Y = pointer1Y;
					}
					else if (mode==ZOOM)
					{

						final float pointer2X = ev.getX(1);
						final float pointer2Y = ev.getY(1);
						if (!doingLiveAdjust && skySafari!=null)
						{
							skySafari.showHUDIndicator(true);
						}

						// The first pinch event only records both finger positions, because the
						// old positions are still zero.
						if (oldTouchPoint1X != 0 && oldTouchPoint1Y != 0 && oldTouchPoint2X != 0 && oldTouchPoint2Y != 0)
						{
							if (oldTouchPoint1X == pointer1X && oldTouchPoint1Y == pointer1Y && oldTouchPoint2X == pointer2X && oldTouchPoint2Y == pointer2Y)
								return true; // nothing moved
							// ratio of the old to the new finger distance
							distance = (float) Utility.CLIP((double) pointDistance(oldTouchPoint1X, oldTouchPoint1Y, oldTouchPoint2X, oldTouchPoint2Y) / pointDistance(pointer1X, pointer1Y, pointer2X, pointer2Y), .9, 1.1);
							// The ratio of old to new finger spacing is clipped per event to [0.9,
							// 1.1]. Spreading from 200 to 220 px gives 0.909, so the field shrinks
							// about 9% (zoom in).
							double fov =  SkyChart.getFieldAngle() * distance;


							if (touchInGraph)
							{
								SkyChart.zoomSkyGraph(distance);
								setNeedsDisplay();
							}
							else
							{
								// The minimum limit always applies. The maximum applies only in
								// the two projections listed, and orbit mode caps the field at 90
								// degrees.
								if (fov < AstroLib.DEG_TO_RAD(kZoomMinimum))
									fov = AstroLib.DEG_TO_RAD(kZoomMinimum);

								if (SkyChart.getProjection() == kStereographic || SkyChart.getProjection() == kStereomonic)// limit the field of view in these projections
								{
									if (fov > AstroLib.DEG_TO_RAD(kZoomMaximum))
										fov = AstroLib.DEG_TO_RAD(kZoomMaximum);
								}

								// at most 90 degrees in orbit mode
								if (SkyChart.inOrbitMode() && fov > (3.141592653589 / 2.))
									fov = 3.141592653589 / 2.;

                                // A manual pinch turns off sky box auto-zoom so it does not
                                // override the new field.
                                SkyChart.setSkyBoxAutoZoom(false);
								SkyChart.setFieldAngle(fov);

								if (skySafari!=null && !doingLiveAdjust)
								{
									skySafari.fovChanged();
								}
								setNeedsDisplay();

							}
						}
						oldTouchPoint1X = pointer1X;
						oldTouchPoint1Y = pointer1Y;
						oldTouchPoint2X = pointer2X;
						oldTouchPoint2Y = pointer2Y;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Both a full release and a second finger lifting end the gesture, and any
					// pending long press.
					cancelLongPress();

					eventUpX = ev.getX(0);
					eventUpY = ev.getY(0);

					boolean popupShown=false;
					boolean momentumStarted = false;

					// Check if the user tapped on the top menu panel
					if (skySafari!=null && skySafari.isPrimaryInstance()
							&& !doingLiveAdjust && mode == NONE
							&& (SkySafariApp.SKY_SAFARI_PLUS||SkySafariApp.SKY_SAFARI_PRO)
							&& eventUpY < 40*scaleFactor)
					{
						// In the top band, 40 scaled pixels high, a tap in the left quarter opens
						// the left popup and one in the right quarter opens the right popup. Only
						// Plus and Pro primary instances do this.
						if (eventUpX < getWidth() / 4.)
						{
							new LeftPopupController(skySafari).showLeftPopupPanel();
							popupShown=true;
						}
						else if  (eventUpX > getWidth() * 3./4.)
						{
							new RightPopupController(skySafari).showRightPopupPanel();
							popupShown = true;
						}
					}

					if (! popupShown)
					{
						// A touch lasting under 100 ms still counts as a tap even if it moved far
						// enough to become a drag.
						boolean quickSwipe = false;
						if ((ev.getEventTime() - ev.getDownTime())<100)
							quickSwipe = true;


						if (!noSelect && (!doingLiveAdjust && (mode == NONE || quickSwipe)))
						{
							if (doubleClick == true)
							{
								// The preference defaults to true when unset.
								boolean doRotateOnDoubleTap = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).getBoolean("RotateFOVIndicatorOnDoubleTap", true);
								// Double-tapping the selected object selects it again and opens
								// its menu. Elsewhere, the double tap toggles FOV indicator
								// rotation when a rectangular indicator is shown or rotating.
								if (SkyChart.pointInSelectedObject(initialTouchPointX, initialTouchPointY))
								{
									selectObject();
									skySafari.selection.showOnScreenSelectionMenu();
								}
								else if (skySafari.displayedRectangularFOVIndicator() != null || skySafari.currentlyRotatingFOVIndicator != null)
								{
									if (skySafari.currentlyRotatingFOVIndicator != null)
									{
										skySafari.currentlyRotatingFOVIndicator = null;
										settings.applyFOVs();
										this.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
										setNeedsDisplay();
									}
									else if (doRotateOnDoubleTap)
									{
										// The field is widened to at least twice the indicator's
										// size. A 1° indicator with a 1.5° view sets the field
										// angle to 2°.
										skySafari.currentlyRotatingFOVIndicator = skySafari.displayedRectangularFOVIndicator();
										double FOVReductionDegrees = 2 * skySafari.currentlyRotatingFOVIndicator.getFOV();
										if (AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle()) < FOVReductionDegrees)
											SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(FOVReductionDegrees));
										settings.applyFOVs();
										this.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
										setNeedsDisplay();
									}
								}
								doubleClick = false;
							}
							else if (hasMeasurementMode())
							{
								// In measurement builds, single-tap selection is delayed by
								// DOUBLE_CLICK_DELAY. A tap while the timer is armed does not arm
								// it again.
								if (!selectTimerRunning)
								{
									selectTimerRunning = true;
									selectTimer.postDelayed(selectTimerTask, DOUBLE_CLICK_DELAY);
								}
							}
							else
								selectObject();

                        }
                        else if (mode == DRAG)
                        {
                            this.fovRotationHasLastAngle = false;
                            this.fovRotationDidZeroSnap = false;
                            // Momentum continues with the velocity from the last drag step.
                            if (!noMomentum)
                            {
                                startMomentumTimer();
                                momentumStarted = true;
                            }
                        }
                    }
					// If nothing took over, activity timers and full-quality drawing are restored
					// now. Otherwise showMomentum restores them when it stops.
					if (!momentumStarted && !doingLiveAdjust&&(skySafari!=null))
					{
						skySafari.restartTimers();
						SkyChart.setDrawFast(false);

						setNeedsDisplay();
					}

					mode = FINISH;

					// Zeroed positions mark that there is no previous sample for the next gesture.
					oldTouchPoint1X = oldTouchPoint1Y = 0;
					oldTouchPoint2X = oldTouchPoint2Y = 0;
					break;
			}

			// Stored for every event, so the next drag step measures its time from the latest
			// event.
			lastEventTimeStamp = ev.getEventTime();

		}
		finally
		{
			skyDataLock.unlock();
		}
		return true;
	}


	private float pointDistance(float x1, float y1, float x2, float y2)
	{
		final float dx = x2 - x1;
		final float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}


	// selects an object based on touch coords
	private void selectObject()
	{
		// Selection is skipped in view settings mode and refused with an alert during fine
		// alignment. Otherwise the chart picks the object near the release point.
		if (skySafari!=null && skySafari.viewSettingsMode)
			return;

		if (skySafari.scopeControlViewController != null && skySafari.scopeControlViewController.doingFineAlignment())
		{
			String alertMsg = skySafari.getString(R.string.scope_fine_alignment_no_select_message);
			String title = skySafari.getString(R.string.scope_fine_alignment_no_select_title);
			Utility.showAlert(skySafari, title, alertMsg, null);
			return;
		}

		// if selected
		if (SkyChart.selectObjectNearPoint(eventUpX, eventUpY))
		{
			// On success, redraws, plays a note, and updates the activity's selection display.
			setNeedsDisplay();

			playSelectedObjectSound();

			if (skySafari!=null)
			{
				skySafari.updateSelectedObject();
				if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON)
				{
					// With the on-screen info button, status info is shown after 100 ms instead of
					// at once.
					Utility.runAfterDelay(new Runnable()
					{
						@Override
						public void run()
						{
							skySafari.showStatusObjectInfo(false);
						}
					},100);
				}
				else
					skySafari.showStatusObjectInfo(false);
			}

		}
	}

	/**
	 * Rerolls until the index differs from lastNote. With 6 sounds each draw succeeds with
	 * probability 5/6, so about 1.2 draws are needed on average.
	 */
	private void playSelectedObjectSound()
	{
		do
		{
			// Draws from all the sounds and rerolls until the note differs from the last
			// one played.
			int note = rand.nextInt(selectSoundIDs.length);
			if (note != lastNote) // never repeat the last note
			{
				lastNote = note;
				break;
			}
		}
		while (true);


		// Played at volume 0.2 through the current activity's settings.
		SkySafariAudio.getInstance().playInterfaceSound(
				SkySafariActivity.currentInstance, selectSoundIDs[lastNote],
				0.2f,
				SkySafariActivity.currentInstance.settings);
	}


	/**
	 * Requests a render when live adjusting or when both activity and renderer are ready to draw.
	 * If more than 5 s have passed since the last flush, hidden sky data regions are freed.
	 * tryLock means a busy lock skips the flush and leaves the clock unchanged, so the next call
	 * tries again. The selection menu is then repositioned on the UI thread.
	 */
	public void setNeedsDisplay()
	{
		if (doingLiveAdjust || (skySafari.readyToDraw && renderer.readyToDraw))
        {
        	// Periodically flush the cache
			double currentTime = Utility.currentTimeInSeconds();
			if (!dontFreeRegions && currentTime - lastFlushTimeInSeconds > 5)
			{
				if (skyDataLock.tryLock())
				{
					try
					{
						SkyChart.freeHiddenSkyDataFileRegions();
						lastFlushTimeInSeconds = currentTime;
					}
					finally
					{
						skyDataLock.unlock();
					}
				}
				else
				{
					Log.i("ChartView","failed to acquire lock before calling freeHiddenSkyDataFileRegions()");
					// Can't get a lock, so do not update lastFlushTimeInSeconds
				}
			}

            this.requestRender();
        }

		skySafari.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run() {
		        // Skips the reposition if this view's activity is no longer the current instance
		        // by the time the runnable runs.
		        if (skySafari != SkySafariActivity.currentInstance)
		            return;

		        if (skySafari != null)
					skySafari.selection.positionOnScreenSelectionMenu();
		    }
		});

	}

	public void notifyBlurViewsOfUpdate()
	{

		if (null != skySafari)
		{
			// The list is iterated only on the UI thread.
			skySafari.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for (BlurredBackgroundView blurredBackgroundView : registeredBlurViews)
					{
						blurredBackgroundView.updateBlur();
					}
				}
			});
		}
	}

	@Override
	public void registerBlurView(BlurredBackgroundView blurredBackgroundView)
	{
		if (!registeredBlurViews.contains(blurredBackgroundView))
		{
			registeredBlurViews.add(blurredBackgroundView);
			// A newly added view is refreshed at once, so it does not wait for the next chart
			// update.
			blurredBackgroundView.updateBlur();
		}
	}

	@Override
	public void unregisterBlurView(BlurredBackgroundView blurredBackgroundView)
	{
		registeredBlurViews.remove(blurredBackgroundView);
	}

	public void renderPause()
	{
		// Stops setNeedsDisplay from requesting renders, except during live adjustment.
		renderer.readyToDraw = false;
	}

	public void renderResume()
	{
		renderer.readyToDraw = true;
	}

	@Override
	public void onResume()
	{
		// Releases the renderer's shaders before the superclass resumes the GL thread, then
		// enables haptic feedback so the double-tap rotation toggle can perform its feedback.
		renderer.releaseShaders();
		super.onResume();
		this.setHapticFeedbackEnabled(true);
	}

	public int getChartPerspective()
	{
		return chartPerspective;
	}

	public double getkZoomMinimum()
	{
		return kZoomMinimum;
	}

	public double getkZoomMaximum()
	{
		return kZoomMaximum;
	}

	public float getScaleFactor()
	{
		return scaleFactor;
	}



}
