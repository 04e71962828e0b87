// Plain stand-in for OnLongPressListener of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only: a long press on the map view, in screen pixels.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnLongPressListener extends Serializable {
	boolean onLongPress(float x, float y);
}
