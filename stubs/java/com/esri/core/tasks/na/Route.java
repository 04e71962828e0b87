// Plain stand-in for Route of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: one solved route.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;

public class Route {
	private final Graphic routeGraphic;

	Route(Graphic routeGraphic) {
		this.routeGraphic = routeGraphic;
	}

	public Graphic getRouteGraphic() { return routeGraphic; }

	public Envelope getEnvelope() {
		Envelope e = new Envelope();
		routeGraphic.getGeometry().queryEnvelope(e);
		return e;
	}
}
