/*
 * Models one calendar time slot that can hold up to 20 sessions sharing the same start and end
 * time. The four time fields are single values, while per-session data (location, description,
 * order, short description, id, point, floor, authors, nameponen) sit in parallel arrays, with
 * session e at index e - 1. The counter num marks the newest session: every accessor without an
 * index works on slot num, and addSideEvent raises num first and then fills the new slot through
 * those accessors. The getStr* methods, getLocName, getDescription and getIds join slots 1 to num,
 * putting "$" after each entry.
 */
package es.norvoro.geotec.agile.calendar;

import com.esri.core.geometry.Point;

public class Event {
	/**
	 * These two are single values for the whole slot, not per session, and are read and written
	 * only through getType/setType and getShortD/setShortD.
	 */
	private String type;
	private String shortD;

	private String name;
	private int start_hour;
	private int start_minute;
	private int end_hour;
	private int end_minute;
	/**
	 * Number of sessions in use, starting at 1; it is also the 1-based slot that every no-index
	 * accessor reads and writes, so it must stay between 1 and 20.
	 */
	private int num;
	/**
	 * Parallel per-session arrays, each given 20 entries by every constructor.
	 */
	private Location[] loc;
	private int[] floors;
	private String[] description;
	private int[] orderSession;
	private String[] shortDescription;
	private String[] id;
	private Point[] points;
	private String[] authors;
	private String[] nameponen;

	/**
	 * Leaves every slot empty. getLocName dereferences loc[0], so a location must be set before
	 * getLocName or toString is called.
	 */
	public Event() {
		name = "Default";
		start_hour = 0;
		start_minute = 0;
		end_hour = 0;
		end_minute = 0;
		num = 1;
		loc = new Location[20];
		description = new String[20];
		orderSession = new int[20];
		shortDescription = new String[20];
		id = new String[20];
		nameponen = new String[20];
		points = new Point[20];
		floors = new int[20];
		authors = new String[20];
	}

	/**
	 * Fills slot 1 with a placeholder Location, an empty description and the given id.
	 */
	public Event(String i, String n, int h, int m, int eh, int em) {
		name = n;
		start_hour = h;
		start_minute = m;
		end_hour = eh;
		end_minute = em;
		num = 1;
		loc = new Location[20];
		description = new String[20];
		orderSession = new int[20];
		shortDescription = new String[20];
		id = new String[20];
		points = new Point[20];
		floors = new int[20];
		authors = new String[20];
		nameponen = new String[20];
		setLocation(new Location());
		setDescription("");
		setId(i);
	}

	public Event(String i, String n, int h, int m, int eh, int em, String d,
			Location l) {
		name = n;
		start_hour = h;
		start_minute = m;
		end_hour = eh;
		end_minute = em;
		num = 1;
		loc = new Location[20];
		description = new String[20];
		orderSession = new int[20];
		shortDescription = new String[20];
		id = new String[20];
		points = new Point[20];
		floors = new int[20];
		authors = new String[20];
		nameponen = new String[20];
		setLocation(l);
		setDescription(d);
		setId(i);
	}

	/**
	 * x and y become the latitude and longitude of the slot-1 Location, with n and desc as its
	 * name and description.
	 */
	public Event(String i, String nm, int h, int m, int eh, int em, String d,
			double x, double y, String n, String desc) {

		name = nm;
		start_hour = h;
		start_minute = m;
		end_hour = eh;
		end_minute = em;
		num = 1;
		loc = new Location[20];
		description = new String[20];
		orderSession = new int[20];
		shortDescription = new String[20];
		id = new String[20];
		points = new Point[20];
		floors = new int[20];
		authors = new String[20];
		nameponen = new String[20];
		setLocation(new Location(x, y, n, desc));
		setDescription(d);
		setId(i);
	}

	/**
	 * Same as the previous constructor, plus the short description and session order of slot 1.
	 */
	public Event(String i, String nm, int h, int m, int eh, int em, String d,
			double x, double y, String n, String desc, String shortDesc,
			int order) {
		name = nm;
		start_hour = h;
		start_minute = m;
		end_hour = eh;
		end_minute = em;
		num = 1;
		loc = new Location[20];
		description = new String[20];
		orderSession = new int[20];
		shortDescription = new String[20];
		id = new String[20];
		points = new Point[20];
		floors = new int[20];
		authors = new String[20];
		nameponen = new String[20];
		setLocation(new Location(x, y, n, desc));
		setDescription(d);
		setId(i);
		setShortDescription(shortDesc);
		setOrder(order);

	}

