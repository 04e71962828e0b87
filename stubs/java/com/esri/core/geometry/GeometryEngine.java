// Plain stand-in for GeometryEngine of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: planar buffer, distance and intersection in the units of the (projected)
// spatial reference.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class GeometryEngine {
	private static final int CIRCLE_VERTICES = 64;

	private GeometryEngine() {
	}

	/**
	 * A point buffers to a circle of the given radius; any other geometry to its bounding box grown by
	 * the distance. The distance is taken in the spatial reference's own unit (unit may be null).
	 */
	public static Polygon buffer(Geometry g, SpatialReference sr, double distance, Unit unit) {
		// The SDK converts the distance from the given unit and buffers the actual shape with
		// rounded corners. Here the unit is ignored, and a line or polygon gets its grown bounding
		// box instead. That box is larger than the SDK's buffer and may contain points the SDK's
		// buffer would not, which changes later intersects and distance results.
		Polygon p = new Polygon();
		if (g.getType() == Geometry.Type.POINT) {
			Point c = (Point) g;
			for (int i = 0; i < CIRCLE_VERTICES; i++) {
				double a = 2 * Math.PI * i / CIRCLE_VERTICES;
				Point v = new Point(c.getX() + distance * Math.cos(a), c.getY() + distance * Math.sin(a));
				if (i == 0) p.startPath(v);
				else p.lineTo(v);
			}
		} else {
			Envelope e = new Envelope();
			g.queryEnvelope(e);
			p.startPath(e.getXMin() - distance, e.getYMin() - distance);
			p.lineTo(e.getXMax() + distance, e.getYMin() - distance);
			p.lineTo(e.getXMax() + distance, e.getYMax() + distance);
			p.lineTo(e.getXMin() - distance, e.getYMax() + distance);
		}
		return p;
	}

	/** Shortest planar distance between the two geometries; 0 when they touch or overlap. */
	public static double distance(Geometry a, Geometry b, SpatialReference sr) {
		Polygon areaA = area(a), areaB = area(b);
		List<Point> va = vertices(a), vb = vertices(b);
		if (areaA != null) for (Point p : vb) if (areaA.contains(p.getX(), p.getY())) return 0;
		if (areaB != null) for (Point p : va) if (areaB.contains(p.getX(), p.getY())) return 0;
		List<Point[]> sa = segments(a), sb = segments(b);
		double best = Double.POSITIVE_INFINITY;
		for (Point[] s : sa) for (Point[] t : sb) best = Math.min(best, segmentDistance(s[0], s[1], t[0], t[1]));
		return best;
	}

	/** True when the geometries share at least one point (boundary or interior). */
	public static boolean intersects(Geometry a, Geometry b, SpatialReference sr) {
		return distance(a, b, sr) <= 1e-9;
	}

	/** The area of polygons and envelopes, as a polygon; null for other types. */
	private static Polygon area(Geometry g) {
		if (g instanceof Polygon) return (Polygon) g;
		if (g instanceof Envelope && !g.isEmpty()) {
			Envelope e = (Envelope) g;
			Polygon p = new Polygon();
			p.startPath(e.getXMin(), e.getYMin());
			p.lineTo(e.getXMax(), e.getYMin());
			p.lineTo(e.getXMax(), e.getYMax());
			p.lineTo(e.getXMin(), e.getYMax());
			return p;
		}
		return null;
	}

	private static List<Point> vertices(Geometry g) {
		List<Point> out = new ArrayList<Point>();
		for (Point[] s : segments(g)) out.add(s[0]);
		return out;
	}

	/** Segments of the geometry; a point is one segment of zero length. Polygon rings are closed. */
	private static List<Point[]> segments(Geometry g) {
		List<Point[]> out = new ArrayList<Point[]>();
		if (g instanceof Point) {
			out.add(new Point[] { (Point) g, (Point) g });
		} else if (g instanceof Line) {
			out.add(new Point[] { ((Line) g).getStart(), ((Line) g).getEnd() });
		} else if (g instanceof Envelope) {
			Polygon p = area(g);
			if (p != null) out.addAll(segments(p));
		} else if (g instanceof MultiPath) {
			boolean closed = g instanceof Polygon;
			for (List<Point> path : ((MultiPath) g).getPaths()) {
				int n = path.size();
				if (n == 1) out.add(new Point[] { path.get(0), path.get(0) });
				for (int i = 0; i + 1 < n; i++) out.add(new Point[] { path.get(i), path.get(i + 1) });
				if (closed && n > 2) out.add(new Point[] { path.get(n - 1), path.get(0) });
			}
		}
		return out;
	}

	private static double segmentDistance(Point a, Point b, Point c, Point d) {
		if (crosses(a, b, c, d)) return 0;
		return Math.min(Math.min(pointSegment(a, c, d), pointSegment(b, c, d)),
				Math.min(pointSegment(c, a, b), pointSegment(d, a, b)));
	}

	private static double pointSegment(Point p, Point a, Point b) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(p.getX() - (a.getX() + t * dx), p.getY() - (a.getY() + t * dy));
	}

	/** Proper crossing of two segments (touching is caught by the point-segment distances). */
	private static boolean crosses(Point a, Point b, Point c, Point d) {
		double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
		return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
	}

	private static double cross(Point o, Point a, Point b) {
		return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
	}
}
