// Plain stand-in for PictureMarkerSymbol of the ArcGIS Runtime for Android map SDK (com.esri.*), written
// from this project's calls only: a marker drawn with a drawable, turned by an angle.
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	private final transient Drawable drawable;
	private float angle;

	public PictureMarkerSymbol(Context context, Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() { return drawable; }

	public void setAngle(float angle) { this.angle = angle; }

	public float getAngle() { return angle; }

	/**
	 * This is a fixed magenta whatever the drawable is, while the SDK draws the picture itself.
	 */
	public int getColor() { return Color.MAGENTA; }
}
