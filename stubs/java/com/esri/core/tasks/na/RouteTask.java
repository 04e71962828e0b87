// Plain stand-in for RouteTask of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only. Stands for the server's network solver, which no package provides: the route runs
// straight from stop to stop, each vertex keeping its stop's Z (unless returnZ is off); between stops at
// different heights it goes up or down halfway (the stairs: two vertices at one place, one at each Z).
package com.esri.core.tasks.na;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RouteTask {
	private final String url;

	private RouteTask(String url) {
		this.url = url;
	}

	/** credentials: the service needs none here (the project passes null). */
	public static RouteTask createOnlineRouteTask(String url, Object credentials) throws Exception {
		return new RouteTask(url);
	}

	/**
	 * Returns fixed defaults, while the real task reads them from the service.
	 */
	public RouteParameters retrieveDefaultRouteTaskParameters() throws Exception {
		return new RouteParameters();
	}

	/**
	 * Solves locally with straight segments instead of sending the request to the network service
	 * as the real RouteTask does; Total_Length sums planar XY distances between kept stops.
	 */
	public RouteResult solve(RouteParameters params) throws Exception {
		Graphic[] stops = params.getStops() == null ? new Graphic[0] : params.getStops().getFeatures();
		if (stops.length < 2) throw new Exception("Unable to complete operation: at least 2 stops are needed (" + url + ")");
		Polyline line = new Polyline();
		double length = 0;
		Point prev = null;
		for (Graphic stop : stops) {
			Point s = (Point) stop.getGeometry();
			if (s == null || s.isEmpty()) {
				if (params.isIgnoreInvalidLocations()) continue;
				throw new Exception("Unable to complete operation: invalid stop location");
			}
			Point v = new Point(s.getX(), s.getY(), params.isReturnZ() ? s.getZ() : 0);
			if (prev == null) line.startPath(v);
			else {
				if (v.getZ() != prev.getZ()) {
					double mx = (prev.getX() + v.getX()) / 2, my = (prev.getY() + v.getY()) / 2;
					line.lineTo(new Point(mx, my, prev.getZ()));
					line.lineTo(new Point(mx, my, v.getZ()));
				}
				line.lineTo(v);
				length += Math.hypot(v.getX() - prev.getX(), v.getY() - prev.getY());
			}
			prev = v;
		}
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		attributes.put("Name", "Location 1 - Location " + stops.length);
		attributes.put("Total_Length", length);
		return new RouteResult(Collections.singletonList(new Route(new Graphic(line, null, attributes))));
	}
}
