// Plain stand-in for Polygon of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: one or more closed rings (even-odd rule for holes).
package com.esri.core.geometry;

import java.util.List;

public class Polygon extends MultiPath {
	private static final long serialVersionUID = 1L;

	@Override
	public Type getType() { return Type.POLYGON; }

	/** True when (x, y) lies inside the rings, by the even-odd rule. */
	boolean contains(double x, double y) {
		boolean in = false;
		for (List<Point> ring : paths) {
			int n = ring.size();
			for (int i = 0, j = n - 1; i < n; j = i++) {
				double xi = ring.get(i).getX(), yi = ring.get(i).getY();
				double xj = ring.get(j).getX(), yj = ring.get(j).getY();
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
			}
		}
		return in;
	}

	@Override
	public String toString() { return "Polygon" + paths; }
}
