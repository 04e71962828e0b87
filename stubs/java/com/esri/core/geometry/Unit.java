// Plain stand-in for Unit of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only: the linear or angular unit of a spatial reference.
package com.esri.core.geometry;

public class Unit {
	private final int id;
	private final String name;

	Unit(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getID() { return id; }

	public String getName() { return name; }

	@Override
	public String toString() { return name; }
}
