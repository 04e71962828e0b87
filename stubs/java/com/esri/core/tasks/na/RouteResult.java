// Plain stand-in for RouteResult of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only.
package com.esri.core.tasks.na;

import java.util.List;

public class RouteResult {
	private final List<Route> routes;

	RouteResult(List<Route> routes) {
		this.routes = routes;
	}

	public List<Route> getRoutes() { return routes; }
}
