/*
 * Holds a named place with a description and a latitude/longitude pair. Event keeps one per
 * session and joins their names in getLocName.
 */
package es.norvoro.geotec.agile.calendar;

public class Location {
	private double lat;
	private double lon;
	private String name;
	private String description;

	public Location() {
		setLoc(0, 0);
		setInfo("default", "default");
	}

	public Location(String n, String desc) {
		setLoc(0, 0);
		setInfo(n, desc);
	}
	
	public Location(double x, double y, String n, String desc) {
		setLoc(x, y);
		setInfo(n, desc);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String n){
		name = n;
	}
	
	public String getDesc() {
		return description;
	}
	
	public void setdesc(String desc){
		description = desc;
	}
	
	public double getLat(){
		return lat;
	}
	
	public void setLat(double l){
		lat = l;
	}
	
	public double getLon(){
		return lon;
	}
	
	public void setLon(double l){
		lon = l;
	}
	
	/**
	 * Uses Java's default double formatting, for example "(0.0,0.0)" for the constructors that
	 * take no coordinates.
	 */
	public String getLoc(){
		return "(" + getLat() + "," + getLon() + ")";
	}
	
	/**
	 * x is stored as latitude and y as longitude, which is the order the Event constructors pass
	 * them in.
	 */
	public void setLoc(double x, double y){
		lat = x;
		lon = y;
	}
	
	public String getInfo(){
		return "- " + name + ": " + description + ".";
	}
	
	public void setInfo(String n, String desc){
		name = n;
		description = desc;
	}
}
