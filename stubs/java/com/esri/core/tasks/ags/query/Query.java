// Plain stand-in for Query of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: what a QueryTask selects and returns.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.SpatialRelationship;

public class Query {
	private String where;
	private Geometry geometry;
	private SpatialReference inSpatialReference;
	private SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
	private boolean returnGeometry;
	private String[] outFields;

	public void setWhere(String where) { this.where = where; }

	public String getWhere() { return where; }

	public void setGeometry(Geometry geometry) { this.geometry = geometry; }

	public Geometry getGeometry() { return geometry; }

	public void setInSpatialReference(SpatialReference sr) { this.inSpatialReference = sr; }

	public SpatialReference getInSpatialReference() { return inSpatialReference; }

	public void setSpatialRelationship(SpatialRelationship r) { this.spatialRelationship = r; }

	public SpatialRelationship getSpatialRelationship() { return spatialRelationship; }

	public void setReturnGeometry(boolean b) { this.returnGeometry = b; }

	public boolean isReturnGeometry() { return returnGeometry; }

	public void setOutFields(String[] fields) { this.outFields = fields; }

	public String[] getOutFields() { return outFields; }
}
