// Plain stand-in for ArcGISLayerInfo of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: one sublayer of a map service (id, name, visibility, legend labels).
package com.esri.android.map.ags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArcGISLayerInfo {
	private final int id;
	private final String name;
	private final int parentLayerId;
	final JsonObject data;
	private volatile boolean visible;
	private List<String> legend;

	ArcGISLayerInfo(JsonObject data) {
		this.data = data;
		id = data.get("id").getAsInt();
		name = data.has("name") ? data.get("name").getAsString() : "";
		parentLayerId = data.has("parentLayerId") ? data.get("parentLayerId").getAsInt() : -1;
		visible = !data.has("defaultVisibility") || data.get("defaultVisibility").getAsBoolean();
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public int getParentLayerId() { return parentLayerId; }

	public boolean isVisible() { return visible; }

	public void setVisible(boolean visible) { this.visible = visible; }

	/** The legend labels, or null until the layer's legend was retrieved. */
	public List<String> getLegend() { return legend; }

	void loadLegend() {
		List<String> labels = new ArrayList<String>();
		if (data.has("legend")) for (JsonElement e : data.getAsJsonArray("legend")) labels.add(e.getAsString());
		legend = Collections.unmodifiableList(labels);
	}

	@Override
	public String toString() { return name; }
}
