// Plain stand-in for Point of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: a planar point with x, y and z, serializable so it can travel in Intents.
package com.esri.core.geometry;

public class Point extends Geometry {
	private static final long serialVersionUID = 1L;

	private double x = Double.NaN, y = Double.NaN, z = 0;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point(double x, double y, double z) {
		this(x, y);
		this.z = z;
	}

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public void setX(double x) { this.x = x; }

	public void setY(double y) { this.y = y; }

	@Override
	public Type getType() { return Type.POINT; }

	@Override
	public boolean isEmpty() { return Double.isNaN(x) || Double.isNaN(y); }

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		if (!isEmpty()) env.setCoords(x, y, x, y);
	}

	@Override
	public String toString() { return "Point[" + x + ", " + y + ", " + z + "]"; }
}
