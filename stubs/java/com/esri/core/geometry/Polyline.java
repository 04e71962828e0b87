// Plain stand-in for Polyline of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: one or more open paths.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
	private static final long serialVersionUID = 1L;

	@Override
	public Type getType() { return Type.POLYLINE; }

	@Override
	public String toString() { return "Polyline" + paths; }
}
