// Plain stand-in for LocationDisplayManager of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only. The GPS device of the map view: start() registers with Android's
// LocationManager (GPS provider, and the network provider when allowed), each fix is projected to a Web
// Mercator point (spherical Mercator, radius 6378137 m) and handed on to the app's LocationListener;
// stop() unregisters. While started with a fix, the map view draws the accuracy circle (when on) and the
// symbol that the app set at the last fix.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;

public class LocationDisplayManager {
	public enum AutoPanMode { OFF, LOCATION, COMPASS, NAVIGATION }

	private static final double EARTH_RADIUS = 6378137.0;

	private final MapView mapView;
	private AutoPanMode autoPanMode = AutoPanMode.LOCATION;
	private boolean accuracyCircleOn, allowNetworkLocation, started;
	private PictureMarkerSymbol headingSymbol, courseSymbol, defaultSymbol;
	private float opacity = 1;
	private volatile LocationListener appListener;
	private volatile Location location;
	private volatile Point point;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			location = loc;
			point = toWebMercator(loc.getLongitude(), loc.getLatitude());
			// Every mode but OFF only centres the map here; in the SDK, COMPASS and NAVIGATION
			// also rotate the map to the device's heading or course.
			if (autoPanMode != AutoPanMode.OFF) mapView.centerAt(point, true);
			mapView.postInvalidate();
			LocationListener l = appListener;
			if (l != null) l.onLocationChanged(loc);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationListener l = appListener;
			if (l != null) l.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			LocationListener l = appListener;
			if (l != null) l.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			LocationListener l = appListener;
			if (l != null) l.onProviderDisabled(provider);
		}
	};

	LocationDisplayManager(MapView mapView) {
		this.mapView = mapView;
	}

	/** Longitude and latitude in degrees to Web Mercator metres. */
	static Point toWebMercator(double lon, double lat) {
		double x = EARTH_RADIUS * Math.toRadians(lon);
		double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
		return new Point(x, y);
	}

	public void start() {
		if (started) return;
		LocationManager lm = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
		if (allowNetworkLocation)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		LocationManager lm = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(listener);
		started = false;
		mapView.postInvalidate();
	}

	/** Called by the map view after its layers: the accuracy circle and the symbol at the last fix. */
	void draw(Canvas canvas) {
		Point p = point;
		if (!started || p == null) return;
		if (accuracyCircleOn && location != null && location.hasAccuracy()) {
			Point c = mapView.toScreenPoint(p);
			float r = (float) (location.getAccuracy() / mapView.getResolution());
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.argb(70, 30, 110, 230));
			canvas.drawCircle((float) c.getX(), (float) c.getY(), r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(30, 110, 230));
			canvas.drawCircle((float) c.getX(), (float) c.getY(), r, paint);
		}
		// The symbol is picked by which symbols are set, not by the auto-pan mode. In the SDK, the
		// heading symbol belongs to COMPASS mode and the course symbol to NAVIGATION mode.
		PictureMarkerSymbol s = defaultSymbol != null ? defaultSymbol : courseSymbol != null ? courseSymbol : headingSymbol;
		if (s != null && s.getDrawable() != null) mapView.drawPicture(canvas, p, s);
	}

	public boolean isStarted() { return started; }

	public void setLocationListener(LocationListener l) { appListener = l; }

	/** The last fix in Web Mercator, or null before the first fix. */
	public Point getPoint() { return point; }

	/** The last fix as Android gave it, or null before the first fix. */
	public Location getLocation() { return location; }

	public void setAutoPanMode(AutoPanMode mode) { autoPanMode = mode; }

	public void setAccuracyCircleOn(boolean on) { accuracyCircleOn = on; }

	public void setAllowNetworkLocation(boolean allow) { allowNetworkLocation = allow; }

	public void setHeadingSymbol(PictureMarkerSymbol s) { headingSymbol = s; }

	public void setCourseSymbol(PictureMarkerSymbol s) { courseSymbol = s; }

	public void setDefaultSymbol(PictureMarkerSymbol s) { defaultSymbol = s; }

	/**
	 * The opacity is stored but never used in drawing, unlike the SDK, where it sets the opacity
	 * of the location symbol.
	 */
	public void setOpacity(float opacity) { this.opacity = opacity; }
}
