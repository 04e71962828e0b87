/*
 * Exercises map interactions of the map screen under Robolectric against the local users server:
 * taps and long presses become screen touches at map coordinates, and tests then wait for the
 * asynchronous answers of the map services. start builds a fresh activity with optional extras and
 * waits until routing is enabled and the recents are loaded; every helper that reads the map
 * relies on that. Covered are the short info bar and its dialogs, route building and the floor
 * buttons, interior sublayers by scale and floor, the interesting-points dialog, and the hand-over
 * to and from the AR and QR apps.
 */
package es.norvoro.smartuji.base;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.core.geometry.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;


import host.UsersServer;

/** The map jobs: popups, long press, routes, floors, interesting points, AR and QR. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	private SmartUJIBaseActivity activity;
	private MapView mapView;

	@Before
	public void servers() throws Exception {
		// The server is started but not reset here, so the stored recents may hold more than the
		// seed entries; start waits for at least two for that reason.
		UsersServer.start();
	}

	private void start(Intent extras) throws Exception {
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "")
				.putExtras(extras);
		activity = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get();
		mapView = activity.map.getMap();
		View routing = activity.findViewById(R.id.RoutingButton);
		// Routing enabled marks the end of map loading; waiting for it keeps the touches below
		// from reaching a half-loaded map.
		Waiting.until(() -> routing.isEnabled() && activity.historyList.size() >= 2);
	}

	private void start() throws Exception {
		start(new Intent());
	}


	/** Screen point of a map point. */
	private float[] at(double x, double y) {
		// The conversion uses the map's current extent, so after a zoomToScale the same map point
		// lands on another pixel; call at only after zooming.
		Point p = mapView.toScreenPoint(new Point(x, y));
		return new float[] { (float) p.getX(), (float) p.getY() };
	}

	private void touch(double x, double y, long holdMs) {
		float[] s = at(x, y);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
		// The hold time decides the gesture: 50 ms reads as a tap, 1000 ms as a long press, well
		// past the platform's long-press timeout.
		ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, s[0], s[1], 0));
		// The extra 400 ms lets delayed gesture handling queued on the main looper run before the
		// caller inspects the screen.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private void tap(double x, double y) {
		touch(x, y, 50);
	}

	/** Long press, then the row of the action menu (0 destination, 1 start point). */
	private AlertDialog longPress(double x, double y, int row) {
		touch(x, y, 1000);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, row, row);
		return menu;
	}

	private String shortInfo() {
		View bar = activity.findViewById(R.id.shortInfoLayout);
		// Null while the bar is hidden, so a wait for a name keeps failing until the bar shows it.
		return bar.getVisibility() == View.VISIBLE
				? ((TextView) activity.findViewById(R.id.tvInfoShort)).getText().toString() : null;
	}

	private Dialog clickForDialog(int id) {
		activity.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void waitForRoute() throws InterruptedException {
		Waiting.until(() -> activity.map.isRouteCalculated() && activity.findViewById(R.id.RoutingButton).isEnabled()
				&& activity.findViewById(R.id.rlPbCalcRoute).getVisibility() != View.VISIBLE
				&& routeButtonColour(0) != 0);
	}

	/** Background colour of the floor button of floor f (-1 .. 6), 0 when transparent. */
	private int routeButtonColour(int f) {
		int[] ids = { R.id.FloorSButton, R.id.Floor0Button, R.id.Floor1Button, R.id.Floor2Button };
		// Index f + 1 maps f = -1 to FloorSButton and f = 2 to Floor2Button; the cast needs a
		// plain colour background, and a colour of 0 is fully transparent.
		return ((ColorDrawable) activity.findViewById(ids[f + 1]).getBackground()).getColor();
	}

	private ArcGISDynamicMapServiceLayer layer(String service) {
		for (Layer l : mapView.getLayers()) {
			// Layers without a URL are skipped, the first URL containing the service name wins,
			// and no match fails with an AssertionError naming the service.
			if (l.getUrl() != null && l.getUrl().contains(service)) {
				return (ArcGISDynamicMapServiceLayer) l;
			}
		}
		throw new AssertionError(service);
	}

	@Test
	public void tapShowsFacilityBuildingInteriorOrNothingWithShortInfoDialogsAndRecents() throws Exception {
		start();
		// At the start scale the tap hits the facility, so the bar shows its name and it becomes
		// the top recent.
		tap(-7375, 4865125); // the cafeteria point
		Waiting.until(() -> "Cafeteria".equals(shortInfo()));
		assertEquals("Cafeteria", activity.historyList.get(0).getDescrip());
		Dialog info = clickForDialog(R.id.btnShortInfoMore);
		assertEquals("TD", ((TextView) info.findViewById(R.id.tvFacBuild)).getText().toString());
		info.findViewById(R.id.btnCloseFacInfo).performClick();
		assertFalse(info.isShowing());

		tap(-7960, 4864860); // building JA, away from its facility
		// A building tap shows the building code, and its dialog carries area fields instead of
		// the facility's.
		Waiting.until(() -> "JA".equals(shortInfo()));
		info = clickForDialog(R.id.btnShortInfoMore);
		assertEquals("Humanities and Social Sciences Faculty",
				((TextView) info.findViewById(R.id.tvArea)).getText().toString());
		info.findViewById(R.id.btnCloseBuildInfo).performClick();

		tap(-7700, 4864780); // open ground
		// Nothing found is reported by a toast, not by the info bar.
		Waiting.until(() -> activity.getString(R.string.noFound).equals(ShadowToast.getTextOfLatestToast()));

		// At 1:1500 interiors are drawn, so the same area now answers with a room, whose dialog
		// shows the room type.
		mapView.zoomToScale(new Point(-7420, 4865120), 1500);
		tap(-7420, 4865120);
		Waiting.until(() -> "TD1001".equals(shortInfo()));
		info = clickForDialog(R.id.btnShortInfoMore);
		assertEquals("Multifunction hall", ((TextView) info.findViewById(R.id.tvIntType)).getText().toString());
		assertEquals("TD1001", activity.historyList.get(0).getDescrip());
	}

	@Test
	public void longPressPointsRouteSeePathBackAndThePositioningDialog() throws Exception {
		start();
		activity.findViewById(R.id.RoutingButton).performClick();
		// Routing with no point set asks for one first.
		assertEquals(activity.getString(R.string.RutaNeedFirstPto), ShadowToast.getTextOfLatestToast());

		AlertDialog menu = longPress(-7400, 4865150, 0);
		assertEquals(activity.getString(R.string.longClickTit),
				Shadows.shadowOf(menu).getTitle().toString());
		// With only a destination, routing opens the positioning dialog instead of calculating;
		// the dialog is recognised by its radio group.
		assertTrue(activity.map.hasFinalPoint());
		activity.findViewById(R.id.RoutingButton).performClick();
		Dialog positioning = ShadowDialog.getLatestDialog();
		assertNotNull(positioning.findViewById(R.id.rdgGrupo));
		positioning.dismiss();

		// Setting the start point starts the calculation at once: the progress view shows and
		// routing stays locked until it ends.
		longPress(-7960, 4864860, 1);
		assertTrue(activity.map.hasInitialPoint());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPbCalcRoute).getVisibility());
		assertFalse(activity.findViewById(R.id.RoutingButton).isEnabled());
		waitForRoute();
		assertTrue(activity.map.isRouteVisible());
		View seePath = activity.findViewById(R.id.btn_seePath);
		seePath.performClick();
		// The see-path button toggles route visibility together with its own selected state.
		assertFalse(activity.map.isRouteVisible() || seePath.isSelected());
		seePath.performClick();
		assertTrue(activity.map.isRouteVisible() && seePath.isSelected());

		activity.onBackPressed();
		// Back while a route exists drops the route and destination and disables see-path, instead
		// of asking to exit.
		assertFalse(activity.map.isRouteCalculated() || activity.map.hasFinalPoint() || seePath.isEnabled());
	}

	@Test
	public void zoomShowsInteriorsAndFloorsAndTheRouteTakesTheFloorOfTheBuilding() throws Exception {
		start();
		View floorBar = activity.findViewById(R.id.FloorBar);
		mapView.zoomToScale(new Point(-7420, 4865150), 3000);
		// At 1:3000 the floor bar stays hidden and at 1:2000 interiors and the floor bar appear,
		// so the threshold lies between the two scales.
		assertEquals(View.INVISIBLE, floorBar.getVisibility());
		mapView.zoomToScale(new Point(-7420, 4865150), 2000);
		assertEquals(View.VISIBLE, floorBar.getVisibility());
		assertTrue(activity.map.isInteriorVisible());

		activity.findViewById(R.id.Floor1Button).performClick();
		// Floor buttons act by toggling sublayers inside the dynamic interior and toilet services,
		// not by swapping whole layers.
		assertTrue(layer("BuildingInteriorbyFloorMovil").getAllLayers()[6].isVisible());
		assertFalse(layer("BuildingInteriorbyFloorMovil").getAllLayers()[3].isVisible());
		assertTrue(layer("Toilets").getAllLayers()[2].isVisible());
		assertFalse(layer("Toilets").getAllLayers()[1].isVisible());

		longPress(-7420, 4865160, 0); // inside TD on floor 1
		activity.findViewById(R.id.Floor0Button).performClick();
		longPress(-7500, 4865160, 1); // outside any building: floor 0
		waitForRoute();
		// The route spans floors 0 and 1, so those buttons are coloured and floor 2 stays
		// transparent; the shown floor gets its own colour.
		assertTrue(routeButtonColour(0) != 0 && routeButtonColour(1) != 0 && routeButtonColour(2) == 0);
		assertEquals(0xFF626DFD, routeButtonColour(0)); // the floor shown

		activity.findViewById(R.id.Floor1Button).performClick();
		assertEquals(0xFF626DFD, routeButtonColour(1));
		// Switching floors swaps the colours, and the route floor no longer shown takes
		// 0xFFCBBE78.
		assertEquals(0xFFCBBE78, routeButtonColour(0));
	}

	@Test
	public void shortInfoRouteButtonRoutesFromTheQrPositionToThePlace() throws Exception {
		start(new Intent().putExtra("location", "TD1101"));
		// The location extra places the user at that room: floor 1 and the coordinates checked
		// within one unit.
		Waiting.until(() -> activity.map.getCurrentFloor() == 1 && activity.map.getUserPosition() != null);
		assertEquals(-7425, activity.map.getUserPosition()[0], 1);
		assertEquals(4865175, activity.map.getUserPosition()[1], 1);

		// 1:11000 is far above the interior threshold, so the tap finds the facility rather than a
		// room.
		mapView.zoomToScale(new Point(-7375, 4865125), 11000);
		tap(-7375, 4865125);
		Waiting.until(() -> "Cafeteria".equals(shortInfo()));
		activity.findViewById(R.id.btnRouteShortInfo).performClick();
		waitForRoute();
		// The route starts from the QR position on floor 1, so that floor's button is coloured.
		assertTrue(routeButtonColour(1) != 0);
	}

	@Test
	public void interestingPointsDialogSwitchesTheInfoSublayersAndThePoiToggleTheInfoLayer() throws Exception {
		start();
		Dialog d = clickForDialog(R.id.LayerButton);
		// Drawables from the same resource share a ConstantState, so comparing it tells whether an
		// option shows the selected background.
		android.graphics.drawable.Drawable.ConstantState chosen = activity.getResources()
				.getDrawable(R.drawable.translineselected).getConstantState();
		// On opening, option5Facilities is marked selected and option4 is not.
		assertEquals(chosen, d.findViewById(R.id.option5Facilities).getBackground().getConstantState());
		assertFalse(chosen.equals(d.findViewById(R.id.option4).getBackground().getConstantState()));
		d.findViewById(R.id.option1).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.scrollViewFacilities).getVisibility());
		d.findViewById(R.id.option5Facilities).performClick(); // Sports off
		d.findViewById(R.id.backdialogFacilities).performClick();
		d.findViewById(R.id.option3).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.scrollViewMobility).getVisibility());
		d.findViewById(R.id.option1Mobility).performClick(); // All Mobility
		d.findViewById(R.id.backdialogMobility).performClick();
		d.findViewById(R.id.option4).performClick(); // Containers
		d.findViewById(R.id.closedialog).performClick();
		// Closing applies the choices: Sports off, all mobility on and Containers on.
		assertFalse(d.isShowing());
		assertFalse(activity.map.isILayerVisible("Sports"));
		assertTrue(activity.map.isILayerVisible("Business") && activity.map.isILayerVisible("Containers")
				&& activity.map.isILayerVisible("Bike Parking"));
		// activeModes lists the shown groups as dash-terminated names, in the order the screen
		// builds them.
		assertEquals("Containers-Information and Advice-Business-Restoration-Laboratories and Technology-"
				+ "Culture, Health and Wellness-Nearby Mobility-", activity.activeModes);

		View poi = activity.findViewById(R.id.POIbutton);
		poi.performClick();
		// The POI button toggles the information layer together with its own selected state.
		assertFalse(activity.map.isILayerVisible("InfoLayers") || poi.isSelected());
		poi.performClick();
		assertTrue(activity.map.isILayerVisible("InfoLayers") && poi.isSelected());
	}

	@Test
	public void arExtrasApplyModesAndRouteAndResultsFromArAndQrApply() throws Exception {
		// Modes are dash-terminated names; start and end coordinates arrive as text and make the
		// screen calculate a route on start.
		start(new Intent().putExtra("modesFromAR", "Nearby Mobility-Containers-").putExtra("startingPointX", "-8000")
				.putExtra("startingPointY", "4864900").putExtra("endingPointX", "-7400")
				.putExtra("endingPointY", "4865150"));
		// Nearby Mobility turns on the Transports layer; no facility group is named, so none is
		// shown.
		assertTrue(activity.map.isILayerVisible("Transports") && activity.map.isILayerVisible("Containers"));
		assertFalse(activity.map.isAnyFacilityVisible());
		waitForRoute();

		// Empty coordinate strings carry no route, so this result clears the current one while its
		// modes replace the shown set.
		Intent ar = new Intent().putExtra("modesFromAR", "Sports-").putExtra("startingPointX", "")
				.putExtra("startingPointY", "").putExtra("endingPointX", "").putExtra("endingPointY", "");
		activity.onActivityResult(0, SmartUJIBaseActivity.RESULT_AR, ar);
		assertTrue(activity.map.isILayerVisible("Sports"));
		assertFalse(activity.map.isILayerVisible("Containers") || activity.map.isAnyMobilityVisible());
		assertFalse(activity.map.isRouteCalculated());

		// A QR result with a location moves the user there, just as the start extra does.
		activity.onActivityResult(0, SmartUJIBaseActivity.RESULT_QR, new Intent().putExtra("location", "TD1101"));
		Waiting.until(() -> activity.map.getCurrentFloor() == 1 && activity.map.getUserPosition() != null);
	}

	@Test
	public void setConfigFromArReadsDashEndedNamesAndReplacesTheShownSet() throws Exception {
		start();
		// Nearby Facilities turns on facility groups such as Restoration, and Bike Parking turns
		// on that mobility group alone while Transports stays off.
		activity.setConfigFromAr("Nearby Facilities-Bike Parking-Buildings-");
		assertTrue(activity.map.isILayerVisible("Restoration") && activity.map.isILayerVisible("Bike Parking"));
		assertFalse(activity.map.isILayerVisible("Transports") || activity.map.isILayerVisible("Containers"));
		// An empty string leaves no facility or mobility group shown.
		activity.setConfigFromAr("");
		assertFalse(activity.map.isAnyFacilityVisible() || activity.map.isAnyMobilityVisible());
	}

	@Test
	public void arAndQrButtonsSayWhenTheAppIsMissingAndOtherwiseLaunchItWithTheExtras() throws Exception {
		start();
		activity.findViewById(R.id.btnPOIMode).performClick();
		// With neither app installed, each button reports it by a toast instead of starting
		// anything.
		assertEquals("La aplicación de RA no está instalada", ShadowToast.getTextOfLatestToast());
		activity.launchQR();
		assertEquals("No esta instalada", ShadowToast.getTextOfLatestToast());

		// Registers each package with a launcher main activity in the shadow package manager, so
		// the screen can resolve and start it.
		for (String pkg : new String[] { "com.metaio.SmartUjiAR", "es.norvoro.perception.ar" }) {
			ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			pm.installPackage(info);
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
		// A fresh activity is built after the packages are registered, then a route is set up
		// before AR is launched.
		start();
		longPress(-7400, 4865150, 0);
		longPress(-7960, 4864860, 1);
		waitForRoute();
		activity.findViewById(R.id.btnPOIMode).performClick();
		Intent launched = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("com.metaio.SmartUjiAR", launched.getComponent().getPackageName());
		// The extras carry the shown groups, the destination x as text and the literal "empty" as
		// the facility id here.
		assertEquals("Nearby Facilities-", launched.getStringExtra("value"));
		assertEquals(-7400, Double.parseDouble(launched.getStringExtra("valueX")), 1);
		assertEquals("empty", launched.getStringExtra("facilityIDToAR"));
		// QR goes to the second registered package.
		activity.launchQR();
		assertEquals("es.norvoro.perception.ar",
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
}
