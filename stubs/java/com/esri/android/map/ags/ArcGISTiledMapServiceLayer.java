// Plain stand-in for ArcGISTiledMapServiceLayer of the ArcGIS Runtime for Android map SDK (com.esri.*),
// written from this project's calls only: a cached base map, whose contents come from the data files.
package com.esri.android.map.ags;

public class ArcGISTiledMapServiceLayer extends MapServiceLayer {
	public ArcGISTiledMapServiceLayer(String url) {
		super(url);
	}
}
