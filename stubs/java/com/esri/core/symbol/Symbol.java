// Plain stand-in for Symbol of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: how a graphic is drawn.
package com.esri.core.symbol;

import java.io.Serializable;

public interface Symbol extends Serializable {
	/** The main ARGB colour the stand-in map view draws with. */
	int getColor();
}
