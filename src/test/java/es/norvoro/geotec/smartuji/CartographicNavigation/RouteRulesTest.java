/*
 * Checks the route logic of Mapa on a map screen that Robolectric builds fresh before every test,
 * reading Mapa's package-visible fields directly: the path count, the floor of each path and the
 * path graphics. Route solving answers asynchronously, so tests that call calcRoute poll with
 * Waiting.until until paths or a toast appear. drawRoute and calcAzimut answer at once and are
 * checked synchronously.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import es.norvoro.Waiting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.norvoro.smartuji.base.SmartUJIBaseActivity;

/** Rules the routes rest on: floors to heights and back, paths per floor, the azimuth of a step. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

	private Mapa map;

	@Before
	public void map() {
		// The three user extras are supplied for the screen's start-up, with the picture URL left
		// empty.
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		map = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get().map;
	}

	private int[] floorsOfPaths() {
		// Only the first _numPaths floors count. copyOf trims the array to that length, and would
		// pad with zeros if the array were shorter.
		return Arrays.copyOf(map._arrayFloorsPath, map._numPaths);
	}

	@Test
	public void aRouteFromTheBasementToFloorTwoComesBackAsPathsOnThoseFloors() throws Exception {
		map.insertRAStartPoint(-7420, 4865120, -1);
		map.insertRAEndPoint(-7380, 4865180, 2);
		map.calcRoute();
		// calcRoute returns before the paths exist, so the test waits until at least one path has
		// been stored.
		Waiting.until(() -> map._numPaths > 0);
		// Floors are stored per path, not per point: start on -1 and end on 2 come back as two
		// basement paths and one path on floor 2.
		assertArrayEquals(new int[] { -1, -1, 2 }, floorsOfPaths());
		// The heights 0 for floor -1 and 12 for floor 2 fit a step of 4 per floor counted up from
		// the basement: (2 - (-1)) * 4 = 12.
		assertEquals(0.0, map._route.calcAltFloor(-1), 0);
		assertEquals(12.0, map._route.calcAltFloor(2), 0);
	}

	@Test
	public void aFailedRouteAfterASolvedOneIsReportedAndSwitchingViewsDrawsThePathsOnce() throws Exception {
		map.insertRAStartPoint(-7420, 4865120, 0);
		map.insertRAEndPoint(-7380, 4865180, 0);
		map.calcRoute();
		Waiting.until(() -> map._numPaths > 0);
		// Switching the building view twice returns to the first view. The route layer must then
		// hold exactly one graphic per path, not a second set.
		map.switchBuildingView();
		map.switchBuildingView();
		assertEquals(map._numPaths, map.gl_routePoints.getNumberOfGraphics());

		map.insertEndPoint(new Point(), 0); // empty, as before the map has loaded
		map.calcRoute();
		// String.valueOf turns a missing toast into the text "null", so the wait condition does
		// not throw before any toast has appeared.
		Waiting.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("invalid stop location"));
		// The failed solve also clears the paths left by the earlier solved route.
		assertEquals(0, map._numPaths);
	}

	@Test
	public void drawRouteStartsAPathAtEveryChangeOfFloorWithAConnectorBetween() {
		List<Point> pts = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Point i lies at x = -7420 + 10i, so points 2 to 4 span x -7400 to -7380.
			pts.add(new Point(-7420 + i * 10, 4865120));
		}
		// Floors 0,0,1,1,1,0 form three runs. With a connector after each of the two changes this
		// gives five paths: run, connector, run, connector, run. Each connector carries the floor
		// of the run before it, hence {0,0,1,1,0}.
		map.drawRoute(pts, Arrays.asList(0, 0, 1, 1, 1, 0), 6);
		assertArrayEquals(new int[] { 0, 0, 1, 1, 0 }, floorsOfPaths());
		// Index 2 is the floor-1 run, which holds points 2 to 4.
		Polyline third = (Polyline) map._grPathsRoute[2].getGeometry();
		assertEquals(-7400, third.getPoint(0).getX(), 0);
		assertEquals(-7380, third.getPoint(third.getPointCount() - 1).getX(), 0);
		// Drawing a route alone marks it calculated; calcRoute is never called in this test.
		assertTrue(map.isRouteCalculated());
	}

	@Test
	public void calcAzimutAlongTheAxesIsNorthEastSouthOrWest() {
		Point o = new Point(0, 0);
		// Each case is {dx, dy, expected degrees}. Azimuth runs clockwise from north (+y), so +y
		// gives 0 and +x gives 90. calcAzimut returns radians, hence toDegrees.
		double[][] cases = { { 0, 1, 0 }, { 1, 0, 90 }, { 0, -1, 180 }, { -1, 0, 270 } };
		for (double[] c : cases) {
			assertEquals(c[2], Math.toDegrees(map.calcAzimut(o, new Point(c[0], c[1]))), 1e-9);
		}
	}
}
