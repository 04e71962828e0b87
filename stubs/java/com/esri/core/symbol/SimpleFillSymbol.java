// Plain stand-in for SimpleFillSymbol of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only.
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	private final int color;
	private SimpleLineSymbol outline;
	private int alpha = 255;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public void setOutline(SimpleLineSymbol outline) { this.outline = outline; }

	public SimpleLineSymbol getOutline() { return outline; }

	/** 0 (transparent) to 255 (opaque). */
	public void setAlpha(int alpha) { this.alpha = alpha; }

	public int getColor() { return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24); }
}
