// Plain stand-in for OnPinchListener of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: two-finger gestures on the map view (two pointers' x, y and the factor).
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnPinchListener extends Serializable {
	void prePointersDown(float x1, float y1, float x2, float y2, double factor);

	void postPointersDown(float x1, float y1, float x2, float y2, double factor);

	void prePointersMove(float x1, float y1, float x2, float y2, double factor);

	void postPointersMove(float x1, float y1, float x2, float y2, double factor);

	void prePointersUp(float x1, float y1, float x2, float y2, double factor);

	void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}
