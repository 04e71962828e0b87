// Plain stand-in for Graphic of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: a geometry with a symbol and attributes.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new LinkedHashMap<String, Object>()
				: new LinkedHashMap<String, Object>(attributes);
	}

	public Geometry getGeometry() { return geometry; }

	public Symbol getSymbol() { return symbol; }

	public Map<String, Object> getAttributes() { return Collections.unmodifiableMap(attributes); }

	public Object getAttributeValue(String name) { return attributes.get(name); }

	public String[] getAttributeNames() { return attributes.keySet().toArray(new String[0]); }

	@Override
	public String toString() { return "Graphic[" + geometry + ", " + attributes + "]"; }
}
