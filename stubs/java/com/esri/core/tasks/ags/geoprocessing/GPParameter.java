// Plain stand-in for GPParameter of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: a named input or output of a geoprocessing job.
package com.esri.core.tasks.ags.geoprocessing;

public abstract class GPParameter {
	private final String paramName;

	protected GPParameter(String paramName) {
		this.paramName = paramName;
	}

	public String getParamName() { return paramName; }
}
