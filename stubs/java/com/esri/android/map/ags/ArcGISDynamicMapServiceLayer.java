// Plain stand-in for ArcGISDynamicMapServiceLayer of the ArcGIS Runtime for Android map SDK (com.esri.*),
// written from this project's calls only: a map service whose sublayers (from the data files) are shown
// or hidden one by one.
package com.esri.android.map.ags;

import java.util.ArrayList;
import java.util.List;

public class ArcGISDynamicMapServiceLayer extends MapServiceLayer {
	public ArcGISDynamicMapServiceLayer(String url) {
		super(url);
	}

	/** Every sublayer, indexed by sublayer id; null when the service has no data. */
	public ArcGISLayerInfo[] getAllLayers() {
		return infos();
	}

	/** The top-level sublayers (those without a parent). */
	public ArcGISLayerInfo[] getLayers() {
		ArcGISLayerInfo[] all = infos();
		if (all == null) return null;
		List<ArcGISLayerInfo> top = new ArrayList<ArcGISLayerInfo>();
		for (ArcGISLayerInfo i : all) if (i != null && i.getParentLayerId() < 0) top.add(i);
		return top.toArray(new ArcGISLayerInfo[0]);
	}

	/** Reads every sublayer's legend; false when the service has no data. */
	public boolean retrieveLegendInfo() {
		ArcGISLayerInfo[] all = infos();
		if (all == null) return false;
		for (ArcGISLayerInfo i : all) if (i != null) i.loadLegend();
		return true;
	}
}
