// Plain stand-in for MultiPath of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: the paths (or rings) shared by Polyline and Polygon.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
	private static final long serialVersionUID = 1L;

	/** Each path is a list of vertices; rings of a polygon are stored without repeating the first vertex. */
	final List<List<Point>> paths = new ArrayList<List<Point>>();

	public void startPath(Point p) {
		List<Point> path = new ArrayList<Point>();
		path.add(p);
		paths.add(path);
	}

	public void startPath(double x, double y) {
		startPath(new Point(x, y));
	}

	/** Adds a vertex to the last path (starting one when there is none). */
	public void lineTo(Point p) {
		if (paths.isEmpty()) startPath(p);
		else paths.get(paths.size() - 1).add(p);
	}

	public void lineTo(double x, double y) {
		lineTo(new Point(x, y));
	}

	public int getPathCount() { return paths.size(); }

	/** Number of vertices of path i. */
	public int getPathSize(int i) { return paths.get(i).size(); }

	/** Index (counting through all paths) of the first vertex of path i. */
	public int getPathStart(int i) {
		int n = 0;
		for (int k = 0; k < i; k++) n += paths.get(k).size();
		return n;
	}

	public int getPointCount() {
		int n = 0;
		for (List<Point> path : paths) n += path.size();
		return n;
	}

	/** The i-th vertex counting through all paths. */
	public Point getPoint(int i) {
		for (List<Point> path : paths) {
			if (i < path.size()) return path.get(i);
			i -= path.size();
		}
		throw new IndexOutOfBoundsException("vertex " + i);
	}

	List<List<Point>> getPaths() { return paths; }

	@Override
	public boolean isEmpty() { return getPointCount() == 0; }

	@Override
	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		for (List<Point> path : paths)
			for (Point p : path) env.merge(new Envelope(p.getX(), p.getY(), p.getX(), p.getY()));
	}
}
