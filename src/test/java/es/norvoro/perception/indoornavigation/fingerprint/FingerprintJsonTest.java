/*
 * Serializes a LocalizationFingerprint through toString and a CalibrationFingerprint through
 * toJSON, parses the output with Gson and checks field names, element counts and JSON types.
 * readings supplies two fixed signal readings and values builds numbered sensor lists, so each
 * test can vary the count argument and the sensor lists independently.
 */
package es.norvoro.perception.indoornavigation.fingerprint;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.norvoro.perception.indoornavigation.buildingpoint.BuildingPointExt;
import es.norvoro.perception.indoornavigation.sensorslistener.SensorValues;

public class FingerprintJsonTest {

	private static ArrayList<ReceivedSignalStrenght> readings() {
		return new ArrayList<>(Arrays.asList(new ReceivedSignalStrenght(7, "00:11:22:33:44:55", -40),
				new ReceivedSignalStrenght(8, "66:77:88:99:aa:bb", -71)));
	}

	/**
	 * Numbers entries by their place in the arguments: values(0.5f, 9.8f) gives (0, 0.5) and (1,
	 * 9.8), and values() gives an empty list.
	 */
	private static ArrayList<SensorValues> values(float... v) {
		ArrayList<SensorValues> list = new ArrayList<>();
		for (int i = 0; i < v.length; i++) {
			list.add(new SensorValues(i, v[i]));
		}
		return list;
	}

	@Test
	public void localizationRequestCarriesTheReadingsAndEverySensorList() {
		LocalizationFingerprint fp = new LocalizationFingerprint("id1", "Phone", "35", 2, readings(), "d1", null,
				values(90f), values(0.5f, 9.8f), values(), values(21f));
		JsonObject json = JsonParser.parseString(fp.toString()).getAsJsonObject();

		JsonArray rss = json.getAsJsonArray("listOfRSS");
		assertEquals(2, rss.size());
		assertEquals(0, rss.get(0).getAsJsonObject().get("position").getAsInt());
		assertEquals("66:77:88:99:aa:bb", rss.get(1).getAsJsonObject().get("mac").getAsString());
		assertEquals(-71, rss.get(1).getAsJsonObject().get("intensity").getAsInt());
		// Index 1 is the second entry built by values(0.5f, 9.8f); a delta of 0 demands that the
		// float comes back from its JSON text exactly.
		assertEquals(9.8f, json.getAsJsonArray("accelerometerValues").get(1).getAsJsonObject().get("value").getAsFloat(), 0f);
		assertEquals(0, json.getAsJsonArray("magneticValues").size());
		assertEquals(1, json.getAsJsonArray("orientationValues").size());
		assertEquals(2, json.get("numberOfRSS").getAsInt());
		// dateStored must appear as an explicit JSON null rather than a missing key, because get
		// returns null for a missing key and isJsonNull would then throw.
		assertEquals(true, json.get("dateStored").isJsonNull());
	}

	@Test
	public void calibrationWritesItsPositionAndIndexAsText() {
		CalibrationFingerprint fp = new CalibrationFingerprint("c1", "u", "TD1201", "centre",
				new BuildingPointExt(-7500.5, 4865000.25, 2, 9), "Phone", "35", 1, readings(), "d1", "d2",
				values(), values(), values(), values(), 4);
		JsonObject json = fp.toJSON();
		JsonObject pos = json.getAsJsonObject("absolutePosition");
		// getAsString accepts a number or a string, so this pins only the text form of x; the
		// floor check below pins the JSON type as string.
		assertEquals("-7500.5", pos.get("x").getAsJsonPrimitive().getAsString());
		assertEquals(true, pos.get("floor").getAsJsonPrimitive().isString());
		assertEquals("2", pos.get("floor").getAsString());
		assertEquals("4", json.get("indexCaptured").getAsString());
		// Only one of the two readings is expected, matching the count argument 1; the
		// localization test passes 2 and gets both.
		assertEquals(1, json.getAsJsonArray("listOfRSS").size());
	}
}
