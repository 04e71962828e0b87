// Plain stand-in for FeatureSet of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: the features a query returns.
package com.esri.core.map;

public class FeatureSet {
	private final Graphic[] graphics;

	public FeatureSet(Graphic[] graphics) {
		this.graphics = graphics;
	}

	public Graphic[] getGraphics() { return graphics; }
}
