// Plain stand-in for RouteParameters of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only.
package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;

public class RouteParameters {
	private NAFeaturesAsFeature stops;
	/**
	 * Directions and restriction names are stored but nothing here reads them, while the real
	 * class sends them to the route service.
	 */
	private boolean returnDirections = true, ignoreInvalidLocations = true, returnZ;
	private SpatialReference outSpatialReference;
	private String[] restrictionAttributeNames = new String[0];

	public void setStops(NAFeaturesAsFeature stops) { this.stops = stops; }

	public NAFeaturesAsFeature getStops() { return stops; }

	public void setReturnDirections(boolean b) { this.returnDirections = b; }

	public void setIgnoreInvalidLocations(boolean b) { this.ignoreInvalidLocations = b; }

	public boolean isIgnoreInvalidLocations() { return ignoreInvalidLocations; }

	public void setReturnZ(boolean b) { this.returnZ = b; }

	public boolean isReturnZ() { return returnZ; }

	public void setOutSpatialReference(SpatialReference sr) { this.outSpatialReference = sr; }

	public SpatialReference getOutSpatialReference() { return outSpatialReference; }

	public void setRestrictionAttributeNames(String[] names) { this.restrictionAttributeNames = names; }
}
