// Plain stand-in for SpatialReference of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: a well-known id and its unit (Web Mercator 102100/3857 in metres, WGS84 4326
// in degrees).
package com.esri.core.geometry;

import java.io.Serializable;

public class SpatialReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() { return wkid; }

	public Unit getUnit() {
		// Any wkid but 4326 gets metres here, while the SDK gives geographic references an angular
		// unit.
		return wkid == 4326 ? new Unit(9102, "Degree") : new Unit(9001, "Meter");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
	}

	@Override
	public int hashCode() { return wkid; }

	@Override
	public String toString() { return "SpatialReference[" + wkid + "]"; }
}
