/*
 * Drives the map screen through its positioning dialog, with host.Phone feeding GPS fixes, Wi-Fi
 * scans and sensor readings, and IndoorServer answering and recording indoor requests. GPS fixes
 * move the user position; with indoor mode on, a scan sends a full request and draws the estimate
 * on its floor. A step then sends a partial request carrying the last estimate, and
 * rotation-vector readings turn the marker. A route that is waiting for a start point is solved
 * from the first fix or estimate. Each test opens a fresh activity after the servers and phone are
 * set up.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;

import es.norvoro.smartuji.base.R;
import es.norvoro.smartuji.base.SmartUJIBaseActivity;
import host.IndoorServer;
import host.Phone;
import host.UsersServer;

/** Positioning: GPS fixes and indoor (Wi-Fi) estimates, steps and compass, through the map screen. */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

	/** Heard on floor 1 of the radio map, nearest its reference point at x -7760, y 4865120. */
	private static final String[] FLOOR1 = { "00:1a:2b:00:01:01=-60", "00:1a:2b:00:01:02=-48" };
	/**
	 * FULL is the request a scan sends alone; PARTIAL is sent on a step and carries the scan
	 * together with the last estimate and its age.
	 */
	private static final String FULL = "localizePositionB", PARTIAL = "localizePositionBPT";

	private ActivityController<SmartUJIBaseActivity> controller;
	private SmartUJIBaseActivity activity;
	private Mapa map;

	@Before
	public void start() throws Exception {
		UsersServer.start();
		IndoorServer.start();
		// Clears the requests recorded so far, so lastRequest sees only this test's calls.
		IndoorServer.forget();
		Phone.setUp();
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		controller = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup();
		activity = controller.get();
		map = activity.map;
		View routing = activity.findViewById(R.id.RoutingButton);
		// Positioning is chosen only after the routing button becomes enabled.
		waitFor(routing::isEnabled);
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 250 passes: each advances the looper clock 20 ms and sleeps 20 ms of real time,
		// about 5 s in all, so both delayed posts and other threads make progress.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Chooses rbGPS, rbIndoorPS or rbNoPS in the positioning dialog (opened by the location button unless shown). */
	private void choose(int radio) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reuses a dialog that is already showing, such as the one the routing button opens when
		// there is no start point; otherwise the location button opens it.
		if (dialog == null || !dialog.isShowing()) {
			activity.findViewById(R.id.LocationButton).performClick();
			dialog = ShadowDialog.getLatestDialog();
		}
		dialog.findViewById(radio).performClick();
		dialog.findViewById(R.id.btnOkLayers).performClick();
		// Runs what the OK button posted before the test checks the outcome.
		ShadowLooper.idleMainLooper();
	}

	/** Sets an end point and presses the routing button with no start point: the route waits for a position. */
	private void routeWaitingForStart() {
		// With an end point but no start point, the routing button opens the positioning dialog
		// instead of solving.
		map.insertEndPoint(new Point(-7700, 4865200), 0);
		activity.findViewById(R.id.RoutingButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(map.isRouteCalculated());
	}

	@Test
	public void gpsFixMarksTheUserAndTheFirstZoomsTo6000() throws Exception {
		choose(R.id.rbGPS);
		assertTrue(map.getLocationService().isStarted());
		// Latitude 39.9944 and longitude -0.07 must land at x -7792.4 and y 4865128.5, and this
		// first fix zooms to scale 6000.
		Phone.gps(39.9944, -0.07);
		waitFor(() -> map.getUserPosition()[0] != 0);
		assertEquals(-7792.4, map.getUserPosition()[0], 0.1);
		assertEquals(4865128.5, map.getUserPosition()[1], 0.1);
		assertEquals(6000, map.getMap().getScale(), 0.5);
		// The scale is changed by hand and 1 s of looper time passes; a later fix must then leave
		// it at 20000, so only the first fix zooms.
		map.getMap().setScale(20000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Phone.gps(39.995, -0.07);
		// 0.0006 degrees further north lifts y above 4865200.
		waitFor(() -> map.getUserPosition()[1] > 4865200);
		assertEquals(20000, map.getMap().getScale(), 0.5);

		choose(R.id.rbNoPS);
		assertFalse(map.getLocationService().isStarted());
		// No positioning stops the location service and makes the user position null.
		assertNull(map.getUserPosition());
	}

	@Test
	public void waitingRouteIsSolvedFromTheGpsFix() throws Exception {
		routeWaitingForStart();
		choose(R.id.rbGPS);
		Phone.gps(39.9944, -0.07);
		waitFor(map::isRouteCalculated);
		// The route's start is the fix's x.
		assertEquals(-7792.4, map._route.getInitialPoint().getX(), 0.1);
	}

	@Test
	public void gpsRouteAskedBeforeTheFirstFixWaitsForItAndAskingAgainSolvesItAgain() throws Exception {
		choose(R.id.rbGPS);
		map.insertEndPoint(new Point(-7700, 4865200), 0);
		// GPS is on but has no fix yet, so the route stays unsolved until one arrives.
		activity.findViewById(R.id.RoutingButton).performClick();
		assertFalse(map.isRouteCalculated());
		Phone.gps(39.9944, -0.07);
		// Waits for paths and for the routing button to be enabled again, which the second press
		// needs.
		waitFor(() -> map._numPaths > 0 && activity.findViewById(R.id.RoutingButton).isEnabled());

		// Pressing again with the same points solves the route once more.
		activity.findViewById(R.id.RoutingButton).performClick();
		waitFor(() -> map._numPaths > 0 && activity.findViewById(R.id.RoutingButton).isEnabled());
	}

	@Test
	public void choosingNoPositioningWithAWaitingRouteSaysPositioningIsOff() {
		routeWaitingForStart();
		choose(R.id.rbNoPS);
		// The toast reports that positioning is off while the route still waits for a start.
		assertEquals(activity.getString(R.string.PositErrorDisable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void indoorScanSendsTheFingerprintAndShowsTheEstimateOnItsFloor() throws Exception {
		choose(R.id.rbIndoorPS);
		assertTrue(map.isIPSActivated());
		// Indoor mode must have a receiver for the scan-results broadcast registered before any
		// scan is fed.
		assertTrue(Shadows.shadowOf(activity.getApplication())
				.hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
		Phone.wifi(FLOOR1);
		waitFor(() -> map.gl_indoorPos.getNumberOfGraphics() == 1);
		// The full request's json field lists each access point as mac and intensity.
		assertTrue(IndoorServer.lastRequest(FULL).get("json").contains("\"mac\":\"00:1a:2b:00:01:01\",\"intensity\":-60"));
		// The marker sits on the reference point the FLOOR1 comment names, with one buffer graphic
		// drawn with it.
		Point at = (Point) map.gl_indoorPos.getGraphic(map.gl_indoorPos.getGraphicIDs()[0]).getGeometry();
		assertEquals(-7760, at.getX(), 0.01);
		assertEquals(4865120, at.getY(), 0.01);
		assertEquals(1, map.gl_indoorBuffer.getNumberOfGraphics());
		// The estimate's floor 1 becomes the current floor, the floor bar shows, and Floor1Button
		// switches to user_floor.
		assertEquals(1, map.getCurrentFloor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.FloorBar).getVisibility());
		ImageButton floor1 = (ImageButton) activity.findViewById(R.id.Floor1Button);
		assertEquals(R.drawable.user_floor, Shadows.shadowOf(floor1.getDrawable()).getCreatedFromResId());
	}

	/** A step: the accelerometer's z drops by more than 2 (readings 200 ms apart). */
	private static void step() throws Exception {
		// The looper clock moves 200 ms before each reading; 9.8 to 7.5 is a drop of 2.3.
		for (float z : new float[] { 9.8f, 9.8f, 7.5f }) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Phone.sensor("accelerometer", 0, 0, z);
		}
	}

	private void firstEstimate() throws Exception {
		choose(R.id.rbIndoorPS);
		Phone.wifi(FLOOR1);
		// Waits on the activity's isFinishedIPS flag, so the first estimate has been handled
		// before the test goes on.
		waitFor(() -> activity.isFinishedIPS);
	}

	@Test
	public void aStepSendsAPartialRequestWithTheLastEstimateAndAFailedOneMakesTheNextFull() throws Exception {
		firstEstimate();
		// Drops the first estimate's requests, so the checks below see only what this scan and
		// step send.
		IndoorServer.forget();
		Phone.wifi("00:99:99:99:99:99=-50");
		// A scan alone after the first estimate sends no partial request; only the step below
		// does.
		assertNull(IndoorServer.lastRequest(PARTIAL));
		step();
		waitFor(() -> IndoorServer.lastRequest(PARTIAL) != null && activity.isFinishedIPS);
		Map<String, String> partial = IndoorServer.lastRequest(PARTIAL);
		// positionjson is the earlier FLOOR1 estimate, with building 1.
		assertEquals("{\"building\":1,\"x\":-7760.0,\"y\":4865120.0,\"floor\":1}", partial.get("positionjson"));
		// lasttime is checked to lie between 0 and 60000.
		long lastTime = Long.parseLong(partial.get("lasttime"));
		assertTrue(lastTime >= 0 && lastTime < 60000);
		assertTrue(partial.get("json").contains("00:99:99:99:99:99"));
		// The new scan goes only in the partial request; no full request is made, and the marker
		// stays a single graphic.
		assertNull(IndoorServer.lastRequest(FULL));
		assertEquals(1, map.gl_indoorPos.getNumberOfGraphics());

		// The partial request that carried only the unknown access point failed, so this next step
		// must send a full request.
		step();
		waitFor(() -> IndoorServer.lastRequest(FULL) != null);
	}

	@Test
	public void rotationVectorReadingsTurnTheMarkerEitherWay() throws Exception {
		firstEstimate();
		waitFor(() -> map.gl_indoorPos.getNumberOfGraphics() == 1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Rotation-vector z is sin(a/2) for a turn a about z: 0.5 is 60 degrees and gives a marker
		// angle of 300, and 0.7071 is 90 degrees and gives 270, that is 360 minus the turn.
		Phone.sensor("rotation_vector", 0, 0, 0.5f);
		assertEquals(300, markerAngle(), 0.01);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Phone.sensor("rotation_vector", 0, 0, 0.7071f);
		assertEquals(270, markerAngle(), 0.1);
	}

	private float markerAngle() {
		Graphic marker = map.gl_indoorPos.getGraphic(map.gl_indoorPos.getGraphicIDs()[0]);
		return ((PictureMarkerSymbol) marker.getSymbol()).getAngle();
	}

	/** A compass reading does not hold back a step at the same moment, nor a step the compass. */
	@Test
	public void stepsAndCompassKeepTheirOwnPace() throws Exception {
		firstEstimate();
		IndoorServer.forget();
		// Two seconds of looper time separate this from the first estimate's sensor events.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Two level readings 200 ms apart, then a rotation reading and the 7.5 drop at the same
		// instant: the step must still send a partial request.
		for (float z : new float[] { 9.8f, 9.8f }) {
			Phone.sensor("accelerometer", 0, 0, z);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		Phone.sensor("rotation_vector", 0, 0, 0.5f);
		Phone.sensor("accelerometer", 0, 0, 7.5f);
		waitFor(() -> IndoorServer.lastRequest(PARTIAL) != null);
		// A further second, a full step, then a 90-degree reading right after it, which must still
		// turn the marker to 270.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		step();
		Phone.sensor("rotation_vector", 0, 0, 0.7071f);
		assertEquals(270, markerAngle(), 0.1);
	}

	@Test
	public void closingTheScreenStopsListeningToTheSensors() {
		controller.pause().stop().destroy();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// After the screen is paused, stopped and destroyed, no sensor listener may remain
		// registered.
		assertTrue(Shadows.shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void waitingRouteIsSolvedFromTheFirstIndoorEstimate() throws Exception {
		routeWaitingForStart();
		choose(R.id.rbIndoorPS);
		Phone.wifi(FLOOR1);
		waitFor(map::isRouteCalculated);
		// The route starts at the indoor estimate's x, -7760, and on its floor, 1.
		assertEquals(-7760, map._route.getInitialPoint().getX(), 0.01);
		assertEquals(1, map._route.getFloorIniPoint());
	}
}
