// Plain stand-in for Envelope of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: an axis-aligned rectangle.
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private static final long serialVersionUID = 1L;

	private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

	public Envelope() {
	}

	/** The corners may come in any order; the rectangle spans both. */
	public Envelope(double x1, double y1, double x2, double y2) {
		setCoords(x1, y1, x2, y2);
	}

	public void setCoords(double x1, double y1, double x2, double y2) {
		xmin = Math.min(x1, x2);
		xmax = Math.max(x1, x2);
		ymin = Math.min(y1, y2);
		ymax = Math.max(y1, y2);
	}

	public void setEmpty() {
		xmin = ymin = xmax = ymax = Double.NaN;
	}

	public double getXMin() { return xmin; }

	public double getYMin() { return ymin; }

	public double getXMax() { return xmax; }

	public double getYMax() { return ymax; }

	public double getWidth() { return isEmpty() ? 0 : xmax - xmin; }

	public double getHeight() { return isEmpty() ? 0 : ymax - ymin; }

	public Point getCenter() {
		return isEmpty() ? new Point() : new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	/** Grows this envelope to cover other as well. */
	public void merge(Envelope other) {
		if (other == null || other.isEmpty()) return;
		if (isEmpty()) {
			setCoords(other.xmin, other.ymin, other.xmax, other.ymax);
		} else {
			setCoords(Math.min(xmin, other.xmin), Math.min(ymin, other.ymin),
					Math.max(xmax, other.xmax), Math.max(ymax, other.ymax));
		}
	}

	public boolean contains(Point p) {
		return !isEmpty() && p.getX() >= xmin && p.getX() <= xmax && p.getY() >= ymin && p.getY() <= ymax;
	}

	@Override
	public Type getType() { return Type.ENVELOPE; }

	@Override
	public boolean isEmpty() { return Double.isNaN(xmin); }

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		env.merge(this);
	}

	@Override
	public String toString() { return "Envelope[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]"; }
}
