/*
 * Holds a position inside a building as boxed x, y and floor; there are no setters, so only code
 * in this package can fill the fields.
 */
package es.norvoro.perception.indoornavigation.buildingpoint;

/**
 * Class that represents a point inside a building: its coordinates and its floor.
 * The values are boxed, so they stay null after the no-argument constructor.
 */
public class BuildingPoint {
    Double x;
    Double y;
    Integer floor;

    public BuildingPoint() {
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Integer getFloor() {
        return floor;
    }
}
