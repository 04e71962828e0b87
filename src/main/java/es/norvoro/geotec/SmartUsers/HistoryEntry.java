/*
 * Holds one place of a user's favourites or recents, so that it can be shown again on the map. The
 * type field takes one of the TYPE_ constants of ActivityLibrarySmartUJI.
 */
package es.norvoro.geotec.SmartUsers;

/**
 * One place of a user's favourites or history: its description, map point, floor, type and
 * whether it was a route.
 */
public class HistoryEntry {

	private String descrip;
	private float x;
	private float y;
	private int floor;
	private int type;
	private boolean route;
	/**
	 * The constructor does not set this field, so it stays null until setIdRoom is called.
	 */
	private String idRoom;

	public HistoryEntry(String descrip, float x, float y, int floor, int type, boolean route) {
		this.descrip = descrip;
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.type = type;
		this.route = route;
	}

	public String getDescrip() {
		return descrip;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getFloor() {
		return floor;
	}

	public int getType() {
		return type;
	}

	public boolean isRoute() {
		return route;
	}

	public String getIdRoom() {
		return idRoom;
	}

	public void setIdRoom(String idRoom) {
		this.idRoom = idRoom;
	}
}
