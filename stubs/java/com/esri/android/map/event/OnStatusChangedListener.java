// Plain stand-in for OnStatusChangedListener of the ArcGIS Runtime for Android map SDK (com.esri.*),
// written from this project's calls only: the map view (source: the view) is initialized, and each layer
// (source: the layer) is loaded or failed to load.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {
	/**
	 * Has no INITIALIZATION_FAILED, which the SDK's STATUS has, so a failed map initialization
	 * cannot be reported here.
	 */
	enum STATUS { INITIALIZED, LAYER_LOADED, LAYER_LOADING_FAILED }

	void onStatusChanged(Object source, STATUS status);
}
