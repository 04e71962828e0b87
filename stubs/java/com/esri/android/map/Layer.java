// Plain stand-in for Layer of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: something a MapView shows, visible or hidden.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.util.Collections;
import java.util.List;

public abstract class Layer {
	private final String url;
	private volatile boolean visible = true;
	private volatile MapView mapView;

	protected Layer(String url) {
		this.url = url;
	}

	public String getUrl() { return url; }

	public void setVisible(boolean visible) {
		this.visible = visible;
		refresh();
	}

	public boolean isVisible() { return visible; }

	/**
	 * Always WKID 102100 here, whatever the layer holds; in the SDK a layer reports the spatial
	 * reference of its own data or service.
	 */
	public SpatialReference getSpatialReference() { return SpatialReference.create(102100); }

	/** The extent of what the layer holds (empty when it holds nothing). */
	public Envelope getFullExtent() {
		Envelope all = new Envelope(), e = new Envelope();
		for (Graphic g : getDrawnGraphics()) {
			if (g.getGeometry() == null) continue;
			g.getGeometry().queryEnvelope(e);
			all.merge(e);
		}
		return all;
	}

	/** Asks the map view to draw again. */
	public void refresh() {
		MapView m = mapView;
		if (m != null) m.postInvalidate();
	}

	void setMapView(MapView m) { this.mapView = m; }

	protected MapView getMapView() { return mapView; }

	/** Loads what the layer needs; false when it cannot be loaded. Called on the main thread. */
	protected boolean load() { return true; }

	/** What the map view draws for this layer. */
	protected List<Graphic> getDrawnGraphics() { return Collections.emptyList(); }
}
