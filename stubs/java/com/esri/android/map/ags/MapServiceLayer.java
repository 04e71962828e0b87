// Part of the plain stand-in for the ArcGIS Runtime for Android map SDK (com.esri.*): not an SDK class.
// What the tiled, dynamic and feature layers share: a map service URL whose sublayers and features come
// from the data files (com.esri.core.map.ServiceData), loaded once on first use.
package com.esri.android.map.ags;

import android.graphics.Color;
import android.util.Log;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;
import com.esri.core.map.ServiceData;
import com.esri.core.symbol.SimpleFillSymbol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class MapServiceLayer extends Layer {
	private ArcGISLayerInfo[] all;
	private Envelope fullExtent;

	MapServiceLayer(String url) {
		super(url);
	}

	/** The sublayers indexed by id (null where an id is unused), or null when the service has no data. */
	synchronized ArcGISLayerInfo[] infos() {
		if (all == null) {
			try {
				List<JsonObject> layers = ServiceData.layers(getUrl());
				int max = -1;
				for (JsonObject l : layers) max = Math.max(max, l.get("id").getAsInt());
				all = new ArcGISLayerInfo[max + 1];
				for (JsonObject l : layers) all[l.get("id").getAsInt()] = new ArcGISLayerInfo(l);
				JsonObject s = ServiceData.service(getUrl());
				if (s.has("fullExtent")) {
					JsonArray e = s.getAsJsonArray("fullExtent");
					fullExtent = new Envelope(e.get(0).getAsDouble(), e.get(1).getAsDouble(),
							e.get(2).getAsDouble(), e.get(3).getAsDouble());
				}
			} catch (IOException e) {
				Log.e("MapServiceLayer", e.getMessage());
			}
		}
		return all;
	}

	@Override
	protected boolean load() {
		return infos() != null;
	}

	@Override
	public Envelope getFullExtent() {
		infos();
		return fullExtent != null ? fullExtent : super.getFullExtent();
	}

	/** Features of the sublayers that are visible along with all their parents. */
	@Override
	protected List<Graphic> getDrawnGraphics() {
		List<Graphic> out = new ArrayList<Graphic>();
		ArcGISLayerInfo[] infos = infos();
		if (infos == null) return out;
		for (ArcGISLayerInfo info : infos) {
			if (info == null || !shown(infos, info, 0)) continue;
			try {
				// A sublayer may name its colour ("color": "#RRGGBB"); the map view fills with it.
				SimpleFillSymbol symbol = info.data.has("color")
						? new SimpleFillSymbol(Color.parseColor(info.data.get("color").getAsString())) : null;
				for (Graphic g : ServiceData.features(info.data))
					out.add(new Graphic(g.getGeometry(), symbol, g.getAttributes()));
			} catch (IOException e) {
				Log.e("MapServiceLayer", e.getMessage());
			}
		}
		return out;
	}

	private static boolean shown(ArcGISLayerInfo[] infos, ArcGISLayerInfo info, int depth) {
		if (!info.isVisible()) return false;
		int p = info.getParentLayerId();
		return p < 0 || p >= infos.length || infos[p] == null || depth > 16 || shown(infos, infos[p], depth + 1);
	}
}
