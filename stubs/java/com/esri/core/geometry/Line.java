// Plain stand-in for Line of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: one straight segment.
package com.esri.core.geometry;

public class Line extends Geometry {
	private static final long serialVersionUID = 1L;

	private Point start = new Point(), end = new Point();

	public void setStart(Point p) { start = p; }

	public void setEnd(Point p) { end = p; }

	public Point getStart() { return start; }

	public Point getEnd() { return end; }

	@Override
	public Type getType() { return Type.LINE; }

	@Override
	public boolean isEmpty() { return start.isEmpty() || end.isEmpty(); }

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		if (!isEmpty()) env.setCoords(start.getX(), start.getY(), end.getX(), end.getY());
	}
}
