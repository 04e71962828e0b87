// Plain stand-in for StopGraphic of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: a stop of a route.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {
	public StopGraphic(Point point) {
		super(point, null);
	}
}
