// Plain stand-in for GPFeatureRecordSetLayer of the ArcGIS Runtime for Android map SDK (com.esri.*),
// written from this project's calls only: a set of features as a geoprocessing parameter.
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

public class GPFeatureRecordSetLayer extends GPParameter {
	private SpatialReference spatialReference;
	private Geometry.Type geometryType;
	private List<Graphic> graphics = new ArrayList<Graphic>();

	public GPFeatureRecordSetLayer(String paramName) {
		super(paramName);
	}

	public void setSpatialReference(SpatialReference sr) { this.spatialReference = sr; }

	public SpatialReference getSpatialReference() { return spatialReference; }

	public void setGeometryType(Geometry.Type type) { this.geometryType = type; }

	public Geometry.Type getGeometryType() { return geometryType; }

	public void setGraphics(List<Graphic> graphics) { this.graphics = new ArrayList<Graphic>(graphics); }

	public List<Graphic> getGraphics() { return graphics; }
}
