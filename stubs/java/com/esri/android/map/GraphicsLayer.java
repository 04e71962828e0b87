// Plain stand-in for GraphicsLayer of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: holds graphics by id.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public GraphicsLayer() {
		super(null);
	}

	public int addGraphic(Graphic g) {
		int id;
		synchronized (graphics) {
			id = nextId++;
			graphics.put(id, g);
		}
		refresh();
		return id;
	}

	public int[] addGraphics(Graphic[] gs) {
		int[] ids = new int[gs.length];
		for (int i = 0; i < gs.length; i++) ids[i] = addGraphic(gs[i]);
		return ids;
	}

	public void removeGraphic(int id) {
		synchronized (graphics) {
			graphics.remove(id);
		}
		refresh();
	}

	public void removeAll() {
		synchronized (graphics) {
			graphics.clear();
		}
		refresh();
	}

	public Graphic getGraphic(int id) {
		synchronized (graphics) {
			return graphics.get(id);
		}
	}

	public int[] getGraphicIDs() {
		synchronized (graphics) {
			int[] ids = new int[graphics.size()];
			int i = 0;
			for (int id : graphics.keySet()) ids[i++] = id;
			return ids;
		}
	}

	public int getNumberOfGraphics() {
		synchronized (graphics) {
			return graphics.size();
		}
	}

	@Override
	protected List<Graphic> getDrawnGraphics() {
		synchronized (graphics) {
			return new ArrayList<Graphic>(graphics.values());
		}
	}
}
