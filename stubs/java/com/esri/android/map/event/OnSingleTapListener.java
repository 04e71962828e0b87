// Plain stand-in for OnSingleTapListener of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only: a single tap on the map view, in screen pixels.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {
	void onSingleTap(float x, float y);
}
