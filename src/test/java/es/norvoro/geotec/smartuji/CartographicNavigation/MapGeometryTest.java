/*
 * Tests the plane geometry helpers calcAzimut, pointFromAngDist, numPartesMedioMetro and
 * distEntrePts on a Mapa built around an empty activity with null floating buttons.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plane geometry Mapa does itself (azimuths, stepping along them, half-metre pieces). */
@RunWith(RobolectricTestRunner.class)
public class MapGeometryTest {

	@Test
	public void azimuthsRunClockwiseFromNorthAndStepsFollowThem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Mapa map = new Mapa(new MapView(a), a, null, new LinearLayout(a),
				new String[] { "http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingsNew/MapServer" });
		Point o = new Point(-7400, 4865150);
		// Azimuth 0 points to +y and grows clockwise: north-east is pi/4 and south-east 3pi/4, and
		// the western cases give 5pi/4 and 7pi/4 rather than negative values.
		assertEquals(Math.PI / 4, map.calcAzimut(o, new Point(-7399, 4865151)), 1e-12);
		assertEquals(3 * Math.PI / 4, map.calcAzimut(o, new Point(-7399, 4865149)), 1e-12);
		assertEquals(5 * Math.PI / 4, map.calcAzimut(o, new Point(-7401, 4865149)), 1e-12);
		assertEquals(7 * Math.PI / 4, map.calcAzimut(o, new Point(-7401, 4865151)), 1e-12);

		// Stepping 3 units along the azimuth towards (+1, +1) lands on that diagonal.
		Point p = map.pointFromAngDist(map.calcAzimut(o, new Point(-7399, 4865151)), 3, o);
		// Three units at pi/4 move 3/sqrt(2), about 2.121, along each axis.
		assertEquals(-7400 + 3 / Math.sqrt(2), p.getX(), 1e-9);
		assertEquals(4865150 + 3 / Math.sqrt(2), p.getY(), 1e-9);

		// A 3.2-unit gap is 6.4 half-metres, and the call returns 6.
		assertEquals(6, map.numPartesMedioMetro(o, new Point(-7400, 4865153.2)));
		// A 3-4-5 triangle: dx 3 and dy 4 give a distance of 5.
		assertEquals(5.0, map.distEntrePts(o, new Point(-7397, 4865154)), 1e-12);
	}
}
