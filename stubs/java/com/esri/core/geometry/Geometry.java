// Plain stand-in for Geometry of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: the base of the planar geometries.
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Geometry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Lacks MULTIPOINT, which the SDK's Geometry.Type includes.
	 */
	public enum Type { POINT, LINE, ENVELOPE, POLYLINE, POLYGON }

	public abstract Type getType();

	public abstract boolean isEmpty();

	/** Sets env to the bounding box of this geometry (empty when this is empty). */
	public abstract void queryEnvelope(Envelope env);
}
