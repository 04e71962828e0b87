// Plain stand-in for SimpleMarkerSymbol of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only.
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE { CIRCLE, CROSS, DIAMOND, SQUARE, X }

	private final int color;
	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}

	public int getColor() { return color; }

	public int getSize() { return size; }

	public STYLE getStyle() { return style; }
}
