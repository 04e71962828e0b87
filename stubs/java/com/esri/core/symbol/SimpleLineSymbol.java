// Plain stand-in for SimpleLineSymbol of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE { SOLID, DASH, DOT, DASHDOT, DASHDOTDOT }

	private final int color;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}

	public int getColor() { return color; }

	public float getWidth() { return width; }

	public STYLE getStyle() { return style; }
}