	/**
	 * Returns the start and end times on two lines, testing each of the four values against 9 and
	 * padding it with a leading zero when it is below 10. Example: for 9:05 to 10:30, start_minute
	 * fails the test, end_minute passes, start_hour fails and end_hour passes, giving
	 * "09:05\n10:30". Schedule.addEvent compares these strings to decide whether two events share
	 * a slot.
	 */
	public String getTimeToString() {

		if (start_minute > 9)
			if (end_minute > 9)
				if (start_hour > 9)
					if (end_hour > 9)
						return start_hour + ":" + start_minute + "\n"
								+ end_hour + ":" + end_minute;
					else
						return start_hour + ":" + start_minute + "\n0"
								+ end_hour + ":" + end_minute;
				else if (end_hour > 9)
					return 0 + "" + start_hour + ":" + start_minute + "\n"
							+ end_hour + ":" + end_minute;
				else
					return 0 + "" + start_hour + ":" + start_minute + "\n0"
							+ end_hour + ":" + end_minute;
			else if (start_hour > 9)
				if (end_hour > 9)
					return start_hour + ":" + start_minute + "\n" + end_hour
							+ ":0" + end_minute;
				else
					return start_hour + ":" + start_minute + "\n0" + end_hour
							+ ":0" + end_minute;
			else if (end_hour > 9)
				return 0 + "" + start_hour + ":" + start_minute + "\n"
						+ end_hour + ":0" + end_minute;
			else
				return 0 + "" + start_hour + ":" + start_minute + "\n0"
						+ end_hour + ":0" + end_minute;
		else if (end_minute > 9)
			if (start_hour > 9)
				if (end_hour > 9)
					return start_hour + ":0" + start_minute + "\n" + end_hour
							+ ":" + end_minute;
				else
					return start_hour + ":0" + start_minute + "\n0" + end_hour
							+ ":" + end_minute;
			else if (end_hour > 9)
				return 0 + "" + start_hour + ":0" + start_minute + "\n"
						+ end_hour + ":" + end_minute;
			else
				return 0 + "" + start_hour + ":0" + start_minute + "\n0"
						+ end_hour + ":" + end_minute;
		else if (start_hour > 9)
			if (end_hour > 9)
				return start_hour + ":0" + start_minute + "\n" + end_hour
						+ ":0" + end_minute;
			else
				return start_hour + ":0" + start_minute + "\n0" + end_hour
						+ ":0" + end_minute;
		else if (end_hour > 9)
			return 0 + "" + start_hour + ":0" + start_minute + "\n" + end_hour
					+ ":0" + end_minute;
		else
			return 0 + "" + start_hour + ":0" + start_minute + "\n0" + end_hour
					+ ":0" + end_minute;
	}

	/**
	 * Appends a session. num is raised before the setters run, so they all write the new slot and
	 * earlier sessions stay untouched. If 20 sessions are already stored, setId throws
	 * ArrayIndexOutOfBoundsException after num has been raised.
	 */
	public void addSideEvent(String i, Location l, String d, String shortDesc,
			int orderSession, Point pt, int floor, String aut, String ponen) {
		num++;
		setId(i);
		setLocation(l);
		setDescription(d);
		setShortDescription(shortDesc);
		setOrder(orderSession);
		setPoint(pt);
		setFloor(floor);
		setAuthor(aut);
		setNamePonen(ponen);
	}

