/*
 * Checks InfoLayers, AgileConferenceAulas and Buildings by reading isVisible on the
 * ArcGISLayerInfo array each one exposes. The expected indices therefore follow the sublayer order
 * of the services these classes load. Each test changes state through the class's own methods and
 * reads it back both through those methods and through the raw infos.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.android.map.ags.ArcGISLayerInfo;

import es.norvoro.geotec.smartuji.agile.AgileConferenceAulas;

import org.junit.Test;

/** Sublayer visibility rules the project keeps over its dynamic map service layers (stubs/data/arcgis). */
public class LayerVisibilityTest {

	@Test
	public void infoLayersToggleSublayersByNameAndReportTheirGroups() {
		InfoLayers info = new InfoLayers("http://gis.example:6080/arcgis/rest/services/SmartCampus/InfoLayers/MapServer");
		// The infos are read after each change, so flags set through info show up in all.
		ArcGISLayerInfo[] all = info.getInfoLayers().getAllLayers();
		// The service opens with the facilities shown and the mobility layers hidden.
		assertTrue(info.isVisibleAnyFacilityLayer());
		assertFalse(info.isVisibleAnyMobilityLayer());

		info.setVisibleAllFacilities(false);
		assertFalse(info.isVisibleAnyFacilityLayer());
		// With every facility off, turning on Sports, sublayer 32, is enough to make any-facility
		// true again.
		info.setVisibleLayer("Sports", true);
		assertTrue(all[32].isVisible());
		assertTrue(info.isVisibleLayer("Sports"));
		assertTrue(info.isVisibleAnyFacilityLayer());

		// Transports, sublayer 5, counts as a mobility layer.
		info.setVisibleLayer("Transports", true);
		assertTrue(all[5].isVisible());
		assertTrue(info.isVisibleAnyMobilityLayer());
		// "All Facilities" is the group, not one of the facility layers.
		info.setVisibleAllFacilities(false);
		// The group is shown while its members stay hidden, and any-facility stays false, so that
		// check looks only at member layers.
		info.setVisibleLayer("All Facilities", true);
		assertFalse(info.isVisibleAnyFacilityLayer());

		// setVisibleGeneral(false) hides sublayer 0; an unknown name makes isVisibleLayer return
		// false rather than fail.
		info.setVisibleGeneral(false);
		assertFalse(all[0].isVisible());
		assertFalse(info.isVisibleLayer("No such layer"));
	}

	@Test
	public void conferenceLayersShowOnlyTheChosenFloorOfEachGroup() {
		AgileConferenceAulas agile = new AgileConferenceAulas();
		ArcGISLayerInfo[] all = agile.getAgileLayers().getAllLayers();
		// The floor is given as a string.
		agile.viewByFloor("1");
		// Floor 1 is the third entry of each group: sessions 28, workshops 42, assembly hall 63.
		assertTrue(all[28].isVisible());
		assertTrue(all[42].isVisible());
		assertTrue(all[63].isVisible());
		assertFalse(all[25].isVisible());
		assertFalse(all[23].isVisible());

		// With s, sublayer 23 shows and floor 1's sublayer 28 is hidden again, so each call hides
		// the floor shown before.
		agile.viewByFloor("s");
		assertTrue(all[23].isVisible());
		assertFalse(all[28].isVisible());

		agile.setVisibleGeneral(false);
		// setVisibleGeneral(false) hides sublayer 1, the one named Agile.
		assertFalse(all[1].isVisible());
		assertEquals("Agile", all[1].getName());
	}
	@Test
	public void buildingsShowOneFloorOfInteriorsAndToiletsAtATime() {
		Buildings b = new Buildings("http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingsNew/MapServer");
		// A new Buildings shows boundaries; viewInteriors swaps them for interiors.
		assertTrue(b.isBoundaryVisible());
		b.viewInteriors();
		assertTrue(b.isInteriorVisible());
		assertFalse(b.isBoundaryVisible());

		ArcGISLayerInfo[] floors = b.getInteriors().getAllLayers();
		// Worked example: floor 2 is interiors sublayer 3*2+3 = 9 and toilets sublayer 2+1 = 3.
		b.viewFloor("2");
		// Floor f is interiors sublayer 3f+3 and toilets sublayer f+1.
		assertEquals(2, b.getCurrentFloor());
		// Floors -1 to 6 map to sublayers 0, 3, up to 21, and exactly one of them is visible.
		for (int f = -1; f < 7; f++)
			assertEquals("floor " + f, f == 2, floors[f * 3 + 3].isVisible());
		assertTrue(b._wcLayer.getAllLayers()[3].isVisible());
		assertFalse(b._wcLayer.getAllLayers()[1].isVisible());

		// Upper-case S gives floor -1, which is interiors sublayer 0 and toilets sublayer 0; the
		// conference layers above take lowercase s.
		b.viewFloor("S");
		assertEquals(-1, b.getCurrentFloor());
		assertTrue(floors[0].isVisible());
		assertFalse(floors[9].isVisible());
		assertTrue(b._wcLayer.getAllLayers()[0].isVisible());

		// One side only: the view methods show it and leave the missing side alone.
		assertTrue(new Buildings(false, true).isInteriorVisible());
		// With only boundaries, viewInteriors leaves the boundary layer visible.
		Buildings boundariesOnly = new Buildings(true, false);
		boundariesOnly.viewInteriors();
		assertTrue(boundariesOnly.isBoundaryVisible());
	}
}
