// Plain stand-in for OnZoomListener of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: called before and after the map view changes its scale.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnZoomListener extends Serializable {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
