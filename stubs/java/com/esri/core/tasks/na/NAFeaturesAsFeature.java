// Plain stand-in for NAFeaturesAsFeature of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only: the stops given to the route solver.
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

public class NAFeaturesAsFeature {
	private Graphic[] features = new Graphic[0];
	private boolean hasZ, compressedRequest;

	public void setFeatures(Graphic[] features) { this.features = features; }

	public Graphic[] getFeatures() { return features; }

	public void setHasZ(boolean hasZ) { this.hasZ = hasZ; }

	public boolean hasZ() { return hasZ; }

	public void setCompressedRequest(boolean b) { this.compressedRequest = b; }
}
