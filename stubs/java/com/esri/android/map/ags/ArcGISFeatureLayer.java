// Plain stand-in for ArcGISFeatureLayer of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only: one sublayer (URL ending in its id) whose features can be selected by a
// query; the selection runs on a background thread, as a server request would, and draws with the
// selection symbol.
package com.esri.android.map.ags;

import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArcGISFeatureLayer extends MapServiceLayer {
	public enum MODE { SNAPSHOT, ONDEMAND, SELECTION }

	public enum SELECTION_METHOD { NEW, ADD, SUBTRACT }

	public static class Options {
		public MODE mode = MODE.ONDEMAND;
	}

	private final Options options;
	private final List<Graphic> selected = new ArrayList<Graphic>();
	private Symbol selectionSymbol;

	public ArcGISFeatureLayer(String url, Options options) {
		super(url);
		// The mode is kept but never read, so every mode draws only the selected features. In the
		// SDK, SNAPSHOT and ONDEMAND layers draw the features fetched from the service, and only
		// SELECTION mode starts empty.
		this.options = options;
	}

	public void setSelectionSymbol(Symbol s) { selectionSymbol = s; }

	public void selectFeatures(final Query query, final SELECTION_METHOD method,
			final CallbackListener<FeatureSet> callback) {
		new Thread(new Runnable() {
			public void run() {
				FeatureSet fs;
				try {
					query.setReturnGeometry(true);
					fs = new QueryTask(getUrl()).execute(query);
				} catch (Throwable e) {
					if (callback != null) callback.onError(e);
					return;
				}
				synchronized (selected) {
					if (method == SELECTION_METHOD.NEW) selected.clear();
					for (Graphic g : fs.getGraphics()) {
						Graphic s = new Graphic(g.getGeometry(), selectionSymbol, g.getAttributes());
						if (method == SELECTION_METHOD.SUBTRACT) removeSame(g);
						else selected.add(s);
					}
				}
				refresh();
				if (callback != null) callback.onCallback(fs);
			}
		}).start();
	}

	private void removeSame(Graphic g) {
		for (int i = selected.size() - 1; i >= 0; i--)
			if (selected.get(i).getAttributes().equals(g.getAttributes())) selected.remove(i);
	}

	public Graphic[] getSelectedFeatures() {
		synchronized (selected) {
			return selected.toArray(new Graphic[0]);
		}
	}

	/** A feature layer draws its selection. */
	@Override
	protected List<Graphic> getDrawnGraphics() {
		return Arrays.asList(getSelectedFeatures());
	}

	@Override
	protected boolean load() {
		return super.load() && com.esri.core.map.ServiceData.layerId(getUrl()) >= 0;
	}
}
