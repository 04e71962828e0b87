// Plain stand-in for GPString of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only.
package com.esri.core.tasks.ags.geoprocessing;

public class GPString extends GPParameter {
	private String value;

	public GPString(String paramName) {
		super(paramName);
	}

	public void setValue(String value) { this.value = value; }

	public String getValue() { return value; }
}
