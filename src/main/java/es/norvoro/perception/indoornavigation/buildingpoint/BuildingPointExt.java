package es.norvoro.perception.indoornavigation.buildingpoint;

/**
 * Class that represents a point inside a building.
 * This extends BuildingPoint, adding an extra field to represent the building.
 */
public class BuildingPointExt extends BuildingPoint {
    /**
     * The value is boxed, so it stays null after the no-argument constructor.
     */
    Integer building;

    public BuildingPointExt() {
        super();
    }

    /**
     * x, y and floor are inherited from BuildingPoint and set directly here.
     */
    public BuildingPointExt(double x, double y, int floor, int building) {
        this.x = x;
        this.y = y;
        this.floor = floor;
        this.building = building;
    }

    public Integer getBuilding() {
        return building;
    }

    public void setBuilding(Integer building) {
        this.building = building;
    }
}
