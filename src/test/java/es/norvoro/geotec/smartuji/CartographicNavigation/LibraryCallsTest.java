/*
 * Each test opens the base activity with the users server running and waits until the POI button
 * is enabled. It then calls searchByObjectID, PointToNetwork, a second Mapa, ZoomControler or
 * retrieveLegendTask directly. Waiting.until polls the map's centre, scale, graphics or popup
 * until the asynchronous result arrives.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.core.geometry.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import es.norvoro.smartuji.base.R;
import es.norvoro.smartuji.base.SmartUJIBaseActivity;
import host.UsersServer;

/** Library calls that no screen starts, made in the map screen once its layers have loaded. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	private SmartUJIBaseActivity activity;
	private Mapa map;

	@Before
	public void openTheMapScreen() throws Exception {
		UsersServer.start();
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		activity = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get();
		map = activity.map;
		View poi = activity.findViewById(R.id.POIbutton);
		// An enabled POI button is taken as the sign that the map's layers have loaded.
		Waiting.until(poi::isEnabled);
	}


	/**
	 * Compares the map centre within 1e-6 map units, since it comes from double arithmetic.
	 */
	private boolean at(double x, double y) {
		Point c = map.getMap().getCenter();
		return Math.abs(c.getX() - x) < 1e-6 && Math.abs(c.getY() - y) < 1e-6;
	}

	@Test
	public void searchByObjectIdFindsTheFeatureOfEachTableShowsItAndMovesTheMapThere() throws Exception {
		// These arrays run in parallel: entry i holds a table, the object id to search, the
		// expected centre, scale, floor, popup text and layer check; a null popup means the
		// short-info bar must stay invisible.
		String[] tables = { "BUILDING", "BUILDINGINTERIORSPACE", "FACILITYSITEPOINT", "PAVEMENTMARKINGPOINT", "STREETFURNITURE" };
		String[] ids = { "4", "3", "3", "2", "1" };
		double[][] at = { { -7600, 4864950 }, { -7425, 4865175 }, { -7750, 4865350 }, { -7500, 4864800 }, { -7600, 4865100 } };
		int[] scales = { 1128, 564, 564, 1128, 1128 };
		int[] floors = { 0, 1, 0, 0, 0 };
		String[] popups = { "LA", "TD1101", "Information desk", null, null };
		BooleanSupplier[] layersShown = { () -> true, map::isInteriorVisible,
				map::isAnyFacilityVisible, map::isAnyMobilityVisible, () -> map.isILayerVisible("Containers") };
		// Facilities are hidden first, so the third check proves that the search itself turned a
		// facility layer on.
		map.setVisibleAllFacilities(false);
		View bar = activity.findViewById(R.id.shortInfoLayout);
		TextView text = (TextView) activity.findViewById(R.id.tvInfoShort);
		for (int i = 0; i < tables.length; i++) {
			// The popup is hidden before each search, so a visible bar afterwards comes from this
			// search.
			activity.setVisibilityShortInfoPopup(false);
			new searchByObjectID(map, ids[i], tables[i], activity, activity).getPositionByObjectID();
			// n is an effectively final copy of i for use in the lambdas.
			int n = i;
			Waiting.until(() -> at(at[n][0], at[n][1]));
			// The table name is the failure message, so a failure names the table that broke.
			assertEquals(tables[i], scales[i], map.getMap().getScale(), 1e-6);
			assertEquals(tables[i], floors[i], map.getCurrentFloor());
			assertTrue(tables[i], layersShown[i].getAsBoolean());
			if (popups[i] == null) assertEquals(tables[i], View.INVISIBLE, bar.getVisibility());
			else Waiting.until(() -> bar.getVisibility() == View.VISIBLE && popups[n].equals(text.getText().toString()));
		}
	}

	@Test
	public void pointToNetworkSnapsThePointAndTheMapShowsItAsTheIndoorPosition() throws Exception {
		// After the call the map draws one indoor-position graphic, centres on the point at scale
		// 1123 and shows interiors.
		new PointToNetwork(-7425, 4865175, 1, map).executeGPService();
		Waiting.until(() -> map.gl_indoorPos.getNumberOfGraphics() == 1);
		Waiting.until(() -> at(-7425, 4865175));
		assertEquals(1123, map.getMap().getScale(), 1e-6);
		assertTrue(map.isInteriorVisible());
	}

	@Test
	public void theMapBuiltWithoutRouteDialogSolvesAndRemovesItsRoute() throws Exception {
		// A second Mapa on a new MapView with only the buildings service and the activity's
		// floating buttons, set up with its activity before any route call.
		Mapa reduced = new Mapa(new MapView(activity), activity, map._FButtons, new LinearLayout(activity),
				new String[] { "http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingsNew/MapServer" });
		reduced.setActivity(activity);
		reduced.insertRAStartPoint(-7420, 4865120, 0);
		reduced.insertRAEndPoint(-7400, 4865150, 0);
		// Start point, end point, then calcRoute; _numPaths above 0 means the solve has returned,
		// and removeRoute must clear both the final point and the calculated state.
		reduced.calcRoute();
		Waiting.until(() -> reduced._numPaths > 0);
		reduced.removeRoute();
		assertFalse(reduced.hasFinalPoint() || reduced.isRouteCalculated());
	}

	@Test
	public void zoomControlerZoomsTheMapInAndOut() {
		// Empty id and listener arrays add no buttons. zoomIn halves the scale and zoomOut doubles
		// it, so from 1000 the steps in, out and out give 500, 1000 and 2000, twice the start.
		ZoomControler zoom = new ZoomControler(activity, map, new int[0], new View.OnClickListener[0]);
		MapView view = map.getMap();
		double scale = view.getScale();
		zoom.zoomIn(map);
		assertEquals(scale / 2, view.getScale(), 1e-6);
		zoom.zoomOut(map);
		zoom.zoomOut(map);
		assertEquals(scale * 2, view.getScale(), 1e-6);
	}

	@Test
	public void retrieveLegendTaskEndsWhenTheLegendCannotBeFetchedAndElsePrintsTheFirstSublayersLegend() throws Exception {
		// retrieveLegendTask prints to System.out, so the output goes to an autoflushing buffer,
		// and the original stream is restored in finally even when a wait fails.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// A layer on a missing service makes the task print Result=false and never legend=.
			new retrieveLegendTask(map).execute(new ArcGISDynamicMapServiceLayer(
					"http://gis.example:6080/arcgis/rest/services/SmartCampus/Missing/MapServer"));
			Waiting.until(() -> out.toString().contains("Result=false"));
			assertFalse(out.toString().contains("legend="));
			// The map's own info layer then prints the legend of its first sublayer.
			new retrieveLegendTask(map).execute(map.getInfoLayer());
			Waiting.until(() -> out.toString().contains("legend="));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("legend=[Mobility, Facilities, Containers]"));
	}
}