	public int getNumSideEvents() {
		return num;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setStartHour(int h) {
		start_hour = h;
	}

	public int getStartHour() {
		return start_hour;
	}

	public void setStartMinute(int m) {
		start_minute = m;
	}

	public int getStartMinute() {
		return start_minute;
	}

	public void setEndHour(int h) {
		end_hour = h;
	}

	public int getEndHour() {
		return end_hour;
	}

	public void setEndMinute(int m) {
		end_minute = m;
	}

	public int getEndMinute() {
		return end_minute;
	}

	/**
	 * With one session this gives name(HH:MM, newline, HH:MM)/room$/ - text$, because the location
	 * and description parts are the joined forms.
	 */
	public String toString() {
		return getName() + "(" + getTimeToString() + ")" + "/"
				+ getLocName() + "/" + " - " + getDescription();
	}

	/**
	 * Joins the orders of sessions 1 to num; for example, orders 2 and 5 give "2$5$".
	 */
	public String getStrOrderSession() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += orderSession[i] + "$";
		}
		return aux;
	}

	/**
	 * Replaces the whole array with the caller's reference. That array needs at least num entries,
	 * and later setters write into it.
	 */
	public void setOrderSession(int[] orderSession) {
		this.orderSession = orderSession;
	}

	/**
	 * Returns the live array, so changes made by the caller show up in this Event.
	 */
	public String[] getShortDescription() {
		return shortDescription;
	}

	public String getStrShortDescription() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += shortDescription[i] + "$";
		}
		return aux;
	}

	public void setShortDescription(String[] shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Throws NullPointerException if any slot below num has no Location.
	 */
	public String getLocName() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += loc[i].getName() + "$";
		}
		return aux;
	}

	/**
	 * Also prints the joined text to System.out on every call, including each toString and each
	 * merge in Schedule.addEvent.
	 */
	public String getDescription() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += description[i] + "$";
		}
		System.out.println("getDescription:" + aux);
		return aux;
	}

	public String getIds() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += id[i] + "$";
		}
		return aux;
	}

	/**
	 * Returns the newest session's location, not the first one.
	 */
	public Location getLocation() {
		return getLocation(num);
	}

	public Location getLocation(int e) {
		return loc[e - 1];
	}

	public void setLocation(Location l) {
		setLocation(num, l);
	}

	/**
	 * e is 1-based; a value of 0 or above 20 throws ArrayIndexOutOfBoundsException.
	 */
	public void setLocation(int e, Location l) {
		loc[e - 1] = l;
	}

	public void setShortDescription(String shortDesc) {
		setShortDescription(num, shortDesc);
	}

	public void setShortDescription(int e, String shortDesc) {
		shortDescription[e - 1] = shortDesc;
	}

	public int[] getOrderSessions() {
		return orderSession;
	}

	public void setOrder(int order) {
		setOrder(num, order);
	}

	public void setOrder(int e, int order) {
		orderSession[e - 1] = order;
	}

	/**
	 * Writes slot num directly with a Location whose coordinates are 0, 0.
	 */
	public void setLocation(String nm, String dsc) {
		loc[num - 1] = new Location(nm, dsc);
	}

	public void setLocation(double x, double y, String n, String desc) {
		setLocation(num, new Location(x, y, n, desc));
	}

	public void setDescription(String desc) {
		setDescription(num, desc);
	}

	public void setDescription(int e, String desc) {
		description[e - 1] = desc;
	}

	public void setId(String i) {
		setId(num, i);
	}

	/**
	 * The id is copied with new String, so a null id throws NullPointerException.
	 */
	public void setId(int e, String i) {
		id[e - 1] = new String(i);
	}

	public String getId() {
		return getId(num);
	}

	public String getId(int e) {
		return id[e - 1];
	}

	public String getShortDesc() {
		return getShortDesc(num);
	}

	public String getShortDesc(int e) {
		return shortDescription[e - 1];
	}

	public int getOrderSession() {
		return getOrderSession(num);
	}

	public int getOrderSession(int e) {
		return orderSession[e - 1];
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShortD() {
		return shortD;
	}

	public void setShortD(String shortD) {
		this.shortD = shortD;
	}

	public String[] getAuthors() {
		return authors;
	}

	public void setAuthors(String[] authors) {
		this.authors = authors;
	}

	/**
	 * e is 1-based, as in every indexed accessor below.
	 */
	public String getAuthor(int e) {
		return authors[e - 1];
	}

	public String getAuthor() {
		return getAuthor(num);
	}

	public void setAuthor(String aut) {
		setAuthor(num, aut);
	}

	public void setAuthor(int e, String aut) {
		authors[e - 1] = aut;
	}

	public int[] getFloors() {
		return floors;
	}

	public void setFloors(int[] floors) {
		this.floors = floors;
	}

	public int getFloor(int e) {
		return floors[e - 1];
	}

	public int getFloor() {
		return getFloor(num);
	}

	public void setFloor(int floor) {
		setFloor(num, floor);
	}

	public void setFloor(int e, int floor) {
		floors[e - 1] = floor;
	}

	public Point[] getPoints() {
		return points;
	}

	public void setPoints(Point[] points) {
		this.points = points;
	}

	public Point getPoint(int e) {
		return points[e - 1];
	}

	public Point getPoint() {
		return getPoint(num);
	}

	public void setPoint(Point pt) {
		setPoint(num, pt);
	}

	public void setPoint(int e, Point pt) {
		points[e - 1] = pt;
	}	
	
	public String[] getNamePonens() {
		return nameponen;
	}

	public void setNamePonens(String[] nameponens) {
		this.nameponen = nameponens;
	}

	public String getNamePonen(int e) {
		return nameponen[e - 1];
	}

	public String getNamePonen() {
		return getNamePonen(num);
	}

	public void setNamePonen(String namepon) {
		setNamePonen(num, namepon);
	}

	public void setNamePonen(int e, String namepon) {
		nameponen[e - 1] = namepon;
	}
	
	/**
	 * Null entries appear as "null" in the joined text.
	 */
	public String getStrNamePonens() {
		String aux = "";
		for (int i = 0; i < num; i++) {
			aux += nameponen[i] + "$";
		}
		return aux;
	}

}
