package host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

/**
 * Stand-in for the phone's radios and sensors (for the launcher's gps, wifi and sensor commands and for
 * tests), through Robolectric's shadows: a GPS fix, the result of a Wi-Fi scan, a sensor reading.
 */
public final class Phone {

	/** The sensors of the phone (Sensor.TYPE_*). */
	private static final int[] SENSORS = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION, Sensor.TYPE_ROTATION_VECTOR };

	private Phone() {
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the phone its sensors and network location besides GPS; call before the activity is created. */
	public static void setUp() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) {
			if (sm.getDefaultSensor(type) == null) {
				Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
			}
		}
	}

	/** A GPS fix at the given latitude and longitude (degrees), handed to the GPS provider's listeners. */
	public static void gps(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Accuracy is always 5 m and no altitude, speed or bearing is set, unlike a fix from a
		// real GPS provider.
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Shadows.shadowOf(lm).simulateLocation(fix);
	}

	/** A finished Wi-Fi scan: the access points heard ("BSSID=LEVEL" in dBm), then the scan broadcast. */
	public static void wifi(String... bssidLevels) {
		List<ScanResult> results = new ArrayList<>();
		for (String s : bssidLevels) {
			int eq = s.indexOf('=');
			ScanResult r = new ScanResult();
			r.BSSID = s.substring(0, eq);
			// Every access point gets an SSID built from its BSSID and the fixed 2437 MHz
			// frequency. A real scan reports each network's own name and channel.
			r.SSID = "ap-" + r.BSSID;
			r.level = Integer.parseInt(s.substring(eq + 1));
			r.frequency = 2437;
			results.add(r);
		}
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wm).setScanResults(results);
		// The broadcast carries no EXTRA_RESULTS_UPDATED, which the system sets on real
		// scan-result broadcasts.
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * A reading of the phone's sensor of the given type (a number, or a name such as accelerometer or
	 * rotation_vector), stamped with the current time, handed to the listeners registered for it.
	 */
	public static void sensor(String type, float... values) throws ReflectiveOperationException {
		int t;
		if (type.matches("\\d+")) {
			t = Integer.parseInt(type);
		} else {
			Field f = Sensor.class.getField("TYPE_" + type.toUpperCase(Locale.ROOT));
			t = f.getInt(null);
		}
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(t);
		if (sensor == null) {
			throw new IllegalArgumentException("the phone has no sensor of type " + type);
		}
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
	}
}
